/*
 * List fragment for the love category, drawn with CryMessageAapter in the margin list layout;
 * ListDataFragment does the loading.
 */
package com.bralalin.fragment;

import com.bralalin.adapter.CryMessageAapter;
import com.bralalin.adapter.ListDataAdapter;
import com.bralalin.desafinado.R;

public class NoticeMessageFragment extends ListDataFragment {
    @Override
    public String getAPI() {
        return "/song?category=love";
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
