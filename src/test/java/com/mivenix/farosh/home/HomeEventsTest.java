package com.mivenix.farosh.home;

import static com.mivenix.farosh.home.Home.text;
import static com.mivenix.farosh.home.Home.waitUntil;
import static org.junit.Assert.assertEquals;

import android.view.View;

import com.google.android.material.tabs.TabLayout;
import com.michaelflisar.rxbus2.RxBus;
import com.mivenix.farosh.R;
import com.mivenix.farosh.libs.rx.rxbus.ActiveSuccessEvent;
import com.mivenix.farosh.libs.rx.rxbus.RefreshMainListEvent;
import com.mivenix.farosh.libs.rx.rxbus.StopRecordEvent;
import com.mivenix.farosh.libs.rx.rxbus.UpdateRecordCategoryEvent;
import com.mivenix.farosh.services.mqtt.modles.MqttEvent;
import com.mivenix.farosh.ui.activities.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The events other screens and the MQTT link send to home. */
@RunWith(RobolectricTestRunner.class)
public class HomeEventsTest {
    private Home home;

    @Before
    public void setUp() throws Exception {
        home = Home.start();
    }

    @After
    public void tearDown() {
        home.backend.close();
    }

    @Test
    public void homeFollowsSectionActivationAndRecordingEvents() {
        final MainActivity activity = Home.launchHome();
        final TabLayout tabs = activity.findViewById(R.id.main_tab_layout);
        waitUntil("the all tab", () -> tabs.getTabCount() == 1);

        home.store.addSection(home.user, "New");
        RxBus.get().send(new UpdateRecordCategoryEvent());
        waitUntil("the new section's tab", () -> tabs.getTabCount() == 2);
        home.store.addSection(home.user, "Later");
        RxBus.get().send(new RefreshMainListEvent());
        waitUntil("the later section's tab", () -> tabs.getTabCount() == 3 && "Later".contentEquals(tabs.getTabAt(2).getText()));

        RxBus.get().send(new ActiveSuccessEvent());
        waitUntil("a new activation check", () -> home.backend.received("POST", "business/activationCode/app/verify").size() == 2);

        final View recording = activity.findViewById(R.id.device_recording_snackbar);
        RxBus.get().send(home.env.gson().fromJson("{\"cmd\":\"record\",\"type\":\"info\",\"time\":65000,"
                + "\"data\":[{\"deviceId\":\"D1\",\"recordId\":5,\"status\":\"RECORDING\",\"startTime\":5000,\"duration\":0}]}", MqttEvent.class));
        waitUntil("the recording bar", () -> recording.getVisibility() == View.VISIBLE
                && text(recording, R.id.recording_time_text).length() > 0);
        RxBus.get().send(new StopRecordEvent());
        waitUntil("the bar hidden", () -> recording.getVisibility() == View.GONE);
        assertEquals(View.GONE, recording.getVisibility());
    }
}
