/*
 * Renders every row with CryMessageCell, whatever the item or position.
 */
package com.bralalin.adapter;

import com.bralalin.cell.CryMessageCell;
import com.bralalin.cell.ListCell;

public class CryMessageAapter extends ListDataAdapter {
    @Override
    Class<? extends ListCell> getCellType(Object json, int position) {
        return CryMessageCell.class;
    }
}
