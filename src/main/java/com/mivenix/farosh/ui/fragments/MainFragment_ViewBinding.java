/*
 * Connects MainFragment's list, empty view, swipe refresh layout, batch-manage layout and
 * selection label to a view hierarchy. It wires the batch select and batch delete buttons to
 * sectionBatchRecord and deleteBatchRecord through debounced click listeners. unbind reverses this
 * once, clearing the fields and detaching both listeners.
 */
package com.mivenix.farosh.ui.fragments;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivenix.farosh.R;

public class MainFragment_ViewBinding implements Unbinder {
  private MainFragment target;

  private View view2131296371;

  private View view2131296370;

  @UiThread
  public MainFragment_ViewBinding(final MainFragment target, View source) {
    this.target = target;

    View view;
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.main_recycler_view, "field 'recyclerView'", RecyclerView.class);
    // emptyView is fetched as a plain View, so any view type with that id is accepted.
    target.emptyView = Utils.findRequiredView(source, R.id.record_empty_view, "field 'emptyView'");
    // This lookup passes a literal id instead of an R constant. That id must name a
    // SwipeRefreshLayout in the layout, or binding fails.
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, 2131296990, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.layoutBatchManage = Utils.findRequiredViewAsType(source, R.id.layout_batch_manage, "field 'layoutBatchManage'", RelativeLayout.class);
    target.selectText = Utils.findRequiredViewAsType(source, R.id.selectText, "field 'selectText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_batch_section, "method 'sectionBatchRecord'");
    view2131296371 = view;
    // The debouncing listener ignores a click that arrives before the previous one is re-enabled,
    // so a quick double tap runs sectionBatchRecord once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sectionBatchRecord();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_batch_delete, "method 'deleteBatchRecord'");
    view2131296370 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.deleteBatchRecord();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MainFragment target = this.target;
    // Throws if unbind already ran; clearing target first makes any later call fail here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.emptyView = null;
    target.swipeRefreshLayout = null;
    target.layoutBatchManage = null;
    target.selectText = null;

    view2131296371.setOnClickListener(null);
    view2131296371 = null;
    view2131296370.setOnClickListener(null);
    view2131296370 = null;
  }
}
