package com.mivenix.farosh.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;

import com.google.gson.Gson;
import com.mivenix.farosh.FaroshApplication;
import com.mivenix.farosh.R;
import com.mivenix.farosh.SignIn;
import com.mivenix.farosh.Wait;
import com.mivenix.farosh.hosts.AsrGateway;
import com.mivenix.farosh.hosts.Backend;
import com.mivenix.farosh.hosts.LiveRoutes;
import com.mivenix.farosh.hosts.LocalHosts;
import com.mivenix.farosh.hosts.MqttBroker;
import com.mivenix.farosh.hosts.Store;
import com.mivenix.farosh.libs.Environment;
import com.mivenix.farosh.libs.managers.BleAgentManager;
import com.mivenix.farosh.models.RecordDetail;
import com.mivenix.farosh.models.UserExtension;
import com.mivenix.farosh.services.asr.AsrManager;
import com.mivenix.farosh.services.asr.RtEngine;
import com.mivenix.farosh.services.mqtt.MqttManager;
import com.mivenix.farosh.ui.activities.RecordActivity;
import com.mivenix.farosh.ui.views.ScaleView;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Job 2: the live recording screen driven by a speech device's MQTT events; its commands reach the backend. */
@RunWith(RobolectricTestRunner.class)
public class RecordScreenTest {
    private Backend backend;
    private AsrGateway asr;
    private MqttClient device;

    @Before
    public void setUp() throws Exception {
        // ButterKnife lets one click through until the main looper re-enables it; a task left by an
        // earlier test's looper never runs, so each test starts enabled.
        ReflectionHelpers.setStaticField(butterknife.internal.DebouncingOnClickListener.class, "enabled", true);
        MqttBroker.start();
        backend = LocalHosts.startBackend();
        LiveRoutes.install(backend);
        asr = new AsrGateway().begin();
    }

    @After
    public void tearDown() throws Exception {
        BleAgentManager.getInstance().stopAsr();
        if (device != null) device.disconnect();
        asr.close();
        backend.close();
    }

    @Test
    public void deviceEventsDriveTheScreenAndItsCommandsArePosted() throws Exception {
        final Environment env = ((FaroshApplication) RuntimeEnvironment.getApplication()).component().environment();
        final Store.User user = backend.store.addUser("13800008888", "secret1", "Rec");
        SignIn.as(env, backend.store, user, new UserExtension());
        MqttManager.getInstance();
        device = new MqttClient(System.getProperty(MqttManager.BROKER_PROPERTY), "device-SD-1", new MemoryPersistence());
        device.connect();
        final Store.Rec rec = backend.store.addRecord(user, -1, "Meeting");
        final RecordDetail detail = new Gson().fromJson("{\"id\":" + rec.id + ",\"deviceId\":\"SD-1\",\"name\":\"Meeting\","
                + "\"recordType\":2,\"recordStatus\":\"RECORDING\"}", RecordDetail.class);
        final RecordActivity screen = Robolectric.buildActivity(RecordActivity.class,
                new Intent().putExtra("com.mivenix.farosh.intent_record_detail", detail)).setup().get();
        final ScaleView scale = screen.findViewById(R.id.scaleView);

        // the device reports the record paused once the backend has the pause
        Wait.until("the playing record", () -> {
            publish(user, "record", "info", "[{\"deviceId\":\"SD-1\",\"recordId\":" + rec.id + ",\"status\":\"RECORDING\"}]");
            return scale.isRunning();
        });
        screen.findViewById(R.id.play_pause).performClick();
        Wait.until("the pause command", () -> LiveRoutes.commands(backend.store).size() == 1);
        final LiveRoutes.Command pause = LiveRoutes.commands(backend.store).get(0);
        assertEquals("pause", pause.name);
        assertEquals(rec.id, pause.recordId);
        assertEquals(MqttManager.getInstance().getClientId(), pause.body.get("from").getAsString());
        publish(user, "record", "info", "[{\"deviceId\":\"SD-1\",\"recordId\":" + rec.id + ",\"status\":\"PAUSED\"}]");
        Wait.until("the paused screen", () -> !scale.isRunning());

        screen.findViewById(R.id.action_mark).performClick();
        Wait.until("the mark command", () -> LiveRoutes.commands(backend.store).size() == 2);
        assertEquals("mark", LiveRoutes.commands(backend.store).get(1).name);
        final List<?> marks = ReflectionHelpers.getField(scale, "markList");
        final int before = marks.size();
        publish(user, "record", "mark", "{\"recordId\":" + rec.id + ",\"timestamps\":1200}");
        publish(user, "pass_through", "record_wave", "{\"value\":42}");
        Wait.until("the mark and the level", 
                () -> marks.size() == before + 1 && (float) ReflectionHelpers.getField(screen, "volume") == 42f);

        // the language sheet switches the running engine
        final RtEngine engine = AsrManager.getRtEngine("dev1", user.userId, rec.id, 0, RtEngine.LANGUAGE_ZH);
        ReflectionHelpers.setField(BleAgentManager.getInstance(), "engine", engine);
        engine.start(new Live.Heard(), System.currentTimeMillis());
        Wait.until("the engine's connection", () -> asr.connections.size() == 1);
        screen.findViewById(R.id.languageImage).performClick();
        org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirmText).performClick();
        Wait.until("the English connection", () -> asr.connections.size() == 2);
        assertTrue(asr.handshakes.get(1).contains("language=en"));
        assertEquals("en", env.currentUser().getUser().getExtension().getTransferTo());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void aFailedCommandIsShownAndTheNextOneStillGoesOut() throws Exception {
        final Environment env = ((FaroshApplication) RuntimeEnvironment.getApplication()).component().environment();
        final Store.User user = backend.store.addUser("13800008889", "secret1", "Rec");
        SignIn.as(env, backend.store, user, new UserExtension());
        final Store.Rec rec = backend.store.addRecord(backend.store.addUser("13800008890", "secret1", "Other"), -1, "Theirs");
        final RecordDetail detail = new Gson().fromJson("{\"id\":" + rec.id + ",\"deviceId\":\"SD-1\",\"name\":\"Theirs\","
                + "\"recordType\":2,\"recordStatus\":\"RECORDING\"}", RecordDetail.class);
        final RecordActivity screen = Robolectric.buildActivity(RecordActivity.class,
                new Intent().putExtra("com.mivenix.farosh.intent_record_detail", detail)).setup().get();

        screen.findViewById(R.id.action_mark).performClick();
        Wait.until("the failure shown", () -> "记录不存在".equals(ShadowToast.getTextOfLatestToast()));
        rec.userId = user.userId;
        Live.pause(1600);
        screen.findViewById(R.id.action_mark).performClick();
        Wait.until("the next mark", () -> LiveRoutes.commands(backend.store).size() == 1);
    }

    private void publish(Store.User user, String cmd, String type, String data) {
        final String json = "{\"cmd\":\"" + cmd + "\",\"type\":\"" + type + "\",\"data\":" + data + ",\"time\":1}";
        try {
            device.publish(MqttManager.appTopic(user.userId), json.getBytes(StandardCharsets.UTF_8), 1, false);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
