/*
 * Records through a connected pen on an online record. The home view model creates the record,
 * RecordActivity opens, and the engine connects with directOut=0 under the record's id. The pen's
 * audio is then replayed until a Chinese sentence comes back on the RxBus translated to English.
 * Stopping must post the online finish, close every engine socket and finish the audio stream. The
 * record must also keep its objectId and the 500 duration registered for the mp3. connectPen,
 * setStatic and viewModel are reused by LiveTranslateTest.
 */
package com.mivenix.farosh.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.location.LocationManager;
import android.media.MediaMetadataRetriever;

import com.lansalix.SpsAgent;
import com.lansalix.host.PenStandIn;
import com.lansalix.pen_sdk.ble.BleManager;
import com.lansalix.pen_sdk.ble.data.BleDevice;
import com.michaelflisar.rxbus2.RxBusBuilder;
import com.mivenix.farosh.FaroshApplication;
import com.mivenix.farosh.R;
import com.mivenix.farosh.SignIn;
import com.mivenix.farosh.Wait;
import com.mivenix.farosh.hosts.AsrGateway;
import com.mivenix.farosh.hosts.AudioGateway;
import com.mivenix.farosh.hosts.Backend;
import com.mivenix.farosh.hosts.LiveRoutes;
import com.mivenix.farosh.hosts.LocalHosts;
import com.mivenix.farosh.hosts.Store;
import com.mivenix.farosh.libs.Environment;
import com.mivenix.farosh.libs.managers.BleAgentManager;
import com.mivenix.farosh.libs.rx.rxbus.FaroshTranslateEvent;
import com.mivenix.farosh.models.UserExtension;
import com.mivenix.farosh.ui.activities.MainActivity;
import com.mivenix.farosh.ui.activities.RecordActivity;
import com.mivenix.farosh.viewmodels.MainViewModel;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

/** Job 1: a pen recording transcribed live, its sentences translated and kept, the record finished and its recognition ended at stop. */
@RunWith(RobolectricTestRunner.class)
public class PenLiveRecordTest {
    private Backend backend;
    private AsrGateway asr;
    private AudioGateway audio;
    /**
     * The RxBus subscription made by the test; it is disposed in tearDown so it does not outlive
     * the test.
     */
    private Disposable sub;

    @Before
    public void setUp() throws Exception {
        backend = LocalHosts.startBackend();
        LiveRoutes.install(backend);
        asr = new AsrGateway().begin();
        audio = new AudioGateway().begin();
    }

    @After
    public void tearDown() {
        BleAgentManager.getInstance().stopAsr();
        // sub stays null if the test failed before subscribing.
        if (sub != null) sub.dispose();
        asr.close();
        audio.close();
        backend.close();
    }

