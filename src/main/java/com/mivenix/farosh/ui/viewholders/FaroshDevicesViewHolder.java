/*
 * Shows one scanned BLE device in the scanning list. bindData takes a
 * FaroshDeviceScanningFragment.BleDeviceMessage, builds a display name from whichever device
 * object it carries, and shows the image only when the message is marked selected. A click marks
 * the held message as selected and hands it to the delegate.
 */
package com.mivenix.farosh.ui.viewholders;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mivenix.farosh.R;
import com.mivenix.farosh.ui.fragments.FaroshDeviceScanningFragment;
import com.lansalix.pen_sdk.ble.data.BleDeviceMessage;
import com.tencent.bugly.crashreport.CrashReport;
import com.torsatec.penblesdk.entity.BleDevice;

import timber.log.Timber;

public class FaroshDevicesViewHolder extends FaroshViewHolder {

  @BindView(R.id.deviceNameText)
  TextView deviceNameText;

  @BindView(R.id.deviceImage)
  ImageView deviceImage;

  @BindView(R.id.deliverTopView)
  View deliverTopView;

  private Delegate delegate;
  /**
   * Set by bindData and read by onClick, which sets its isSelected flag.
   */
  private FaroshDeviceScanningFragment.BleDeviceMessage deviceMessage;

  public FaroshDevicesViewHolder(@NonNull Context context, @NonNull View view, @NonNull Delegate delegate) {
    super(view);
    ButterKnife.bind(this, view);
    this.delegate = delegate;
  }

  @Override
  public void bindData(@Nullable Object data) throws Exception {
    Timber.i("bindData::data="+data);

    // Data of any other type is ignored and leaves the views as they were.
    if (!(data instanceof FaroshDeviceScanningFragment.BleDeviceMessage)) {
      return;
    }

    deviceMessage = (FaroshDeviceScanningFragment.BleDeviceMessage) data;

    if (deviceMessage == null) {
      return;
    }

    final BleDevice device = deviceMessage.device;
    final BleDeviceMessage bleDevice = deviceMessage.bleDevice;

    String sn = null;
    String name = null;

    // device wins when both are present; bleDevice is read only when device is null, and its name
    // only when it wraps a device.
    if (device != null) {
      sn = device.getSerialNumber();
      name = device.getName();
    } else if (bleDevice != null) {
      sn = bleDevice.getSn();
      if (bleDevice.getBleDevice() != null) {
        name = bleDevice.getBleDevice().getName();
      }
    }

    String sname = null;
    if (TextUtils.isEmpty(sn)) {
      sname = name;
    } else {
      // Show the last six characters of the serial number after the name
      int index = sn.length() - 6;
      // A serial shorter than six characters keeps just the name and is reported through
      // CrashReport. Otherwise, for example, name Pen with serial AB12345678 (10 chars) gives
      // index 4 and the text Pen-345678.
      if (index < 0) {
        sname = name;
        CrashReport.postCatchedException(new Throwable("SerialsNumber error::" + device));
      } else {
        sname = name + "-" + sn.substring(index);
      }
    }

    deviceNameText.setText(sname);

    deviceImage.setVisibility(deviceMessage.isSelected ? View.VISIBLE : View.GONE);

    // Rows after the first hide the top view.
    if (getAdapterPosition() > 0) {
      deliverTopView.setVisibility(View.GONE);
    }
  }

  @Override
  public void onClick(@NonNull View v) {
    super.onClick(v);
    // The flag is set on the shared message object before the delegate sees it; this holder clears
    // no other row's flag.
    deviceMessage.isSelected = true;
    delegate.viewHolderClicked(deviceMessage);
  }

  /**
   * Receives the clicked message after its isSelected flag has been set to true.
   */
  public interface Delegate {
    void viewHolderClicked(FaroshDeviceScanningFragment.BleDeviceMessage deviceMessage);
  }
}
