/*
 * Current-user profile screen: a HomeFeedAdapter list for the love category with a profile header
 * above the rows. onInitView runs the parent setup, inflates the header, attaches it to the
 * adapter and fills it from UserAccount's userInfo. updateUserInfo can be called again later to
 * refresh the header; it does nothing while userInfo is null.
 */
package com.bralalin.fragment;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.bralalin.adapter.HomeFeedAdapter;
import com.bralalin.adapter.ListDataAdapter;
import com.bralalin.desafinado.R;
import com.bralalin.util.JsonUtils;
import com.bralalin.util.RoundedTransformation;
import com.peltanix.data.RemoteListDataModel;
import com.peltanix.data.UserAccount;

import java.util.Locale;

/**
 * 当前用户
 */
public class MeFragment extends ListDataFragment {
    View headerView;

    @Override
    public String getAPI() {
        return "/song?category=love";
    }

    @Override
    public ListDataAdapter getDataAdapter() {
        return new HomeFeedAdapter();
    }

    @Override
    protected void onInitView() {
        super.onInitView();

        headerView = LayoutInflater.from(pullToRefreshListView.getContext()).inflate(R.layout.profile_header, null);
        listViewHelper.getAdapter().setHeaderView(headerView);
        updateUserInfo();
    }



    @Override
    public void onDataReceived(RemoteListDataModel listDataModel, Object data) {

    }

    /**
     * Reads headerView, so it must run after onInitView.
     */
    public void updateUserInfo () {
        Object userInfo = UserAccount.getInstance().userInfo;
        if (userInfo != null) {
            ImageView avatarImageView = (ImageView)headerView.findViewById(R.id.avatar_img);
            TextView nameTextView = (TextView)headerView.findViewById(R.id.name_tv);
            TextView briefTextView = (TextView)headerView.findViewById(R.id.brief_tv);
            String url = JsonUtils.getString(userInfo, "avatar", "");
            // With no avatar URL, no image load starts and the ImageView keeps whatever it already
            // showed.
            if (!TextUtils.isEmpty(url)) {
                Picasso.with(avatarImageView.getContext())
                        .load(url)
                        .transform(new RoundedTransformation(0, 0))
                        .placeholder(R.drawable.default_avatar)
                        .into(avatarImageView);
            }
            nameTextView.setText(JsonUtils.getString(userInfo, "name", ""));

            // Missing counts read as 0; for example, followerCount 12 and followingCount 3 give
            // "12 fans | 3 follow".
            int following = JsonUtils.getInteger(userInfo, "followingCount", 0);
            int fans = JsonUtils.getInteger(userInfo, "followerCount", 0);
            briefTextView.setText(String.format(Locale.getDefault(), "%d fans | %d follow", fans, following));
        }
    }
}
