/*
 * Invite list for the hongkong category, drawn with InviteFriendAdapter in the margin list layout,
 * with an invite header placed above the rows.
 */
package com.bralalin.fragment;

import android.view.LayoutInflater;
import android.view.View;

import com.bralalin.adapter.InviteFriendAdapter;
import com.bralalin.adapter.ListDataAdapter;
import com.bralalin.desafinado.R;

public class InviteFragment extends ListDataFragment {
    @Override
    public String getAPI() {
        return "/song?category=hongkong";
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_margin_list;
    }

    @Override
    public ListDataAdapter getDataAdapter() {
        return new InviteFriendAdapter();
    }

    @Override
    protected void onInitView() {
        // super must run first because it creates pullToRefreshListView and listViewHelper, which
        // the header code below uses.
        super.onInitView();
        // Inflated with a null parent, so the header gets no layout params from the list.
        View header = LayoutInflater.from(pullToRefreshListView.getContext())
                .inflate(R.layout.invite_header, null);
        listViewHelper.getAdapter().setHeaderView(header);

        header.findViewById(R.id.invite1_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        header.findViewById(R.id.invite2_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        header.findViewById(R.id.invite3_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }
}
