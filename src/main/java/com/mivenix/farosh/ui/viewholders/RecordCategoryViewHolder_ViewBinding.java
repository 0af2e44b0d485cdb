/*
 * Looks up a RecordCategoryViewHolder's name, time, count and drag views in its row and assigns
 * them to its fields. unbind nulls them and may run only once.
 */
package com.mivenix.farosh.ui.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mivenix.farosh.R;

public class RecordCategoryViewHolder_ViewBinding implements Unbinder {
  private RecordCategoryViewHolder target;

  @UiThread
  public RecordCategoryViewHolder_ViewBinding(RecordCategoryViewHolder target, View source) {
    this.target = target;

    // Throws if a required id is absent from source or belongs to another view type.
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.time = Utils.findRequiredViewAsType(source, R.id.time, "field 'time'", TextView.class);
    target.count = Utils.findRequiredViewAsType(source, R.id.count, "field 'count'", TextView.class);
    target.drag = Utils.findRequiredViewAsType(source, R.id.drag, "field 'drag'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RecordCategoryViewHolder target = this.target;
    // target doubles as the bound flag: null means unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.name = null;
    target.time = null;
    target.count = null;
    target.drag = null;
  }
}
