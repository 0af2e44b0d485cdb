/*
 * Shows summary-decision items as section 0 of a section adapter, building
 * SummaryDecisionViewHolder rows that share the fragment and delegate given to the constructor.
 * takeData swaps in a new list under the same key and redraws the whole list. Only the most
 * recently created holder is kept, and setImageUrl forwards to it alone.
 */
package com.mivenix.farosh.ui.adapters;

import android.view.View;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

import com.mivenix.farosh.R;
import com.mivenix.farosh.models.SummaryDecision;
import com.mivenix.farosh.ui.fragments.SummaryDecisionFragment;
import com.mivenix.farosh.ui.viewholders.EmptyViewHolder;
import com.mivenix.farosh.ui.viewholders.FaroshViewHolder;
import com.mivenix.farosh.ui.viewholders.SummaryDecisionViewHolder;

import java.util.List;

public final class SummaryDecisionAdapter extends FalconSectionAdapter {
    public interface Delegate extends SummaryDecisionViewHolder.Delegate {
    }

    private final Delegate delegate;
    /**
     * Key used both when inserting the first list and when replacing it in takeData, so both touch
     * the same section.
     */
    private static final int SUMMARY_DECISION_ITEM_VIEW = 0;
    private SummaryDecisionViewHolder holder;
    private SummaryDecisionFragment fragment;

    public SummaryDecisionAdapter(@NonNull SummaryDecisionFragment fragment, @NonNull Delegate delegate, @NonNull List<SummaryDecision> sections) {
        super();
        this.fragment = fragment;
        this.delegate = delegate;

        insertSection(SUMMARY_DECISION_ITEM_VIEW, sections);
    }

    /**
     * Replaces section 0 rather than appending to it, then notifies a full data change because no
     * item ranges are tracked.
     */
    public void takeData(@NonNull List<SummaryDecision> sections) {
        setSection(SUMMARY_DECISION_ITEM_VIEW, sections);
        this.notifyDataSetChanged();
    }

    @Override
    @LayoutRes
    protected int layout(@NonNull SectionRow sectionRow) {
        return R.layout.summary_decision_item_view;
    }

    @Override
    @NonNull
    protected FaroshViewHolder viewHolder(@LayoutRes int layout, @NonNull View view) {
        switch (layout) {
            case R.layout.summary_decision_item_view:
                holder = new SummaryDecisionViewHolder(fragment, view, delegate);
                return holder;
            default:
                return new EmptyViewHolder(view);
        }
    }


    /**
     * Ignored until the first holder exists.
     */
    public void setImageUrl(String imageUrl) {
        if (holder != null) {
            holder.setImageUrl(imageUrl);
        }
    }
}
