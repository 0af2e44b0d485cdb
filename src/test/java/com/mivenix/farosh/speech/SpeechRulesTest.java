/*
 * Checks the rules under binding and device messaging rather than whole jobs. The first test pins
 * the CRC routine, then runs setup twice against a device that knows one network. A wrong password
 * gives the fail page, and a status frame with a broken checksum is dropped, so the screen never
 * leaves tuning. The second test sends an unreadable payload and an unknown type over MQTT, shows
 * that the screen still handles a known reply, and then shows that going offline clears the
 * primary device. The form helpers come from DeviceBindTest.
 */
package com.mivenix.farosh.speech;

import static com.mivenix.farosh.speech.SpeechApp.click;
import static com.mivenix.farosh.speech.SpeechApp.text;
import static com.mivenix.farosh.speech.SpeechApp.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mivenix.farosh.R;
import com.mivenix.farosh.libs.utils.CRC16Util;
import com.mivenix.farosh.services.mqtt.MqttManager;
import com.mivenix.farosh.ui.activities.DeviceBindActivity;
import com.mivenix.farosh.ui.activities.SpeechDeviceActivity;
import com.mivenix.farosh.ui.fragments.DeviceBindFailFragment;
import com.mivenix.farosh.ui.fragments.DeviceBindFormFragment;
import com.mivenix.farosh.ui.fragments.DeviceBindTuneFragment;

import java.nio.charset.StandardCharsets;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The rules the jobs rest on: setup frames (checksum, pieces) and MQTT routing. */
@RunWith(RobolectricTestRunner.class)
public class SpeechRulesTest {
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
    public void setupStatusIsReassembledFromPiecesAndDroppedOnABadChecksum() {
        // CRC_XModem must give 0x31C3 for the nine ASCII digits, the usual check value of
        // CRC-16/XMODEM, before any frame check that rests on it is trusted by the steps below.
        assertEquals(0x31C3, CRC16Util.CRC_XModem("123456789".getBytes(StandardCharsets.US_ASCII)));
        // The device accepts only this name and password pair, so the submitted wrong-pass is
        // refused.
        app.device.networks.put("Office", "secret123");
        app.device.advertise();
        final DeviceBindActivity screen = app.show(DeviceBindActivity.class);

        DeviceBindTest.submit(DeviceBindTest.reachForm(screen), "Office", "wrong-pass");
        waitUntil("fail shown", () -> DeviceBindTest.step(screen) instanceof DeviceBindFailFragment
                && DeviceBindTest.step(screen).getView() != null);
        // The fail page must name the password as the cause, not show a generic failure.
        assertEquals(screen.getString(R.string.wifi_password_error),
                ((TextView) DeviceBindTest.step(screen).getView().findViewById(R.id.tv_fail)).getText().toString());

        // Reset goes back to the form; step() then returns the form fragment that the cast on the
        // submit relies on.
        click(DeviceBindTest.step(screen).getView().findViewById(R.id.reset));
        // Only the device's next status reply is sent with a bad checksum.
        app.device.corruptNextStatus = true;
        DeviceBindTest.submit((DeviceBindFormFragment) DeviceBindTest.step(screen), "Office", "wrong-pass");
        // Two logged provisioning attempts mean the second answer, the corrupted one, has gone
        // out.
        waitUntil("device answered", () -> app.device.provisioning.size() == 2);
        ShadowLooper.idleMainLooper();
        // Had the corrupt reply been read, the wrong password would have brought the fail page
        // again; staying on the tuning step shows the reply was dropped.
        assertTrue(DeviceBindTest.step(screen) instanceof DeviceBindTuneFragment);
    }

    @Test
    public void deviceMessagesReachTheScreenByTypeAndUnreadableOnesAreDropped() throws Exception {
        app.bindDevice();
        final SpeechDeviceActivity screen = app.show(SpeechDeviceActivity.class);
        waitUntil("online", () -> text(screen, R.id.device_name).equals("Speech Box"));

        // A second client on the same broker, whose address comes from the system property
        // MqttManager names, sends straight to this user's app topic.
        final MqttClient other = new MqttClient(System.getProperty(MqttManager.BROKER_PROPERTY), "test_sender", new MemoryPersistence());
        other.connect();
        // The payload is not JSON; it is sent at QoS 1 and not retained, so no later subscriber
        // receives it.
        other.publish(MqttManager.appTopic(app.user.userId), "not json".getBytes(StandardCharsets.UTF_8), 1, false);
        other.disconnect();
        other.close();
        // A pass_through message of a type the screen does not handle must be ignored.
        app.device.send("pass_through", "some_other_type", new JsonObject());
        final JsonObject set = new JsonObject();
        set.addProperty("volume", 3);
        app.device.send("pass_through", "device_property_res", set);
        // The set_success toast for the later property reply shows the screen kept handling
        // messages after the two it should drop.
        waitUntil("property toast", () -> screen.getString(R.string.set_success).equals(ShadowToast.getTextOfLatestToast()));

        app.device.goOffline();
        // Going offline must both clear the primary device and switch the screen to the offline
        // name and the connect button.
        waitUntil("offline", () -> MqttManager.getInstance().getPrimaryDevice().isEmpty()
                && text(screen, R.id.device_name).equals(screen.getString(R.string.device_offline))
                && text(screen, R.id.device_status_button).equals(screen.getString(R.string.connect)));
    }
}
