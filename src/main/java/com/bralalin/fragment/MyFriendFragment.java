/*
 * List fragment for the god category, drawn with MyFriendAdapter in the margin list layout;
 * ListDataFragment does the loading.
 */
package com.bralalin.fragment;

import com.bralalin.adapter.ListDataAdapter;
import com.bralalin.adapter.MyFriendAdapter;
import com.bralalin.desafinado.R;

public class MyFriendFragment extends ListDataFragment{

    @Override
    public String getAPI() {
        return "/song?category=god";
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_margin_list;
    }

    @Override
    public ListDataAdapter getDataAdapter() {
        return new MyFriendAdapter();
    }
}
