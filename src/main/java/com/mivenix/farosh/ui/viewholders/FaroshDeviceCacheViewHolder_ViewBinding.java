/*
 * Fills a FaroshDeviceCacheViewHolder's view fields from its row view and clears them again. The
 * constructor does every lookup at once, so the holder's fields are usable as soon as it returns.
 * unbind may be called at most once, and after it the holder no longer references the row's views.
 */
package com.mivenix.farosh.ui.viewholders;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatCheckBox;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mivenix.farosh.R;

/**
 * Binds the device cache row's texts and checkbox; unbind reverses each assignment.
 */
public class FaroshDeviceCacheViewHolder_ViewBinding implements Unbinder {
  /**
   * The holder being bound. unbind sets it to null, which is how a second unbind is detected.
   */
  private FaroshDeviceCacheViewHolder target;

  @UiThread
  public FaroshDeviceCacheViewHolder_ViewBinding(FaroshDeviceCacheViewHolder target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from source or the view is not of the given type.
    // The quoted name only labels that error.
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.lengthText = Utils.findRequiredViewAsType(source, R.id.lengthText, "field 'lengthText'", TextView.class);
    target.durationText = Utils.findRequiredViewAsType(source, R.id.durationText, "field 'durationText'", TextView.class);
    target.syncStatusText = Utils.findRequiredViewAsType(source, R.id.sync_status_text, "field 'syncStatusText'", TextView.class);
    target.checkbox = Utils.findRequiredViewAsType(source, R.id.checkbox, "field 'checkbox'", AppCompatCheckBox.class);
    target.categoryText = Utils.findRequiredViewAsType(source, R.id.category_text, "field 'categoryText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FaroshDeviceCacheViewHolder target = this.target;
    // A second call fails here instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.lengthText = null;
    target.durationText = null;
    target.syncStatusText = null;
    target.checkbox = null;
    target.categoryText = null;
  }
}
