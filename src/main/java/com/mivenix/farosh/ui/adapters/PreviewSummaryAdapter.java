/*
 * Shows a list of SummaryTodo entries, one preview_summary_item_view row each, writing the owner,
 * the formatted limit time and the content into a PreviewSummaryHolder.
 */
package com.mivenix.farosh.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mivenix.farosh.R;
import com.mivenix.farosh.libs.utils.TimeUtils;
import com.mivenix.farosh.models.SummaryTodo;
import com.mivenix.farosh.ui.viewholders.PreviewSummaryHolder;

import java.util.ArrayList;

public class PreviewSummaryAdapter extends RecyclerView.Adapter<PreviewSummaryHolder> {

    /**
     * The caller's list is kept rather than copied, so later changes to it show only after the
     * caller notifies the adapter.
     */
    private ArrayList<SummaryTodo> todos;
    private Context mContext;

    public PreviewSummaryAdapter(@NonNull Context context, ArrayList<SummaryTodo> templist) {
        this.todos = templist;
        mContext = context;
    }


    @Override
    @NonNull
    public PreviewSummaryHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.preview_summary_item_view, parent, false);
        return new PreviewSummaryHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull PreviewSummaryHolder holder, int position) {
        holder.setHeadText(todos.get(position).getOwner());
        // The limit time is a millisecond value that TimeUtils turns into a date string.
        holder.setTimeText(TimeUtils.getDateFromMillisecond(todos.get(position).getLimitTime()));
        holder.setContentText(todos.get(position).getContent());
        // Tags the row with its position at bind time; after inserts or removals the tag is out of
        // date until the row is rebound.
        holder.itemView.setTag(position);
    }

    @Override
    public int getItemCount() {
        return todos.size();
    }

}
