/*
 * Feed row that shows a preview image, an avatar, a song name and like and comment counts for one
 * post. loadView inflates cell_feed, caches the views and sizes the preview. setData fills them
 * from the row's JSON and keeps the preview URL in a field. onCellClick reads that URL and the
 * displayed song name back to open VideoDetailActivity, so a click reflects whichever row was
 * bound last.
 */
package com.bralalin.cell;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.bralalin.desafinado.MyApplication;
import com.bralalin.desafinado.R;
import com.bralalin.desafinado.VideoDetailActivity;
import com.bralalin.util.JsonUtils;
import com.bralalin.util.RoundedTransformation;

public class HomeFeedCell extends ListCell {
    ImageView previewImageView;
    ImageView avatarImageView;
    TextView songNameTextView;
    TextView cryCountTextView;
    TextView commentCountTextView;
    /**
     * Set in setData and read in onCellClick; stays null if the cell is clicked before any data is
     * bound.
     */
    String previewImageUrl;


    @Override
    public View loadView(ViewGroup parent, int row) {
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_feed, parent, false);
        previewImageView = convertView.findViewById(R.id.preview_img);
        avatarImageView = convertView.findViewById(R.id.avatar_img);
        songNameTextView = convertView.findViewById(R.id.songName_tv);
        cryCountTextView = convertView.findViewById(R.id.cryCount_tv);
        commentCountTextView = convertView.findViewById(R.id.commentCount_tv);
        // preview height matches the screen width
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) previewImageView.getLayoutParams();
        params.height = MyApplication.screenWidth;
        previewImageView.setLayoutParams(params);
        return convertView;
    }

    @Override
    public void setData(Object data, int row) {
        songNameTextView.setText(JsonUtils.getString(data, "name", ""));

        previewImageUrl = JsonUtils.getString(data, "avatar", "");
        Picasso.with(previewImageView.getContext())
                .load(previewImageUrl)
                .into(previewImageView);
        // The default_avatar placeholder is shown in the view until Picasso finishes loading the
        // image.
        Picasso.with(avatarImageView.getContext())
                .load(JsonUtils.getString(data, "avatar", ""))
                .transform(new RoundedTransformation(0, 0))
                .placeholder(R.drawable.default_avatar)
                .into(avatarImageView);
        // The counts live in a nested "post" object, with 0 given to getInteger as the default;
        // prepending "" turns the int into text, so a likeCount of 12 shows as "12".
        Object postData = JsonUtils.getObject(data, "post");
        cryCountTextView.setText("" + JsonUtils.getInteger(postData, "likeCount", 0));
        commentCountTextView.setText("" + JsonUtils.getInteger(postData, "commentCount", 0));

    }

    @Override
    public void onCellClick(ViewGroup parent, View view, int cellId) {
        // The title passed on is read back from the TextView rather than from the data, so it is
        // the name set by the last setData call.
        VideoDetailActivity.launch(parent.getContext(), previewImageUrl, songNameTextView.getText().toString());
    }
}
