/*
 * Attaches the category screen's toolbar and recycler view to its fields and sends taps on the
 * create button to createClick, with clicks debounced by ButterKnife's listener; unbind takes all
 * of this apart again.
 */
package com.mivenix.farosh.ui.activities;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivenix.farosh.R;
import com.mivenix.farosh.ui.toolbars.FaroshToolbar;

public class RecordCategoryActivity_ViewBinding implements Unbinder {
  private RecordCategoryActivity target;

  private View createView;

  @UiThread
  public RecordCategoryActivity_ViewBinding(RecordCategoryActivity target) {
    // With no source view given, the window's decor view is used as the root for finding the
    // views.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RecordCategoryActivity_ViewBinding(final RecordCategoryActivity target, View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", FaroshToolbar.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.create, "method 'createClick'");
    createView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.createClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    RecordCategoryActivity target = this.target;
    // A second unbind throws, because the target reference is cleared on the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.recyclerView = null;

    // The listener is removed so the button no longer holds a reference to the activity.
    createView.setOnClickListener(null);
    createView = null;
  }
}
