package com.mivenix.farosh.ui.adapters;

import android.view.View;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

import com.mivenix.farosh.R;
import com.mivenix.farosh.models.SummaryTodo;
import com.mivenix.farosh.ui.fragments.SummaryTodoFragment;
import com.mivenix.farosh.ui.viewholders.FaroshViewHolder;
import com.mivenix.farosh.ui.viewholders.SummaryTodoViewHolder;

import java.util.List;

public final class SummaryTodoAdapter extends FalconAdapter {
    public interface Delegate extends SummaryTodoViewHolder.Delegate {
    }

    private SummaryTodoViewHolder holder;

    private final Delegate delegate;

    private SummaryTodoFragment fragment;

    public SummaryTodoAdapter(@NonNull SummaryTodoFragment fragment, @NonNull Delegate delegate, @NonNull List<SummaryTodo> list) {
        super();
        this.delegate = delegate;
        this.fragment = fragment;
        setData(list);
    }

    /**
     * Only holders created after this call get the new fragment; existing ones keep the old one.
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
        // No layout check here, unlike the other adapters, and each call replaces the stored
        // holder.
        holder = new SummaryTodoViewHolder(fragment, view, delegate);
        return holder;
    }


    /**
     * Ignored until a holder exists, and only reaches the most recent one.
     */
    public void setImageUrl(String imageUrl) {
        if (holder != null) {
            holder.setImageUrl(imageUrl);
        }

    }
}
