/*
 * Shows a device check prompt before a Bluetooth scan. The image and hint text are chosen from the
 * device type passed in the fragment arguments, and the start button asks the host
 * MivenixDeviceBindActivity to begin scanning.
 */
package com.mivenix.farosh.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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

public class FaroshDeviceCheckFragment extends Fragment {

    public static FaroshDeviceCheckFragment newInstance() {
        return new FaroshDeviceCheckFragment();
    }

    @BindView(R.id.recordImage)
    protected ImageView recordImage;
    @BindView(R.id.checkHintText)
    protected TextView checkHintText;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_farosh_device_check, container, false);
        ButterKnife.bind(this, view);

        // With no arguments, or a type that matches none of the checks, the image and hint defined
        // in the layout stay as they are.
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            String deviceType = bundle.getString("com.mivenix.farosh.device.device_type");
            // The BleAgentManager singleton tests the type against each family in turn, and the
            // first match wins. Apart from the I03 and XD01 branches, all branches use the
            // device_check_hint_i02 text and differ only in image.
            if (BleAgentManager.getInstance().isI03(deviceType)) {
                // getActivity().getDrawable needs the fragment attached and API level 21 or
                // higher.
                recordImage.setBackground(getActivity().getDrawable(R.drawable.bg_recorder1));
                checkHintText.setText(getString(R.string.device_check_hint_i03));
            } else if (BleAgentManager.getInstance().isXLXI03(deviceType)) {
                recordImage.setBackground(getActivity().getDrawable(R.drawable.bg_i03_plus));
                checkHintText.setText(getString(R.string.device_check_hint_i02));
            } else if (BleAgentManager.getInstance().isXD01(deviceType)) {
                recordImage.setBackground(getActivity().getDrawable(R.drawable.bg_xd01_1));
                checkHintText.setText(getString(R.string.device_check_hint_xd01));
            } else if (BleAgentManager.getInstance().isCXRV100(deviceType)) {
                recordImage.setBackground(getActivity().getDrawable(R.drawable.bg_rv100));
                checkHintText.setText(getString(R.string.device_check_hint_i02));
            } else if (BleAgentManager.getInstance().isXLXV29(deviceType)) {
                recordImage.setBackground(getActivity().getDrawable(R.drawable.bg_v29));
                checkHintText.setText(getString(R.string.device_check_hint_i02));
            } else if (BleAgentManager.getInstance().isXLXV19(deviceType)) {
                recordImage.setBackground(getActivity().getDrawable(R.drawable.bg_v19_bt));
                checkHintText.setText(getString(R.string.device_check_hint_i02));
            }else if (BleAgentManager.getInstance().isXLXI02(deviceType)) {
                recordImage.setBackground(getActivity().getDrawable(R.drawable.bg_i02));
                checkHintText.setText(getString(R.string.device_check_hint_i02));
            }else if (BleAgentManager.getInstance().isXLXV39(deviceType)) {
                recordImage.setBackground(getActivity().getDrawable(R.drawable.bg_s2));
                checkHintText.setText(getString(R.string.device_check_hint_i02));
            }
        }

        return view;
    }

    /**
     * Clicking start casts the host to MivenixDeviceBindActivity, so this fragment must be hosted
     * by that activity.
     */
    @OnClick(R.id.startScanButton)
    public void startScanButton() {
        ((MivenixDeviceBindActivity)getActivity()).startScanning();
    }
}
