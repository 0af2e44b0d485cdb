package com.mivenix.farosh;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torsatec.hosts.LicenseServerStandIn;
import com.mivenix.farosh.hosts.Backend;
import com.mivenix.farosh.hosts.DeviceRoutes;
import com.mivenix.farosh.hosts.LocalHosts;
import com.mivenix.farosh.hosts.AsrGateway;
import com.mivenix.farosh.hosts.AudioGateway;
import com.mivenix.farosh.hosts.LiveRoutes;
import com.mivenix.farosh.hosts.MqttBroker;
import com.mivenix.farosh.hosts.PlaybackRoutes;
import com.mivenix.farosh.hosts.SpeechDevice;
import com.mivenix.farosh.hosts.SpeechDeviceRoutes;
import com.mivenix.farosh.hosts.SummaryRoutes;
import com.mivenix.farosh.hosts.Store;
import com.mivenix.farosh.libs.Config;
import com.mivenix.farosh.libs.Environment;

import java.io.IOException;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start program (see README): starts the stand-ins (the backend, the MQTT broker, the speech
 * and audio websocket gateways, and the pen SDK's licence server, which refuses), launches the
 * manifest's launcher activity under Robolectric, follows the screens the app opens and prints each one. With
 * -Dfarosh.start.user=MOBILE the phone already holds that signed-in user, so the app goes home.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        final LicenseServerStandIn licence = new LicenseServerStandIn().start();
        MqttBroker.start();
        final AsrGateway asr = new AsrGateway().begin();
        final AudioGateway audio = new AudioGateway().begin();
        final SpeechDevice device = new SpeechDevice("sb-0001", "5A:5A:00:00:00:01");
        try (Backend backend = backend(device)) {
            System.out.println("backend stand-in at " + backend.url());
            final String mobile = System.getProperty("farosh.start.user");
            // An empty property counts as unset, so the launch then starts with no user.
            if (mobile != null && !mobile.isEmpty()) {
                signIn(backend.store, mobile);
            }
            Intent next = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            // Stops when a screen starts nothing or after ten screens, so two screens opening each
            // other cannot loop forever.
            for (int screens = 0; next != null && screens < 10; screens++) {
                final Activity activity = Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                // Twenty rounds of a 50 ms real sleep and 100 ms of main-looper time give
                // background threads about a second and posted delays two seconds before the
                // screen is read.
                for (int i = 0; i < 20; i++) {
                    Thread.sleep(50);
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                }
                final StringBuilder texts = new StringBuilder();
                collect(activity.getWindow().getDecorView(), texts);
                System.out.println("screen: " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finished)" : ""));
                System.out.println("  texts: " + texts);
                // getNextStartedActivity consumes the recorded intent; null ends the loop.
                next = shadowOf(activity).getNextStartedActivity();
            }
        } finally {
            licence.stop();
            device.shutdown();
            asr.close();
            audio.close();
        }
    }

    /** The backend with the routes of every area the app calls; the speech device's unbind reaches the device given. */
    static Backend backend(final SpeechDevice device) throws IOException {
        final Backend backend = LocalHosts.startBackend();
        PlaybackRoutes.install(backend);
        LiveRoutes.install(backend);
        SummaryRoutes.install(backend);
        DeviceRoutes.install(backend);
        SpeechDeviceRoutes.install(backend, device);
        return backend;
    }

    /**
     * Creates the user with the mobile as both login and name, gives it one section, turns the
     * guide pages off so the launch skips them, and logs in with no extension.
     */
    private static void signIn(final Store store, final String mobile) {
        final Environment env = ((FaroshApplication) RuntimeEnvironment.getApplication()).component().environment();
        final Store.User user = store.addUser(mobile, "secret1", mobile);
        store.addSection(user, "默认");
        final Config config = new Config();
        config.setShowGuidePages(false);
        env.currentConfig().refresh(config);
        SignIn.as(env, store, user, null);
    }

    /**
     * Depth-first walk that skips an invisible view together with its whole subtree and appends
     * each non-empty TextView's text in brackets.
     */
    private static void collect(final View view, final StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append('[').append(((TextView) view).getText()).append("] ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
