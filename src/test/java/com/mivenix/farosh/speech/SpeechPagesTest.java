package com.mivenix.farosh.speech;

import static com.mivenix.farosh.speech.SpeechApp.click;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivenix.farosh.R;
import com.mivenix.farosh.libs.Config;
import com.mivenix.farosh.ui.activities.DeviceBindActivity;
import com.mivenix.farosh.ui.activities.DevicesSupportActivity;
import com.mivenix.farosh.ui.activities.ScanWifiActivity;
import com.mivenix.farosh.ui.activities.SpeechDeviceActivity;
import com.mivenix.farosh.viewmodels.ScanWifiViewModel;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.util.ReflectionHelpers;

/** Job 5 and the Wi-Fi list of job 2: the pages around the device that open its screens. */
@RunWith(RobolectricTestRunner.class)
public class SpeechPagesTest {
    private SpeechApp app;

    @Before
    public void setUp() throws Exception {
        app = new SpeechApp();
    }

    @After
    public void tearDown() {
        app.close();
    }

    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void supportedDevicesFromTheDeviceScreenOpenTheSpeechDeviceBinding() {
        final SpeechDeviceActivity device = app.show(SpeechDeviceActivity.class);
        click(device.findViewById(R.id.itemImage));
        final DevicesSupportActivity support = app.next(device, DevicesSupportActivity.class);
        final RecyclerView list = support.findViewById(R.id.recyclerView);
        final View speech = row(list, list.getAdapter().getItemCount() - 1);
        assertEquals(support.getString(R.string.speech_device), ((TextView) speech.findViewById(R.id.title)).getText().toString());
        click(speech);
        assertEquals(DeviceBindActivity.class.getName(), shadowOf(support).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wifiListShowsTheNetworksInReachAndReturnsTheChosenName() {
        final WifiManager wifi = (WifiManager) app.app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("Office", "00:00:00:00:00:01", "[WPA2-PSK]", -40, 2412),
                ShadowScanResult.newInstance("", "00:00:00:00:00:02", "[WPA2-PSK]", -60, 2412),
                ShadowScanResult.newInstance("Home", "00:00:00:00:00:03", "[WPA2-PSK]", -90, 2412)));
        app.env.currentConfig().refresh(new Config());
        final ScanWifiActivity screen = app.show(ScanWifiActivity.class);
        final RecyclerView list = screen.findViewById(R.id.recyclerView);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Home", ((TextView) row(list, 1).findViewById(R.id.wifi_name)).getText().toString());

        click(row(list, 0));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        final Intent result = shadowOf(screen).getResultIntent();
        assertEquals("Office", result.getStringExtra("wifi_name"));

        // the device's answer to an added network: one that is not JSON is skipped, a success keeps its name
        final ScanWifiViewModel.ViewModel viewModel = ReflectionHelpers.getField(screen, "viewModel");
        viewModel.inputs.addWifiResult("busy");
        viewModel.inputs.addWifiResult("{\"result\":\"success\",\"ssid\":\"Office\"}");
        assertEquals("Office", app.env.currentConfig().getConfig().getWifiName());
    }
}
