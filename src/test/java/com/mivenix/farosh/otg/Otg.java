/*
 * Sets up each OTG import test. It starts the local backend, adds a user and signs in as them, and
 * makes MediaPlayer report the length ffprobe measures. Every activity and service it starts is
 * kept, so close can destroy them all and then shut the backend. The helpers build a recorder
 * image, give the output mp3 for a session, read the cache rows off the main thread, click with
 * looper idling, and measure audio length.
 */
package com.mivenix.farosh.otg;

import com.mivenix.farosh.SignIn;
import com.mivenix.farosh.Wait;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

import com.mivenix.farosh.FaroshApplication;
import com.mivenix.farosh.hosts.Backend;
import com.mivenix.farosh.hosts.LocalHosts;
import com.mivenix.farosh.hosts.Store;
import com.mivenix.farosh.hosts.UsbRecorder;
import com.mivenix.farosh.libs.Environment;
import com.mivenix.farosh.models.DeviceCache;
import com.mivenix.farosh.models.UserExtension;
import com.mivenix.farosh.services.services.OtgService;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The backend stand-in with a signed-in user, the USB recorder stand-in, and waits. */
final class Otg {
    final Backend backend;
    final Store store;
    final Store.User user;
    final Environment env;
    final FaroshApplication app;
    private final List<ActivityController<?>> activities = new ArrayList<>();
    private final List<ServiceController<?>> services = new ArrayList<>();

    Otg() throws Exception {
        // Sets DebouncingOnClickListener's static enabled flag to true. While that flag is false,
        // the next click is ignored, so one left false by an earlier click in the same process
        // would swallow this test's first click.
        final Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.setBoolean(null, true);
        backend = LocalHosts.startBackend();
        store = backend.store;
        user = store.addUser("13800002222", "secret1", "Bea");
        app = (FaroshApplication) RuntimeEnvironment.getApplication();
        env = app.component().environment();
        final UserExtension extension = new UserExtension();
        extension.setMobile("13800002222");
        // The extension carries the same mobile the user was added with.
        SignIn.as(env, store, user, extension);
        // MediaPlayer has no decoder under Robolectric: it reports the length ffprobe measures.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(millis(path(source)), 0));
    }

    /** A recorder holding one recording of each kind (and a song the import skips), taken at the given times. */
    UsbRecorder recorder(long oggAt, long wavAt, long mp3At) throws Exception {
        // The image is a temp file removed when the JVM exits.
        final File image = File.createTempFile("recorder", ".img");
        image.deleteOnExit();
        return new UsbRecorder(image, "N1", "SN0001")
                .add("RECORD", "REC0001.OGG", oggAt, UsbRecorder.oggOpus(UsbRecorder.tone(440, 2000, 16000, 1)))
                .add("RECORD", "REC0002.WAV", wavAt, UsbRecorder.wav(UsbRecorder.tone(523, 1500, 16000, 2), 16000, 2))
                .add("", "REC0003.MP3", mp3At, UsbRecorder.mp3(UsbRecorder.tone(660, 1000, 16000, 1), 16000))
                .add("music", "SONG.MP3", mp3At + 60000, UsbRecorder.mp3(UsbRecorder.tone(330, 500, 16000, 1), 16000));
    }

    /** Starts a screen; {@link #close()} destroys it, so it hears no later test's events. */
    <T extends Activity> T launch(Class<T> type, Intent intent) {
        final ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        activities.add(controller);
        return controller.get();
    }

    /** Runs a service as startService would (Robolectric records started services without running them). */
    <T extends Service> T service(Class<T> type, Intent intent) {
        // create then startCommand(flags 0, startId 1), the sequence a real start would run.
        final ServiceController<T> controller = Robolectric.buildService(type, intent).create().startCommand(0, 1);
        services.add(controller);
        return controller.get();
    }

    /** OtgService as the hub starts it. */
    OtgService otgService() {
        return service(OtgService.class, null);
    }

    File mp3(long sessionId) {
        // Output path pattern download directory/farosh/<sessionId>.mp3, which LocalImportTest
        // reads to check the converted files.
        return new File(app.getDownloadDirectory(), "farosh/" + sessionId + ".mp3");
    }

    List<DeviceCache> rows() {
        // Runs the DAO query on a common-pool thread and joins it, so callers on the main thread
        // never query on it directly.
        return CompletableFuture.supplyAsync(() -> env.faroshDatabase().mivenixCacheDao().getAllCaches()).join();
    }

    void close() {
        // Screens and services are destroyed before the backend is closed.
        for (ActivityController<?> controller : activities) {
            controller.pause().stop().destroy();
        }
        for (ServiceController<?> controller : services) {
            controller.destroy();
        }
        backend.close();
    }

    static void click(View view) {
        // Idling before the click settles posted layout and state; idling after runs the work the
        // click posted.
        shadowOf(Looper.getMainLooper()).idle();
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (USB, network and database work is real). */
    static void waitUntil(String what, BooleanSupplier condition) {
        Wait.until(what, condition);
    }

    /** The length of an audio file in ms, as ffprobe reads it (0 when it can't). */
    static int millis(String path) {
        try {
            // With csv=p=0, ffprobe prints the bare duration in seconds, so "1.500000" becomes
            // 1500. Because stderr is merged, an error line fails parseDouble, and no output at
            // all throws on trim; both cases return 0.
            final Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration",
                    "-of", "csv=p=0", path).redirectErrorStream(true).start();
            final String out = new BufferedReader(new InputStreamReader(probe.getInputStream())).readLine();
            probe.waitFor();
            return (int) (Double.parseDouble(out.trim()) * 1000);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Reads the private dataSource string out of Robolectric's DataSource; a reflection failure
     * fails the test with an AssertionError.
     */
    private static String path(DataSource source) {
        try {
            final Field field = DataSource.class.getDeclaredField("dataSource");
            field.setAccessible(true);
            return (String) field.get(source);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
