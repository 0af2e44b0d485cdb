package com.mivenix.farosh.account;

import static com.mivenix.farosh.account.Account.open;
import static com.mivenix.farosh.account.Account.started;
import static com.mivenix.farosh.account.Account.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CompoundButton;

import com.mivenix.farosh.R;
import com.mivenix.farosh.hosts.Backend;
import com.mivenix.farosh.hosts.Store;
import com.mivenix.farosh.ui.activities.LoginActivity;
import com.mivenix.farosh.ui.activities.SettingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Token renewal and forced re-login, as a screen's request meets them. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    private Account account;
    private Store.User user;

    @Before
    public void setUp() throws Exception {
        account = Account.start();
        user = account.loggedIn("13900000041", "secret12");
        user.config.addProperty("back_play", 1);
    }

    @After
    public void tearDown() {
        account.close();
    }

    @Test
    public void expiredAccessTokenIsRenewedWithTheRefreshTokenOnceAndKept() {
        final String stale = account.env.currentUser().getAccessToken();
        account.store.accessTokens.remove(stale);
        final SettingActivity settings = open(SettingActivity.class);
        waitUntil("the user's settings", () -> ((CompoundButton) settings.findViewById(R.id.switch_play_background)).isChecked());

        final String renewed = account.env.currentUser().getAccessToken();
        assertNotEquals(stale, renewed);
        assertEquals(user.userId, account.store.userOfAccessToken(renewed).userId);
        final java.util.List<Backend.Request> sent = account.backend.received("GET", "business/user/info/get");
        // The app's own start-up fetch of the same endpoint may come in between, so the requests are
        // found by their headers rather than by position.
        assertTrue(sent.stream().anyMatch(r -> stale.equals(r.header("AIMT-TOKEN"))));
        final String refresh = account.env.currentUser().getRefreshToken();
        assertTrue(sent.stream().anyMatch(r -> refresh.equals(r.header("AIMT-RMEM-AUTH")) && r.header("AIMT-TOKEN") == null));
    }

    @Test
    public void endedSessionLogsOutAndOpensLogin() {
        account.store.revokeTokens(user);
        open(SettingActivity.class);
        final Intent login = started(LoginActivity.class);
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertNull(account.env.currentUser().getUser());
    }

    @Test
    public void code4011AlsoOpensLogin() {
        account.backend.route("GET", "business/user/info/get", r -> {
            throw new Backend.Failure("4011", "账号已在其他设备登录");
        });
        open(SettingActivity.class);
        started(LoginActivity.class);
        assertNull(account.env.currentUser().getUser());
    }
}
