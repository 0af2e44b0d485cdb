/*
 * Feeds a grid of share choices from two parallel lists, one label and one drawable per cell, so
 * position i shows names[i] with icons[i]. The grid asks getCount for the number of cells and
 * calls getView for each visible cell.
 */
package com.mivenix.farosh.ui.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.mivenix.farosh.R;

import java.util.ArrayList;

/**
 * The share choices (link, audio file) of a bottom sheet grid: a name and a drawable per cell.
 */
public class ShareBottomSheetGridAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<String> names;
    private final ArrayList<Drawable> icons;

    public ShareBottomSheetGridAdapter(final @NonNull Context context, final @NonNull ArrayList<String> names, final @NonNull ArrayList<Drawable> icons) {
        this.context = context;
        this.names = names;
        this.icons = icons;
    }

    @Override
    public int getCount() {
        // The count comes from names alone, so icons must hold at least as many entries or getView
        // fails on the last cells.
        return names.size();
    }

    @Override
    public Object getItem(int position) {
        return names.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused as it is; its label and icon are both overwritten below, so
        // nothing from an earlier position survives.
        final View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.bottom_sheet_grid_item, parent, false);
        ((TextView) view.findViewById(R.id.grid_item_name)).setText(names.get(position));
        ((ImageView) view.findViewById(R.id.grid_item_icon)).setImageDrawable(icons.get(position));
        return view;
    }
}
