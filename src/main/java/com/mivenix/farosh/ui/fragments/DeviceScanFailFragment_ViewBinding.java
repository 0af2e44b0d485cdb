/*
 * Connects the scan-failed screen's search button to its fragment: the button goes into btnSearch,
 * and a debounced click calls reset. unbind clears the field and the listener, and may run only
 * once.
 */
package com.mivenix.farosh.ui.fragments;

import android.view.View;
import android.widget.Button;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivenix.farosh.R;

/**
 * Binds the scan-failed step's search-again button.
 */
public class DeviceScanFailFragment_ViewBinding implements Unbinder {
  private DeviceScanFailFragment target;

  private View btnSearchView;

  @UiThread
  public DeviceScanFailFragment_ViewBinding(final DeviceScanFailFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btn_search, "field 'btnSearch' and method 'reset'");
    target.btnSearch = Utils.castView(view, R.id.btn_search, "field 'btnSearch'", Button.class);
    btnSearchView = view;
    // The debouncing listener ignores repeat taps until a reset posted to the main thread runs, so
    // a double tap starts only one reset.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.reset();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DeviceScanFailFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnSearch = null;

    // Removing the listener breaks the path from the button to the fragment through the click
    // closure.
    btnSearchView.setOnClickListener(null);
    btnSearchView = null;
  }
}
