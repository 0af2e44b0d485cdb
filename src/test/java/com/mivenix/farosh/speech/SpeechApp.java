/*
 * Shared set-up for the speech tests. The constructor resets two library singletons, starts the
 * MQTT broker and the backend with firmware and device routes, grants Bluetooth and location
 * permissions, turns on Bluetooth and GPS, creates the device and signs a user in. Tests open
 * screens through show and next, which record their controllers so close can destroy them before
 * it shuts down the device, the firmware routes and the backend. click and waitUntil let work
 * posted to the main looper run, so the screens react to MQTT, Bluetooth and REST replies.
 */
package com.mivenix.farosh.speech;

import com.mivenix.farosh.SignIn;
import com.mivenix.farosh.Wait;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.mivenix.farosh.FaroshApplication;
import com.mivenix.farosh.hosts.Backend;
import com.mivenix.farosh.hosts.DeviceRoutes;
import com.mivenix.farosh.hosts.LocalHosts;
import com.mivenix.farosh.hosts.MqttBroker;
import com.mivenix.farosh.hosts.SpeechDevice;
import com.mivenix.farosh.hosts.SpeechDeviceRoutes;
import com.mivenix.farosh.hosts.Store;
import com.mivenix.farosh.libs.Environment;
import com.mivenix.farosh.services.mqtt.MqttManager;
import com.mivenix.farosh.services.mqtt.modles.MqttEvent;

import butterknife.internal.DebouncingOnClickListener;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The broker and backend stand-ins, a logged-in user, Bluetooth and location on, and the speech
 * device stand-in (not yet bound to anyone).
 */
final class SpeechApp {
    /**
     * Bind checks compare this id with MqttManager's primary device.
     */
    static final String DEVICE_ID = "sb-0001";

    final Backend backend;
    final DeviceRoutes firmware;
    final Store.User user;
    final Environment env;
    final FaroshApplication app;
    final SpeechDevice device;
    /**
     * The newest controller is kept first, so close destroys screens in the reverse order from how
     * they were shown.
     */
    private final List<ActivityController<?>> shown = new ArrayList<>();

    SpeechApp() throws Exception {
        // Butterknife's static enabled flag is forced to true. A click leaves it false until a
        // posted reset runs, and without forcing it the first click in a new test could be
        // ignored.
        final Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.setBoolean(null, true);
        // FastBle's singleton is cleared so it is not reused from an earlier test's application.
        final Field fastBle = com.clj.fastble.BleManager.class.getDeclaredField("sInstance");
        fastBle.setAccessible(true);
        fastBle.set(null, null);

        // The broker and backend are started before any routes are installed or the user signs in,
        // because those steps depend on them.
        MqttBroker.start();
        backend = LocalHosts.startBackend();
        firmware = DeviceRoutes.install(backend);
        app = (FaroshApplication) RuntimeEnvironment.getApplication();
        env = app.component().environment();
        // The permissions are granted up front so the screens never stop to request them.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        device = new SpeechDevice(DEVICE_ID, "5A:5A:00:00:00:01");
        // The device routes answer for this device, and the device's bind and online state are
        // what the tests check.
        SpeechDeviceRoutes.install(backend, device);

        user = backend.store.addUser("13800003333", "secret1", "Sue");
        SignIn.as(env, backend.store, user, null);
    }

    /** The device bound to the user and online, and the app's link knowing it. */
    void bindDevice() throws Exception {
        // Binding happens on the device side. The app learns of it only after an MQTT connect
        // message is answered.
        device.bindTo(user.userId);
        // A one-element array lets the lambda update the time of the last connect message. Its
        // initial 0 makes the first poll always publish, and later polls publish again at most
        // every 300 ms.
        final long[] asked = {0};
        waitUntil("app sees the device", () -> {
            if (System.currentTimeMillis() - asked[0] > 300) {
                asked[0] = System.currentTimeMillis();
                final MqttEvent connect = new MqttEvent();
                connect.assembleConnect();
                MqttManager.getInstance().publishMessage(connect.toJson());
            }
            return DEVICE_ID.equals(MqttManager.getInstance().getPrimaryDevice());
        });
    }

    void close() {
        // a screen left alive would keep its MQTT subscriptions into the next test
        for (ActivityController<?> controller : shown) {
            // Each controller is taken through pause, stop and destroy, so its teardown code runs
            // before the test ends.
            controller.pause().stop().destroy();
        }
        device.shutdown();
        firmware.close();
        backend.close();
    }

    /** A screen built and shown; it is destroyed at the end of the test. */
    <T extends Activity> T show(Class<T> type, Intent intent) {
        final ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        shown.add(0, controller);
        return controller.get();
    }

    <T extends Activity> T show(Class<T> type) {
        return show(type, null);
    }

    /** The screen the activity started last, built and shown. */
    <T extends Activity> T next(Activity from, Class<T> type) {
        final Intent intent = shadowOf(from).getNextStartedActivity();
        // The test fails if the activity started nothing or started a different screen than the
        // one expected.
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            fail("expected " + type.getSimpleName() + " to start, got " + intent);
        }
        return show(type, intent);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void click(View view) {
        view.performClick();
        // Idling the main looper runs the work the click posted before the test checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (MQTT, Bluetooth and REST work is real). */
    static void waitUntil(String what, BooleanSupplier condition) {
        Wait.until(what, condition);
    }
}
