/*
 * Shows summary to-do items in a flat list, building a SummaryTodoViewHolder for every view
 * regardless of layout and recording each one in holders. setImageUrl fans the URL out to all
 * recorded holders. setFragment changes the fragment handed to holders created after the call.
 */
package com.mivenix.farosh.ui.adapters;

import android.view.View;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

import com.mivenix.farosh.R;
import com.mivenix.farosh.models.SummaryTodo;
import com.mivenix.farosh.ui.fragments.SummaryTodoFragment;
import com.mivenix.farosh.ui.viewholders.FaroshViewHolder;
import com.mivenix.farosh.ui.viewholders.SummaryTodoViewHolder;

import java.util.ArrayList;
import java.util.List;

public final class SummaryTodoAdapter extends FalconAdapter {
    public interface Delegate extends SummaryTodoViewHolder.Delegate {
    }

    /**
     * Only grows; holders are added on creation and nothing here removes them.
     */
    private final List<SummaryTodoViewHolder> holders = new ArrayList<>();

    private final Delegate delegate;

    private SummaryTodoFragment fragment;

    public SummaryTodoAdapter(@NonNull SummaryTodoFragment fragment, @NonNull Delegate delegate, @NonNull List<SummaryTodo> list) {
        super();
        this.delegate = delegate;
        this.fragment = fragment;
        // Loads the initial items after delegate and fragment are set, since those are the fields
        // viewHolder reads.
        setData(list);
    }

    /**
     * Holders already built keep the fragment they were constructed with; only holders created
     * later see this one.
     */
    public void setFragment(SummaryTodoFragment fragment) {
        this.fragment = fragment;
    }


    @Override
    @LayoutRes
    protected int layout() {
        return R.layout.summary_todo_item_view;
    }

    @Override
    @NonNull
    protected FaroshViewHolder viewHolder(@LayoutRes int layout, @NonNull View view) {
        // No layout check here, unlike the other adapters; every holder is kept for setImageUrl.
        SummaryTodoViewHolder holder = new SummaryTodoViewHolder(fragment, view, delegate);
        holders.add(holder);
        return holder;
    }


    /**
     * Offered to every holder; only the one whose editor has focus inserts it.
     */
    public void setImageUrl(String imageUrl) {
        for (SummaryTodoViewHolder holder : holders) {
            holder.setImageUrl(imageUrl);
        }

    }
}
