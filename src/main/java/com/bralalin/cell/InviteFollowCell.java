/*
 * Row cell for a follow invitation. loadView inflates cell_invite_follow and stores its avatar,
 * content and time views, and setData needs those stored views: it loads the row's "avatar" URL
 * into the avatar through Picasso and puts its "name" value in the content view.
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

public class InviteFollowCell extends ListCell {
    ImageView avatarImageView;
    TextView contentTextView;
    TextView timeTextView;

    @Override
    public View loadView(ViewGroup parent, int row) {
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_invite_follow, parent, false);
        // The views are looked up once per inflated row and reused by each later setData call on
        // this instance.
        avatarImageView = convertView.findViewById(R.id.avatar_img);
        contentTextView = convertView.findViewById(R.id.content_tv);
        timeTextView = convertView.findViewById(R.id.time_tv);
        return convertView;
    }

    @Override
    public void setData(Object data, int row) {
        Picasso.with(avatarImageView.getContext())
                .load(JsonUtils.getString(data, "avatar", ""))
                .transform(new RoundedTransformation(0, 0))
                .into(avatarImageView);
        contentTextView.setText(JsonUtils.getString(data, "name", ""));
    }
}
