/*
 * Collects the Wi-Fi name and password that a device should join during binding. The fields are
 * pre-filled from the host DeviceBindActivity's DeviceInfo, and the user can pick another network
 * from ScanWifiActivity. ButterKnife text watchers copy every edit into the wifiName and
 * wifiPassword fields and recompute whether the next button is enabled. Tapping next rejects
 * passwords shorter than 8 characters, then moves the activity to the tune step and passes it the
 * credentials.
 */
package com.mivenix.farosh.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.google.android.material.textfield.TextInputEditText;
import com.mivenix.farosh.R;
import com.mivenix.farosh.models.DeviceInfo;
import com.mivenix.farosh.ui.activities.DeviceBindActivity;
import com.mivenix.farosh.ui.activities.ScanWifiActivity;

public class DeviceBindFormFragment extends Fragment {

    public static final String TAG = DeviceBindFormFragment.class.getSimpleName();

    public static DeviceBindFormFragment newInstance() {
        return new DeviceBindFormFragment();
    }

    @BindView(R.id.next)
    protected Button nextButton;
    @BindView(R.id.wifi_name)
    protected TextInputEditText etWifiName;
    @BindView(R.id.wifi_password)
    protected TextInputEditText etWifiPassword;

    private String wifiName;
    private String wifiPassword;
    /**
     * Request code that onActivityResult compares against to recognise the result coming back from
     * ScanWifiActivity.
     */
    private final int SCAN_WIFI_REQUESTCODE = 1000;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_device_bind_form, container, false);
        // Binding must happen before setUpView, because it attaches the text-changed listeners.
        // The setText calls in setUpView then also fill wifiName and wifiPassword and set the
        // button state.
        ButterKnife.bind(this, view);

        setUpView();
        return view;
    }

    private void setUpView(){
        Activity activity = getActivity();
        // Pre-filling happens only under DeviceBindActivity. Any other host leaves both fields
        // empty and the next button in its layout state.
        if (activity == null || !(activity instanceof DeviceBindActivity)) return;

        DeviceInfo info = ((DeviceBindActivity)activity).getDeviceInfo();
        if (info == null) return;

        String wifiName = info.wifi.ssid;
        String wifiPassword = info.wifi.psk;
        // Both ssid and psk must be non-empty. If either is missing, neither field is filled, not
        // even the name.
        if (TextUtils.isEmpty(wifiName) || TextUtils.isEmpty(wifiPassword)) return;

        etWifiName.setText(wifiName);
        etWifiPassword.setText(wifiPassword);
    }

    @OnClick(R.id.next)
    public void next() {
        // The button only requires non-empty fields, so short passwords reach this point and are
        // rejected here. For example, "abc1234" (7 characters) shows the toast and stops, while
        // "abc12345" (8 characters) proceeds.
        if (wifiPassword.length() < 8) {
            Toast.makeText(getContext(), "wifi密码不能低于8位", Toast.LENGTH_LONG).show();
            return;
        }
        DeviceBindActivity activity = ((DeviceBindActivity) getActivity());
        if (activity != null) {
            activity.nextStepTune();
            activity.setWifiNameAndPassword(wifiName, wifiPassword);
        }
    }

    /**
     * Returns true only when both strings are non-empty. The result drives the enabled state of
     * the next button.
     */
    private boolean isAllValid(String name, String password) {
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(password)) return false;
        if (name.length() < 1 || password.length() < 1) return false;

        return true;
    }

    @OnTextChanged(R.id.wifi_name)
    void wifiName(CharSequence text) {
        wifiName = text.toString();

        // Recomputed on every edit of either field, so clearing one field disables next at once.
        if (isAllValid(wifiName, wifiPassword))
            nextButton.setEnabled(true);
        else
            nextButton.setEnabled(false);
    }

    @OnTextChanged(R.id.wifi_password)
    void setWifiPassword(CharSequence text) {
        wifiPassword = text.toString();

        if (isAllValid(wifiName, wifiPassword))
            nextButton.setEnabled(true);
        else
            nextButton.setEnabled(false);
    }

    @OnClick(R.id.change_wifi)
    public void changeWifi() {
        startChooseWifiActivity();
    }

    private void startChooseWifiActivity() {
        Intent intent = new Intent(getActivity(), ScanWifiActivity.class);
        startActivityForResult(intent, SCAN_WIFI_REQUESTCODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == SCAN_WIFI_REQUESTCODE && data != null) {
            // The chosen network name replaces the field and the password is cleared. Clearing
            // fires the password watcher, which disables next until a new password is typed.
            String wifiName = data.getStringExtra("wifi_name");
            etWifiName.setText(wifiName);
            etWifiPassword.setText("");
        }
    }
}
