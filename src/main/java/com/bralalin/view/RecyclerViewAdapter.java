package com.bralalin.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Adapter whose item views report taps to onItemClick.
 * Subclasses that override onBindViewHolder must call super.
 */
public abstract class RecyclerViewAdapter<VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<VH> implements RecyclerOnItemClickListener {

    @Override
    public void onBindViewHolder(final VH holder, int position) {
        // The position is read at tap time, so it stays right after items move.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int current = holder.getAdapterPosition();
                if (current != RecyclerView.NO_POSITION) {
                    onItemClick(v, current);
                }
            }
        });
    }

    /**
     * Long presses are not wired to item views.
     */
    @Override
    public boolean onItemLongClick(View view, int position) {
        return false;
    }
}
