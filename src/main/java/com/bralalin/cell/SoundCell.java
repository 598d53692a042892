/*
 * Sound library row that shows a sound's name and, when tapped, hands the whole bound row back
 * through the adapter listener. setData keeps the row object in a field so onCellClick can send it
 * later.
 */
package com.bralalin.cell;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralalin.desafinado.R;
import com.bralalin.desafinado.SoundLibraryActivity;
import com.bralalin.util.JsonUtils;

public class SoundCell extends ListCell {
    TextView nameTextView;
    /**
     * The row object from the last setData call; its toString() result is what gets sent on click.
     */
    Object data;


    @Override
    public View loadView(ViewGroup parent, int row) {
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_sound, parent, false);
        // Only the name view is cached, since setData fills nothing else.
        nameTextView = convertView.findViewById(R.id.name_tv);
        return convertView;
    }

    @Override
    public void setData(Object data, int row) {
        this.data = data;
        nameTextView.setText(JsonUtils.getString(data, "name", ""));
    }

    @Override
    public void onCellClick(ViewGroup parent, View view, int cellId) {
        // Passes the bound data as a string under QUESTION_SELECT_SOUND. This needs both setData and
        // adapterListener set first, or it throws NullPointerException.
        adapterListener.ask(SoundLibraryActivity.QUESTION_SELECT_SOUND, data.toString());
    }
}
