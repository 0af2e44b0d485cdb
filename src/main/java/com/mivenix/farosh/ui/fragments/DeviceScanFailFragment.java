/*
 * Shows the scan failure screen. Its search button asks the host DeviceBindActivity to start
 * scanning again.
 */
package com.mivenix.farosh.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mivenix.farosh.R;
import com.mivenix.farosh.ui.activities.DeviceBindActivity;

public class DeviceScanFailFragment extends Fragment {

    public static final String TAG = DeviceScanFailFragment.class.getSimpleName();

    public static DeviceScanFailFragment newInstance() {
        return new DeviceScanFailFragment();
    }

    @BindView(R.id.btn_search)
    Button btnSearch;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_device_connect_fail, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @OnClick(R.id.btn_search)
    void reset() {
        // The host must be a DeviceBindActivity, or the cast throws. The null check only covers a
        // detached fragment.
        DeviceBindActivity activity = (DeviceBindActivity) getActivity();
        if (activity != null) activity.startScanning();
    }
}
