/*
 * Shows the scanning screen of device binding. On view creation it asks the host
 * DeviceBindActivity to check Bluetooth permission and starts a filled, light-blue WaveView
 * animation. The animation is stopped again when the view is destroyed.
 */
package com.mivenix.farosh.ui.fragments;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mivenix.farosh.R;
import com.mivenix.farosh.ui.activities.DeviceBindActivity;
import com.mivenix.farosh.ui.views.WaveView;

public class DeviceBindScanningFragment extends Fragment {

    public static final String TAG = DeviceBindScanningFragment.class.getSimpleName();

    public static DeviceBindScanningFragment newInstance() {
        return new DeviceBindScanningFragment();
    }

    @BindView(R.id.wave_view)
    WaveView waveView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_device_bind_scanning, container, false);
        ButterKnife.bind(this, view);

        ((DeviceBindActivity)getActivity()).checkBluetoothPermission();

        // The host must be a DeviceBindActivity, since the cast above throws otherwise. setUpView
        // runs after bind because it dereferences waveView.
        setUpView();

        return view;
    }

    private void setUpView(){
        // Duration, speed, style, colour and interpolator are all set before start(), so the
        // animation runs with these settings from its first wave.
        waveView.setDuration(2000);
        waveView.setSpeed(500);
        waveView.setStyle(Paint.Style.FILL);
        waveView.setColor(Color.parseColor("#9FBAFF"));
        waveView.setInterpolator(new LinearOutSlowInInterpolator());
        waveView.start();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the animation started in setUpView once the view goes away, since the fragment
        // instance can outlive its view.
        waveView.stop();
    }
}
