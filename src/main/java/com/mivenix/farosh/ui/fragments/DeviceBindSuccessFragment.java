/*
 * Shows the binding success screen. The hint text depends on whether the device was activated or
 * connected to Wi-Fi, and the matching success event is tracked. A countdown from the view model
 * rewrites the back button label on each tick. MainActivity is opened either when the user taps
 * back or when the count reaches 0, whichever comes first.
 */
package com.mivenix.farosh.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mivenix.farosh.R;
import com.mivenix.farosh.libs.BaseFragment;
import com.mivenix.farosh.libs.qualifiers.RequiresFragmentViewModel;
import com.mivenix.farosh.libs.rx.transformers.Transformers;
import com.mivenix.farosh.models.DeviceInfo;
import com.mivenix.farosh.ui.activities.DeviceBindActivity;
import com.mivenix.farosh.ui.activities.MainActivity;
import com.mivenix.farosh.viewmodels.BindSuccessViewModel;

@RequiresFragmentViewModel(BindSuccessViewModel.ViewModel.class)
public class DeviceBindSuccessFragment extends BaseFragment<BindSuccessViewModel.ViewModel> {
    public static final String TAG = DeviceBindSuccessFragment.class.getSimpleName();

    public static DeviceBindSuccessFragment newInstance() {
        return new DeviceBindSuccessFragment();
    }
    @BindView(R.id.tv_hint)
    protected TextView tvHint;
    @BindView(R.id.backButton)
    protected Button backButton;
    /**
     * Set once MainActivity has been started, whether by a tap or by the countdown. It keeps the
     * countdown from launching it a second time.
     */
    private boolean mainLaunched;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_device_bind_success, container, false);
        ButterKnife.bind(this, view);

        // setUpView runs before subscribing, so the button shows the count 5 before the first tick
        // arrives.
        setUpView();

        // The countdown is started, and then its values are observed through the lifecycle
        // binding. Each value goes to setCountDownText.
        viewModel.startCountDown();
        viewModel.countDown().compose(bindToLifecycle()).compose(Transformers.observeForUI())
                .subscribe(this::setCountDownText);

        return view;
    }

    private void setUpView(){
        DeviceBindActivity activity = (DeviceBindActivity) getActivity();
        if (activity == null) return;

        DeviceInfo info = activity.getDeviceInfo();
        if(info == null) return;

        // actived equal to 0 selects the activation message and trackActive. Any other value
        // selects the Wi-Fi connection message and trackConnectWifi.
        if(info.actived == 0){
            tvHint.setText(R.string.ble_active_success);
            ((DeviceBindActivity)getActivity()).getPlum().trackActive("success");
        }else {
            tvHint.setText(R.string.ble_connect_success);
            ((DeviceBindActivity)getActivity()).getPlum().trackConnectWifi("success", 1);
        }

        // Initial label matching the starting count shown before the view model emits.
        setCountDownText(5L);
    }

    @OnClick(R.id.backButton)
    public void back() {
        mainLaunched = true;
        startActivity(new Intent(getActivity(), MainActivity.class));
    }

    private void setCountDownText(Long count) {
        String defaultString = getString(R.string.bind_success_count_down);
        // The literal prefix is concatenated with the resource string, and count is substituted
        // into that string's format specifier.
        String text = String.format("返回首页"+defaultString, count);
        backButton.setText(text);

        // For example, ticks 4, 3, 2, 1 only update the label, and 0 starts MainActivity. If the
        // user already tapped back at 2, mainLaunched is true and tick 0 only updates the text.
        if (count == 0 && !mainLaunched) {
            mainLaunched = true;
            startActivity(new Intent(getActivity(), MainActivity.class));
        }
    }
}
