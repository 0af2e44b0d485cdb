/*
 * Callbacks for removing a list item at a position and for moving one.
 */
package com.mivenix.farosh.ui.helper;

public interface ItemTouchHelperAdapter {

    void onItemDismiss(int position);

    boolean onItemMove(final int fromPosition, final int toPosition);

}
