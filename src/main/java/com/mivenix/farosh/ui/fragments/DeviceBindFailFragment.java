/*
 * Shows why binding a device failed and offers one button to go on. setUpView maps the
 * argument_ble_fail_msg code to the message texts, records the failure through the host activity's
 * getPlum() object, and flags a timeout as a disconnect. reset then uses that flag to choose
 * between the activity's reset and nextStepForm. The host activity must be a DeviceBindActivity.
 */
package com.mivenix.farosh.ui.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mivenix.farosh.R;
import com.mivenix.farosh.ui.activities.DeviceBindActivity;

public class DeviceBindFailFragment extends Fragment {
    public static final String TAG = "DeviceBindFailFragment";

    public static DeviceBindFailFragment newInstance() {
        return new DeviceBindFailFragment();
    }

    @BindView(R.id.tv_fail)
    TextView tvFail;

    @BindView(R.id.tv_fail_hint)
    TextView tvFailHint;

    @BindView(R.id.reset)
    Button reset;

    /**
     * Set only for the timeout code; false otherwise, so the button then calls nextStepForm.
     */
    private boolean isDisconnected;
    private final String msg_fail = "fail";
    private final String msg_timeout = "timeout";
    private final String msg_nonactive = "nonactive";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_device_bind_fail, container, false);
        ButterKnife.bind(this, view);
        setUpView();
        return view;
    }

    private void setUpView() {
        Bundle bundle = getArguments();

        if (bundle != null) {
            String msg = bundle.getString("argument_ble_fail_msg");
            // A null or unrecognised code changes no text and leaves the layout's defaults, though
            // it is still tracked below.
            if (TextUtils.equals(msg, msg_fail)) {
                tvFail.setText(R.string.wifi_password_error);
            } else if (TextUtils.equals(msg, msg_timeout)) {
                tvFail.setText(R.string.device_disconnected);
                tvFailHint.setVisibility(View.GONE);
                reset.setText(R.string.ble_retry);
                isDisconnected = true;
            } else if (TextUtils.equals(msg, msg_nonactive)) {
                tvFail.setText(R.string.ble_active_fail);
                tvFailHint.setText(R.string.customer_phone);
            }

            // Every code other than nonactive, including a missing or unknown one, is tracked as a
            // Wi-Fi connection failure.
            if (TextUtils.equals(msg, msg_nonactive)) {
                ((DeviceBindActivity) getActivity()).getPlum().trackActive("fail");
            } else {
                ((DeviceBindActivity) getActivity()).getPlum().trackConnectWifi("fail", 1);
            }

        }
    }

    @OnClick(R.id.reset)
    void reset() {
        DeviceBindActivity act = (DeviceBindActivity) getActivity();
        // Clicks after the fragment has left its activity do nothing.
        if (act != null) {
            if (isDisconnected) {
                act.reset();
            } else {
                act.nextStepForm();
            }
        }
    }
}
