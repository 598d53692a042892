/*
 * Renders every row with MyFriendCell, whatever the item or position.
 */
package com.bralalin.adapter;

import com.bralalin.cell.ListCell;
import com.bralalin.cell.MyFriendCell;

public class MyFriendAdapter extends ListDataAdapter {

    @Override
    Class<? extends ListCell> getCellType(Object json, int position) {
        return MyFriendCell.class;
    }
}
