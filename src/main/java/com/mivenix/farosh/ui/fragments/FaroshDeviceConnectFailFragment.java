/*
 * Shows why connecting to a device failed, filling the screen from its arguments bundle: a failure
 * message, a BleDevice and/or a BleDeviceMessage, and a device-type string. BleAgentManager's type
 * checks pick the device image, the hint texts and which views are hidden. The displayed name
 * joins the device name with the last six characters of its serial. A BleDevice failure is also
 * passed to the host's trackDeviceConnectBind. The retry button hands control back to the host,
 * which must be MivenixDeviceBindActivity.
 */
package com.mivenix.farosh.ui.fragments;

import android.os.Bundle;
import android.text.TextUtils;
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
import com.lansalix.pen_sdk.ble.data.BleDeviceMessage;
import com.tencent.bugly.crashreport.CrashReport;
import com.torsatec.penblesdk.entity.BleDevice;

public class FaroshDeviceConnectFailFragment extends Fragment {
    @BindView(R.id.connectErrorText)
    protected TextView connectErrorText;

    @BindView(R.id.deviceName)
    protected TextView deviceNameText;

    @BindView(R.id.failHintText)
    protected TextView failHintText;

    @BindView(R.id.noticeHintText)
    protected TextView noticeHintText;

    @BindView(R.id.deviceImage)
    protected ImageView deviceImage;

    public static FaroshDeviceConnectFailFragment newInstance() {
        return new FaroshDeviceConnectFailFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_farosh_connect_fail, container, false);
        ButterKnife.bind(this, view);

        // Without arguments, the layout's default texts and image stay as inflated.
        Bundle args = getArguments();
        if (args != null) {
            String errorMessage = args.getString("argument_ble_connect_fail_message");
            // A missing message key gives null, which TextView shows as empty text.
            connectErrorText.setText(errorMessage);
            BleDevice bleDevice = args.getParcelable("argument_ble_device");
            String deviceType = args.getString("com.mivenix.farosh.device.device_type");
            if (bleDevice != null) {
                String serialsNumber = bleDevice.getSerialNumber();
                // The serial needs more than six characters: serial ABCDEFGH123456 gives the name
                // plus -123456. An empty serial, or one of exactly six characters, is reported to
                // Bugly instead, and the name label keeps its layout text.
                if (!TextUtils.isEmpty(serialsNumber) && serialsNumber.length() > 6) {
                    String substring = bleDevice.getName() + "-" + serialsNumber.substring(serialsNumber.length() - 6);
                    deviceNameText.setText(substring);
                } else {
                    CrashReport.postCatchedException(new Throwable("SerialsNumber error::" + bleDevice.toString()));
                }
                // Types that match neither I03 nor XD01 keep the layout's image and hint texts.
                if (BleAgentManager.getInstance().isI03(deviceType)) {
                    deviceImage.setImageResource(R.drawable.bg_recorder2);
                    failHintText.setText(getString(R.string.device_connect_fail_hint_i03));
                    noticeHintText.setText(getString(R.string.device_connect_fail_notice_i03));
                    failHintText.setVisibility(View.GONE);
                    noticeHintText.setVisibility(View.GONE);
                } else if (BleAgentManager.getInstance().isXD01(deviceType)) {
                    deviceImage.setImageResource(R.drawable.bg_xd01_2);
                    failHintText.setText(getString(R.string.device_connect_fail_hint_xd01));
                    noticeHintText.setText(getString(R.string.device_connect_fail_notice_xd01));
                }
                // Assumes the host is MivenixDeviceBindActivity; any other host throws
                // ClassCastException, and a detached fragment gives null.
                MivenixDeviceBindActivity activity = (MivenixDeviceBindActivity) getActivity();
                // Tracking still runs when the serial was rejected above, and it passes the raw
                // value.
                activity.getPlum().trackDeviceConnectBind("fail", deviceType, serialsNumber);
            }
            // Checked independently of bleDevice, so when both are present the name and hints set
            // below replace those set above.
            BleDeviceMessage deviceMessage = args.getParcelable("argument_ble_device_message");
            if (deviceMessage != null) {
                String sn = deviceMessage.getSn();
                // For these five types the suffix rule also accepts exactly six characters, so sn
                // 123456 shows as name-123456.
                if (BleAgentManager.getInstance().isXLXV29(deviceType)
                        || BleAgentManager.getInstance().isXLXI02(deviceType)
                        || BleAgentManager.getInstance().isXLXV19(deviceType)
                        || BleAgentManager.getInstance().isXLXV39(deviceType)
                        || BleAgentManager.getInstance().isCXRV100(deviceType)) {
                    if (!TextUtils.isEmpty(sn) && sn.length() >= 6) {
                        String deviceName = deviceMessage.getName() + "-" + sn.substring(sn.length() - 6);
                        deviceNameText.setText(deviceName);
                    }
                    failHintText.setText(getString(R.string.device_connect_fail_hint_v29));
                    noticeHintText.setVisibility(View.GONE);
                    failHintText.setVisibility(View.GONE);
                    noticeHintText.setVisibility(View.GONE);

                }
                // The image is chosen separately from the text block above, and any other type
                // keeps whatever image was set earlier.
                if (BleAgentManager.getInstance().isXLXV29(deviceType)) {
                    deviceImage.setImageResource(R.drawable.bg_v29);
                } else if (BleAgentManager.getInstance().isXLXV19(deviceType)) {
                    deviceImage.setImageResource(R.drawable.bg_v19_bt);
                } else if (BleAgentManager.getInstance().isXLXI02(deviceType)) {
                    deviceImage.setImageResource(R.drawable.bg_i02);
                } else if (BleAgentManager.getInstance().isCXRV100(deviceType)) {
                    deviceImage.setImageResource(R.drawable.bg_rv100);
                } else if (BleAgentManager.getInstance().isXLXV39(deviceType)) {
                    deviceImage.setImageResource(R.drawable.bg_s2);
                    // INVISIBLE hides the name but keeps its layout space, unlike the GONE used
                    // for the hint texts.
                    deviceNameText.setVisibility(View.INVISIBLE);
                }
            }
        }
        return view;
    }

    /**
     * Called from the generated binding's debounced listener. It hands control back to the host's
     * startWaiting, so it depends on the same host cast as onCreateView.
     */
    @OnClick(R.id.retryButton)
    public void retry() {
        MivenixDeviceBindActivity activity = (MivenixDeviceBindActivity) getActivity();
        activity.startWaiting();
    }
}
