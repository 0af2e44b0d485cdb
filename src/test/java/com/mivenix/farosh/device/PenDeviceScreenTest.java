package com.mivenix.farosh.device;

import static com.mivenix.farosh.device.Pens.text;
import static com.mivenix.farosh.device.Pens.waitUntil;
import static org.junit.Assert.*;

import androidx.appcompat.widget.SwitchCompat;

import com.mivenix.farosh.R;
import com.mivenix.farosh.ui.activities.MivenixDeviceActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The device screen of a bound, connected pen (starting behind the licence checks). */
@RunWith(RobolectricTestRunner.class)
public class PenDeviceScreenTest {
    private Pens pens;

    @Before
    public void setUp() throws Exception {
        pens = new Pens();
    }

    @After
    public void tearDown() {
        pens.close();
    }

    @Test
    public void showsThePenAndItsSettingsReachIt() throws Exception {
        pens.pen.ledOff = true;
        pens.bindAndLinkBehindChecks();
        MivenixDeviceActivity activity = Robolectric.buildActivity(MivenixDeviceActivity.class).setup().get();
        assertEquals(pens.pen.name + "-240601", text(activity.findViewById(R.id.device_name)));
        assertEquals("V0012", text(activity.findViewById(R.id.version_name)));
        SwitchCompat hide = activity.findViewById(R.id.switch_hide_device);
        waitUntil("storage and LED state", () -> hide.isChecked()
                && text(activity.findViewById(R.id.cache_number)).startsWith("剩余可用"));

        hide.setChecked(false);
        waitUntil("the LED on", () -> !pens.pen.ledOff);
        ((SwitchCompat) activity.findViewById(R.id.switch_auto_clear)).setChecked(true);
        waitUntil("auto-clear on the pen", () -> pens.pen.setting(4) == 1);
    }
}
