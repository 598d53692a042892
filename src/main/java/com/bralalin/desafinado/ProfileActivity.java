/*
 * Shows a user's profile as a header (avatar, name, counts, follow toggle) above a song feed, with
 * a navigation bar that fades in as the list scrolls past the header. onInitView wires the views
 * and the scroll listener, then requestUserInfo fetches the user whose id came in through launch's
 * extra and passes the first entry to updateHeaderView. A tap on the follow button flips its
 * selected state at once and sends a follow GET or an unfollow DELETE; success only updates the
 * followed flag. Scroll positions flow from onScroll into updateScrollOffset, which relies on
 * headerHeight measured after layout.
 */
package com.bralalin.desafinado;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.squareup.picasso.Picasso;
import com.bralalin.adapter.HomeFeedAdapter;
import com.bralalin.adapter.ListDataAdapter;
import com.bralalin.util.DensityUtils;
import com.bralalin.util.JsonUtils;
import com.bralalin.util.LogUtils;
import com.bralalin.util.RoundedTransformation;
import com.bralalin.util.network.ResponseCallback;
import com.bralalin.view.CustomToast;

import java.util.Locale;

public class ProfileActivity extends ListDataActivity implements View.OnClickListener{
    public static final String EXTRA_UID = "com.bralalin.desafinado.ProfileActivity.uid";
    View naviLayout, shadowView, followButton;
    /**
     * Offsets below minScrollHeight leave the bar transparent and offsets above maxScrollHeight
     * make it opaque; the band between them is exactly naviBarHeight wide.
     */
    int naviBarHeight, maxScrollHeight = DensityUtils.dp2px(200),
        minScrollHeight, headerHeight;
    View headerView;
    /**
     * Holds the server's follow state, set from the user info and after each successful follow or
     * unfollow request.
     */
    boolean followed = false;
    /**
     * RGB only, with a zero top byte, so updateScrollOffset can OR an alpha value into bits 24–31.
     */
    int naviBarColor = 0xa94201;

    /**
     * Starts the profile for uid; the user, follow and unfollow requests all read this extra back
     * from the intent.
     */
    public static void launch(Context context, String uid){
        Intent intent = new Intent(context, ProfileActivity.class);
        intent.putExtra(EXTRA_UID, uid);
        context.startActivity(intent);
    }

    @Override
    public String getAPI() {
        return "/song?category=love";
    }

    @Override
    public ListDataAdapter getDataAdapter() {
        return new HomeFeedAdapter();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_profile;
    }

