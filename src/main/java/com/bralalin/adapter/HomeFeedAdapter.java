/*
 * Renders every row with HomeFeedCell, whatever the item or position.
 */
package com.bralalin.adapter;

import com.bralalin.cell.HomeFeedCell;
import com.bralalin.cell.ListCell;

public class HomeFeedAdapter extends ListDataAdapter {

    @Override
    Class<? extends ListCell> getCellType(Object json, int position) {
        return HomeFeedCell.class;
    }
}
