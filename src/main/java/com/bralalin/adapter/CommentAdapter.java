/*
 * Renders every row with CommentCell, whatever the item or position.
 */
package com.bralalin.adapter;

import com.bralalin.cell.CommentCell;
import com.bralalin.cell.ListCell;

public class CommentAdapter extends ListDataAdapter {

    @Override
    Class<? extends ListCell> getCellType(Object json, int position) {
        return CommentCell.class;
    }
}
