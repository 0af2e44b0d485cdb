/*
 * Shows RecordSection categories in one section of a section adapter, with drag-to-reorder and
 * swipe-to-dismiss through ItemTouchHelperAdapter. Every row uses record_category_item_view, bound
 * by a RecordCategoryViewHolder that gets the delegate and the drag-start listener. takeData sets
 * the list that moves and dismissals then edit in place, and getData returns it so the caller can
 * read the new order.
 */
package com.mivenix.farosh.ui.adapters;

import android.view.View;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

import com.mivenix.farosh.R;
import com.mivenix.farosh.models.RecordSection;
import com.mivenix.farosh.ui.helper.ItemTouchHelperAdapter;
import com.mivenix.farosh.ui.helper.OnStartDragListener;
import com.mivenix.farosh.ui.viewholders.EmptyViewHolder;
import com.mivenix.farosh.ui.viewholders.FaroshViewHolder;
import com.mivenix.farosh.ui.viewholders.RecordCategoryViewHolder;

import java.util.Collections;
import java.util.List;

public final class RecordCategoryAdapter extends FalconSectionAdapter implements ItemTouchHelperAdapter {
private static final int SECTION_RECORD_CATEGORY_VIEW = 0;

  private List<RecordSection> sections;

  @Override
  public boolean onItemMove(int fromPosition, int toPosition) {
    // Moves and removals change the list given to takeData itself; sections is null until takeData
    // runs, so these calls fail before then.
    java.util.Collections.swap(sections, fromPosition, toPosition);
    notifyItemMoved(fromPosition, toPosition);
    return true;
  }

  @Override
  public void onItemDismiss(int position) {
    sections.remove(position);
    notifyItemRemoved(position);
  }




  private final Delegate delegate;
  private final OnStartDragListener dragStartListener;

  public interface Delegate extends RecordCategoryViewHolder.Delegate {

  }

  public RecordCategoryAdapter(@NonNull Delegate delegate, OnStartDragListener dragStartListener) {
    this.delegate = delegate;
    this.dragStartListener = dragStartListener;
    // Registers the single section with an empty list so the adapter can be shown before takeData
    // supplies data.
    insertSection(SECTION_RECORD_CATEGORY_VIEW, Collections.emptyList());
  }

  public void takeData(@NonNull List<RecordSection> sections) {
    this.sections = sections;
    setSection(SECTION_RECORD_CATEGORY_VIEW, sections);
    notifyDataSetChanged();
  }

  @Override
  @LayoutRes
  protected int layout(@NonNull SectionRow sectionRow) {
    switch (sectionRow.section()) {
      case SECTION_RECORD_CATEGORY_VIEW:
        return R.layout.record_category_item_view;
      default:
        return R.layout.record_category_item_view;
    }
  }

  @NonNull
  @Override
  protected FaroshViewHolder viewHolder(@LayoutRes int layout, @NonNull View view) {
    switch (layout) {
      case R.layout.record_category_item_view:
        return new RecordCategoryViewHolder(view, delegate, dragStartListener);
    }
    return new EmptyViewHolder(view);
  }

  public List<RecordSection> getData() {
    return sections;
  }
}
