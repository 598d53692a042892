/*
 * Supplies the ktv category path, a HomeFeedAdapter and the bottom-padded list layout;
 * ListDataFragment does the loading and refresh work.
 */
package com.bralalin.fragment;

import com.bralalin.adapter.HomeFeedAdapter;
import com.bralalin.adapter.ListDataAdapter;
import com.bralalin.desafinado.R;

/**
 * 主页上的Feed消息列表
 */
public class HomeFeedFragment extends ListDataFragment {
    @Override
    public ListDataAdapter getDataAdapter() {
        return new HomeFeedAdapter();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_padding_bottom_list;
    }

    @Override
    public String getAPI() {
        return "/song?category=ktv";
    }
}
