/*
 * Checks VIP activation on the activation screen under Robolectric, with no USB shadow involved.
 * The screen is opened as it would be for an account without VIP. The code field is checked for
 * grouping and for rejecting a short code. Then a store-issued code is confirmed, and the screen's
 * reload intent is read and launched to see the new expiry.
 */
package com.mivenix.farosh.otg;

import static com.mivenix.farosh.otg.Otg.click;
import static com.mivenix.farosh.otg.Otg.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.mivenix.farosh.R;
import com.mivenix.farosh.hosts.OtgRoutes;
import com.mivenix.farosh.libs.utils.TimeUtils;
import com.mivenix.farosh.models.VerifyRes;
import com.mivenix.farosh.ui.activities.MivenixOtgActiveActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** VIP activation from the device screen: a code in its format is bound and the new expiry shown. */
@RunWith(RobolectricTestRunner.class)
public class VipActiveTest {
    private Otg otg;

    @Before
    public void setUp() throws Exception {
        otg = new Otg();
    }

    @After
    public void tearDown() {
        otg.close();
    }

    @Test
    public void anIssuedCodeTypedInGroupsActivatesAndTheExpiryIsShown() {
        // as the device screen opens it for an account without VIP
        final MivenixOtgActiveActivity screen = otg.launch(MivenixOtgActiveActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MivenixOtgActiveActivity.class)
                        .putExtra("com.mivenix.farosh.device_otg_verify_response", new VerifyRes(0, 0))
                        .putExtra("com.mivenix.farosh.is_from_otg", false));
        final EditText code = screen.findViewById(R.id.activeEditText);
        // Input is grouped in fours with dashes as it is typed, so ABC12 becomes ABC1-2.
        code.setText("ABC12");
        assertEquals("ABC1-2", code.getText().toString());
        // A code this short is refused with a toast before any confirm dialog opens.
        click(screen.findViewById(R.id.checkButton));
        assertEquals("激活码不合法", ShadowToast.getTextOfLatestToast());

        final String issued = OtgRoutes.issueCode(otg.store, 365);
        code.setText(issued);
        // The issued code gets the same grouping: a dash after every four characters except at the
        // end, e.g. AAAABBBBCCCCDDDD becomes AAAA-BBBB-CCCC-DDDD.
        assertEquals(issued.replaceAll("(.{4})(?!$)", "$1-"), code.getText().toString());
        click(screen.findViewById(R.id.checkButton));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.confirm));
        // After confirming, the screen restarts itself with the new verify state rather than
        // updating in place.
        waitUntil("the screen to reload", () -> shadowOf(screen).peekNextStartedActivity() != null);

        final Intent reload = shadowOf(screen).getNextStartedActivity();
        final VerifyRes state = reload.getParcelableExtra("com.mivenix.farosh.device_otg_verify_response");
        // The reload must carry cause 2 and exactly the expiry the store now holds. Launching it
        // must show that expiry formatted by TimeUtils.
        assertEquals(2, state.cause);
        assertEquals(OtgRoutes.expireTime(otg.store, otg.user), state.expireTime);
        final MivenixOtgActiveActivity active = otg.launch(MivenixOtgActiveActivity.class, reload);
        assertTrue(active.findViewById(R.id.expiredTimeText).isShown());
        assertEquals("转写VIP将于" + TimeUtils.timeStampToTimeString(state.expireTime) + "到期",
                ((TextView) active.findViewById(R.id.expiredTimeText)).getText().toString());
    }
}
