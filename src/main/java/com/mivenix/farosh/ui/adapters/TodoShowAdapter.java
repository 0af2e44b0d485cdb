/*
 * Shows one row per inner to-do list, headed by the owner of that list's first item. Plain row
 * clicks and web-view clicks both reach the single OnItemClickListener with a row position. Row
 * clicks recover that position from the view's tag, while web-view clicks arrive through
 * onWebViewClick with one.
 */
package com.mivenix.farosh.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mivenix.farosh.R;
import com.mivenix.farosh.models.SummaryTodo;
import com.mivenix.farosh.ui.viewholders.TodoShowHolder;
import com.mivenix.farosh.ui.views.FaroshWebView;

import java.util.ArrayList;
import java.util.List;

public class TodoShowAdapter extends RecyclerView.Adapter<TodoShowHolder> implements View.OnClickListener, FaroshWebView.WebViewClickListener {

    private Context mContext;

    private OnItemClickListener mOnItemClickListener = null;

    private List<List<SummaryTodo>> todoLists = new ArrayList<>();

    public TodoShowAdapter(@NonNull Context context, List<List<SummaryTodo>> lists) {
        this.mContext = context;
        setData(lists);
    }

    /**
     * A null argument leaves the current rows untouched. Otherwise the rows are copied into this
     * adapter's own outer list, so adding or removing inner lists in the caller's list afterwards
     * does not change it.
     */
    public void setData(List<List<SummaryTodo>> lists) {
        if (lists == null) {
            return;
        }
        todoLists.clear();
        todoLists.addAll(lists);
    }

    /**
     * Refreshes the whole list even when lists is null and the data did not change.
     */
    public void notifyData(List<List<SummaryTodo>> lists) {
        setData(lists);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public TodoShowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(mContext).inflate(R.layout.todo_main_item_view, parent, false);
        v.setOnClickListener(this);
        return new TodoShowHolder(v, this);
    }

    @Override
    public void onBindViewHolder(@NonNull TodoShowHolder holder, int position) {

        // Each inner list must hold at least one item, because get(0) supplies the head text.
        List<SummaryTodo> todos = todoLists.get(position);
        holder.setHeadText(todos.get(0).getOwner());
        holder.setData(todos);
        holder.setContentText();
        holder.setPosition(position);

        // The tag is what onClick reads back as the position.
        holder.itemView.setTag(position);
    }

    @Override
    public int getItemCount() {
        return todoLists.size();
    }


    @Override
    public void onClick(View v) {

        // A listener must be set before the first click, since it is called without a null check.
        mOnItemClickListener.onItemClick(v, (int) v.getTag());
    }

    @Override
    public void onWebViewClick(View v, int position) {
        mOnItemClickListener.onItemClick(v, position);
    }


    //define interface  
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }
}
