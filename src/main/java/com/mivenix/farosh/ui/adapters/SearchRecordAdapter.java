/*
 * Supplies search-result rows for a load-more list: a SearchRecordViewHolder for the record layout
 * and a FootViewHolder for every other layout. It also stores the current search keyword. Each
 * record holder receives the adapter itself, so it can read that keyword through getKeyword.
 */
package com.mivenix.farosh.ui.adapters;

import android.view.View;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

import com.mivenix.farosh.R;
import com.mivenix.farosh.ui.viewholders.FaroshViewHolder;
import com.mivenix.farosh.ui.viewholders.FootViewHolder;
import com.mivenix.farosh.ui.viewholders.SearchRecordViewHolder;

public final class SearchRecordAdapter extends FaroshLoadMoreAdapter {
    private final Delegate delegate;
    /**
     * Null until setKeyword is first called.
     */
    private String keyword;

    public interface Delegate extends SearchRecordViewHolder.Delegate {
    }

    public SearchRecordAdapter(@NonNull Delegate delegate) {
        super();
        this.delegate = delegate;
    }

    @Override
    protected int layout() {
        return R.layout.search_record_item_view;
    }

    @Override
    @NonNull
    protected FaroshViewHolder viewHolder(@LayoutRes int layout, @NonNull View view) {
        switch (layout) {
            case R.layout.search_record_item_view:
                return new SearchRecordViewHolder(this, view, delegate);
            default:
                return new FootViewHolder(view);
        }
    }

    /**
     * Only stores the value and calls no notify method.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getKeyword() {
        return keyword;
    }
}
