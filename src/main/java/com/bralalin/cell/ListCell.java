/*
 * Base for list row cells: a subclass inflates its row in loadView and fills it in setData. It may
 * handle taps through onCellClick or onCellLongClick, which by default do nothing, and the
 * long-click variant returns false.
 */
package com.bralalin.cell;

import android.view.View;
import android.view.ViewGroup;

import com.bralalin.adapter.AdapterListener;

public abstract class ListCell {
    public AdapterListener adapterListener;

    public abstract View loadView(ViewGroup parent, int row);

    public abstract void setData(Object data, int row);

    public void onCellClick(ViewGroup parent, View view, int cellId) {
    }

    public boolean onCellLongClick(ViewGroup parent, View view, int cellId) {
        return false;
    }
}
