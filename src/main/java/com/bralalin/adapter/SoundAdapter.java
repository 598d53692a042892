/*
 * Renders every row with SoundCell, whatever the item or position.
 */
package com.bralalin.adapter;

import com.bralalin.cell.ListCell;
import com.bralalin.cell.SoundCell;

public class SoundAdapter extends ListDataAdapter {
    @Override
    Class<? extends ListCell> getCellType(Object json, int position) {
        return SoundCell.class;
    }
}
