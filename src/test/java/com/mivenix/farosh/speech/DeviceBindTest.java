/*
 * Tests DeviceBindActivity against SpeechApp's device, which advertises over Bluetooth and knows
 * one network. step reads the fragment currently in the container, reachForm clicks past the first
 * step and waits out the scan and connect, and submit fills in the SSID and password and clicks
 * next. The main test starts from the device screen, counts how many success fragments are
 * attached, and checks the provisioning message the device received and the MQTT primary device.
 * The second test feeds the activity an empty permission result.
 */
package com.mivenix.farosh.speech;

import static com.mivenix.farosh.speech.SpeechApp.click;
import static com.mivenix.farosh.speech.SpeechApp.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.gson.JsonObject;
import com.mivenix.farosh.R;
import com.mivenix.farosh.libs.managers.BleBluetoothManager;
import com.mivenix.farosh.services.mqtt.MqttManager;
import com.mivenix.farosh.ui.activities.DeviceBindActivity;
import com.mivenix.farosh.ui.activities.SpeechDeviceActivity;
import com.mivenix.farosh.ui.fragments.DeviceBindFormFragment;
import com.mivenix.farosh.ui.fragments.DeviceBindSuccessFragment;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 2: binding the device by passing it a Wi-Fi network over Bluetooth. */
@RunWith(RobolectricTestRunner.class)
public class DeviceBindTest {
    private SpeechApp app;

    @Before
    public void setUp() throws Exception {
        app = new SpeechApp();
        // The device is given the one network the form will submit, and it starts advertising so
        // the scan in reachForm can find it.
        app.device.networks.put("Office", "secret123");
        app.device.advertise();
    }

    @After
    public void tearDown() {
        app.close();
    }

    /**
     * Returns null while the container holds no fragment, which is why the waits check the type
     * before reading the view.
     */
    static Fragment step(DeviceBindActivity screen) {
        return screen.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** From the prompt through scan and connect to the Wi-Fi form. */
    static DeviceBindFormFragment reachForm(DeviceBindActivity screen) {
        click(step(screen).getView().findViewById(R.id.next));
        // The view is also required, because a fragment can be in the container before its view
        // has been created.
        waitUntil("form", () -> step(screen) instanceof DeviceBindFormFragment && step(screen).getView() != null);
        return (DeviceBindFormFragment) step(screen);
    }

    static void submit(DeviceBindFormFragment form, String ssid, String password) {
        ((TextView) form.getView().findViewById(R.id.wifi_name)).setText(ssid);
        ((TextView) form.getView().findViewById(R.id.wifi_password)).setText(password);
        click(form.getView().findViewById(R.id.next));
    }

    @Test
    public void deviceScreenBindsTheDeviceToTheUserOverBluetoothAndWifi() {
        final SpeechDeviceActivity device = app.show(SpeechDeviceActivity.class);
        click(device.findViewById(R.id.device_status_button));
        // next() fails the test unless tapping the status button started DeviceBindActivity.
        final DeviceBindActivity screen = app.next(device, DeviceBindActivity.class);

        final AtomicInteger successes = new AtomicInteger();
        // The callback is registered before the form is submitted, so every success page attached
        // afterwards is counted. Passing false limits it to this manager's own fragments.
        screen.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentAttached(FragmentManager fm, Fragment f, Context context) {
                successes.addAndGet(f instanceof DeviceBindSuccessFragment ? 1 : 0);
            }
        }, false);
        submit(reachForm(screen), "Office", "secret123");
        // Both conditions must hold: the success page is shown and MQTT reports this device as the
        // primary one.
        waitUntil("bound", () -> step(screen) instanceof DeviceBindSuccessFragment && step(screen).getView() != null
                && SpeechApp.DEVICE_ID.equals(MqttManager.getInstance().getPrimaryDevice()));
        assertEquals(screen.getString(R.string.ble_active_success),
                ((TextView) step(screen).getView().findViewById(R.id.tv_hint)).getText().toString());
        // the device reports success over Bluetooth, then again by coming online: one page counts down
        waitUntil("count down", () -> ((TextView) step(screen).getView().findViewById(R.id.backButton)).getText().toString().endsWith("(3s)"));
        // The device reports success twice, yet only one success fragment may have been attached.
        assertEquals(1, successes.get());
        // The first provisioning message must carry the signed-in user's id and current access
        // token, which tie the device to that user.
        final JsonObject sent = app.device.provisioning.get(0);
        assertEquals(app.user.userId, sent.get("userId").getAsLong());
        assertEquals(app.env.currentUser().getAccessToken(), sent.get("token").getAsString());
        assertEquals("Office", app.device.ssid);
        assertTrue(app.device.isOnline());
    }

    @Test
    public void aCancelledPermissionRequestIsTakenAsRefused() {
        final DeviceBindActivity screen = app.show(DeviceBindActivity.class);
        // an interrupted request comes back with no results
        screen.onRequestPermissionsResult(BleBluetoothManager.REQUEST_ENABLE_BT, new String[0], new int[0]);
        assertEquals("蓝牙权限未开启,请设置", ShadowToast.getTextOfLatestToast());
    }
}
