/*
 * Drives the whole device flow against the test device and backend held by SpeechApp. The home
 * screen hears the device come online and opens the device screen; the test then changes volume
 * and mute and unbinds. An RxBus subscription counts status replies so that no late reply can
 * overwrite the settings changed afterwards. Each test builds a fresh SpeechApp in setUp and
 * closes it in tearDown, so no device or backend state carries over between tests.
 */
package com.mivenix.farosh.speech;

import static com.mivenix.farosh.speech.SpeechApp.click;
import static com.mivenix.farosh.speech.SpeechApp.text;
import static com.mivenix.farosh.speech.SpeechApp.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.SeekBar;

import androidx.appcompat.widget.SwitchCompat;

import com.google.gson.JsonObject;
import com.michaelflisar.rxbus2.RxBusBuilder;
import com.mivenix.farosh.R;
import com.mivenix.farosh.services.mqtt.MqttManager;
import com.mivenix.farosh.services.mqtt.modles.MqttEvent;
import com.mivenix.farosh.ui.activities.MainActivity;
import com.mivenix.farosh.ui.activities.SpeechDeviceActivity;

import io.reactivex.disposables.Disposable;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 1: the device screen, opened from home, shows and sets the device and unbinds it. */
@RunWith(RobolectricTestRunner.class)
public class SpeechDeviceScreenTest {
    /**
     * Rebuilt for every test; holds the device, backend and user the test drives.
     */
    private SpeechApp app;

    @Before
    public void setUp() throws Exception {
        app = new SpeechApp();
    }

    @After
    public void tearDown() {
        app.close();
    }

    @Test
    public void homeOpensTheDeviceScreenWhichShowsSetsAndUnbindsTheDevice() throws Exception {
        // Counts only events whose type is device_status_res; any other MQTT event adds zero, so
        // the count can be matched one to one against the status requests the device has logged.
        final AtomicInteger replies = new AtomicInteger();
        final Disposable counter = RxBusBuilder.create(MqttEvent.class)
                .subscribe(e -> replies.addAndGet("device_status_res".equals(e.getType()) ? 1 : 0));
        // Binding comes first so the home screen opens with a device to watch.
        app.bindDevice();
        final MainActivity home = app.show(MainActivity.class);
        app.device.announce();
        // home asks the device for its status once it hears it is online
        waitUntil("home hears the device", () -> !app.device.commands("device_status").isEmpty());
        click(home.findViewById(R.id.device_indicator));
        final SpeechDeviceActivity screen = app.next(home, SpeechDeviceActivity.class);

        // The device name and the unbind label appear only after a status reply has reached the
        // screen.
        waitUntil("status shown", () -> text(screen, R.id.device_name).equals("Speech Box")
                && text(screen, R.id.device_status_button).equals(screen.getString(R.string.device_unbind)));
        // home asks again when the screen's connect brings the online list; a status reply still
        // on its way after a switch is set would set it back
        waitUntil("every status reply", () -> app.device.commands("device_status").size() >= 3
                && replies.get() == app.device.commands("device_status").size());
        // Once every reply is counted, the subscription is dropped so it does not outlive the
        // test.
        counter.dispose();
        // A short real sleep, then idling the main looper, lets the last reply's view updates land
        // before any value is read.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("80%", text(screen, R.id.text_battery));
        assertEquals("1.0.0", text(screen, R.id.version_name));
        final SeekBar volume = screen.findViewById(R.id.seek_bar);
        // The bar's progress shows the volume the device reported; it is read here before the test
        // changes it.
        assertEquals(6, volume.getProgress());

        volume.setProgress(9);
        // setProgress alone does not end a drag, so the registered listener's stop-tracking call
        // is made directly, as a finger lifting would; only after it does the device report the
        // new volume.
        shadowOf(volume).getOnSeekBarChangeListener().onStopTrackingTouch(volume);
        ((SwitchCompat) screen.findViewById(R.id.mute_switch)).setChecked(true);
        // Both settings travel to the device; the wait holds until it reports volume 9 and mute 1.
        waitUntil("device set", () -> app.device.volume == 9 && app.device.mute == 1);

        click(screen.findViewById(R.id.device_status_button));
        // Unbinding asks for confirmation in a dialog first.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.confirm));
        // Confirming starts home at once, while the unbind request may still be under way; that is
        // why the wait follows this check.
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        waitUntil("device unbound", () -> !app.backend.received("POST", "business/mqtt/device/unbind").isEmpty()
                && MqttManager.getInstance().getPrimaryDevice().isEmpty());
        // The first unbind POST must name the bound device and give this app's MQTT client id as
        // its sender.
        final JsonObject body = app.backend.received("POST", "business/mqtt/device/unbind").get(0).json(JsonObject.class);
        assertEquals(SpeechApp.DEVICE_ID, body.get("deviceId").getAsString());
        assertEquals(MqttManager.getInstance().getClientId(), body.get("from").getAsString());
    }
}
