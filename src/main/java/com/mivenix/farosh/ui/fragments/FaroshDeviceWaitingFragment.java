/*
 * Shows the waiting-for-confirmation screen after a device is chosen. It displays the device name
 * and an image for the device type from its arguments, and runs a view model countdown. It reports
 * a connection failure to the host when the countdown reaches zero or Bluetooth is reported off,
 * and both failure paths pass startConnectFail the same fixed message.
 */
package com.mivenix.farosh.ui.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.michaelflisar.rxbus2.RxBusBuilder;
import com.michaelflisar.rxbus2.rx.RxBusMode;
import com.mivenix.farosh.R;
import com.mivenix.farosh.libs.BaseFragment;
import com.mivenix.farosh.libs.managers.BleAgentManager;
import com.mivenix.farosh.libs.qualifiers.RequiresFragmentViewModel;
import com.mivenix.farosh.libs.rx.transformers.Transformers;
import com.mivenix.farosh.ui.activities.MivenixDeviceBindActivity;
import com.mivenix.farosh.viewmodels.MivenixDeviceWaitingViewModel;
import com.lansalix.pen_sdk.ble.data.BleDeviceState;
import com.lansalix.pen_sdk.ble.data.BtStatus;

@RequiresFragmentViewModel(MivenixDeviceWaitingViewModel.ViewModel.class)
public class FaroshDeviceWaitingFragment extends BaseFragment<MivenixDeviceWaitingViewModel.ViewModel> {
  @BindView(R.id.waitingText)
  TextView waitingText;
  @BindView(R.id.deviceText)
  TextView deviceText;
  @BindView(R.id.deviceImage)
  ImageView deviceImage;

  public static FaroshDeviceWaitingFragment newInstance() {
    return new FaroshDeviceWaitingFragment();
  }

  @SuppressLint("CheckResult")
  @Override
  @Nullable
  public View onCreateView(final @NonNull LayoutInflater inflater, final @Nullable ViewGroup container, final @Nullable Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);

    final View view = inflater.inflate(R.layout.fragment_farosh_device_waiting, container, false);
    ButterKnife.bind(this, view);

    // Without arguments, the name text and image keep their layout defaults. The name comes from
    // the DeviceName key and the type from the device_type key.
    Bundle bundle = getArguments();
    if (bundle != null) {
      deviceText.setText(getArguments().getString("DeviceName"));
      String device_type = bundle.getString("com.mivenix.farosh.device.device_type");
      // The type checks run in order and the first match picks the background; a type that matches
      // none keeps the layout's image. Both I03 checks share one drawable.
      if (BleAgentManager.getInstance().isI03(device_type) || BleAgentManager.getInstance().isXLXI03(device_type)) {
        deviceImage.setBackground(getActivity().getDrawable(R.drawable.bg_recorder2));
      } else if (BleAgentManager.getInstance().isXD01(device_type)) {
        deviceImage.setBackground(getActivity().getDrawable(R.drawable.bg_xd01_2));
      }else if (BleAgentManager.getInstance().isXLXV29(device_type) ){
        deviceImage.setBackground(getActivity().getDrawable(R.drawable.bg_v29));
      }else if (BleAgentManager.getInstance().isXLXV19(device_type) ){
        deviceImage.setBackground(getActivity().getDrawable(R.drawable.bg_v19_bt));
      }else if (BleAgentManager.getInstance().isXLXI02(device_type) ){
        deviceImage.setBackground(getActivity().getDrawable(R.drawable.bg_i02));
      }else if (BleAgentManager.getInstance().isXLXV39(device_type) ){
        deviceImage.setBackground(getActivity().getDrawable(R.drawable.bg_s2));
      }
    }

    // The countdown is started before countDown() is subscribed. Updates reach setCountDownText on
    // the UI thread and stop with the fragment's lifecycle.
    viewModel.startCountDown();
    viewModel.countDown()
            .compose(bindToLifecycle())
            .compose(Transformers.observeForUI())
            .subscribe(this::setCountDownText);

    // Only Bluetooth state matters here. The subscription is bound to the fragment and queued
    // through the host activity.
    RxBusBuilder
            .create(BleDeviceState.class)
            .withBound(this)
            .withQueuing(((MivenixDeviceBindActivity) getActivity()))
            .withMode(RxBusMode.Main)
            .subscribe(bleDeviceState -> deviceStatus(bleDeviceState));
    return view;
  }


//new status change
  private void deviceStatus(BleDeviceState bleDeviceState) {
    // A state with Bluetooth off ends the wait with the failure message. Any other state,
    // including one with no Bluetooth status, is ignored.
    if (bleDeviceState.getBtStatus() != null && bleDeviceState.getBtStatus().getStatus() == BtStatus.OFF.getStatus()) {
      MivenixDeviceBindActivity activity = (MivenixDeviceBindActivity) getActivity();
      if (activity != null) {
        activity.startConnectFail("绑定失败，请重试");
      }
    }
  }

  private void setCountDownText(final Long timeCountDown) {
    // The count is shown in whole seconds in the waiting label, so a value of 12 fills the %d
    // slot. At 0 the label still updates before the failure is reported to the host, if one is
    // attached.
    waitingText.setText(String.format("等待确认中(%ds)", timeCountDown));
    if (timeCountDown == 0) {
      MivenixDeviceBindActivity activity = (MivenixDeviceBindActivity) getActivity();
      if (activity != null) {
        activity.startConnectFail("绑定失败，请重试");
      }
    }
  }

}
