/*
 * Robolectric tests that drive the app's screens and sync service against the pen in app.pen, a
 * PenStandIn, and check both the UI and the pen's own state. Each test gets a fresh PenApp from
 * setUp, and tearDown closes whatever app is current, including one a test restarted with a
 * different pen. Steps that cross the BLE or network side wait through PenApp.await on a condition
 * before asserting. Results coming from the RxBus events and the record callbacks are gathered in
 * copy-on-write lists, which the test thread then reads.
 */
package com.lansalix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lansalix.host.PenStandIn;
import com.lansalix.pen_sdk.enums.CommandCode;
import com.michaelflisar.rxbus2.RxBusBuilder;
import com.mivenix.farosh.R;
import com.mivenix.farosh.hosts.DeviceRoutes;
import com.mivenix.farosh.libs.managers.BleAgentManager;
import com.mivenix.farosh.libs.rx.rxbus.MivenixDeviceUnbindEvent;
import com.mivenix.farosh.libs.rx.rxbus.MivenixSyncFileEvent;
import com.mivenix.farosh.models.CacheInfo;
import com.mivenix.farosh.models.DeviceCache;
import com.mivenix.farosh.models.User;
import com.mivenix.farosh.services.services.MivenixSyncFileService;
import com.mivenix.farosh.ui.IntentKey;
import com.mivenix.farosh.ui.activities.MivenixCacheActivity;
import com.mivenix.farosh.ui.activities.MivenixDeviceActivity;
import com.mivenix.farosh.ui.activities.MivenixDeviceBindActivity;
import com.mivenix.farosh.ui.activities.MivenixDeviceUpdateActivity;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The pen jobs of the app as it joins them, against the pen stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LansalixPenJobsTest {
    private PenApp app;

    @Before
    public void setUp() throws Exception {
        // Started per test, so pen recordings, binding and user state never carry over between
        // tests.
        app = PenApp.start();
    }

    @After
    public void tearDown() {
        app.close();
    }

    @Test
    public void bindScreenScansConnectsAndBindsThePen() throws Exception {
        assertNotNull(SpsAgent.getBleAgent());
        Intent open = new Intent(app.app, MivenixDeviceBindActivity.class).putExtra(IntentKey.DEVICE_TYPE, "RV100");
        MivenixDeviceBindActivity screen = app.open(MivenixDeviceBindActivity.class, open);
        // The bind button becomes enabled only after the scan has listed a pen, so the wait below
        // doubles as the scan check.
        screen.findViewById(R.id.startScanButton).performClick();
        PenApp.await(() -> screen.findViewById(R.id.bindButton) != null && screen.findViewById(R.id.bindButton).isEnabled());
        RecyclerView list = screen.findViewById(R.id.mRecyclerView);
        // Exactly one pen is advertised, and its serial must match the scanned one.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("a1b2c3d4", app.scanned().getSn());

        screen.findViewById(R.id.bindButton).performClick();
        // The success fragment's tag marks the end of the bind flow.
        PenApp.await(() -> screen.getSupportFragmentManager().findFragmentByTag("FaroshDeviceConnectSuccessFragment") != null);
        // The binding must show on every side: the pen holds this user's id, the agent reports it
        // online, and the user's stored device carries the model name.
        assertTrue(app.pen.bound);
        assertEquals(app.user.userId, app.pen.boundUserId);
        assertTrue(BleAgentManager.getInstance().isDeviceCXRV100Online());
        assertEquals(PenApp.MODEL, app.env.currentUser().getUser().getExtension().getSpsBleDevice().getName());
    }

    /** A pen held by another account refuses the bind; the user's own pen bound next is the one the screens reach. */
    @Test
    public void aRefusedBindLeavesNoLinkToThePenThatRefused() throws Exception {
        // Marked as bound to another account (userId + 1), so binding it on screen must end in the
        // fail fragment.
        app.pen.bound = true;
        app.pen.boundUserId = app.user.userId + 1;
        // One recording on the refusing pen, two on the user's own pen: a list of 2 shows the
        // cache screen reached the own pen, not the refusing one, since that pen would give 1.
        app.pen.recordings.put(1_700_000_100L, "REC_0100.mp2");
        bindOnScreen("RV100", "FaroshDeviceConnectFailFragment");
        PenStandIn own = new PenStandIn("00:11:22:33:44:77", "XLX-i03+", PenStandIn.Kind.ASC, false, "a1b2c3d5");
        own.recordings.put(1_700_000_200L, "REC_0200.mp2");
        own.recordings.put(1_700_000_201L, "REC_0201.mp2");
        own.advertise();
        bindOnScreen("i03+", "FaroshDeviceConnectSuccessFragment");

        RecyclerView list = app.open(MivenixCacheActivity.class, null).findViewById(R.id.main_content_recyclerview);
        PenApp.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
    }

    /**
     * Scan, wait for the enabled bind button, press it, then wait for the fragment whose tag marks
     * the expected end.
     */
    private void bindOnScreen(String type, String endTag) {
        MivenixDeviceBindActivity screen = app.open(MivenixDeviceBindActivity.class,
                new Intent(app.app, MivenixDeviceBindActivity.class).putExtra(IntentKey.DEVICE_TYPE, type));
        screen.findViewById(R.id.startScanButton).performClick();
        PenApp.await(() -> screen.findViewById(R.id.bindButton) != null && screen.findViewById(R.id.bindButton).isEnabled());
        screen.findViewById(R.id.bindButton).performClick();
        PenApp.await(() -> screen.getSupportFragmentManager().findFragmentByTag(endTag) != null);
    }

    /** Back in the foreground, the user fetched again keeps the pen bound to it. */
    @Test
    public void theBoundPenIsKeptWhenTheAppComesBackToTheForeground() throws Exception {
        app.bind();
        // Reports the UI hidden, as when the app goes to the background.
        app.app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        User before = app.env.currentUser().getUser();
        app.open(MivenixDeviceActivity.class, null);
        // Compares by identity: the wait ends once the user object has been replaced by a new
        // fetch, and the assertion then checks that the new one still carries the pen.
        PenApp.await(() -> app.env.currentUser().getUser() != before);
        assertEquals(PenApp.MODEL, app.env.currentUser().getUser().getExtension().getSpsBleDevice().getName());
    }

    @Test
    public void deviceScreenShowsThePensStorageBatteryAndVersion() throws Exception {
        app.bind();
        // Waits for the pen's stats reply before opening the screen.
        PenApp.await(() -> app.agent().getDeviceStatsAndMessageRsp() != null);
        MivenixDeviceActivity screen = app.open(MivenixDeviceActivity.class, null);
        TextView storage = screen.findViewById(R.id.cache_number);
        PenApp.await(() -> storage.getText().toString().startsWith("剩余可用"));
        // The 80% and V1.2.3 shown must be the battery and version the pen reported.
        assertEquals("80%", ((TextView) screen.findViewById(R.id.text_battery)).getText().toString());
        assertEquals("V1.2.3", ((TextView) screen.findViewById(R.id.version_name)).getText().toString());
    }

    @Test
    public void liveRecordingDecodesThePensAudioAndEitherSideStopsIt() throws Exception {
        app.bind();
        List<Long> started = new CopyOnWriteArrayList<>();
        List<short[]> pcm = new CopyOnWriteArrayList<>();
        app.agent().startRecord(new BleAgent.StartRecordCallBack() {
            // A failed start is recorded as -1, so the assertion below fails on it.
            public void startRecordStatusRep(boolean ok, long sid) { started.add(ok ? sid : -1); }
            public void startRecordRep(byte[] data, long sid) { }
            public void startRecordPcmRep(short[] data, long total) { pcm.add(data); }
        });
        // Waits for more than 4000 decoded samples in total over all chunks.
        PenApp.await(() -> pcm.stream().mapToInt(p -> p.length).sum() > 4000);
        // The first status must carry the session id the pen chose.
        assertEquals(Long.valueOf(app.pen.sessionId), started.get(0));
        assertTrue(app.pen.recording);
        short peak = 0;
        // Iterates over a snapshot, so chunks still arriving do not affect the loop.
        for (short[] p : new ArrayList<>(pcm)) {
            for (short s : p) {
                peak = (short) Math.max(peak, Math.abs(s));
            }
        }
        // A peak above 4000 shows the decoded audio is not silence.
        assertTrue("decoded tone is audible: " + peak, peak > 4000);

        // The app side stops the first session and the pen confirms it; the second session is
        // stopped from the pen's button.
        BleAgentManager.getInstance().stopRecord();
        PenApp.await(() -> !app.pen.recording);

        app.agent().startRecord(new BleAgent.StartRecordCallBack() {
            public void startRecordStatusRep(boolean ok, long sid) { }
            public void startRecordRep(byte[] data, long sid) { }
            public void startRecordPcmRep(short[] data, long total) { }
        });
        PenApp.await(() -> app.pen.recording);
        app.pen.pressStop();
        // The pen-side stop must reach the app as a state carrying a record stop reply.
        PenApp.await(() -> app.states.stream().anyMatch(s -> s.getRecordStopRsp() != null));
    }

    @Test
    public void cacheScreenListsTheRecordingsOnThePen() throws Exception {
        // Two recordings on the pen must give exactly two rows on the cache screen.
        app.pen.recordings.put(1_700_000_100L, "REC_0100.mp2");
        app.pen.recordings.put(1_700_000_101L, "REC_0101.mp2");
        app.bind();
        MivenixCacheActivity screen = app.open(MivenixCacheActivity.class, null);
        RecyclerView list = screen.findViewById(R.id.main_content_recyclerview);
        PenApp.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
    }

    /** By name from a CX RV100 (MP2), by id from an RV100 with the "2837" advert (ASC). */
    @Test
    public void importWritesAnMp3AndDeleteRemovesTheRecording() throws Exception {
        // The first run uses the default pen; then the app restarts with an RV100 carrying the
        // "2837" advert, and at least one request must carry the id-based sync command in byte 8.
        importAndDelete(1_700_000_100L);
        app.close();
        app = PenApp.start(new PenStandIn("00:11:22:33:44:66", "XLX-RV100", PenStandIn.Kind.ASC, true, "0102030405060708a9"));
        importAndDelete(1_700_000_200L);
        assertTrue(app.pen.requests.stream().anyMatch(r -> (r[8] & 0xFF) == CommandCode.SYNC_RECORD_FOR_ID_FLAG.getValue()));
    }

    private void importAndDelete(long id) throws Exception {
        // Two recordings: id is imported, and id + 1 is deleted, so each operation can be checked
        // against the other.
        app.pen.recordings.put(id, "REC_" + id + ".mp2");
        app.pen.recordings.put(id + 1, "REC_" + (id + 1) + ".mp2");
        app.bind();
        List<DeviceCache> done = new CopyOnWriteArrayList<>();
        // Subscribed before the service runs, so no sync event is missed.
        Disposable sub = RxBusBuilder.create(MivenixSyncFileEvent.class).subscribe(e -> done.add(e.getCache()));

        DeviceCache cache = cache(id, "REC_" + id + ".mp2");
        // Gives the service the byte length of the pen's encoded recording as the expected total.
        cache.setTotalFileLength(app.pen.encoded().length);
        cache.setChecked(true);
        run(1, cache);
        // Import must end with the upload-without-delete status at progress 100.
        PenApp.await(() -> done.stream().anyMatch(c -> c.getStatus() == CacheInfo.Action.UPLOAD_SUCCESS_NO_DELETE.getValue()
                && c.getProgress() == 100));
        File mp3 = new File(app.app.getDownloadDirectory(), "farosh/" + id + ".mp3");
        // The MP3 lands in the download directory under farosh/<id>.mp3 and must exceed 1500
        // bytes.
        assertTrue("mp3 of " + mp3.length() + " bytes", mp3.length() > 1500);

        run(2, cache(id + 1, "REC_" + (id + 1) + ".mp2"));
        PenApp.await(() -> done.stream().anyMatch(c -> c.getStatus() == CacheInfo.Action.DELETE_SUCCESS.getValue()));
        sub.dispose();
        // The delete must remove id + 1 only, and the imported recording must stay on the pen.
        assertFalse(app.pen.recordings.containsKey(id + 1));
        assertTrue(app.pen.recordings.containsKey(id));
    }

    private static DeviceCache cache(long id, String name) {
        DeviceCache cache = new DeviceCache();
        cache.setSessionId(id);
        cache.setDirName(String.valueOf(id));
        cache.setFileName(name);
        return cache;
    }

    private void run(int operation, DeviceCache cache) {
        Intent intent = new Intent(app.app, MivenixSyncFileService.class)
                .putExtra("OperationType", operation)
                .putParcelableArrayListExtra("SyncFileList", new ArrayList<>(Collections.singletonList(cache)));
        // Runs the service directly with flags 0, using the operation number as the start id.
        Robolectric.buildService(MivenixSyncFileService.class, intent).create().startCommand(0, operation);
    }

    @Test
    public void unbindOnTheDeviceScreenReleasesThePen() throws Exception {
        app.bind();
        List<Object> unbound = new CopyOnWriteArrayList<>();
        Disposable sub = RxBusBuilder.create(MivenixDeviceUnbindEvent.class).subscribe(unbound::add);
        MivenixDeviceActivity screen = app.open(MivenixDeviceActivity.class, null);
        // unBind opens a confirmation dialog, and the unbind only goes ahead after its confirm
        // button is clicked.
        screen.unBind();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        PenApp.await(() -> !unbound.isEmpty());
        sub.dispose();
        // The pen must drop its binding and the agent must report it offline.
        assertFalse(app.pen.bound);
        assertFalse(BleAgentManager.getInstance().isDeviceXinOnline());
    }

    @Test
    public void firmwareScreenPushesTheOfferedImageToThePen() throws Exception {
        pushFirmware();
    }

    /** An XLX pen takes the vendor's OTA path. */
    @Test
    public void firmwareScreenPushesTheOfferedImageToAnXlxPen() throws Exception {
        app.close();
        app = PenApp.start(new PenStandIn("00:11:22:33:44:77", "XLX-i03+", PenStandIn.Kind.ASC, false, "a1b2c3d4"));
        pushFirmware();
    }

    private void pushFirmware() throws Exception {
        // Installed on app.backend, so the update screen is offered this image; closed at the end
        // of the run.
        DeviceRoutes routes = DeviceRoutes.install(app.backend);
        byte[] image = new byte[2000];
        // Each byte is the low 8 bits of i * 13, so the comparison below catches shifted or
        // missing bytes.
        for (int i = 0; i < image.length; i++) {
            image[i] = (byte) (i * 13);
        }
        // The offer is version 1.3.0 while the screen is told 1.2.3, so the update button is
        // expected to appear.
        routes.offer(app.pen.name, "1.3.0", "fixes", image);
        app.bind();
        Intent open = new Intent(app.app, MivenixDeviceUpdateActivity.class)
                .putExtra(IntentKey.DEVICE_TYPE, app.pen.name)
                .putExtra(IntentKey.DEVICE_VERSION, "1.2.3")
                .putExtra(IntentKey.DEVICE_SN, "a1b2c3d4");
        MivenixDeviceUpdateActivity screen = app.open(MivenixDeviceUpdateActivity.class, open);
        PenApp.await(() -> screen.findViewById(R.id.update_button).getVisibility() == android.view.View.VISIBLE);
        screen.findViewById(R.id.update_button).performClick();
        TextView status = screen.findViewById(R.id.update_status);
        String done = screen.getString(R.string.device_update_done);
        // The status text must equal the update-done string.
        PenApp.await(() -> done.contentEquals(status.getText()));
        // The pen must have received the exact bytes offered, and the agent must have left the OTA
        // state.
        assertArrayEquals(image, app.pen.firmware.toByteArray());
        assertFalse(app.agent().isOtaProcess());
        routes.close();
    }
}
