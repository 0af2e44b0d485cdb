/*
 * Tests the firmware row on the device screen and DeviceUpdateActivity against SpeechApp's device
 * and firmware routes. The first test offers a newer version, opens the update screen, starts the
 * update, and pushes download and install percentages from the device, waiting each time for the
 * status text to follow. The second test checks the row's refusals: a toast while a forced update
 * is running, and another once the device reports no forced update and no newer version exists.
 */
package com.mivenix.farosh.speech;

import static com.mivenix.farosh.speech.SpeechApp.click;
import static com.mivenix.farosh.speech.SpeechApp.text;
import static com.mivenix.farosh.speech.SpeechApp.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ProgressBar;

import com.mivenix.farosh.R;
import com.mivenix.farosh.ui.activities.DeviceUpdateActivity;
import com.mivenix.farosh.ui.activities.SpeechDeviceActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 4: a newer firmware is offered, and its download and install are followed to their end. */
@RunWith(RobolectricTestRunner.class)
public class DeviceUpdateTest {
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
    public void newFirmwareOpensTheUpdateScreenWhichFollowsDownloadAndInstall() throws Exception {
        // Version 1.1.0 is offered for model S2 with an update note and a 16-byte image, and the
        // device's download version is set to the same version.
        app.firmware.offer("S2", "1.1.0", "修复问题", new byte[16]);
        app.device.downVersion = "1.1.0";
        app.bindDevice();
        final SpeechDeviceActivity device = app.show(SpeechDeviceActivity.class);
        waitUntil("new version", () -> device.findViewById(R.id.deviceNewVersionText).getVisibility() == View.VISIBLE);
        click(device.findViewById(R.id.layout_firmware));
        final DeviceUpdateActivity screen = app.next(device, DeviceUpdateActivity.class);
        assertEquals("1.1.0", text(screen, R.id.version_text));
        assertEquals("修复问题", text(screen, R.id.update_content_text));

        click(screen.findViewById(R.id.update_button));
        // The button is disabled at once on click, before the device has reported anything.
        assertFalse(screen.findViewById(R.id.update_button).isEnabled());
        // The first status, downloading at 0, shows the screen has sent its request to the device.
        waitUntil("the device asked", () -> text(screen, R.id.update_status_text).equals(screen.getString(R.string.device_update_downloading, 0)));
        app.device.reportDownload(100);
        waitUntil("downloaded", () -> text(screen, R.id.update_status_text).equals(screen.getString(R.string.device_update_downloading, 100)));
        app.device.reportInstall(40);
        waitUntil("installing", () -> text(screen, R.id.update_status_text).equals(screen.getString(R.string.device_update_installing, 40)));
        // the bar follows the screen's own install progress (51..90), not the device's percentages
        final int bar = ((ProgressBar) screen.findViewById(R.id.update_progress)).getProgress();
        assertTrue(String.valueOf(bar), bar >= 50 && bar <= 90);
        app.device.reportInstall(100);
        waitUntil("done", () -> text(screen, R.id.update_status_text).equals(screen.getString(R.string.device_update_done)));
    }

    @Test
    public void firmwareRowRefusesWhileForcedAndWithoutANewVersion() throws Exception {
        // With forceUpdate set to 1, the row answers with the forced-updating toast instead of
        // opening a screen.
        app.device.forceUpdate = 1;
        app.bindDevice();
        final SpeechDeviceActivity device = app.show(SpeechDeviceActivity.class);
        waitUntil("status", () -> text(device, R.id.version_name).equals("1.0.0"));
        click(device.findViewById(R.id.layout_firmware));
        assertEquals(device.getString(R.string.device_force_updating), ShadowToast.getTextOfLatestToast());

        app.device.forceUpdate = 0;
        // The device's report carries the cleared force flag to the app over MQTT. The report
        // arrives asynchronously, so the row is clicked again on every poll until the no-update
        // toast appears.
        app.device.reportDownload(0);
        waitUntil("no update", () -> {
            click(device.findViewById(R.id.layout_firmware));
            return device.getString(R.string.device_no_update).equals(ShadowToast.getTextOfLatestToast());
        });
    }
}
