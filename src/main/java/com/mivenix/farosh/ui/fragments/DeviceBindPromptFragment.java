/*
 * First screen of the device bind flow: it inflates the prompt layout and, when nextStep is
 * called, asks the hosting activity to start scanning.
 */
package com.mivenix.farosh.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import com.mivenix.farosh.R;
import com.mivenix.farosh.ui.activities.DeviceBindActivity;

/**
 * First step of binding a speech device: tells the user to power the device on and get it ready,
 * then "next" starts the BLE scan.
 */
public class DeviceBindPromptFragment extends Fragment {

    /**
     * The fragment takes no arguments, so there is nothing to restore from a bundle.
     */
    public static DeviceBindPromptFragment newInstance() {
        return new DeviceBindPromptFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_device_bind_prompt, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    /**
     * The host must be a DeviceBindActivity: requireActivity throws if the fragment is detached,
     * and the cast throws under any other activity.
     */
    public void nextStep() {
        ((DeviceBindActivity) requireActivity()).startScanning();
    }
}
