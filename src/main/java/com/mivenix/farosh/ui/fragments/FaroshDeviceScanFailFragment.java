/*
 * Shows the device-not-found screen after a scan fails and picks the hint and notice texts by the
 * device type in its arguments. Tapping the rescan button restarts scanning through the host
 * activity. I03 and XD01 get their own texts, and any other type reuses the XD01 hint.
 */
package com.mivenix.farosh.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mivenix.farosh.R;
import com.mivenix.farosh.libs.managers.BleAgentManager;
import com.mivenix.farosh.ui.activities.MivenixDeviceBindActivity;

public class FaroshDeviceScanFailFragment extends Fragment {
    @BindView(R.id.notFindDeviceHintText)
    protected TextView notFindDeviceHintText;

    @BindView(R.id.notFindDeviceNoticeText)
    protected TextView notFindDeviceNoticeText;

    public static FaroshDeviceScanFailFragment newInstance() {
        return new FaroshDeviceScanFailFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Binding has to follow inflation so the annotated fields are set before the arguments are
        // applied.
        View view = inflater.inflate(R.layout.fragment_farosh_scan_fail, container, false);
        ButterKnife.bind(this, view);
        Bundle args = getArguments();
        // With no arguments, the layout's own texts and notice visibility stay unchanged.
        if (args != null) {
            String deviceType = args.getString("com.mivenix.farosh.device.device_type");
            if (BleAgentManager.getInstance().isI03(deviceType)) {
                notFindDeviceHintText.setText(getString(R.string.device_not_find_hint_i03));
                notFindDeviceNoticeText.setText(getString(R.string.device_not_find_notice_i03));
                // Every branch with arguments forces the notice visible, whatever its layout
                // default.
                notFindDeviceNoticeText.setVisibility(View.VISIBLE);
            } else if (BleAgentManager.getInstance().isXD01(deviceType)) {
                notFindDeviceHintText.setText(getString(R.string.device_not_find_hint_xd01));
                notFindDeviceNoticeText.setText(getString(R.string.device_not_find_notice_xd01));
                notFindDeviceNoticeText.setVisibility(View.VISIBLE);
            } else {
                notFindDeviceHintText.setText(getString(R.string.device_not_find_hint_xd01));
                notFindDeviceNoticeText.setVisibility(View.VISIBLE);
            }
        }
        return view;
    }

    /**
     * Protected rather than private so the generated binding in the same package can call it from
     * its debounced click listener.
     */
    @OnClick(R.id.reScanButton)
    protected void reScanButton() {
        // Assumes the host is MivenixDeviceBindActivity; a different or missing host fails here.
        MivenixDeviceBindActivity activity = (MivenixDeviceBindActivity) getActivity();
        activity.startScanning();
    }
}
