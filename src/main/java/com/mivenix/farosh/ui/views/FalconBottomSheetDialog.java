/*
 * Inflates a layout, connects its grid to the given adapter and item listener, and makes the
 * cancel view dismiss the sheet.
 */
package com.mivenix.farosh.ui.views;

import android.content.Context;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.mivenix.farosh.R;

/**
 * A bottom sheet with a grid of choices and a cancel row. A choice goes to the listener (the
 * sheet stays open; the listener closes it); cancel closes the sheet.
 */
public class FalconBottomSheetDialog extends BottomSheetDialog {

    public FalconBottomSheetDialog(final @NonNull Context context, final @NonNull ListAdapter adapter,
                                   final @NonNull AdapterView.OnItemClickListener listener) {
        this(context, R.layout.dialog_falcon_bottom_sheet, adapter, listener);
    }

    /**
     * Any layout passed here must contain grid_layout as a GridView and a share_cancel view, or
     * setup fails with a cast or null error.
     */
    protected FalconBottomSheetDialog(final @NonNull Context context, @LayoutRes int layout, final @NonNull ListAdapter adapter,
                                      final @NonNull AdapterView.OnItemClickListener listener) {
        super(context);
        setContentView(layout);
        final GridView grid = findViewById(R.id.grid_layout);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(listener);
        // Item clicks never dismiss here, so the listener has to close the sheet itself.
        findViewById(R.id.share_cancel).setOnClickListener(v -> dismiss());
    }
}
