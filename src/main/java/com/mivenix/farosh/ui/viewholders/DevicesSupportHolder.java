/*
 * A supported-device list row: bindData keeps the message and shows its title, and onClick hands
 * the kept message to the required delegate.
 */
package com.mivenix.farosh.ui.viewholders;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mivenix.farosh.R;
import com.mivenix.farosh.models.DeviceSupportMessage;

/**
 * Row of the supported devices list: the device's title; a click hands the device to the delegate.
 */
public class DevicesSupportHolder extends FaroshViewHolder {

  public interface Delegate {
    void viewHolderClicked(DeviceSupportMessage message);
  }

  private final Delegate delegate;
  private final TextView title;
  private DeviceSupportMessage message;

  public DevicesSupportHolder(@NonNull View view, @NonNull Delegate delegate) {
    super(view);
    this.delegate = delegate;
    this.title = view.findViewById(R.id.title);
  }

  @Override
  public void bindData(@Nullable Object data) {
    // Data of another type is ignored, so the earlier message and title stay in place.
    if (!(data instanceof DeviceSupportMessage)) {
      return;
    }
    message = (DeviceSupportMessage) data;
    title.setText(message.getTitle());
  }

  @Override
  public void onClick(@NonNull View view) {
    // A click before any message is bound does nothing.
    if (message != null) {
      delegate.viewHolderClicked(message);
    }
  }
}
