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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.hardware.Camera;
import android.widget.CompoundButton;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.mivenix.farosh.R;
import com.mivenix.farosh.hosts.AccountRoutes;
import com.mivenix.farosh.hosts.Store;
import com.mivenix.farosh.ui.activities.FeedbackActivity;
import com.mivenix.farosh.ui.activities.GetActiveCodeNoticeActivity;
import com.mivenix.farosh.ui.activities.LoginActivity;
import com.mivenix.farosh.ui.activities.QRScanActivity;
import com.mivenix.farosh.ui.activities.SettingActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Settings, feedback, QR login of another client and the activation-code notice. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private Account account;
    private Store.User user;

    @Before
    public void setUp() throws Exception {
        account = Account.start();
        user = account.loggedIn("13900000031", "secret12");
    }

    @After
    public void tearDown() {
        account.close();
    }

    @Test
    public void settingsShowAndStoreTheSwitchesAndClearTheCache() throws Exception {
        user.config.addProperty("back_play", 1);
        final File download = account.app.getDownloadDirectory();
        download.mkdirs();
        Files.write(new File(download, "a.mp3").toPath(), new byte[2048]);
        final SettingActivity settings = open(SettingActivity.class);
        waitUntil("the user's settings", () -> ((CompoundButton) settings.findViewById(R.id.switch_play_background)).isChecked());
        assertFalse(((CompoundButton) settings.findViewById(R.id.switch_auto_update)).isChecked());
        assertFalse(text(settings, R.id.cache_size).startsWith("0"));

        click(settings, R.id.switch_auto_update);
        waitUntil("the stored device config", () -> user.deviceConfig.get("auto_upload").getAsInt() == 1);
        click(settings, R.id.switch_play_background);
        waitUntil("the stored config", () -> user.config.get("back_play").getAsInt() == 0);

        click(settings, R.id.clear_cache);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        waitUntil("the cleared cache", () -> text(settings, R.id.cache_size).equals("0.0B"));
        assertFalse(new File(download, "a.mp3").exists());
    }

    @Test
    public void feedbackIsSentAndNeedsAMobileAndContent() {
        final FeedbackActivity feedback = open(FeedbackActivity.class);
        type(feedback, R.id.content, "录音转写很好用");
        type(feedback, R.id.mobile, "1390000");
        assertFalse(enabled(feedback, R.id.submit_button));
        type(feedback, R.id.mobile, "13900000031");
        assertTrue(enabled(feedback, R.id.submit_button));
        click(feedback, R.id.submit_button);
        waitUntil("the screen to close", feedback::isFinishing);
        assertEquals(feedback.getString(R.string.feedback_success), toast());
        assertEquals("录音转写很好用", AccountRoutes.feedback(account.store).get(0).get("content").getAsString());
        assertEquals("13900000031", AccountRoutes.feedback(account.store).get(0).get("mobile").getAsString());
    }

    @Test
    public void scannedQrCodeLogsTheOtherClientIn() throws Exception {
        shadowOf(account.app).grantPermissions(Manifest.permission.CAMERA);
        final AccountRoutes.QrSession session = AccountRoutes.openQrLogin(account.store);
        final QRScanActivity scan = open(QRScanActivity.class);
        final Camera camera = ReflectionHelpers.getField(scan, "camera");
        shadowOf(camera).invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
        shadowOf(camera).invokePreviewCallback(frame(session.uuid, 640, 480));
        waitUntil("the bound session", () -> session.boundUser == user.userId);
        waitUntil("the screen to close", scan::isFinishing);
        assertEquals(scan.getString(R.string.qr_login_success), toast());
        assertEquals(user.userId, account.store.userOfAccessToken(session.token).userId);
        assertEquals(1, account.backend.received("POST", "business/account/login/qr/bind").size());
    }

    @Test
    public void anExpiredQrCodeIsReported() throws Exception {
        shadowOf(account.app).grantPermissions(Manifest.permission.CAMERA);
        final QRScanActivity scan = open(QRScanActivity.class);
        final Camera camera = ReflectionHelpers.getField(scan, "camera");
        shadowOf(camera).invokePreviewCallback(frame("no-such-session", 640, 480));
        waitUntil("the error", () -> "二维码已失效".equals(toast()));
        assertTrue(scan.isFinishing());
    }

    @Test
    public void activationCodeNoticeShowsTheInstructions() {
        final LoginActivity host = open(LoginActivity.class);
        GetActiveCodeNoticeActivity.jumpActivity(host);
        final GetActiveCodeNoticeActivity notice = open(GetActiveCodeNoticeActivity.class, started(GetActiveCodeNoticeActivity.class));
        assertEquals(notice.getString(R.string.get_active_code_notice), text(notice, R.id.notice_text));
    }

    /** A camera preview frame (NV21) showing the QR code of the text on a white ground. */
    private static byte[] frame(String text, int width, int height) throws Exception {
        final BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        final byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                final int cx = x - (width - code.getWidth()) / 2;
                final int cy = y - (height - code.getHeight()) / 2;
                final boolean dark = cx >= 0 && cy >= 0 && cx < code.getWidth() && cy < code.getHeight() && code.get(cx, cy);
                frame[y * width + x] = (byte) (dark ? 16 : 235);
            }
        }
        return frame;
    }
}
