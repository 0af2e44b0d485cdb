/*
 * Checks the account items of the home screen's drawer and toolbar against a local backend, with a
 * password user signed in before each test. Each item is clicked and the started-activity queue is
 * polled for the screen it should start. The sort panel's choices are read back from the store's
 * copy of the user's config, and logout is checked through the session, the cookie store and a
 * fresh launch.
 */
package com.mivenix.farosh.account;

import static com.mivenix.farosh.account.Account.click;
import static com.mivenix.farosh.account.Account.open;
import static com.mivenix.farosh.account.Account.started;
import static com.mivenix.farosh.account.Account.text;
import static com.mivenix.farosh.account.Account.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.mivenix.farosh.R;
import com.mivenix.farosh.hosts.Store;
import com.mivenix.farosh.libs.Config;
import com.mivenix.farosh.ui.activities.ChangePasswordActivity;
import com.mivenix.farosh.ui.activities.DeviceHelpActivity;
import com.mivenix.farosh.ui.activities.FeedbackActivity;
import com.mivenix.farosh.ui.activities.LoginActivity;
import com.mivenix.farosh.ui.activities.MainActivity;
import com.mivenix.farosh.ui.activities.QRScanActivity;
import com.mivenix.farosh.ui.activities.SettingActivity;
import com.mivenix.farosh.ui.activities.SplashActivity;
import com.mivenix.farosh.ui.fragments.MoreFragment;

import java.net.HttpCookie;
import java.net.URI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The account items of home's drawer and toolbar: screens they open (and the devices' help), the sort panel, and logout. */
@RunWith(RobolectricTestRunner.class)
public class HomeDrawerTest {
    private Account account;
    private Store.User user;

    @Before
    public void setUp() throws Exception {
        account = Account.start();
        // The user is signed in before any screen opens, so MainActivity starts with a current
        // user.
        user = account.loggedIn("13900000021", "secret12");
    }

    @After
    public void tearDown() {
        account.close();
    }

    @Test
    public void drawerAndToolbarOpenTheAccountScreens() {
        final MainActivity main = open(MainActivity.class);
        click(main, R.id.account);
        // started() only consumes the intent. The new screen is never opened, so main stays the
        // screen the next click goes to.
        started(ChangePasswordActivity.class);
        click(main, R.id.general_settings);
        started(SettingActivity.class);
        click(main, R.id.feedback);
        started(FeedbackActivity.class);
        click(main, R.id.qrScanText);
        started(QRScanActivity.class);
        click(main, R.id.top_scan_button);
        // The first scan intent was consumed above, so this match must come from the toolbar
        // button.
        started(QRScanActivity.class);
        click(main, R.id.instruction);
        // The intent the drawer started is passed to open, so the help screen gets the extras it
        // was started with.
        final DeviceHelpActivity help = open(DeviceHelpActivity.class, started(DeviceHelpActivity.class));
        assertEquals(help.getString(R.string.device_help_text), text(help, R.id.help_text));
    }

    @Test
    public void sortAndFilterPanelStoresTheChoiceOnTheServer() {
        // the server's sort differs from the panel's default mark, so its mark shows the fetched settings
        user.config.addProperty("sort_type", 1);
        final MainActivity main = open(MainActivity.class);
        click(main, R.id.top_more_button);
        // The panel fragment is added asynchronously, so its presence is polled before it is cast.
        waitUntil("the panel", () -> main.getSupportFragmentManager().findFragmentById(R.id.more_container) instanceof MoreFragment);
        final MoreFragment more = (MoreFragment) main.getSupportFragmentManager().findFragmentById(R.id.more_container);
        // This waits for the fetched settings rather than the fragment alone; clicking earlier
        // could act on defaults.
        waitUntil("the user's settings", () -> more.getView().findViewById(R.id.iv_sort_createtime).isShown());
        more.getView().findViewById(R.id.layout_sort_name).performClick();
        // The store's config changes only when the backend handles the request, so this proves the
        // choice reached the server as sort type 3.
        waitUntil("the stored sort", () -> user.config.get("sort_type").getAsInt() == 3);
        waitUntil("the panel to close", () -> main.getSupportFragmentManager().findFragmentById(R.id.more_container) == null);
        // The local session's copy of the config must carry the same value as the server.
        assertTrue(account.env.currentUser().getUser().getConfig().getSort_type() == 3);

        click(main, R.id.top_more_button);
        waitUntil("the panel", () -> main.getSupportFragmentManager().findFragmentById(R.id.more_container) instanceof MoreFragment);
        final MoreFragment again = (MoreFragment) main.getSupportFragmentManager().findFragmentById(R.id.more_container);
        // A newly opened panel showing the name mark shows that it reads the stored 3 rather than
        // keeping the earlier panel's state.
        waitUntil("the user's settings", () -> again.getView().findViewById(R.id.iv_sort_name).isShown());
        again.getView().findViewById(R.id.layout_filter_share).performClick();
        // The shared filter is stored on the server as filter_type 2.
        waitUntil("the stored filter", () -> user.config.get("filter_type").getAsInt() == 2);
    }

    @Test
    public void logoutEndsTheSessionAndTheNextLaunchShowsLogin() {
        final Config config = new Config();
        // Guide pages are turned off, so the later splash launch can only lead to login.
        config.setShowGuidePages(false);
        account.env.currentConfig().refresh(config);
        // A cookie for the backend's URL is added so the test can show that logout empties the
        // cookie store.
        account.env.cookieManager().getCookieStore().add(URI.create(account.backend.url()), new HttpCookie("s", "1"));
        final MainActivity main = open(MainActivity.class);
        click(main, R.id.logout);
        final Intent login = started(LoginActivity.class);
        // The login intent must clear the task, so no signed-in screen stays behind it.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertNull(account.env.currentUser().getUser());
        assertNull(account.env.currentUser().getAccessToken());
        assertTrue(account.env.cookieManager().getCookieStore().getCookies().isEmpty());

        // A fresh launch after logout must go to login, which shows the cleared session is what
        // the app reads at start.
        open(SplashActivity.class);
        started(LoginActivity.class);
    }
}
