/*
 * Renders every row with InviteFollowCell, whatever the item or position.
 */
package com.bralalin.adapter;

import com.bralalin.cell.InviteFollowCell;
import com.bralalin.cell.ListCell;

public class InviteFriendAdapter extends ListDataAdapter {
    @Override
    Class<? extends ListCell> getCellType(Object json, int position) {
        return InviteFollowCell.class;
    }
}
