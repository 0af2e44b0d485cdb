/*
 * Shows the tuning step of device binding. The connecting animation plays on the signal image. The
 * hint tells whether the device is being activated or bound, based on the host
 * DeviceBindActivity's DeviceInfo.
 */
package com.mivenix.farosh.ui.fragments;

import android.graphics.drawable.AnimationDrawable;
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

import com.mivenix.farosh.R;
import com.mivenix.farosh.models.DeviceInfo;
import com.mivenix.farosh.ui.activities.DeviceBindActivity;

public class DeviceBindTuneFragment extends Fragment {

    public static final String TAG = DeviceBindTuneFragment.class.getSimpleName();

    public static DeviceBindTuneFragment newInstance() {
        return new DeviceBindTuneFragment();
    }

    @BindView(R.id.signal)
    protected ImageView signalImageView;
    @BindView(R.id.tv_hint)
    protected TextView tvHint;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_device_bind_tune, container, false);
        ButterKnife.bind(this, view);

        // The resource is set first so that getDrawable returns that drawable. The cast requires
        // device_bind_connecting to be an animation drawable, or it throws ClassCastException.
        signalImageView.setImageResource(R.drawable.device_bind_connecting);
        AnimationDrawable animationDrawable = (AnimationDrawable) signalImageView.getDrawable();
        animationDrawable.start();

        setUpView();

        return view;
    }

    /**
     * actived equal to 0 shows the activation-connecting text. Any other value shows the
     * bind-connecting text.
     */
    private void setUpView(){
        DeviceBindActivity activity = (DeviceBindActivity) getActivity();
        // With no activity or no DeviceInfo, the hint keeps the text from the layout.
        if (activity == null) return;

        DeviceInfo info = activity.getDeviceInfo();
        if(info == null) return;

        if(info.actived == 0){
            tvHint.setText(getResources().getString(R.string.device_active_connecting));

        }else {
            tvHint.setText(getResources().getString(R.string.device_bind_connecting));
        }
    }
}
