/*
 * Base RecyclerView adapter for single-layout lists: subclasses supply one layout id and a holder
 * factory, and that layout id also serves as the view type, so onCreateViewHolder inflates it
 * directly. Rows read from a list that setData replaces wholesale, and each holder receives its
 * item through bindData then onBind. Creation, attach and detach are forwarded to the holder as
 * rxlifecycle ActivityEvents, so holder subscriptions can follow the row's visibility.
 */
package com.mivenix.farosh.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mivenix.farosh.ui.viewholders.FaroshViewHolder;
import com.trello.rxlifecycle2.android.ActivityEvent;

import java.util.ArrayList;
import java.util.List;

public abstract class FalconAdapter extends RecyclerView.Adapter<FaroshViewHolder> {
  /**
   * setData stores the caller's list itself rather than a copy, so items later added to it appear
   * after the next notify.
   */
  private List<?> data = new ArrayList<>();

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
    // Detaching always stops the holder; if no RecyclerView is observing the adapter any more, the
    // holder is also sent DESTROY so its lifecycle ends with the list.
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
    public void onBindViewHolder(@NonNull final FaroshViewHolder viewHolder, final int i) {
      final Object object = objectFromPosition(i);
        // Exceptions from bindData or onBind are swallowed, which can leave the row showing stale
        // or partly bound content.
        try {
          //noinspection unchecked
          viewHolder.bindData(object);
          viewHolder.onBind();
        } catch (Exception e) {
          // binding errors are ignored
        }
    }

    @Override
    public final int getItemViewType(final int position) {
      // The id returned here comes back as onCreateViewHolder's viewType, so every row is inflated
      // from the same layout.
      return layout();
    }

    @Override
    public final int getItemCount() {
        return data.size();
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
}
