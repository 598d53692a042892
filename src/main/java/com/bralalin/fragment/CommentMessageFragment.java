/*
 * List fragment that loads the show category and renders its rows with CryMessageAapter in the
 * margin list layout.
 */
package com.bralalin.fragment;

import com.bralalin.adapter.CryMessageAapter;
import com.bralalin.adapter.ListDataAdapter;
import com.bralalin.desafinado.R;

public class CommentMessageFragment extends ListDataFragment {
    @Override
    public String getAPI() {
        return "/song?category=show";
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
