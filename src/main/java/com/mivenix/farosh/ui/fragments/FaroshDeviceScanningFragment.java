/*
 * Runs the scanning screen: it collects nearby devices from two event sources, lists them, and
 * passes the chosen one to the host activity for binding. Events from the BLE agent and states
 * from the pen SDK both feed the same serial-keyed map. refreshDevices rebuilds the list the
 * adapter shares from that map, marks the first entry selected and enables the bind button. A row
 * click changes mSelectDeviceMessage, and startBind passes that selection to the host's waiting
 * step. A 30-second timer started with the view stops the scan and reports failure unless the
 * fragment's lifecycle ends first.
 */
package com.mivenix.farosh.ui.fragments;

import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.michaelflisar.rxbus2.RxBusBuilder;
import com.michaelflisar.rxbus2.rx.RxBusMode;
import com.mivenix.farosh.R;
import com.mivenix.farosh.libs.BaseFragment;
import com.mivenix.farosh.libs.CurrentUserType;
import com.mivenix.farosh.libs.qualifiers.RequiresFragmentViewModel;
import com.mivenix.farosh.libs.rx.rxbus.BleAgentStatusEvent;
import com.mivenix.farosh.ui.activities.MivenixDeviceBindActivity;
import com.mivenix.farosh.ui.adapters.FaroshDevicesAdapter;
import com.mivenix.farosh.ui.views.WaveView;
import com.mivenix.farosh.viewmodels.MivenixDeviceConnectSuccessViewModel;
import com.lansalix.pen_sdk.ble.data.BleDeviceState;
import com.lansalix.pen_sdk.ble.data.BtStatus;
import com.torsatec.penblesdk.entity.BleDevice;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

@RequiresFragmentViewModel(MivenixDeviceConnectSuccessViewModel.ViewModel.class)
public class FaroshDeviceScanningFragment extends BaseFragment<MivenixDeviceConnectSuccessViewModel.ViewModel> implements FaroshDevicesAdapter.Delegate {
    @BindView(R.id.mRecyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.waveView)
    WaveView waveView;
    @BindView(R.id.bindButton)
    Button bindButton;

    /**
     * Backs the adapter: setUpView hands this same list to it, and refreshDevices clears and
     * refills it in place from devicesMap, so the adapter sees updates through this one reference.
     */
    private List<BleDeviceMessage> devices = new ArrayList<>();
    /**
     * Found devices keyed by serial number, so one serial yields one row. Both event handlers
     * write here: the agent handler skips serials already present, while the pen SDK handler
     * replaces them with a fresh unselected entry.
     */
    private Map<String, BleDeviceMessage> devicesMap = new ArrayMap<>();
    private FaroshDevicesAdapter adapter;

    public static FaroshDeviceScanningFragment newInstance() {
        return new FaroshDeviceScanningFragment();
    }

    private CurrentUserType currentUser;

    @Override
    @Nullable
    public View onCreateView(final @NonNull LayoutInflater inflater, final @Nullable ViewGroup container, final @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        final View view = inflater.inflate(R.layout.fragment_farosh_device_scanning, container, false);
        // Views must be bound before setUpView touches waveView and mRecyclerView.
        ButterKnife.bind(this, view);
        setUpView();

        // Assumes the host is MivenixDeviceBindActivity; any other host throws ClassCastException
        // here and in every other cast.
        currentUser = ((MivenixDeviceBindActivity) getActivity()).environment().currentUser();

        // Both subscriptions are tied to this fragment with withBound and delivered on the main
        // thread, with queuing through the host activity. Agent events and pen SDK states go to
        // the two refreshDeviceStatus overloads.
        RxBusBuilder
                .create(BleAgentStatusEvent.class)
                .withBound(this)
                .withQueuing(((MivenixDeviceBindActivity) getActivity()))
                .withMode(RxBusMode.Main)
                .subscribe(event -> refreshDeviceStatus(event));
        RxBusBuilder
                .create(BleDeviceState.class)
                .withBound(this)
                .withQueuing(((MivenixDeviceBindActivity) getActivity()))
                .withMode(RxBusMode.Main)
                .subscribe(bleDeviceState -> refreshDeviceStatus(bleDeviceState));

        return view;
    }

