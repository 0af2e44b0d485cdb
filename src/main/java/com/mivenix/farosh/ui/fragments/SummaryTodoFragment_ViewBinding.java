package com.mivenix.farosh.ui.fragments;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivenix.farosh.R;

public class SummaryTodoFragment_ViewBinding implements Unbinder {
  private SummaryTodoFragment target;

  /**
   * Holds the create view so unbind() can detach its listener later.
   */
  private View view2131296429;

  @UiThread
  public SummaryTodoFragment_ViewBinding(final SummaryTodoFragment target, View source) {
    this.target = target;

    View view;
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.counter = Utils.findRequiredViewAsType(source, R.id.counter, "field 'counter'", TextView.class);
    view = Utils.findRequiredView(source, R.id.create, "method 'createTodo'");
    view2131296429 = view;
    // The debouncing listener drops rapid repeat clicks before calling createTodo().
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.createTodo();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SummaryTodoFragment target = this.target;
    // A second unbind() throws because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.counter = null;

    // Removing the listener drops the listener's reference back to the fragment.
    view2131296429.setOnClickListener(null);
    view2131296429 = null;
  }
}
