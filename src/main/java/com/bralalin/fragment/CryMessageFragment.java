/*
 * List fragment for the ktv category, drawn with CryMessageAapter in the margin list layout;
 * ListDataFragment does all the loading.
 */
package com.bralalin.fragment;

import com.bralalin.adapter.CryMessageAapter;
import com.bralalin.adapter.ListDataAdapter;
import com.bralalin.desafinado.R;

public class CryMessageFragment extends ListDataFragment {

    @Override
    public String getAPI() {
        return "/song?category=ktv";
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_margin_list;
    }

    @Override
    public ListDataAdapter getDataAdapter() {
        return new CryMessageAapter();
    }
}
