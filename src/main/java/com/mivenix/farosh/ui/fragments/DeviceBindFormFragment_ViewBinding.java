/*
 * Connects the Wi-Fi form's views to its fragment. It finds each required view in the inflated
 * layout, stores it in the fragment's fields, and attaches click listeners and text watchers that
 * call the fragment's methods. Each listener and the view it sits on are kept here, so unbind can
 * detach exactly those objects and clear the fragment's fields. unbind runs once, after the
 * constructor.
 */
package com.mivenix.farosh.ui.fragments;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputEditText;
import com.mivenix.farosh.R;

/**
 * Binds the Wi-Fi form: Next and "change Wi-Fi" clicks, and a watcher on each field that hands the
 * new text to the fragment.
 */
public class DeviceBindFormFragment_ViewBinding implements Unbinder {
  private DeviceBindFormFragment target;

  private View nextView;
  private View wifiNameView;
  private TextWatcher wifiNameTextWatcher;
  private View wifiPasswordView;
  private TextWatcher wifiPasswordTextWatcher;
  private View changeWifiView;

  @UiThread
  public DeviceBindFormFragment_ViewBinding(final DeviceBindFormFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws with the quoted description if the layout lacks the id, and castView
    // throws if the view is not the stated type, so a layout change fails at bind time rather than
    // later.
    view = Utils.findRequiredView(source, R.id.next, "field 'nextButton' and method 'next'");
    target.nextButton = Utils.castView(view, R.id.next, "field 'nextButton'", Button.class);
    nextView = view;
    // The debouncing listener drops further clicks until a reset posted to the main thread runs,
    // so a quick double tap calls next only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.next();
      }
    });
    view = Utils.findRequiredView(source, R.id.wifi_name, "field 'etWifiName' and method 'wifiName'");
    target.etWifiName = Utils.castView(view, R.id.wifi_name, "field 'etWifiName'", TextInputEditText.class);
    wifiNameView = view;
    wifiNameTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        // Only onTextChanged forwards anything. It passes the field's whole current text, not just
        // the changed span, and fires for every edit, including edits made in code.
        target.wifiName(p0);
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    };
    ((TextView) view).addTextChangedListener(wifiNameTextWatcher);
    view = Utils.findRequiredView(source, R.id.wifi_password, "field 'etWifiPassword' and method 'setWifiPassword'");
    target.etWifiPassword = Utils.castView(view, R.id.wifi_password, "field 'etWifiPassword'", TextInputEditText.class);
    wifiPasswordView = view;
    wifiPasswordTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.setWifiPassword(p0);
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    };
    ((TextView) view).addTextChangedListener(wifiPasswordTextWatcher);
    // This view has a click handler but no fragment field, so unbind only detaches its listener.
    view = Utils.findRequiredView(source, R.id.change_wifi, "method 'changeWifi'");
    changeWifiView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changeWifi();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DeviceBindFormFragment target = this.target;
    // A second unbind throws, because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.nextButton = null;
    target.etWifiName = null;
    target.etWifiPassword = null;

    nextView.setOnClickListener(null);
    nextView = null;
    ((TextView) wifiNameView).removeTextChangedListener(wifiNameTextWatcher);
    wifiNameTextWatcher = null;
    wifiNameView = null;
    ((TextView) wifiPasswordView).removeTextChangedListener(wifiPasswordTextWatcher);
    wifiPasswordTextWatcher = null;
    wifiPasswordView = null;
    changeWifiView.setOnClickListener(null);
    changeWifiView = null;
  }
}