    @Override
    protected void onInitView() {
        super.onInitView();
        naviBarHeight = getResources().getDimensionPixelSize(R.dimen.navibar_height);
        shadowView = findViewById(R.id.shadow_view);
        naviLayout = findViewById(R.id.navi_layout);
        // Makes max minus min equal the bar height, so the ratio in updateScrollOffset runs from 0
        // to 1 across the band.
        minScrollHeight = maxScrollHeight - naviBarHeight;
        headerView = LayoutInflater.from(pullToRefreshListView.getContext()).inflate(R.layout.activity_profile_header, null);
        // The header is installed in the list adapter, so it scrolls with the rows and its height
        // counts in onScroll's estimate.
        listViewHelper.getAdapter().setHeaderView(headerView);
        findViewById(R.id.back_img).setOnClickListener(this);
        followButton = headerView.findViewById(R.id.follow_btn);
        followButton.setOnClickListener(this);
        // Height is only known after layout, so it is read in a posted runnable; until then
        // headerHeight is 0 and offsets are not reduced by the header.
        headerView.post(new Runnable() {
            @Override
            public void run() {
                headerHeight = headerView.getHeight();
            }
        });
        pullToRefreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                View seeView = view.getChildAt(0);
                if (seeView != null) {
                    int top = seeView.getTop();
                    // Estimates pixels scrolled by treating every row above as tall as the first
                    // visible child, plus how far that child is pushed above the top; e.g. item 2,
                    // height 300, top -50 gives 650.
                    int scroll = -top + seeView.getHeight() * firstVisibleItem;
                    updateScrollOffset(scroll - headerHeight);
                }
            }
        });

        requestUserInfo();
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.back_img){
            finish();
        } else if(v.getId() == R.id.follow_btn){
            // Selected means following; the state is flipped before any request so the button
            // responds immediately, and the old state picks follow or unfollow.
            boolean selected = v.isSelected();
            v.setSelected(!selected);
            if (selected) {
                unfollow();
            } else {
                follow();
            }
        }
    }

    /**
     * Maps the offset to shadow alpha and bar opacity; e.g. with naviBarHeight 150 and
     * maxScrollHeight 600, min is 450, so offset 525 gives ratio 0.5, shadow alpha 0.5 and bar
     * alpha byte 127.
     */
    void updateScrollOffset(int scrollOffset) {
        if (scrollOffset < minScrollHeight) {
            shadowView.setAlpha(1);
            naviLayout.setBackgroundColor(0x00000000);
        } else if (scrollOffset > maxScrollHeight) {
            shadowView.setAlpha(0);
            naviLayout.setBackgroundColor(0xff000000 | naviBarColor);
        } else {
            float ratio = (float) (scrollOffset - minScrollHeight) / naviBarHeight;
            shadowView.setAlpha(1 - ratio);
            // Inside the band the ratio stays between 0 and 1, so 255 times it fits one byte and
            // the shift places it in the alpha bits.
            int alpha = (int) (255 * ratio) << 24;
            naviLayout.setBackgroundColor(alpha | naviBarColor);
        }
    }

    void requestUserInfo(){
        showLoadingView();
        // userIds takes the launched uid; the loading view is hidden on both success and error.
        addGetRequest("/user?userIds=" + getIntent().getStringExtra(EXTRA_UID), new ResponseCallback() {
            @Override
            public void onErrorResponse(VolleyError error) {
                CustomToast.showToast(R.string.server_error, false, false);
                hideLoadingView();
            }

            @Override
            public void onReceiveResponse(Object response) {
                hideLoadingView();
                Object data = JsonUtils.getObject(response, "data");
                // The response carries data.users as an array, and only its first entry is shown.
                updateHeaderView(JsonUtils.getObject(JsonUtils.getObject(data, "users"), 0));
                LogUtils.d("camera", "user:" + response);
            }
        }, null);
    }

    /**
     * With a null user, for example from an empty users array, the header is left untouched.
     */
    void updateHeaderView(Object user){
        if(user != null){
            ImageView photoImg = (ImageView) headerView.findViewById(R.id.avatar_img);
            TextView nameTv = (TextView) findViewById(R.id.name_tv);
            TextView briefTv = (TextView) headerView.findViewById(R.id.brief_tv);
            String photoUrl = JsonUtils.getString(user,"avatar","");

            headerView.findViewById(R.id.follow_btn).setVisibility(View.VISIBLE);

            // Without an avatar URL nothing is loaded, so the image keeps what the layout gives
            // it.
            if (!TextUtils.isEmpty(photoUrl)) {
                Picasso.with(photoImg.getContext()).load(photoUrl).transform(new RoundedTransformation(0, 0))
                        .placeholder(R.drawable.default_avatar)
                        .into(photoImg);
            }
            nameTv.setText(JsonUtils.getString(user, "name", ""));

            int followingCount = JsonUtils.getInteger(user, "followingCount", 0);
            int followerCount = JsonUtils.getInteger(user, "followerCount", 0);
            briefTv.setText(String.format(Locale.getDefault(), "%d fans | %d follow", followerCount, followingCount));

            // The server sends followed as an integer; only 1 counts as following, and the
            // button's selection is synced to it.
            followed = JsonUtils.getInteger(user, "followed", 0) == 1;
            if(followed){
                followButton.setSelected(true);
            } else {
                followButton.setSelected(false);
            }
        }
    }

    void follow(){
        // Success only records followed; the button was already flipped in onClick.
        addGetRequest("/follow?userId=" + getIntent().getStringExtra(EXTRA_UID), new ResponseCallback() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }

            @Override
            public void onReceiveResponse(Object response) {
                followed = true;
            }
        }, null);
    }

    void unfollow(){
        // Unfollow sends DELETE to the same path as follow, with no body.
        addRequest(Request.Method.DELETE, "/follow?userId=" + getIntent().getStringExtra(EXTRA_UID),
                null, new ResponseCallback() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }

            @Override
            public void onReceiveResponse(Object response) {
                followed = false;
            }
        }, null);
    }
}
