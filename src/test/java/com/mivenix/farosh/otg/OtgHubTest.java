/*
 * Drives the OTG hub screens under Robolectric with the USB recorder connection shadowed. Each
 * test gets a fresh Otg harness, which supplies the backend, the store and its user, the OTG
 * service and a simulated recorder, and the harness is closed afterwards. Tests move forward by
 * clicking views and waiting on the main looper until the fragment in the hub's container changes.
 * They then check the backend's received requests, the store's expiry time and the intents the
 * screens start. Where a test uses the service, otgService is called before the recorder attaches.
 */
package com.mivenix.farosh.otg;

import static com.mivenix.farosh.otg.Otg.click;
import static com.mivenix.farosh.otg.Otg.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.mivenix.farosh.R;
import com.mivenix.farosh.hosts.OtgRoutes;
import com.mivenix.farosh.hosts.UsbRecorder;
import com.mivenix.farosh.hosts.UsbRecorderConnection;
import com.mivenix.farosh.ui.activities.MainActivity;
import com.mivenix.farosh.ui.activities.MivenixOtgImportActivity;
import com.mivenix.farosh.ui.activities.MivenixOtgImportRecordActivity;
import com.mivenix.farosh.ui.fragments.OtgUnActiveFragment;
import com.mivenix.farosh.ui.fragments.OtgUnConnectFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The OTG hub: connect, the backend's activation check, a code bound, then the import list. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UsbRecorderConnection.class)
public class OtgHubTest {
    /**
     * A fresh harness for each test, built in setUp and closed in tearDown, so no state carries
     * from one test to the next.
     */
    private Otg otg;

    @Before
    public void setUp() throws Exception {
        otg = new Otg();
    }

    @After
    public void tearDown() {
        otg.close();
    }

    /**
     * Returns the fragment now in the hub's container, or null while none is attached. The waits
     * below rely on instanceof being false for null, so they keep waiting until a page appears.
     */
    private static Fragment shown(MivenixOtgImportActivity hub) {
        return hub.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void plugInActivateWithAnIssuedCodeAndOpenTheImport() throws Exception {
        // The home screen must show the OTG entry, and clicking it must start the hub. Robolectric
        // only records started activities, so the test then launches the hub itself from the
        // recorded intent.
        final MainActivity home = otg.launch(MainActivity.class, null);
        assertTrue(home.findViewById(R.id.otgLayout).isShown());
        click(home.findViewById(R.id.otgLayout));
        final Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(MivenixOtgImportActivity.class.getName(), open.getComponent().getClassName());
        final MivenixOtgImportActivity hub = otg.launch(MivenixOtgImportActivity.class, open);
        // The OTG service runs before any recorder exists, so with nothing plugged in the hub
        // settles on the connect page.
        otg.otgService();
        waitUntil("the connect page", () -> shown(hub) instanceof OtgUnConnectFragment);

        // The recorder is built with recordings at three creation times. The verify count is taken
        // before attaching, so the later check sees exactly the one activation request that
        // plugging in causes.
        final UsbRecorder recorder = otg.recorder(1700000000000L, 1700000100000L, 1700000200000L);
        final int checks = otg.backend.received("POST", "business/activationCode/app/verify").size();
        recorder.attach();
        // The wait also requires getView, because the code page's views are read right after it.
        waitUntil("the code page", () -> shown(hub) instanceof OtgUnActiveFragment && shown(hub).getView() != null);
        assertEquals(checks + 1, otg.backend.received("POST", "business/activationCode/app/verify").size());

        final View page = shown(hub).getView();
        ((EditText) page.findViewById(R.id.activeEditText)).setText("AAAABBBBCCCCDDDD");
        // Submitting goes through a confirm dialog. This code was never issued by the store, so
        // the backend refuses it.
        click(page.findViewById(R.id.checkButton));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.confirm));
        // The check button is enabled again once the refusal comes back. The expiry stays 0
        // because nothing was bound.
        waitUntil("the refusal", () -> page.findViewById(R.id.checkButton).isEnabled());
        assertEquals(0, OtgRoutes.expireTime(otg.store, otg.user));

        ((EditText) page.findViewById(R.id.activeEditText)).setText(OtgRoutes.issueCode(otg.store, 30));
        // Next, a code issued by the store (with 30 as issueCode's second argument) is entered and
        // confirmed. Success shows the success layout and moves the user's expiry past the current
        // time in milliseconds.
        click(page.findViewById(R.id.checkButton));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.confirm));
        waitUntil("the success page", () -> page.findViewById(R.id.activeSuccessLayout).getVisibility() == View.VISIBLE);
        assertTrue(OtgRoutes.expireTime(otg.store, otg.user) > System.currentTimeMillis());

        // Continuing from the success page starts the import list with OTG support on and the
        // recorder's device type N1, and the hub finishes itself.
        click(page.findViewById(R.id.activeButton));
        final Intent next = shadowOf(hub).getNextStartedActivity();
        assertEquals(MivenixOtgImportRecordActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("com.mivenix.farosh.is_support_otg", false));
        assertEquals("N1", next.getStringExtra("com.mivenix.farosh.device_otg_device_type"));
        assertTrue(hub.isFinishing());
    }

    @Test
    public void anActiveAccountGoesStraightToTheImportAndAnExpiredOneIsAskedForACode() throws Exception {
        // No otgService here: the recorder is attached before the hub opens, and the expiry alone
        // decides which page appears.
        otg.recorder(1700000000000L, 1700000100000L, 1700000200000L).attach();
        // An expiry one minute ahead (now + 60000 ms) counts as active, so the hub skips the code
        // page and starts the import list.
        OtgRoutes.setExpireTime(otg.store, otg.user, System.currentTimeMillis() + 60000);
        final MivenixOtgImportActivity active = otg.launch(MivenixOtgImportActivity.class, null);
        waitUntil("the import list", () -> shadowOf(active).peekNextStartedActivity() != null);
        assertEquals(MivenixOtgImportRecordActivity.class.getName(),
                shadowOf(active).getNextStartedActivity().getComponent().getClassName());

        // With the expiry moved one minute into the past, the same account counts as expired, and
        // a new hub shows the code page.
        OtgRoutes.setExpireTime(otg.store, otg.user, System.currentTimeMillis() - 60000);
        final MivenixOtgImportActivity expired = otg.launch(MivenixOtgImportActivity.class, null);
        waitUntil("the code page", () -> shown(expired) instanceof OtgUnActiveFragment);
    }

    @Test
    public void pullingTheRecorderOutClosesTheListAndTheHubAsksToConnectAgain() throws Exception {
        // The order is service, then recorder, then hub. The hub lands on the code page because
        // this account has no expiry set, and the list is launched directly on top with OTG
        // support.
        otg.otgService();
        final UsbRecorder recorder = otg.recorder(1700000000000L, 1700000100000L, 1700000200000L);
        recorder.attach();
        final MivenixOtgImportActivity hub = otg.launch(MivenixOtgImportActivity.class, null);
        waitUntil("the code page", () -> shown(hub) instanceof OtgUnActiveFragment);
        final MivenixOtgImportRecordActivity list = otg.launch(MivenixOtgImportRecordActivity.class,
                new Intent(hub, MivenixOtgImportRecordActivity.class).putExtra("com.mivenix.farosh.is_support_otg", true));

        // Detaching the recorder must both finish the import list and send the hub back to its
        // connect page.
        recorder.detach();
        waitUntil("the connect page", () -> shown(hub) instanceof OtgUnConnectFragment);
        assertTrue(list.isFinishing());
    }
}
