package com.mivenix.farosh.record;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.exoplayer2.Player;
import com.mivenix.farosh.FaroshApplication;
import com.mivenix.farosh.R;
import com.mivenix.farosh.SignIn;
import com.mivenix.farosh.Wait;
import com.mivenix.farosh.hosts.Backend;
import com.mivenix.farosh.hosts.LiveRoutes;
import com.mivenix.farosh.hosts.LocalHosts;
import com.mivenix.farosh.hosts.PlaybackRoutes;
import com.mivenix.farosh.hosts.RecordRoutes;
import com.mivenix.farosh.hosts.Store;
import com.mivenix.farosh.libs.Environment;
import com.mivenix.farosh.models.Record;
import com.mivenix.farosh.ui.activities.MivenixTranslatePlaybackActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Job 4: a translation record played back: its original and translation sentences shown, its audio played and paused, the original saved. */
@RunWith(RobolectricTestRunner.class)
public class TranslatePlaybackTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = LocalHosts.startBackend();
        PlaybackRoutes.install(backend);
        LiveRoutes.install(backend);
    }

    @After
    public void tearDown() {
        backend.close();
    }

    @Test
    public void originalAndTranslationShowTheAudioPlaysAndTheRevisionIsSaved() throws Exception {
        final FaroshApplication app = (FaroshApplication) RuntimeEnvironment.getApplication();
        final Environment env = app.component().environment();
        final Store.User user = backend.store.addUser("13800005555", "secret1", "Play");
        SignIn.as(env, backend.store, user, null);
        final Store.Rec rec = backend.store.addRecord(user, -1, "Talk");
        rec.recordType = RecordRoutes.TYPE_TRANSLATION;
        final PlaybackRoutes.Extra extra = PlaybackRoutes.data(backend.store).extra(rec.id);
        extra.content = "[{\"id\":0,\"bg\":0,\"ed\":500,\"txt\":\"你好世界\"},{\"id\":500,\"bg\":500,\"ed\":900,\"txt\":\"谢谢\"}]";
        extra.translateContent = "[{\"id\":0,\"bg\":0,\"ed\":500,\"txt\":\"hello world\"},{\"id\":500,\"bg\":500,\"ed\":900,\"txt\":\"thanks\"}]";
        final MivenixTranslatePlaybackActivity screen = openWithAudio(app, rec, 2);
        final EditText original = screen.findViewById(R.id.original_text);
        final TextView translation = screen.findViewById(R.id.translate_text);
        Wait.until("the detail", () -> original.getText().length() > 0);
        assertEquals("你好世界\n谢谢", original.getText().toString());
        assertEquals("hello world\nthanks", translation.getText().toString());

        final Button play = screen.findViewById(R.id.play_pause_button);
        final Player player = ReflectionHelpers.getField(screen, "player");
        play.performClick();
        Wait.until("the record's audio playing", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return player.getPlayWhenReady() && player.getCurrentPosition() > 0;
        });
        play.performClick();
        Wait.until("the audio paused", () -> !player.getPlayWhenReady());
        assertEquals(screen.getString(R.string.play), play.getText().toString());

        original.setText("你好\n谢谢");
        screen.findViewById(R.id.save_button).performClick();
        Wait.until("the revision", () -> backend.received("PUT", "business/record/revise").size() == 1);
        // the stand-in keeps the request just before it stores the revision
        Wait.until("the revision stored", () -> !extra.content.contains("你好世界"));
        assertEquals("[{\"id\":0,\"bg\":0,\"ed\":500,\"txt\":\"你好\"},{\"id\":500,\"bg\":500,\"ed\":900,\"txt\":\"谢谢\"}]", extra.content);
    }

    @Test
    public void audioPlayedToItsEndPlaysAgainFromTheStart() throws Exception {
        final FaroshApplication app = (FaroshApplication) RuntimeEnvironment.getApplication();
        final Store.User user = backend.store.addUser("13800005556", "secret1", "Play");
        SignIn.as(app.component().environment(), backend.store, user, null);
        final Store.Rec rec = backend.store.addRecord(user, -1, "Talk");
        rec.recordType = RecordRoutes.TYPE_TRANSLATION;
        final MivenixTranslatePlaybackActivity screen = openWithAudio(app, rec, 1);
        Wait.until("the player", () -> ReflectionHelpers.getField(screen, "player") != null);
        final Player player = ReflectionHelpers.getField(screen, "player");
        final Button play = screen.findViewById(R.id.play_pause_button);

        play.performClick();
        Wait.until("the audio played to its end", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return player.getPlaybackState() == Player.STATE_ENDED && screen.getString(R.string.play).contentEquals(play.getText());
        });
        play.performClick();
        Wait.until("the audio playing again", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return player.getPlayWhenReady() && player.getPlaybackState() == Player.STATE_READY;
        });
    }

    /** Gives the translation record a sine tone of the given seconds and opens its playback screen. */
    private MivenixTranslatePlaybackActivity openWithAudio(FaroshApplication app, Store.Rec rec, int seconds) throws Exception {
        final File mp3 = new File(app.getCacheDir(), "talk.mp3");
        assertEquals(0, new ProcessBuilder("ffmpeg", "-v", "quiet", "-y", "-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds,
                "-ar", "16000", mp3.getPath()).start().waitFor());
        PlaybackRoutes.putAudio(backend.store, rec, Files.readAllBytes(mp3.toPath()));
        final Record record = new Record();
        record.setId(rec.id);
        record.setName(rec.name);
        record.setRecordType(Record.RecordType.TRANSLATION);
        return Robolectric.buildActivity(MivenixTranslatePlaybackActivity.class,
                new Intent().putExtra("com.mivenix.farosh.intent_record", record)).setup().get();
    }
}
