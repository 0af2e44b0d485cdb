/*
 * Shows record rows with the load-more footer and a select mode. Each RecordViewHolder is built
 * with the delegate and the orderType fixed in the constructor. After the base bind, every record
 * row's check box is reset, and in select mode it is wired to mark its holder selected; the footer
 * is not a RecordViewHolder and is skipped.
 */
package com.mivenix.farosh.ui.adapters;

import android.util.Log;
import android.view.View;
import android.widget.CheckBox;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

import com.mivenix.farosh.R;
import com.mivenix.farosh.ui.viewholders.FaroshViewHolder;
import com.mivenix.farosh.ui.viewholders.FootViewHolder;
import com.mivenix.farosh.ui.viewholders.RecordViewHolder;

public final class MainAdapter extends FaroshLoadMoreAdapter {
    private final String TAG = "MainAdapter";
    private final Delegate delegate;
    private boolean isSelectMode = false;
    /**
     * Overwritten by the constructor before any holder exists; each holder keeps the value it was
     * built with.
     */
    private int orderType = -1;
    @Override
    protected int layout() {
        return R.layout.record_item_view;
    }

    @NonNull
    @Override
    protected FaroshViewHolder viewHolder(@LayoutRes int layout, @NonNull View view) {
        switch (layout) {
            case R.layout.record_item_view:
                Log.d(TAG,"viewHolder orderType " + orderType);
                return new RecordViewHolder(view, delegate,orderType);
        }
        return new FootViewHolder(view);
    }

    public MainAdapter(@NonNull Delegate delegate, int orderType) {
        this.delegate = delegate;
        Log.d(TAG,"MainAdapter init orderType " + orderType);
        this.orderType = orderType;
    }

    public void setSelectMode(boolean isSelectMode){
        this.isSelectMode = isSelectMode;
        // Rebinding every row is what applies the new mode, because the mode is read only in
        // onBindViewHolder.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull FaroshViewHolder viewHolder, int i) {
        super.onBindViewHolder(viewHolder, i);

        if (viewHolder instanceof RecordViewHolder) {
            CheckBox mCheck = viewHolder.itemView.findViewById(R.id.check);
            if (isSelectMode) {
                viewHolder.setSelectMode(true);
                // The box is cleared before the listener is attached, so each rebind, including
                // the one from setSelectMode, starts with nothing ticked; ticking the box then
                // calls setSelected on this holder.
                mCheck.setChecked(false);
                mCheck.setOnCheckedChangeListener((compoundButton, b) -> {
                    viewHolder.setSelected(b);
                });
            } else {
                viewHolder.setSelectMode(false);
                viewHolder.setSelected(false);
                mCheck.setChecked(false);
            }

        }
    }

    public interface Delegate extends RecordViewHolder.Delegate {

    }

}
