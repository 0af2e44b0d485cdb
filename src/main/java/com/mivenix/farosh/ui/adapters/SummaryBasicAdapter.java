/*
 * Shows summary-basic items as one section of a section adapter, keyed 0 and filled once in the
 * constructor. Every row uses the summary_basic_item_view layout. Each holder built for it is
 * remembered in holder, overwriting the previous one, so getHolder and setImageUrl reach only the
 * most recently created holder.
 */
package com.mivenix.farosh.ui.adapters;

import android.view.View;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

import com.mivenix.farosh.R;
import com.mivenix.farosh.models.SummaryBasic;
import com.mivenix.farosh.ui.fragments.SummaryBasicFragment;
import com.mivenix.farosh.ui.viewholders.EmptyViewHolder;
import com.mivenix.farosh.ui.viewholders.FaroshViewHolder;
import com.mivenix.farosh.ui.viewholders.SummaryBasicViewHolder;

import java.util.List;

public final class SummaryBasicAdapter extends FalconSectionAdapter {
    public interface Delegate extends SummaryBasicViewHolder.Delegate {
    }

    private final Delegate delegate;
    /**
     * Section key under which the constructor inserts the list.
     */
    private static final int SUMMARY_BASIC_ITEM_VIEW = 0;

    private final SummaryBasicFragment fragment;
    /**
     * Stays null until the first row holder is created.
     */
    private SummaryBasicViewHolder holder;

    public SummaryBasicAdapter(@NonNull SummaryBasicFragment fragment, @NonNull Delegate delegate, @NonNull List<SummaryBasic> sections) {
        super();
        this.fragment = fragment;
        this.delegate = delegate;

        insertSection(SUMMARY_BASIC_ITEM_VIEW, sections);
    }

    @Override
    @LayoutRes
    protected int layout(@NonNull SectionRow sectionRow) {
        return R.layout.summary_basic_item_view;
    }

    @Override
    @NonNull
    protected FaroshViewHolder viewHolder(@LayoutRes int layout, @NonNull View view) {
        switch (layout) {
            case R.layout.summary_basic_item_view:
                holder = new SummaryBasicViewHolder(fragment, view, delegate);
                return holder;
            default:
                return new EmptyViewHolder(view);
        }
    }

    public SummaryBasicViewHolder getHolder() {
        return holder;
    }


    /**
     * Does nothing before any row holder exists; otherwise forwards the URL to the last holder
     * built.
     */
    public void setImageUrl(String imageUrl) {
        if (holder != null) {
            holder.setImageUrl(imageUrl);
        }
    }
}
