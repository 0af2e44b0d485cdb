/*
 * Launches the app from its manifest launcher intent against the backend StartApp.backend builds,
 * following the splash to the screen it opens and checking each path: a fresh install through the
 * guide to login, a stored user to home with the backend's sections as tabs, and the speech device
 * reached from home. setUp starts a new SpeechDevice and backend per test and tearDown stops both.
 * Results that arrive over HTTP or MQTT are polled with Wait.until rather than assumed.
 */
package com.mivenix.farosh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.mivenix.farosh.hosts.Backend;
import com.mivenix.farosh.hosts.MqttBroker;
import com.mivenix.farosh.hosts.SpeechDevice;
import com.mivenix.farosh.hosts.Store;
import com.mivenix.farosh.libs.Environment;
import com.mivenix.farosh.ui.activities.GuideActivity;
import com.mivenix.farosh.ui.activities.LoginActivity;
import com.mivenix.farosh.ui.activities.MainActivity;
import com.mivenix.farosh.ui.activities.SpeechDeviceActivity;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Launching the app from its launcher entry, as a user does, against the backend the start program builds. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private SpeechDevice device;
    private Backend backend;
    private Environment env;

    @Before
    public void setUp() throws Exception {
        device = new SpeechDevice("sb-0001", "5A:5A:00:00:00:01");
        backend = StartApp.backend(device);
        env = ((FaroshApplication) RuntimeEnvironment.getApplication()).component().environment();
    }

    @After
    public void tearDown() {
        device.shutdown();
        backend.close();
    }

    /** Starts the manifest's launcher activity and returns the screen it opens after the splash. */
    private Intent launch() {
        final Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(
                RuntimeEnvironment.getApplication().getPackageName());
        final Activity splash = Robolectric.buildActivity(classOf(launcher), launcher).setup().get();
        // Polls up to 40 times, each a 50 ms real sleep plus 50 ms of main-looper time, until the
        // splash starts a screen; peek leaves the intent for the return below, which is null if
        // nothing started in that time.
        for (int i = 0; i < 40 && shadowOf(splash).peekNextStartedActivity() == null; i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        return shadowOf(splash).getNextStartedActivity();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(final Intent intent) {
        try {
            // Loads the activity class the intent names; a missing class fails the test as an
            // AssertionError.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void freshInstallShowsTheGuideThenLogin() {
        final Intent guide = launch();
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());

        final GuideActivity activity = Robolectric.buildActivity(GuideActivity.class, guide).setup().get();
        final int pages = activity.getResources().getStringArray(R.array.guide_pages).length;
        // One click per guide page walks past the last page, which starts LoginActivity and clears
        // the show-guide flag.
        for (int i = 0; i < pages; i++) {
            activity.findViewById(R.id.guide_next).performClick();
        }
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(env.currentConfig().getConfig().ifShowGuidePages());

        // With the flag now saved, a second launch skips the guide and goes straight to login.
        assertEquals(LoginActivity.class.getName(), launch().getComponent().getClassName());
    }

    /** A user the phone already holds, past the guide. */
    private Store.User signedIn(final String mobile) {
        final Store.User user = backend.store.addUser(mobile, "secret1", "Ann");
        final com.mivenix.farosh.libs.Config config = new com.mivenix.farosh.libs.Config();
        // Turning the guide off first makes the launch open home for the stored user.
        config.setShowGuidePages(false);
        env.currentConfig().refresh(config);
        SignIn.as(env, backend.store, user, null);
        return user;
    }

    @Test
    public void storedUserLaunchesHomeWithTheBackendSections() throws InterruptedException {
        final Store.User user = signedIn("13800002222");
        backend.store.addSection(user, "Work");
        backend.store.addSection(user, "Ideas");

        final Intent home = launch();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        final TabLayout tabs = main.findViewById(R.id.main_tab_layout);
        // The tabs fill once the sections arrive from the backend; the check below looks for both
        // names, each followed by the separator, in any order.
        Wait.until("the sections' tabs", () -> tabs.getTabCount() >= 2);
        final StringBuilder names = new StringBuilder();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            names.append(tabs.getTabAt(i).getText()).append(';');
        }
        assertEquals(true, names.toString().contains("Work;") && names.toString().contains("Ideas;"));
    }

    @Test
    public void drawerOpensTheOnlineSpeechDeviceWhoseFirmwareChecksAndUnbindTheBackendAnswers() throws Exception {
        // The broker carries the device's announcements to home, and the device is bound to the
        // signed-in user before the launch.
        MqttBroker.start();
        device.bindTo(signedIn("13800003333").userId);
        final ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, launch()).setup();
        final long[] announced = {0};
        // Re-announces whenever 300 ms have passed, so an announcement sent before home is
        // listening is followed by others, until the battery text shows the device's level.
        Wait.until("home hears the device", () -> {
            if (System.currentTimeMillis() - announced[0] > 300) {
                announced[0] = System.currentTimeMillis();
                device.announce();
            }
            return ((TextView) home.get().findViewById(R.id.device_electric)).getText().toString()
                    .equals(home.get().getString(R.string.home_battery, device.battery));
        });
        home.get().findViewById(R.id.deviceSupportText).performClick();
        final Intent next = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(SpeechDeviceActivity.class.getName(), next.getComponent().getClassName());
        final ActivityController<SpeechDeviceActivity> screen = Robolectric.buildActivity(SpeechDeviceActivity.class, next).setup();
        final TextView button = screen.get().findViewById(R.id.device_status_button);
        // polls counts the backend's firmware-check requests; the screen is ready once one has
        // arrived and the button reads unbind.
        Wait.until("the device's status and a firmware check", () -> polls() > 0
                && button.getText().toString().equals(screen.get().getString(R.string.device_unbind)));
        // the screen asks again on resuming; a check left unanswered would have ended its checks
        final int polls = polls();
        // After pause and resume the count must rise above the value taken just before.
        screen.pause().resume();
        Wait.until("the next firmware check", () -> polls() > polls);
        button.performClick();
        // Unbinding asks for confirmation in a dialog; once confirmed, the backend's unbind route
        // must reset the device's user id to 0.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        Wait.until("the device unbound", () -> device.userId == 0);
        // Both screens go through pause, stop and destroy before tearDown shuts the device and
        // backend.
        screen.pause().stop().destroy();
        home.pause().stop().destroy();
    }

    private int polls() {
        return backend.received("GET", "business/ota/app/device/optional/polling").size();
    }
}