    @Test
    public void penRecordingIsTranscribedTranslatedAndFinished() throws Exception {
        final FaroshApplication app = (FaroshApplication) RuntimeEnvironment.getApplication();
        final Environment env = app.component().environment();
        final Store.User user = backend.store.addUser("13800003333", "secret1", "Live");
        SignIn.as(env, backend.store, user, new UserExtension());
        final PenStandIn pen = connectPen(app, env, user);
        // Samples from index 2400 on are zeroed, leaving only the opening sound in each replay.
        Arrays.fill(pen.pcm, 2400, pen.pcm.length, (short) 0);
        final List<FaroshTranslateEvent> events = new CopyOnWriteArrayList<>();
        // Every translate event on the bus is kept in a copy-on-write list, whichever thread sends
        // it.
        sub = RxBusBuilder.create(FaroshTranslateEvent.class).subscribe(events::add);

        final MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((MainViewModel.ViewModel) viewModel(home)).inputs.createOnlineRecord(1, "Live");
        // The live screen is started asynchronously, so the test waits for the start and then
        // builds the activity from its intent.
        Wait.until("the live screen", () -> shadowOf(home).peekNextStartedActivity() != null);
        final Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(RecordActivity.class.getName(), opened.getComponent().getClassName());
        final RecordActivity screen = Robolectric.buildActivity(RecordActivity.class, opened).setup().get();
        // The record the view model created is the user's first in the store.
        final Store.Rec rec = backend.store.recordsOf(user).get(0);
        Wait.until("the engine's connection", () -> asr.connections.size() == 1);
        // The record id appears as a path segment of its own, and directOut=0 marks a plain online
        // record.
        assertTrue(asr.handshakes.get(0).contains("/" + rec.id + "/") && asr.handshakes.get(0).contains("directOut=0"));
        // the time since the session began, from the session id the pen takes from its clock
        final String path = asr.handshakes.get(0).split("\\?")[0];
        // The query string is cut off at '?' and the last segment is parsed as a long; a
        // non-numeric segment fails with NumberFormatException.
        assertTrue(path, Long.parseLong(path.substring(path.lastIndexOf('/') + 1)) < 60_000);

        // the screen keeps the language the speech is heard in; the sentences from then on are translated from it
        Wait.until("the screen's language", () -> "zh".equals(env.currentUser().getUser().getExtension().getTransferTo()));
        // Events from before the language was set are dropped, so only sentences heard in Chinese
        // are examined.
        events.clear();
        // the pen goes on hearing the speech until a sentence of it has come back translated
        for (int i = 0; i < 5 && events.stream().noneMatch(e -> e.translateResult != null); i++) {
            // Each replay plays the pen's audio once more, and pause keeps the main looper running
            // for three seconds.
            pen.hearAgain();
            Live.pause(3000);
        }
        // get() throws if no event carries a translation after the five tries.
        final FaroshTranslateEvent translated = events.stream().filter(e -> e.translateResult != null).findFirst().get();
        assertTrue(translated.source.text, asr.sentences().contains(translated.source.text));
        // Chinese sentences from the gateway begin with 一段; the expected English comes from
        // LiveRoutes.translate, from zh to en.
        assertTrue(translated.source.text, translated.source.text.startsWith("一段"));
        assertEquals(LiveRoutes.translate("zh", "en", translated.source.text), translated.translateResult);
        // The audio gateway must hold a stream for the record's objectId that has received bytes.
        assertTrue(audio.streams.get(rec.objectId).audio().length > 0);

        final File mp3 = new File(app.getDownloadDirectory() + "/farosh/" + pen.sessionId + ".mp3");
        Wait.until("the mp3", () -> mp3.length() > 0);
        // Robolectric's retriever returns only metadata registered for a path, so 500 is
        // registered here; the record's duration is checked against it below.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(mp3.getPath()),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "500");
        screen.findViewById(R.id.action_stop).performClick();
        // The finish is posted in the background, so the test waits for the backend to receive it.
        Wait.until("the finish", () -> !backend.received("POST", "business/record/online/finish").isEmpty());
        // the stop ends the recognition: the engine's socket is closed and the audio stream finished
        Wait.until("the engine stopped", () -> asr.connections.stream().allMatch(c -> c.closeReason != null)
                && audio.streams.get(rec.objectId).finished);
        assertEquals(rec.objectId, backend.store.findRecord(rec.id).objectId);
        // 500 is the duration registered for the mp3 above.
        assertEquals(500, backend.store.findRecord(rec.id).duration);
    }

    /** A lansalix pen bound and online, the SDK started by the app for it (as the pen screens do). */
    static PenStandIn connectPen(FaroshApplication app, Environment env, Store.User user) throws Exception {
        // Permissions, adapter state and a location provider are set so the SDK can scan and
        // connect under Robolectric.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The SDK keeps its agent and manager in statics; clearing them keeps an earlier test's
        // instances from being reused with this pen.
        setStatic(SpsAgent.class, "spsAgent", null);
        setStatic(SpsAgent.class, "iBleAgent", null);
        setStatic(BleManager.class, "sInstance", null);
        // The model name here matches the one passed to initBle below.
        final PenStandIn pen = new PenStandIn("00:11:22:33:44:66", "CX-RV100", PenStandIn.Kind.MP2, false, "a1b2c3d5");
        pen.advertise();
        // The pen advertises first; initBle then starts the SDK for that model, and the agent it
        // creates is the one connectionBLE is called on.
        BleAgentManager.getInstance().initBle(app, BleAgentManager.appKey, env, "CX-RV100");
        ((com.lansalix.BleAgent) SpsAgent.getBleAgent()).connectionBLE(
                new BleDevice(pen.device, -50, pen.advertRecord(), 0), BleAgentManager.appKey, user.userId);
        // Connecting is asynchronous; the pen counts as online once BleAgentManager reports it.
        Wait.until("the pen online", () -> BleAgentManager.getInstance().isDeviceCXRV100Online());
        return pen;
    }

    /**
     * Writes a static field, even a private one, by reflection. getDeclaredField finds only fields
     * declared on that class itself, and a missing name throws NoSuchFieldException.
     */
    static void setStatic(Class<?> c, String name, Object value) throws Exception {
        final Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /**
     * Reads the private viewModel field declared on BaseActivity; callers cast the result to the
     * activity's view model type.
     */
    static Object viewModel(com.mivenix.farosh.libs.BaseActivity<?> activity) throws Exception {
        final Field field = com.mivenix.farosh.libs.BaseActivity.class.getDeclaredField("viewModel");
        field.setAccessible(true);
        return field.get(activity);
    }
}
