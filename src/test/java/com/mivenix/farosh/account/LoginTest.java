package com.mivenix.farosh.account;

import static com.mivenix.farosh.account.Account.click;
import static com.mivenix.farosh.account.Account.enabled;
import static com.mivenix.farosh.account.Account.open;
import static com.mivenix.farosh.account.Account.started;
import static com.mivenix.farosh.account.Account.text;
import static com.mivenix.farosh.account.Account.toast;
import static com.mivenix.farosh.account.Account.type;
import static com.mivenix.farosh.account.Account.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.mivenix.farosh.R;
import com.mivenix.farosh.hosts.AccountRoutes;
import com.mivenix.farosh.hosts.Store;
import com.mivenix.farosh.models.User;
import com.mivenix.farosh.ui.IntentKey;
import com.mivenix.farosh.ui.activities.InitPasswordActivity;
import com.mivenix.farosh.ui.activities.LoginActivity;
import com.mivenix.farosh.ui.activities.LoginViaAccountActivity;
import com.mivenix.farosh.ui.activities.MainActivity;
import com.mivenix.farosh.ui.activities.WebViewActivity;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Logging in by SMS code or by password, the first password, the agreement pages and tracking. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private Account account;

    @Before
    public void setUp() throws Exception {
        account = Account.start();
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
        account.close();
    }

    /** Types the mobile, asks for a code and types the code the stand-in sent. */
    private void enterSentCode(Activity login, String mobile) {
        type(login, R.id.mobile_number, mobile);
        click(login, R.id.get_verification_code);
        waitUntil("the code", () -> AccountRoutes.sentCode(account.store, mobile, AccountRoutes.CODE_LOGIN) != null);
        type(login, R.id.verification_code, AccountRoutes.sentCode(account.store, mobile, AccountRoutes.CODE_LOGIN));
    }

    @Test
    public void smsLoginOfANewUserSetsTheFirstPasswordThenGoesHome() {
        final LoginActivity login = open(LoginActivity.class);
        enterSentCode(login, "13900000001");
        click(login, R.id.agreementBox);
        click(login, R.id.login_button);
        started(InitPasswordActivity.class);
        final User user = account.env.currentUser().getUser();
        assertEquals("13900000001", user.getExtension().getMobile());
        final Store.User kept = account.store.findUser("13900000001");
        assertEquals(kept.userId, user.getUserId());
        assertEquals(AccountRoutes.pwCredential(account.store, kept), user.getExtension().getPwCredential());

        final InitPasswordActivity init = open(InitPasswordActivity.class);
        type(init, R.id.new_password, "first123");
        type(init, R.id.confirm_new_password, "first123");
        click(init, R.id.submit_button);
        started(MainActivity.class);
        assertEquals("first123", kept.password);
        // the credential is cleared just after home is started
        waitUntil("the credential cleared", () -> account.env.currentUser().getUser().getExtension().getPwCredential() == null);
    }

    @Test
    public void smsLoginOfAUserWithAPasswordGoesHomeAndAWrongCodeIsRefused() {
        account.store.addUser("13900000002", "secret12", "Bo");
        final LoginActivity login = open(LoginActivity.class);
        enterSentCode(login, "13900000002");
        final String code = text(login, R.id.verification_code);
        type(login, R.id.verification_code, code.equals("000000") ? "111111" : "000000");
        click(login, R.id.agreementBox);
        click(login, R.id.login_button);
        waitUntil("the error", () -> "验证码错误".equals(toast()));
        assertNull(account.env.currentUser().getUser());

        type(login, R.id.verification_code, code);
        click(login, R.id.login_button);
        started(MainActivity.class);
        assertEquals(account.store.findUser("13900000002").userId, account.env.currentUser().getUser().getUserId());
    }

    @Test
    public void passwordLoginFromTheLoginScreenGoesHome() {
        account.store.addUser("13900000003", "secret12", "Cy");
        final LoginActivity login = open(LoginActivity.class);
        type(login, R.id.mobile_number, "13900000003");
        click(login, R.id.login_account);
        final Intent intent = started(LoginViaAccountActivity.class);
        assertEquals("13900000003", intent.getStringExtra(IntentKey.LOGIN_ACCOUNT));

        final LoginViaAccountActivity viaAccount = open(LoginViaAccountActivity.class, intent);
        type(viaAccount, R.id.password, "wrong123");
        click(viaAccount, R.id.agreementBox);
        click(viaAccount, R.id.login_button);
        waitUntil("the error", () -> "账号或密码错误".equals(toast()));

        type(viaAccount, R.id.password, "secret12");
        click(viaAccount, R.id.login_button);
        started(MainActivity.class);
        assertTrue(viaAccount.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(viaAccount).getResultCode());
        assertEquals("13900000003", account.env.currentUser().getUser().getExtension().getMobile());
    }

    @Test
    public void agreementPagesAreServedFromTheEndpointMachineAndScreensAreTracked() throws Exception {
        final LoginActivity login = open(LoginActivity.class);
        click(login, R.id.agreementText);
        final Intent intent = started(WebViewActivity.class);
        assertEquals(login.getString(R.string.agreement), intent.getStringExtra(IntentKey.WEB_TITLE));

        final WebViewActivity page = open(WebViewActivity.class, intent);
        final String url = shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl();
        assertEquals(account.backend.url() + "assets/pages/privacy/index.html", url);
        final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<h1>privacy</h1>"));
        }

        waitUntil("the tracked screen", () -> account.store.tracked.stream()
                .anyMatch(event -> event.toString().contains("loginShow")));
    }

    @Test
    public void loginButtonsNeedValidFieldsAndTheAgreement() {
        final LoginActivity login = open(LoginActivity.class);
        type(login, R.id.mobile_number, "1390000");
        type(login, R.id.verification_code, "123456");
        assertFalse(enabled(login, R.id.get_verification_code));
        type(login, R.id.mobile_number, "13900000004");
        assertTrue(enabled(login, R.id.get_verification_code));
        assertFalse(enabled(login, R.id.login_button));
        click(login, R.id.agreementBox);
        assertTrue(enabled(login, R.id.login_button));
        type(login, R.id.verification_code, "12");
        assertFalse(enabled(login, R.id.login_button));

        final LoginViaAccountActivity viaAccount = open(LoginViaAccountActivity.class);
        click(viaAccount, R.id.agreementBox);
        type(viaAccount, R.id.account, "ann@example.com");
        type(viaAccount, R.id.password, "short");
        assertFalse(enabled(viaAccount, R.id.login_button));
        type(viaAccount, R.id.password, "long enough");
        assertFalse(enabled(viaAccount, R.id.login_button));
        type(viaAccount, R.id.password, "longenough");
        assertTrue(enabled(viaAccount, R.id.login_button));
        click(viaAccount, R.id.agreementBox);
        assertFalse(enabled(viaAccount, R.id.login_button));
    }

    @Test
    public void codeButtonCountsDownFromSixtyAndIsThenOfferedAgain() {
        final TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        final LoginActivity login = open(LoginActivity.class);
        type(login, R.id.mobile_number, "13900000005");
        click(login, R.id.get_verification_code);
        waitUntil("the count down", () -> {
            clock.triggerActions();
            return text(login, R.id.get_verification_code).equals("60秒后重新获取");
        });
        assertFalse(enabled(login, R.id.get_verification_code));
        clock.advanceTimeBy(59, TimeUnit.SECONDS);
        assertEquals("1秒后重新获取", text(login, R.id.get_verification_code));
        clock.advanceTimeBy(1, TimeUnit.SECONDS);
        assertEquals(login.getString(R.string.get), text(login, R.id.get_verification_code));
        assertTrue(enabled(login, R.id.get_verification_code));
        assertEquals(1, account.backend.received("POST", "business/auth/account/login/send/sms").size());
    }
}
