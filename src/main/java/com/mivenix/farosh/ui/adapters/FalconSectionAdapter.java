/*
 * Turns an ordered list of sections, each a list of rows, into one flat sequence of adapter
 * positions. Every lookup uses `sectionRowFromPosition`, which walks the sections to map a flat
 * position to a section and row. Subclasses choose a layout resource per row, and that id is both
 * the view type and the layout inflated. Each holder is also sent activity lifecycle events as it
 * is created, attached, detached and, once the adapter has no observers, destroyed.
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

/**
 * Adapter over a list of sections, each a list of rows shown one after another. The layout of a
 * row (from layout(SectionRow)) is its view type and the resource inflated for it.
 */
public abstract class FalconSectionAdapter extends RecyclerView.Adapter<FaroshViewHolder> {
  /**
   * Sections in display order; changing them or their contents does not notify the RecyclerView.
   */
  private final List<List<?>> sections = new ArrayList<>();

  /**
   * The returned id serves both as the view type and as the layout that `onCreateViewHolder`
   * inflates.
   */
  @LayoutRes protected abstract int layout(@NonNull SectionRow sectionRow);
  @NonNull protected abstract FaroshViewHolder viewHolder(@LayoutRes int layout, @NonNull View view);

  /** Adds a section at the given index; the list is kept by reference. */
  public void insertSection(final int location, @NonNull final List<?> section) {
    this.sections.add(location, section);
  }

  /** Replaces the section at the given index; the list is kept by reference. */
  public void setSection(final int location, @NonNull final List<?> section) {
    this.sections.set(location, section);
  }

  @Override
  public void onViewDetachedFromWindow(@NonNull FaroshViewHolder holder) {
    super.onViewDetachedFromWindow(holder);
    holder.lifecycleEvent(ActivityEvent.STOP);
    // `hasObservers` is false once the adapter is no longer attached to any RecyclerView, so a
    // holder detached at that point is also sent DESTROY.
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
    // The view type is itself the layout resource, which is why it can be inflated directly.
    final View view = LayoutInflater.from(viewGroup.getContext()).inflate(layout, viewGroup, false);
    final FaroshViewHolder viewHolder = viewHolder(layout, view);
    // Every new holder is sent CREATE before it is returned; START and STOP follow as it attaches
    // and detaches.
    viewHolder.lifecycleEvent(ActivityEvent.CREATE);
    return viewHolder;
  }

  @Override
  public void onBindViewHolder(@NonNull final FaroshViewHolder viewHolder, final int position) {
    final SectionRow sectionRow = sectionRowFromPosition(position);
    final Object object = this.sections.get(sectionRow.section()).get(sectionRow.row());
    try {
      viewHolder.bindData(object);
      viewHolder.onBind();
    } catch (Exception e) {
      // binding errors are ignored, as in FalconAdapter
    }
  }

  @Override
  public final int getItemViewType(final int position) {
    return layout(sectionRowFromPosition(position));
  }

  @Override
  public final int getItemCount() {
    // The sum of all section sizes; with no sections, or only empty ones, the count is 0.
    int count = 0;
    for (List<?> section : this.sections) {
      count += section.size();
    }
    return count;
  }

  /**
   * Subtracts each section's size until the remaining row fits; with sizes [2, 3], position 3
   * skips section 0 (3 - 2 = 1) and gives section 1, row 1. Empty sections are passed over.
   */
  private @NonNull SectionRow sectionRowFromPosition(final int position) {
    int row = position;
    for (int section = 0; section < this.sections.size(); section++) {
      final int size = this.sections.get(section).size();
      if (row < size) {
        return new SectionRow(section, row);
      }
      row -= size;
    }
    // Reached only when the position is at least the total row count.
    throw new IndexOutOfBoundsException("No row at position " + position);
  }
}
