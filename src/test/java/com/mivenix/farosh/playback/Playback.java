/*
 * Shared setup for the playback tests. start() resets static state left by earlier tests, starts
 * the MQTT broker and a local backend with the playback routes, and the constructor adds a user
 * and logs the app in as that user. Tests reach the backend, store, user and the app's Environment
 * through the package-private fields. The static helpers make audio with ffmpeg, read private
 * fields and wait on the main looper. Each test must close the backend when done.
 */
package com.mivenix.farosh.playback;

import com.mivenix.farosh.Wait;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import butterknife.internal.DebouncingOnClickListener;

import com.google.gson.Gson;
import com.mivenix.farosh.FaroshApplication;
import com.mivenix.farosh.R;
import com.mivenix.farosh.hosts.Backend;
import com.mivenix.farosh.hosts.LocalHosts;
import com.mivenix.farosh.hosts.MqttBroker;
import com.mivenix.farosh.hosts.PlaybackRoutes;
import com.mivenix.farosh.hosts.StartRoutes;
import com.mivenix.farosh.hosts.Store;
import com.mivenix.farosh.libs.Environment;
import com.mivenix.farosh.models.User;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/** The backend stand-in with the playback routes, the MQTT broker and a logged-in user, audio made by ffmpeg, waits. */
public final class Playback {
    final Backend backend;
    final Store store;
    final Store.User user;
    final Environment env;

    private Playback(Backend backend) {
        this.backend = backend;
        this.store = backend.store;
        // A fresh user for each test; the same user is stored in the app below.
        this.user = store.addUser("13800002222", "secret1", "Bo");
        this.env = ((FaroshApplication) RuntimeEnvironment.getApplication()).component().environment();
        // The user as the app keeps it after GET business/user/info/get (with its config).
        final User stored = new Gson().fromJson(StartRoutes.userJson(user), User.class);
        // The app is logged in with tokens issued by the store, so its requests are accepted as
        // this user.
        env.currentUser().login(stored, store.issueAccessToken(user), store.issueRefreshToken(user));
    }

    static Playback start() throws Exception {
        // ButterKnife's debouncing listener clears this static flag on a click and restores it
        // through a posted message. Setting it back to true stops a click left over from an
        // earlier test from swallowing this test's first click.
        final Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.setBoolean(null, true);
        // Each test has storage folders of its own; the FileProvider keeps the roots it first met.
        ((Map<?, ?>) read(null, FileProvider.class, "sCache")).clear();
        MqttBroker.start();   // before the login: the app links to it then
        // Routes are installed before the Playback is built, so they already exist when the login
        // runs.
        final Backend backend = LocalHosts.startBackend();
        PlaybackRoutes.install(backend);
        return new Playback(backend);
    }

    PlaybackRoutes.Data data() {
        return PlaybackRoutes.data(store);
    }

    /** <download>/farosh/<name>: a sine tone of the given seconds and channels, encoded by ffmpeg as mp3. */
    static File mp3(String name, int seconds, int channels) throws Exception {
        final File dir = new File(((FaroshApplication) RuntimeEnvironment.getApplication()).getDownloadDirectory(), "farosh");
        dir.mkdirs();
        final File file = new File(dir, name);
        // ffmpeg generates a 440 Hz sine from its lavfi source and writes it at 16000 Hz with the
        // given channel count, overwriting any existing file (-y). For example, mp3("online.mp3",
        // 2, 1) makes a two-second mono file.
        final Process p = new ProcessBuilder("ffmpeg", "-v", "quiet", "-y", "-f", "lavfi", "-i",
                "sine=frequency=440:duration=" + seconds, "-ac", String.valueOf(channels), "-ar", "16000", file.getPath())
                .redirectErrorStream(true).start();
        // The merged output is read to its end before waiting, so the process cannot stall on a
        // full pipe. A process that is not done within 30 seconds, or exits non-zero, fails the
        // test.
        p.getInputStream().readAllBytes();
        if (!p.waitFor(30, TimeUnit.SECONDS) || p.exitValue() != 0) fail("ffmpeg could not make " + name);
        return file;
    }

    /** Waits until the screen's toolbar shows the title. */
    static void waitForTitle(Activity activity, String title) {
        final TextView view = activity.findViewById(R.id.toolbar_title);
        // contentEquals compares against whatever CharSequence the TextView holds, so no
        // conversion to String is needed.
        waitUntil("title " + title, () -> title.contentEquals(view.getText()));
    }

    /** A private field's value. */
    public static Object read(Object target, Class<?> owner, String name) {
        try {
            // getDeclaredField finds only fields declared on owner itself, so callers must pass
            // the declaring class, e.g. BaseActivity for a screen's viewModel. target is null for
            // a static field such as FileProvider's sCache.
            final Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(target);
        } catch (ReflectiveOperationException e) {
            // Any reflection failure becomes an AssertionError, so the test fails without callers
            // having to declare a checked exception.
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds (network and database work is real). */
    static void waitUntil(String what, BooleanSupplier condition) {
        Wait.until(what, condition);
    }
}
