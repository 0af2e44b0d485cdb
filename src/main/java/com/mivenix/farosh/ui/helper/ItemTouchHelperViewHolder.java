/*
 * Callbacks telling a list item view that it became selected or cleared.
 */
package com.mivenix.farosh.ui.helper;

public interface ItemTouchHelperViewHolder {

    void onItemSelected();

    void onItemClear();

}