    private void setUpView() {
        waveView.setDuration(2000);
        waveView.setSpeed(500);
        waveView.setStyle(Paint.Style.FILL);
        waveView.setColor(getResources().getColor(R.color.device_scan_wave));
        waveView.setInterpolator(new LinearOutSlowInInterpolator());
        waveView.start();

        // give up scanning after 30 seconds
        Observable
                .just("")
                .delay(30, TimeUnit.SECONDS)
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(val -> {
                    // Fires 30 seconds after the view is built. Finding or selecting devices does
                    // not cancel it; only bindToLifecycle drops the emission if the fragment's
                    // lifecycle ends first. The null check covers a fragment that is no longer
                    // attached.
                    MivenixDeviceBindActivity activity = (MivenixDeviceBindActivity) getActivity();
                    if (activity != null) {
                        activity.stopScan();
                        activity.startScanFail();
                    }
                });

        // The adapter keeps the application context and calls viewHolderClicked through this
        // fragment as its Delegate. It starts with the still-empty devices list.
        adapter = new FaroshDevicesAdapter(getActivity().getApplicationContext(), this);
        adapter.setData(devices);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(adapter);
    }

    // BLE agent status change
    private void refreshDeviceStatus(BleAgentStatusEvent event) {
        if (event == null) return;

        // Events that arrive while the host is absent, finishing or destroyed are dropped without
        // touching the list.
        MivenixDeviceBindActivity activity = (MivenixDeviceBindActivity) getActivity();
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        BleDevice bleDevice = event.getBleDevice();
        if (bleDevice != null) {
            Timber.i("refreshDeviceStatus::name=" + bleDevice.getName());
        }
        // A device is listed only if its name contains both the fixed name fragment and the host's
        // device type, it has a non-empty serial, and that serial is not yet in devicesMap. A
        // repeat event for a known serial therefore changes nothing and does not re-run
        // refreshDevices.
        if (bleDevice != null && bleDevice.getName().contains("纽曼")
                && bleDevice.getName().contains(activity.getDeviceType())
                && !TextUtils.isEmpty(bleDevice.getSerialNumber())
                && !devicesMap.containsKey(bleDevice.getSerialNumber())) {
            devicesMap.put(bleDevice.getSerialNumber(), BleDeviceMessage.create(bleDevice,false));

            refreshDevices();
        }
    }

    //new status change
    private void refreshDeviceStatus(BleDeviceState bleDeviceState) {
        if (bleDeviceState == null) {
            return;
        }
        // A Bluetooth-off state reports scan failure at once, before the host-state checks below;
        // the activity null check is the only guard on this path.
        if (bleDeviceState.getBtStatus() != null) {
            int status = bleDeviceState.getBtStatus().getStatus();
            if (status == BtStatus.OFF.getStatus()) {
                MivenixDeviceBindActivity activity = (MivenixDeviceBindActivity) getActivity();
                if (activity != null) {
                    activity.startScanFail();
                }
                return;
            }
        }

        MivenixDeviceBindActivity activity = (MivenixDeviceBindActivity) getActivity();
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        com.lansalix.pen_sdk.ble.data.BleDeviceMessage bleDeviceMessage = bleDeviceState.getBleDeviceMessage();
        if (bleDeviceMessage == null) {
            return;
        }
        com.lansalix.pen_sdk.ble.data.BleDevice bleDevice = bleDeviceMessage.getBleDevice();
        if (bleDevice == null) {
            return;
        }
        Timber.i("refreshDeviceStatus::bleDeviceMessage=" + bleDeviceMessage.getSn() + "--" + bleDevice.getName());
        String deviceType = activity.getDeviceType();
        // Only the device type is matched here, with no name-fragment or serial check. put
        // replaces any entry with the same serial, so each matching state rebuilds the list and
        // resets the selection to the first row.
        if (bleDevice != null && bleDevice.getName().contains(deviceType)) {
            devicesMap.put(bleDeviceMessage.getSn(), BleDeviceMessage.create(bleDeviceMessage,false));
            refreshDevices();
        }
    }

