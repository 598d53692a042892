/*
 * Callbacks for taps and long presses on list items, each given the view and position.
 */
package com.bralalin.view;

import android.view.View;

public interface RecyclerOnItemClickListener {
    void onItemClick(View v, int position);

    boolean onItemLongClick(View view, int position);
}
