/*
 * Row cell that shows an avatar and a name for one item. loadView inflates cell_cry and keeps
 * references to its views, and setData depends on those references: it loads the "avatar" URL
 * through Picasso and puts the "name" value into contentTextView.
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

public class CryMessageCell extends ListCell {
    ImageView avatarImageView;
    TextView contentTextView;
    TextView timeTextView;

    @Override
    public View loadView(ViewGroup parent, int row) {
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_cry, parent, false);
        // The views are looked up once here, so each later setData call on this instance rebinds
        // them without searching the view tree again.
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
