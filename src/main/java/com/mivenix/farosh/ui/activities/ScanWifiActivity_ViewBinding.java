/*
 * Binds a ScanWifiActivity's recycler view and refresh button from a view tree and routes the
 * button's clicks to the activity's refreshAction. unbind later clears both fields and removes the
 * click listener. The one-argument constructor takes the activity window's decor view as the tree
 * to search.
 */
package com.mivenix.farosh.ui.activities;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivenix.farosh.R;
import com.mivenix.farosh.ui.views.IconButton;

public final class ScanWifiActivity_ViewBinding implements Unbinder {
  private ScanWifiActivity target;

  /**
   * Keeps the refresh button so unbind can still remove its listener after the activity's field
   * has been nulled.
   */
  private View view2131296881;

  @UiThread
  public ScanWifiActivity_ViewBinding(ScanWifiActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ScanWifiActivity_ViewBinding(final ScanWifiActivity target, View source) {
    this.target = target;

    View view;
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.refresh, "field 'refresh' and method 'refreshAction'");
    target.refresh = Utils.castView(view, R.id.refresh, "field 'refresh'", IconButton.class);
    view2131296881 = view;
    // ButterKnife's debouncing listener drops a click that follows another too closely, so a quick
    // double tap runs refreshAction once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.refreshAction();
      }
    });
  }

  @Override
  public void unbind() {
    ScanWifiActivity target = this.target;
    // A binding can be cleared only once; a second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.refresh = null;

    view2131296881.setOnClickListener(null);
    view2131296881 = null;
  }
}
