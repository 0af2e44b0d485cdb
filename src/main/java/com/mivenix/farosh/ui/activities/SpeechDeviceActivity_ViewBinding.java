/*
 * Connects the speech device screen's annotated fields and handlers to views found under the
 * activity's decor view. Each required view is looked up by id and cast to its field's type. The
 * two switches get checked-change listeners that call setMute and setDoa, and the button and three
 * layouts get debounced click listeners for connect, the cache screen, updates and the support
 * list. Every view that received a listener is also kept here so unbind can detach it and clear
 * the activity's fields, and unbind may run only once.
 */
package com.mivenix.farosh.ui.activities;

import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.SwitchCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivenix.farosh.R;
import com.mivenix.farosh.ui.toolbars.FaroshToolbar;

public final class SpeechDeviceActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; a null value marks the bindings as already
   * released.
   */
  private SpeechDeviceActivity target;

  /**
   * Views that received listeners, kept only so unbind can remove those listeners.
   */
  private View muteSwitchView;
  private View doaSwitchView;
  private View deviceButtonView;
  private View cacheLayoutView;
  private View firmwareLayoutView;
  private View itemImageView;

  @UiThread
  public SpeechDeviceActivity_ViewBinding(SpeechDeviceActivity target) {
    // The decor view is the root under which every id below is searched.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SpeechDeviceActivity_ViewBinding(final SpeechDeviceActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing from the layout or the view is not of the
    // given type, naming the field in the message.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", FaroshToolbar.class);
    target.deviceName = Utils.findRequiredViewAsType(source, R.id.device_name, "field 'deviceName'", TextView.class);
    target.versionName = Utils.findRequiredViewAsType(source, R.id.version_name, "field 'versionName'", TextView.class);
    target.cacheNumber = Utils.findRequiredViewAsType(source, R.id.cache_number, "field 'cacheNumber'", TextView.class);
    target.volumeSeekBar = Utils.findRequiredViewAsType(source, R.id.seek_bar, "field 'volumeSeekBar'", AppCompatSeekBar.class);
    // Found once and then cast separately, because the same view both fills the field and gets the
    // listener kept in muteSwitchView.
    view = Utils.findRequiredView(source, R.id.mute_switch, "field 'muteSwitch' and method 'setMute'");
    target.muteSwitch = Utils.castView(view, R.id.mute_switch, "field 'muteSwitch'", SwitchCompat.class);
    muteSwitchView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        // p1 is the new checked state; CompoundButton also calls this listener for setChecked
        // calls made by code, not only for user taps.
        target.setMute(p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.doa_switch, "field 'doaSwitch' and method 'setDoa'");
    target.doaSwitch = Utils.castView(view, R.id.doa_switch, "field 'doaSwitch'", SwitchCompat.class);
    doaSwitchView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.setDoa(p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.device_status_button, "field 'deviceButton' and method 'connect'");
    target.deviceButton = Utils.castView(view, R.id.device_status_button, "field 'deviceButton'", Button.class);
    deviceButtonView = view;
    // The debouncing listener drops rapid repeat clicks, so one tap opens at most one bind screen
    // or dialog.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.connect();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_cache, "field 'cacheLayout' and method 'startDeviceCacheActivity'");
    target.cacheLayout = Utils.castView(view, R.id.layout_cache, "field 'cacheLayout'", LinearLayout.class);
    cacheLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.startDeviceCacheActivity();
      }
    });
    // Bound as fields only, with no listener attached, so unbind just clears them.
    target.volumeLayout = Utils.findRequiredViewAsType(source, R.id.layout_volume, "field 'volumeLayout'", LinearLayout.class);
    target.muteLayout = Utils.findRequiredViewAsType(source, R.id.layout_mute, "field 'muteLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.layout_firmware, "field 'firmwareLayout' and method 'deviceUpdate'");
    target.firmwareLayout = Utils.castView(view, R.id.layout_firmware, "field 'firmwareLayout'", LinearLayout.class);
    firmwareLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.deviceUpdate();
      }
    });
    target.batteryText = Utils.findRequiredViewAsType(source, R.id.text_battery, "field 'batteryText'", TextView.class);
    target.deviceOnImage = Utils.findRequiredViewAsType(source, R.id.deviceOnImage, "field 'deviceOnImage'", ImageView.class);
    target.deviceNewVersionText = Utils.findRequiredViewAsType(source, R.id.deviceNewVersionText, "field 'deviceNewVersionText'", TextView.class);
    // itemImage has no field, only a click handler, so only the view reference is kept for unbind.
    view = Utils.findRequiredView(source, R.id.itemImage, "method 'goRoToSupportDevices'");
    itemImageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goRoToSupportDevices();
      }
    });
  }

  @Override
  public void unbind() {
    SpeechDeviceActivity target = this.target;
    // A second unbind finds target already null and throws instead of clearing everything again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields are nulled, so any later unbind call hits the check above.
    this.target = null;

    target.toolbar = null;
    target.deviceName = null;
    target.versionName = null;
    target.cacheNumber = null;
    target.volumeSeekBar = null;
    target.muteSwitch = null;
    target.doaSwitch = null;
    target.deviceButton = null;
    target.cacheLayout = null;
    target.volumeLayout = null;
    target.muteLayout = null;
    target.firmwareLayout = null;
    target.batteryText = null;
    target.deviceOnImage = null;
    target.deviceNewVersionText = null;

    ((CompoundButton) muteSwitchView).setOnCheckedChangeListener(null);
    muteSwitchView = null;
    ((CompoundButton) doaSwitchView).setOnCheckedChangeListener(null);
    doaSwitchView = null;
    // Removing the listeners stops these views from calling into the activity after its fields
    // have been nulled.
    deviceButtonView.setOnClickListener(null);
    deviceButtonView = null;
    cacheLayoutView.setOnClickListener(null);
    cacheLayoutView = null;
    firmwareLayoutView.setOnClickListener(null);
    firmwareLayoutView = null;
    itemImageView.setOnClickListener(null);
    itemImageView = null;
  }
}
