/*
 * Uses the same grid-and-cancel wiring as its parent with the share layout swapped in, so that
 * layout must also contain grid_layout and share_cancel.
 */
package com.mivenix.farosh.ui.views;

import android.content.Context;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import androidx.annotation.NonNull;

import com.mivenix.farosh.R;

/**
 * The share sheet: the channels' grid with a switch (voiceSwitch) for sharing the recording too.
 */
public class FalconShareBottomSheetDialog extends FalconBottomSheetDialog {

    public FalconShareBottomSheetDialog(final @NonNull Context context, final @NonNull ListAdapter adapter,
                                        final @NonNull AdapterView.OnItemClickListener listener) {
        super(context, R.layout.dialog_falcon_share_bottom_sheet, adapter, listener);
    }
}
