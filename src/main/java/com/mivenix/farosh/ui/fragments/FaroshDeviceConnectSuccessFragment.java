/*
 * Shows the bind-success screen and returns the user to MainActivity, either when the view model's
 * countdown reaches zero or when the back button is tapped. Both paths send MivenixDeviceBindEvent
 * on RxBus before launching. mainLaunched stops the countdown from launching again once either
 * path has run. On creation the screen also reports a successful bind when the host activity has a
 * device set.
 */
package com.mivenix.farosh.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.michaelflisar.rxbus2.RxBus;
import com.mivenix.farosh.R;
import com.mivenix.farosh.libs.BaseFragment;
import com.mivenix.farosh.libs.qualifiers.RequiresFragmentViewModel;
import com.mivenix.farosh.libs.rx.rxbus.MivenixDeviceBindEvent;
import com.mivenix.farosh.libs.rx.transformers.Transformers;
import com.mivenix.farosh.models.Refurbish;
import com.mivenix.farosh.ui.activities.MainActivity;
import com.mivenix.farosh.ui.activities.MivenixDeviceBindActivity;
import com.mivenix.farosh.viewmodels.MivenixDeviceConnectSuccessViewModel;
import com.torsatec.penblesdk.entity.BleDevice;

import org.greenrobot.eventbus.EventBus;

@RequiresFragmentViewModel(MivenixDeviceConnectSuccessViewModel.ViewModel.class)
public class FaroshDeviceConnectSuccessFragment extends BaseFragment<MivenixDeviceConnectSuccessViewModel.ViewModel> {
    @BindView(R.id.backButton)
    Button backButton;
    private boolean mainLaunched;

    public static FaroshDeviceConnectSuccessFragment newInstance() {
        return new FaroshDeviceConnectSuccessFragment();
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_farosh_connect_success, container, false);
        ButterKnife.bind(this, view);

        // Ticks are composed with bindToLifecycle and passed to setCountDownText, which also
        // performs the launch when the count reaches zero.
        viewModel.startCountDown();
        viewModel.countDown()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(this::setCountDownText);
        // Sets a starting label of 5, so the button does not keep its layout text until the first
        // tick arrives.
        setCountDownText(5L);
        MivenixDeviceBindActivity activity = (MivenixDeviceBindActivity) getActivity();
        BleDevice device = activity.getDevice();
        if (device != null) {
            activity.getPlum().trackDeviceConnectBind("success", activity.getDeviceType(), activity.getDevice().getSerialNumber());
        }
        return view;
    }

    private void setCountDownText(long time) {
        backButton.setText(String.format("返回首页" + getString(R.string.bind_success_count_down), time));
        // Only a tick of exactly 0 launches. If back() has already set mainLaunched, the launch is
        // skipped.
        if (time == 0 && !mainLaunched) {
            mainLaunched = true;
            RxBus.get().send(new MivenixDeviceBindEvent());
            startActivity(new Intent(getActivity(), MainActivity.class));
        }
    }

    @OnClick(R.id.backButton)
    public void back() {
        mainLaunched = true;
        RxBus.get().send(new MivenixDeviceBindEvent());
        startActivity(new Intent(getActivity(), MainActivity.class));
        // Only the tap path posts a sticky Refurbish, which stays held for subscribers that
        // register later.
        EventBus.getDefault().postSticky(new Refurbish());
    }
}
