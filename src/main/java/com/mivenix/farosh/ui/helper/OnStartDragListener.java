/*
 * Callback asking a listener to start dragging the given RecyclerView row.
 */
package com.mivenix.farosh.ui.helper;

import androidx.recyclerview.widget.RecyclerView;

public interface OnStartDragListener {
    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
