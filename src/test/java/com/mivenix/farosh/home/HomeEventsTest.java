/*
 * Checks that home reacts to RxBus events: section changes rebuild the tabs, an activation success
 * repeats the activation check, an MQTT record event shows the recording bar, and pen bind or
 * unbind events change the offline dot. It also checks that home's buttons open other areas'
 * screens. Events are posted directly on the global RxBus, the test waits on the view it expects
 * to change, and opened() clicks, idles and reads the next started intent. setUp and tearDown give
 * each test its own Home.
 */
package com.mivenix.farosh.home;

import static com.mivenix.farosh.home.Home.text;
import static com.mivenix.farosh.home.Home.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.google.android.material.tabs.TabLayout;
import com.michaelflisar.rxbus2.RxBus;
import com.mivenix.farosh.R;
import com.mivenix.farosh.libs.rx.rxbus.ActiveSuccessEvent;
import com.mivenix.farosh.libs.rx.rxbus.MivenixDeviceBindEvent;
import com.mivenix.farosh.libs.rx.rxbus.MivenixDeviceUnbindEvent;
import com.mivenix.farosh.libs.rx.rxbus.RefreshMainListEvent;
import com.mivenix.farosh.libs.rx.rxbus.StopRecordEvent;
import com.mivenix.farosh.libs.rx.rxbus.UpdateRecordCategoryEvent;
import com.mivenix.farosh.models.User;
import com.mivenix.farosh.models.UserExtension;
import com.mivenix.farosh.services.mqtt.modles.MqttEvent;
import com.mivenix.farosh.ui.activities.DevicesSupportActivity;
import com.mivenix.farosh.ui.activities.MainActivity;
import com.mivenix.farosh.ui.activities.MivenixDeviceActivity;
import com.mivenix.farosh.ui.activities.MivenixOtgImportActivity;
import com.mivenix.farosh.ui.activities.TodoActivity;
import com.torsatec.penblesdk.entity.BleDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The events other screens and the MQTT link send to home, and home's buttons to other areas' screens. */
@RunWith(RobolectricTestRunner.class)
public class HomeEventsTest {
    private Home home;

    @Before
    public void setUp() throws Exception {
        home = Home.start();
    }

    @After
    public void tearDown() {
        home.close();
    }

    @Test
    public void homeFollowsSectionActivationAndRecordingEvents() {
        final MainActivity activity = Home.launchHome();
        final TabLayout tabs = activity.findViewById(R.id.main_tab_layout);
        // Before any section exists, only the all tab is shown.
        waitUntil("the all tab", () -> tabs.getTabCount() == 1);

        // The section exists only on the server until the event below makes home reload.
        home.store.addSection(home.user, "New");
        RxBus.get().send(new UpdateRecordCategoryEvent());
        waitUntil("the new section's tab", () -> tabs.getTabCount() == 2);
        home.store.addSection(home.user, "Later");
        RxBus.get().send(new RefreshMainListEvent());
        // A new section's tab is appended after the existing ones, at index 2.
        waitUntil("the later section's tab", () -> tabs.getTabCount() == 3 && "Later".contentEquals(tabs.getTabAt(2).getText()));

        // Counted by this app's token: screens left by other tests may still follow the bus.
        final String token = home.env.currentUser().getAccessToken();
        RxBus.get().send(new ActiveSuccessEvent());
        // A count of 2 means the one check sent at launch plus one caused by the event.
        waitUntil("a new activation check", () -> home.backend.received("POST", "business/activationCode/app/verify").stream()
                .filter(r -> token.equals(r.header("AIMT-TOKEN"))).count() == 2);

        final View recording = activity.findViewById(R.id.device_recording_snackbar);
        // The MQTT payload is parsed with the app's own Gson into an MqttEvent and posted on the
        // bus, as the MQTT link would post it.
        RxBus.get().send(home.env.gson().fromJson("{\"cmd\":\"record\",\"type\":\"info\",\"time\":65000,"
                + "\"data\":[{\"deviceId\":\"D1\",\"recordId\":5,\"status\":\"RECORDING\",\"startTime\":5000,\"duration\":0}]}", MqttEvent.class));
        waitUntil("the recording bar", () -> recording.getVisibility() == View.VISIBLE
                && text(recording, R.id.recording_time_text).length() > 0);
        RxBus.get().send(new StopRecordEvent());
        waitUntil("the bar hidden", () -> recording.getVisibility() == View.GONE);
        assertEquals(View.GONE, recording.getVisibility());
    }

    @Test
    public void homeOpensOtherAreasScreensAndFollowsThePensBinding() {
        final MainActivity activity = Home.launchHome();
        final View offline = activity.findViewById(R.id.device_offline_red);
        // The buttons are clicked only once the user has loaded.
        waitUntil("the user", () -> "Ann".equals(home.env.currentUser().getUser().getNickName()));
        // Each opened() call takes one intent off the queue, so these checks do not see each
        // other's screens.
        assertEquals(TodoActivity.class.getName(), opened(activity, R.id.creator_todo_button));
        assertEquals(MivenixOtgImportActivity.class.getName(), opened(activity, R.id.otgLayout));
        assertEquals(DevicesSupportActivity.class.getName(), opened(activity, R.id.device_indicator));
        // With no bound pen, the offline dot stays hidden.
        assertEquals(View.GONE, offline.getVisibility());

        // A bound pen that is not connected shows as offline and the device button opens its screen.
        final User user = home.env.currentUser().getUser();
        // An existing extension is reused, so its other fields are kept.
        final UserExtension extension = user.getExtension() != null ? user.getExtension() : new UserExtension();
        extension.setFaroshBleDevice(new BleDevice("Pen", "00:11:22:33:44:55", -50, 0, 0, "1.0", "SN-1", 0, 1));
        user.setExtension(extension);
        // The current user is refreshed before the bind event is sent, so home reads the pen when
        // it handles the event.
        home.env.currentUser().refresh(user);
        RxBus.get().send(new MivenixDeviceBindEvent());
        waitUntil("the pen offline", () -> offline.getVisibility() == View.VISIBLE);
        assertEquals(MivenixDeviceActivity.class.getName(), opened(activity, R.id.deviceSupportText));

        // Clearing the pen and refreshing again makes the unbind event hide the dot.
        extension.setFaroshBleDevice(null);
        home.env.currentUser().refresh(user);
        RxBus.get().send(new MivenixDeviceUnbindEvent());
        waitUntil("no pen", () -> offline.getVisibility() == View.GONE);
    }

    private static String opened(MainActivity activity, int id) {
        // The click has to start a screen; with nothing started, the chained calls throw a
        // NullPointerException.
        activity.findViewById(id).performClick();
        // Idling runs any posted click work before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }
}
