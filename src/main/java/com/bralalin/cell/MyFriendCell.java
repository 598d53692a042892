/*
 * Friend list row. loadView inflates cell_my_friend and caches the avatar, name and count views.
 * setData fills them from the row's JSON and remembers the friend's user id, and onCellClick opens
 * ProfileActivity for that id, so the click depends on setData having run for this cell.
 */
package com.bralalin.cell;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.bralalin.desafinado.ProfileActivity;
import com.bralalin.desafinado.R;
import com.bralalin.util.JsonUtils;
import com.bralalin.util.RoundedTransformation;

public class MyFriendCell extends ListCell {
    ImageView avatarImageView;
    TextView nameTextView;
    TextView cryCountTextView;
    TextView commentCountTextView;
    /**
     * Taken from the nested "user" object's "id" in setData; null until setData runs.
     */
    String userId;

    @Override
    public View loadView(ViewGroup parent, int row) {
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_my_friend, parent, false);
        avatarImageView = convertView.findViewById(R.id.avatar_img);
        nameTextView = convertView.findViewById(R.id.name_tv);
        cryCountTextView = convertView.findViewById(R.id.cryCount_tv);
        commentCountTextView = convertView.findViewById(R.id.commentCount_tv);
        return convertView;
    }

    @Override
    public void setData(Object data, int index) {
        Picasso.with(avatarImageView.getContext())
                .load(JsonUtils.getString(data, "avatar", ""))
                .transform(new RoundedTransformation(0, 0))
                .into(avatarImageView);
        nameTextView.setText(JsonUtils.getString(data, "name", ""));
        // Counts come from the nested "post" object with 0 given as the default, and "" + turns a
        // count such as 3 into the text "3".
        Object postData = JsonUtils.getObject(data, "post");
        cryCountTextView.setText("" + JsonUtils.getInteger(postData, "likeCount", 0));
        commentCountTextView.setText("" + JsonUtils.getInteger(postData, "commentCount", 0));
        // The id is read from data.user.id, one level below the top-level keys that supply the
        // name and avatar.
        userId = JsonUtils.getString(JsonUtils.getObject(data, "user"), "id", "");
    }

    @Override
    public void onCellClick(ViewGroup parent, View view, int cellId) {
        ProfileActivity.launch(parent.getContext(), userId);
    }
}
