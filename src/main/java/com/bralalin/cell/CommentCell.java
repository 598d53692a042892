/*
 * Row cell for a comment list: loadView inflates cell_comment and caches its avatar, name, content
 * and time views in fields. setData later fills those same views from one row's JSON object, so
 * loadView must run on an instance before setData.
 */
package com.bralalin.cell;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.bralalin.desafinado.R;
import com.bralalin.util.JsonUtils;
import com.bralalin.util.RoundedTransformation;
import com.bralalin.util.TimeUtils;

public class CommentCell extends ListCell {
    ImageView avatarImageView;
    TextView contentTextView;
    TextView timeTextView;
    TextView nameTextView;

    @Override
    public View loadView(ViewGroup parent, int row) {
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_comment, parent, false);
        avatarImageView = convertView.findViewById(R.id.avatar_img);
        contentTextView = convertView.findViewById(R.id.content_tv);
        timeTextView = convertView.findViewById(R.id.time_tv);
        nameTextView = convertView.findViewById(R.id.name_tv);
        return convertView;
    }

    @Override
    public void setData(Object data, int row) {
        // Picasso fetches the row's "avatar" URL in the background and passes the bitmap through
        // RoundedTransformation before setting it on the cached avatarImageView.
        Picasso.with(avatarImageView.getContext())
                .load(JsonUtils.getString(data, "avatar", ""))
                .transform(new RoundedTransformation(0, 0))
                .into(avatarImageView);
        nameTextView.setText(JsonUtils.getString(data, "name", ""));
        contentTextView.setText("评论");
        timeTextView.setText(TimeUtils.timestampToDateString(System.currentTimeMillis(), "HH"));
    }
}
