/*
 * Assigns a SearchRecordViewHolder's name, text and duration views from its row and clears them in
 * unbind, which may be called only once.
 */
package com.mivenix.farosh.ui.viewholders;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mivenix.farosh.R;

public class SearchRecordViewHolder_ViewBinding implements Unbinder {
  private SearchRecordViewHolder target;

  @UiThread
  public SearchRecordViewHolder_ViewBinding(SearchRecordViewHolder target, View source) {
    this.target = target;

    // Throws when the id is missing from source or is not a TextView.
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.text = Utils.findRequiredViewAsType(source, R.id.text, "field 'text'", TextView.class);
    target.duration = Utils.findRequiredViewAsType(source, R.id.duration, "field 'duration'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchRecordViewHolder target = this.target;
    // A null target means unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.name = null;
    target.text = null;
    target.duration = null;
  }
}
