/*
 * Covers sign-up, resetting a forgotten password and changing a password against a local backend.
 * Sent codes are read back from the store by mobile and code type, and outcomes are checked in the
 * store's user records and the toasts shown. enterSentCode expects the account field to be filled
 * already, and typePasswords fills the new and confirmation fields these forms share. A fresh
 * backend per test keeps the users of one test out of the next.
 */
package com.mivenix.farosh.account;

import static com.mivenix.farosh.account.Account.click;
import static com.mivenix.farosh.account.Account.enabled;
import static com.mivenix.farosh.account.Account.open;
import static com.mivenix.farosh.account.Account.started;
import static com.mivenix.farosh.account.Account.toast;
import static com.mivenix.farosh.account.Account.type;
import static com.mivenix.farosh.account.Account.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.mivenix.farosh.R;
import com.mivenix.farosh.hosts.AccountRoutes;
import com.mivenix.farosh.hosts.Store;
import com.mivenix.farosh.ui.IntentKey;
import com.mivenix.farosh.ui.activities.ChangePasswordActivity;
import com.mivenix.farosh.ui.activities.ForgotPasswordActivity;
import com.mivenix.farosh.ui.activities.InitPasswordActivity;
import com.mivenix.farosh.ui.activities.LoginViaAccountActivity;
import com.mivenix.farosh.ui.activities.MainActivity;
import com.mivenix.farosh.ui.activities.SignupActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Sign-up, a forgotten password and a password change, with the rules of their forms. */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest {
    private Account account;

    @Before
    public void setUp() throws Exception {
        account = Account.start();
    }

    @After
    public void tearDown() {
        account.close();
    }

    /** Asks for a code of a type and types the one the stand-in sent. */
    private void enterSentCode(Activity screen, String mobile, int type) {
        // Only clicks. The mobile must already be in the screen's field; the argument is used just
        // to find the code in the store.
        click(screen, R.id.get_verification_code);
        // The code type keeps a sign-up code and a reset code for the same mobile apart.
        waitUntil("the code", () -> AccountRoutes.sentCode(account.store, mobile, type) != null);
        type(screen, R.id.verification_code, AccountRoutes.sentCode(account.store, mobile, type));
    }

    private static void typePasswords(Activity screen, String password, String confirmation) {
        type(screen, R.id.new_password, password);
        type(screen, R.id.confirm_new_password, confirmation);
    }

    @Test
    public void signUpFromPasswordLoginCreatesTheAccount() {
        final LoginViaAccountActivity viaAccount = open(LoginViaAccountActivity.class);
        type(viaAccount, R.id.account, "13900000011");
        click(viaAccount, R.id.sign_up);
        // The account typed on the password login is carried as LOGIN_ACCOUNT, so sign-up needs no
        // typing before asking for a code.
        final Intent intent = started(SignupActivity.class);
        assertEquals("13900000011", intent.getStringExtra(IntentKey.LOGIN_ACCOUNT));

        final SignupActivity signup = open(SignupActivity.class, intent);
        enterSentCode(signup, "13900000011", AccountRoutes.CODE_SIGNUP);
        typePasswords(signup, "newpass1", "newpass1");
        // With a valid code and matching passwords, the button stays off until the agreement is
        // ticked.
        assertFalse(enabled(signup, R.id.signup_button));
        click(signup, R.id.agreementBox);
        click(signup, R.id.signup_button);
        // The store gains the user only when the backend handles sign-up.
        waitUntil("the new account", () -> account.store.findUser("13900000011") != null);
        assertEquals("newpass1", account.store.findUser("13900000011").password);
        waitUntil("the screen to close", signup::isFinishing);
        // The success toast is checked only after the screen finishes.
        assertEquals(signup.getString(R.string.signup_sucess), toast());
    }

    @Test
    public void signUpOfATakenAccountAndBadPasswordsAreRefused() {
        account.store.addUser("13900000012", "secret12", "Di");
        final SignupActivity signup = open(SignupActivity.class);
        type(signup, R.id.account, "13900000012");
        click(signup, R.id.get_verification_code);
        // A taken account is refused as soon as a code is asked for.
        waitUntil("the error", () -> "该账号已注册".equals(toast()));

        type(signup, R.id.account, "13900000013");
        enterSentCode(signup, "13900000013", AccountRoutes.CODE_SIGNUP);
        click(signup, R.id.agreementBox);
        typePasswords(signup, "newpass1", "newpass2");
        click(signup, R.id.signup_button);
        // Mismatched passwords are refused with a toast that is already present when checked,
        // without waiting.
        assertEquals(signup.getString(R.string.password_not_equal), toast());
        typePasswords(signup, "short", "short");
        click(signup, R.id.signup_button);
        // "short" (5 characters) is refused as an invalid password.
        assertEquals(signup.getString(R.string.password_invalid), toast());
        // Neither refusal creates the account on the server.
        assertEquals(null, account.store.findUser("13900000013"));
    }

    @Test
    public void forgottenPasswordIsResetAndTheUserGoesHome() {
        final Store.User user = account.store.addUser("13900000014", "oldpass1", "Ed");
        final LoginViaAccountActivity viaAccount = open(LoginViaAccountActivity.class);
        click(viaAccount, R.id.forgot_password);
        // The reset screen is opened with the intent the forgot-password link started.
        final ForgotPasswordActivity forgot = open(ForgotPasswordActivity.class, started(ForgotPasswordActivity.class));
        type(forgot, R.id.account, "13900000014");
        enterSentCode(forgot, "13900000014", AccountRoutes.CODE_FORGOT);
        typePasswords(forgot, "newpass1", "newpass1");
        click(forgot, R.id.submit_button);
        // A successful reset signs the user in and goes home, so the session's user must match the
        // store's.
        started(MainActivity.class);
        assertEquals("newpass1", user.password);
        assertEquals(user.userId, account.env.currentUser().getUser().getUserId());
        assertEquals("13900000014", account.env.currentUser().getUser().getExtension().getMobile());
    }

    @Test
    public void passwordIsChangedAndAWrongCurrentPasswordIsRefused() {
        // A signed-in password user is needed for the change screen, and the store's record is
        // kept to read the new password back.
        final Store.User user = account.loggedIn("13900000015", "oldpass1");
        final ChangePasswordActivity change = open(ChangePasswordActivity.class);
        type(change, R.id.current_password, "wrongpw1");
        typePasswords(change, "newpass1", "newpass1");
        click(change, R.id.submit_button);
        // A wrong current password is refused by the server with a toast.
        waitUntil("the error", () -> "原密码错误".equals(toast()));

        type(change, R.id.current_password, "oldpass1");
        click(change, R.id.submit_button);
        // The store's record changes only when the backend accepts the change.
        waitUntil("the change", () -> "newpass1".equals(user.password));
        waitUntil("the screen to close", change::isFinishing);
        assertEquals(change.getString(R.string.change_password_success), toast());
    }

    @Test
    public void submitButtonsFollowTheirFormRules() {
        final ForgotPasswordActivity forgot = open(ForgotPasswordActivity.class);
        type(forgot, R.id.account, "ann@example.com");
        // An email address is enough to enable the code button on the reset form.
        assertTrue(enabled(forgot, R.id.get_verification_code));
        type(forgot, R.id.verification_code, "1234");
        typePasswords(forgot, "newpass1", "newpass2");
        assertFalse(enabled(forgot, R.id.submit_button));
        typePasswords(forgot, "newpass1", "newpass1");
        assertTrue(enabled(forgot, R.id.submit_button));
        // "ann" is neither a mobile nor an email, so it turns off both submit and the code button.
        type(forgot, R.id.account, "ann");
        assertFalse(enabled(forgot, R.id.submit_button));
        assertFalse(enabled(forgot, R.id.get_verification_code));

        // A signed-in user is set before the first-password and change screens open.
        account.loggedIn("13900000016", "oldpass1");
        final InitPasswordActivity init = open(InitPasswordActivity.class);
        // "abc" (3 characters) keeps submit off; "abcdef" (6) turns it on.
        typePasswords(init, "abc", "abc");
        assertFalse(enabled(init, R.id.submit_button));
        typePasswords(init, "abcdef", "abcdef");
        assertTrue(enabled(init, R.id.submit_button));

        final ChangePasswordActivity change = open(ChangePasswordActivity.class);
        // In this sequence the new fields stay "x" and "y" while only the current password
        // changes: "abc" keeps submit off and "oldpass1" turns it on.
        typePasswords(change, "x", "y");
        type(change, R.id.current_password, "abc");
        assertFalse(enabled(change, R.id.submit_button));
        type(change, R.id.current_password, "oldpass1");
        assertTrue(enabled(change, R.id.submit_button));
    }
}
