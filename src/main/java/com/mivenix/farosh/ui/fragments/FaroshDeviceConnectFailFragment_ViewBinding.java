/*
 * Fills the connect-fail fragment's five protected view fields from the inflated layout and sends
 * taps on the retry button to retry() through a debouncing listener. The fields are protected, so
 * this class, which is in the same package, can assign them directly. unbind clears the fields and
 * the listener and detaches the target, after which a second call throws.
 */
package com.mivenix.farosh.ui.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivenix.farosh.R;

public class FaroshDeviceConnectFailFragment_ViewBinding implements Unbinder {
  private FaroshDeviceConnectFailFragment target;

  private View retryButtonView;

  @UiThread
  public FaroshDeviceConnectFailFragment_ViewBinding(final FaroshDeviceConnectFailFragment target,
                                                     View source) {
    this.target = target;

    // Each lookup throws IllegalStateException naming the field when the id is missing or the view
    // has a different type.
    target.connectErrorText = Utils.findRequiredViewAsType(source, R.id.connectErrorText, "field 'connectErrorText'", TextView.class);
    target.deviceNameText = Utils.findRequiredViewAsType(source, R.id.deviceName, "field 'deviceNameText'", TextView.class);
    target.failHintText = Utils.findRequiredViewAsType(source, R.id.failHintText, "field 'failHintText'", TextView.class);
    target.noticeHintText = Utils.findRequiredViewAsType(source, R.id.noticeHintText, "field 'noticeHintText'", TextView.class);
    target.deviceImage = Utils.findRequiredViewAsType(source, R.id.deviceImage, "field 'deviceImage'", ImageView.class);
    View view = Utils.findRequiredView(source, R.id.retryButton, "method 'retry'");
    retryButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.retry();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    FaroshDeviceConnectFailFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.connectErrorText = null;
    target.deviceNameText = null;
    target.failHintText = null;
    target.noticeHintText = null;
    target.deviceImage = null;

    // Removing the listener stops a late click from calling retry on a fragment whose views were
    // cleared.
    retryButtonView.setOnClickListener(null);
    retryButtonView = null;
  }
}