    private void refreshDevices() {
        // The list is refilled synchronously, but selection and adapter updates are posted to the
        // main thread, so they run after this method returns, even when it is called on the main
        // thread.
        devices.clear();
        devices.addAll(new ArrayList<>(devicesMap.values()));
        Timber.i("refreshDevices::devices=" + devices.size());
        Observable
                .just("")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(val -> {
                    int size = devices.size();
                    for (int i = 0; i < size; i++) {
                        BleDeviceMessage device = devices.get(i);
                        // Every rebuild makes the first entry the selection, which replaces any
                        // row the user picked. Example: with three devices, entry 0 gets
                        // isSelected true and becomes mSelectDeviceMessage, and entries 1 and 2
                        // get false.
                        if (i == 0) {
                            device.isSelected = true;
                            mSelectDeviceMessage = device;
                        } else {
                            device.isSelected = false;
                        }
                    }
                    adapter.setData(devices);
                    // Binding becomes possible once at least one device is listed.
                    bindButton.setEnabled(devices.size() != 0);
                });
    }

    @OnClick(R.id.bindButton)
    public void startBind() {

        // Does nothing until a selection exists with at least one of its two device fields set.
        if (mSelectDeviceMessage == null ) {
            return;
        }
        if ( mSelectDeviceMessage.device == null && mSelectDeviceMessage.bleDevice == null) {
            return;
        }
        MivenixDeviceBindActivity activity = ((MivenixDeviceBindActivity) getActivity());
        // An agent-found device is tracked with the device type, its serial and the number of
        // devices found so far, and then the host starts waiting. A pen SDK device goes straight
        // to startWaiting with no tracking call. The agent branch wins if both fields are set.
        if (mSelectDeviceMessage.device != null){
            activity.getPlum().trackDeviceConnectSearchStart(activity.getDeviceType(),
                    mSelectDeviceMessage.device.getSerialNumber(), devicesMap.size());
             activity.startWaiting(mSelectDeviceMessage.device);
        }else if(mSelectDeviceMessage.bleDevice != null){
            activity.startWaiting(mSelectDeviceMessage.bleDevice);
        }
    }

    @OnClick(R.id.notFindText)
    public void notFind() {
        ((MivenixDeviceBindActivity) getActivity()).startScanFail();
    }

    /**
     * The current selection. refreshDevices sets it to the first row and viewHolderClicked sets it
     * to the tapped row; it is null until one of them runs.
     */
    private BleDeviceMessage mSelectDeviceMessage;

    @Override
    public void viewHolderClicked(BleDeviceMessage bleDeviceMessage) {
        // The previous selection's flag is cleared only when both entries are of the same kind and
        // their serials differ; with mixed kinds the old flag stays set. This method sets no flag
        // on the tapped entry: it stores the reference and redraws every row.
        if (mSelectDeviceMessage != null) {
            if (mSelectDeviceMessage.device != null && bleDeviceMessage.device != null) {
                if (!TextUtils.equals(mSelectDeviceMessage.device.getSerialNumber(), bleDeviceMessage.device.getSerialNumber())) {
                    mSelectDeviceMessage.isSelected = false;
                }
            }else if (mSelectDeviceMessage.bleDevice != null && bleDeviceMessage.bleDevice != null) {
                if (!TextUtils.equals(mSelectDeviceMessage.bleDevice.getSn(), bleDeviceMessage.bleDevice.getSn())) {
                    mSelectDeviceMessage.isSelected = false;
                }
            }
        }
        mSelectDeviceMessage = bleDeviceMessage;

        adapter.notifyDataSetChanged();
    }

    /**
     * Wraps one listed device from either source. Each create overload fills exactly one of device
     * or bleDevice and leaves the other null, which startBind and viewHolderClicked use to tell
     * the kinds apart.
     */
    public static class BleDeviceMessage {
       public BleDevice device;
        public com.lansalix.pen_sdk.ble.data.BleDeviceMessage bleDevice;
        public boolean isSelected;

        // device found by the BLE agent
        private BleDeviceMessage(BleDevice device,boolean isSelected) {
            this.device = device;
            this.isSelected = isSelected;
        }
        // device found by the pen SDK
        private BleDeviceMessage(com.lansalix.pen_sdk.ble.data.BleDeviceMessage bleDevice,boolean isSelected) {
            this.bleDevice = bleDevice;
            this.isSelected = isSelected;
        }

        public static BleDeviceMessage create(BleDevice device , boolean isSelected){
            return new BleDeviceMessage(device, isSelected);
        }

        public static BleDeviceMessage create(com.lansalix.pen_sdk.ble.data.BleDeviceMessage bleDevice,boolean isSelected){
            return new BleDeviceMessage(bleDevice,isSelected);
        }

    }
}
