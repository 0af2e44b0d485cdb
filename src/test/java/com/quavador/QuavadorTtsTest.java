/*
 * Tests two text-to-speech paths under Robolectric, with every listener call recorded by Rec
 * proxies. The first two tests run TTSManeger's auth, with and without the phone-state permission,
 * and expect the SDK to answer later, on its own thread, with ERR_AUTH_REFUSED through onError.
 * The third calls QuavaDor.init and drives AICloudTTSEngine directly. It checks the order of the
 * init, ready and completion callbacks and the WAV and MP3 files written into a temporary folder.
 */
package com.quavador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.telephony.TelephonyManager;

import com.mivenix.farosh.libs.managers.TTSManeger;
import com.quavador.export.config.AICloudTTSConfig;
import com.quavador.export.engines2.AICloudTTSEngine;
import com.quavador.export.intent.AICloudTTSIntent;
import com.quavador.export.listeners.AITTSListener;
import com.quavador.lite.QuavaDor;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QuavadorTtsTest {
    /**
     * A fresh directory for each test, which the JUnit rule deletes afterwards. It serves as the
     * engine's audio save path, so one run's files never mix with another's.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void ttsManagerAuthIsRefusedSoNoEngineStarts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Auth runs here with the phone-state permission present. The next test takes the
        // permission away and expects the same refusal.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Rec rec = new Rec();
        TTSManeger.getInstance().auth(app, rec.of(TTSManeger.TTSListener.class));
        assertEquals(0, rec.events.size()); // the refusal comes later, from the SDK's own thread
        // Blocks for up to 30 s and returns the arguments of onError; index 2 holds the error code
        // checked below.
        Object[] error = rec.await("onError");
        TTSManeger.getInstance().speak("hello", "u0"); // no engine behind a refused auth: dropped
        // The onError is still the only event recorded when speak returns, so speak after a
        // refused auth added nothing.
        assertEquals(1, rec.events.size());
        assertEquals("", error[0]);
        assertEquals(DUILiteSDK.ERR_AUTH_REFUSED, error[2]);
    }

    @Test
    public void ttsManagerAuthWithoutPhonePermissionStillReachesTheRefusal() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Only the TelephonyManager shadow loses the permission. Auth must still end in the SDK's
        // refusal code instead of failing early.
        shadowOf(app.getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(false);
        Rec rec = new Rec();
        TTSManeger.getInstance().auth(app, rec.of(TTSManeger.TTSListener.class));
        assertEquals(DUILiteSDK.ERR_AUTH_REFUSED, rec.await("onError")[2]);
    }

    @Test
    public void engineBehindTheCheckWritesAudioForTheText() throws Exception {
        // The engine is used without TTSManeger and its auth. QuavaDor.init with the Robolectric
        // application is the only set-up before createInstance.
        QuavaDor.init(RuntimeEnvironment.getApplication());
        Rec rec = new Rec();
        AICloudTTSEngine engine = AICloudTTSEngine.createInstance();
        engine.init(new AICloudTTSConfig(), rec.of(AITTSListener.class));
        AICloudTTSIntent intent = new AICloudTTSIntent();
        intent.setSaveAudioPath(tmp.getRoot().getPath());
        intent.setAudioType("wav");
        engine.speak(intent, "你好 ab", "u1");
        // The same intent object is changed after the first speak. The checks below expect u1.wav
        // and u2.mp3, so each request must keep the audio type it had when speak was called.
        intent.setAudioType("mp3");
        engine.speak(intent, "你好 abcd", "u2");
        // Only u2's completion is awaited. The checks on u1 then need its ready and completion
        // events already recorded, so the two requests are expected to finish in order.
        rec.await("onCompletion:u2");
        engine.release();

        // The default AICloudTTSConfig must report init status 0 before any other callback.
        assertEquals("onInit:0", rec.events.get(0));
        assertTrue(rec.indexOf("onReady:u1") < rec.indexOf("onCompletion:u1"));
        File wav = new File(tmp.getRoot(), "u1.wav");
        // A 44-byte WAV header plus 5 × 1920 samples × 2 bytes gives 19244. The space in the text
        // counts as one of the five characters.
        assertEquals(44 + 5 * 1920 * 2, wav.length()); // 5 characters of 120 ms at 16 kHz
        File mp3 = new File(tmp.getRoot(), "u2.mp3");
        byte[] head = new byte[3];
        try (FileInputStream in = new FileInputStream(mp3)) {
            assertEquals(3, in.read(head));
        }
        // An MP3 file starts either with an ID3 tag or with a frame whose first byte is the 0xFF
        // sync; either one passes.
        assertTrue(new String(head, "ISO-8859-1").equals("ID3") || (head[0] & 0xff) == 0xff);
    }
}
