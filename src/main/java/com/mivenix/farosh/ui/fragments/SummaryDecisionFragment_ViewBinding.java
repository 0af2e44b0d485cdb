/*
 * Puts the decision page's RecyclerView into the fragment's recyclerView field at bind time and
 * sets it back to null on unbind.
 */
package com.mivenix.farosh.ui.fragments;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mivenix.farosh.R;

/**
 * Binds the fragment's list.
 */
public class SummaryDecisionFragment_ViewBinding implements Unbinder {
  private SummaryDecisionFragment target;

  @UiThread
  public SummaryDecisionFragment_ViewBinding(SummaryDecisionFragment target, View source) {
    this.target = target;

    // Binding fails at once with an exception if the layout lacks this id or the view has another
    // type.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SummaryDecisionFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
  }
}
