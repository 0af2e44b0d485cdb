/*
 * Same base as the single-layout adapter, extended with a trailing load-more row. While hasMore is
 * true, getItemCount reports one row beyond the data, that row's view type is load_more_footer,
 * and binding it calls the OnLoadMoreListener with its position instead of binding data.
 * Subclasses therefore receive load_more_footer in viewHolder and must build a holder for it.
 * setHasMore does not notify, so a change to it shows only after the next setData or other notify.
 */
package com.mivenix.farosh.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mivenix.farosh.R;
import com.mivenix.farosh.ui.viewholders.FaroshViewHolder;
import com.trello.rxlifecycle2.android.ActivityEvent;

import java.util.ArrayList;
import java.util.List;

public abstract class FaroshLoadMoreAdapter extends RecyclerView.Adapter<FaroshViewHolder> {
  private List<?> data = new ArrayList<>();
  private OnLoadMoreListener onLoadMoreListener;
  /**
   * Starts true, so a new adapter shows the footer even with no data: an empty list gives a count
   * of 1, and position 0 is the footer.
   */
  private boolean hasMore = true;

  @SuppressWarnings("WeakerAccess")
  @NonNull protected abstract FaroshViewHolder viewHolder(@LayoutRes int layout, @NonNull final View view);
  @LayoutRes protected abstract int layout();

  public <T> void setData(@NonNull List<T> data) {
    this.data = data;
    notifyDataSetChanged();
  }

  @Override
  public void onViewDetachedFromWindow(@NonNull FaroshViewHolder holder) {
    super.onViewDetachedFromWindow(holder);
    holder.lifecycleEvent(ActivityEvent.STOP);
    if (!hasObservers()) {
      holder.lifecycleEvent(ActivityEvent.DESTROY);
    }
  }

  @Override
  public void onViewAttachedToWindow(@NonNull FaroshViewHolder holder) {
    super.onViewAttachedToWindow(holder);
    holder.lifecycleEvent(ActivityEvent.START);
  }

    @NonNull
    @Override
    public final FaroshViewHolder onCreateViewHolder(@NonNull final ViewGroup viewGroup, @LayoutRes final int layout) {
        final View view = inflateView(viewGroup, layout);
        final FaroshViewHolder viewHolder = viewHolder(layout, view);
        viewHolder.lifecycleEvent(ActivityEvent.CREATE);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull FaroshViewHolder viewHolder, int i) {
      if(hasMore){
          // Every position before the last is a data row; with 10 items and hasMore, positions 0
          // to 9 bind data and position 10 is the footer.
          if (i < getItemCount() - 1) {
              final Object object = objectFromPosition(i);
              try {
                  //noinspection unchecked
                  viewHolder.bindData(object);
                  viewHolder.onBind();
              } catch (Exception e) {
                  // binding errors are ignored
              }
          } else if (getItemViewType(i) == R.layout.load_more_footer && onLoadMoreListener != null) {
              // Binding the footer only triggers loading, and it does so on every bind of that
              // row, so the listener can be called again for the same position when the footer is
              // rebound; with no listener set, the footer binds to nothing.
              onLoadMoreListener.onLoadMore(i);
          }
      }
      else{
          // Without a footer every position maps directly to a data item, so no position check is
          // needed.
          final Object object = objectFromPosition(i);
          try {
              //noinspection unchecked
              viewHolder.bindData(object);
              viewHolder.onBind();
          } catch (Exception e) {
              // binding errors are ignored
          }
      }
    }

    @Override
    public final int getItemViewType(final int position) {
        if(hasMore && position == getItemCount() - 1){
            return R.layout.load_more_footer;
        }
      return layout();
    }

    @Override
    public final int getItemCount() {
        return hasMore ? data.size() + 1 : data.size();
    }

    protected Object objectFromPosition(int position) {
        return data.get(position);
    }

    @NonNull
    private View inflateView(@NonNull final ViewGroup viewGroup,
                             @LayoutRes
                             final int viewType) {
        return LayoutInflater.from(viewGroup.getContext()).inflate(
                viewType, viewGroup, false
        );
    }

    public void setOnLoadMoreListener(final OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    public void setHasMore(final boolean hasMore) {
        this.hasMore = hasMore;
    }

    public interface OnLoadMoreListener {
        void onLoadMore(int position);
    }
}
