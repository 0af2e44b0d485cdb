/*
 * Checks that UpdateFileService uploads recordings cached on the device. The audio is posted to
 * audio/stream/v1, a finish call follows, and the cache row is then removed. localRecord() puts a
 * DeviceCache row for a session into the app database and returns a matching Record, and upload()
 * starts the service with that record, an object id and a record id. RxBus events are collected in
 * events, and finishes() counts finish calls, which the tests poll with Playback.waitUntil. One
 * test goes through PlaybackActivity's upload dialog, one checks that stereo audio reaches the
 * server as one channel, and one queues three uploads.
 */
package com.mivenix.farosh.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.michaelflisar.rxbus2.RxBusBuilder;
import com.mivenix.farosh.R;
import com.mivenix.farosh.hosts.Backend;
import com.mivenix.farosh.hosts.Store;
import com.mivenix.farosh.models.UpdateProgress;
import com.mivenix.farosh.libs.rx.rxbus.UpdateVoiceFinishEvent;
import com.mivenix.farosh.models.DeviceCache;
import com.mivenix.farosh.models.Record;
import com.mivenix.farosh.services.services.UpdateFileService;
import com.mivenix.farosh.ui.IntentKey;
import com.mivenix.farosh.ui.activities.PlaybackActivity;

import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Upload of a recording kept on the phone through UpdateFileService, one upload at a time. */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {
    private Playback p;
    /**
     * A CopyOnWriteArrayList lets bus subscribers add events while a test streams over the list
     * without the two conflicting.
     */
    private final List<Object> events = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        p = Playback.start();
        // Both event types go into one list, and the tests tell them apart with instanceof.
        RxBusBuilder.create(UpdateVoiceFinishEvent.class).withBound(this).subscribe(events::add);
        RxBusBuilder.create(UpdateProgress.class).withBound(this).subscribe(events::add);
    }

    @After
    public void tearDown() {
        p.backend.close();
    }

    /**
     * The session id is also the cache directory name, and the tests name the mp3 after it: 501
     * gives dirName "501" next to "501.mp3".
     */
    private Record localRecord(long sessionId) {
        final Record record = new Record();
        record.setSessionId(sessionId);
        record.setMivenixSerialNumber("SN7");
        record.setDeviceModel("M1");
        record.setDuration(2000);
        final DeviceCache cache = new DeviceCache();
        cache.setDirName(String.valueOf(sessionId));
        cache.setSessionId(sessionId);
        cache.setUserId(p.user.userId);
        cache.setProgress(100);
        // Room rejects queries on the main thread, so the insert runs on the io scheduler.
        // blockingGet waits for it, so the row exists before any upload starts.
        p.env.faroshDatabase().mivenixCacheDao().insertDeviceCache(cache).subscribeOn(Schedulers.io()).blockingGet();
        return record;
    }

    /**
     * The RECORD_ID extra is an int, so the long id is narrowed, and ids beyond the int range
     * would wrap. Robolectric does not run services by itself, so create and startCommand (flags
     * 0, start id 1) drive the service's start path directly.
     */
    private void upload(Record record, String objectId, long recordId) {
        final Intent intent = new Intent()
                .putExtra(IntentKey.RECORD, record)
                .putExtra(IntentKey.RECORD_OBJECTID, objectId)
                .putExtra(IntentKey.RECORD_ID, (int) recordId);
        Robolectric.buildService(UpdateFileService.class, intent).create().startCommand(0, 1);
    }

    /**
     * Counts the finish posts the backend has received so far. The tests poll this to know when
     * uploads have ended.
     */
    private int finishes() {
        return p.backend.received("POST", "business/record/offline/upload/finish").size();
    }

    @Test
    public void uploadNowOnTheScreenUploadsTheAudioAndTheScreenTurnsToTheOnlineRecord() throws Exception {
        Playback.mp3("501.mp3", 2, 1);
        final Record record = localRecord(501);
        record.setName("pen");
        record.setMivenixOffline(true);
        record.setRecordType(Record.RecordType.VOICE_TEXT_RECORD);
        // Opens the playback screen on a record flagged offline, and the test asserts the transfer
        // button is shown for it.
        final Intent open = new Intent().putExtra(IntentKey.RECORD, record);
        open.setClassName("com.mivenix.farosh", PlaybackActivity.class.getName());
        final PlaybackActivity activity = Robolectric.buildActivity(PlaybackActivity.class, open).setup().get();
        Playback.waitForTitle(activity, "pen");
        final View upload = activity.findViewById(R.id.transferButton);
        assertTrue(upload.isShown());
        upload.performClick();
        // Confirms in the dialog. The activity only records the service start, so the test takes
        // that Intent and runs the service itself.
        ShadowDialog.getLatestDialog().findViewById(R.id.uploadButton).performClick();

        Playback.waitUntil("upload service started", () -> shadowOf(activity).peekNextStartedService() != null);
        Robolectric.buildService(UpdateFileService.class, shadowOf(activity).getNextStartedService()).create().startCommand(0, 1);
        // A request to business/record/detail after the upload is the sign that the screen moved
        // to the online record.
        Playback.waitUntil("screen reloads the record", () -> !p.backend.received("GET", "business/record/detail").isEmpty());
        final Backend.Request finish = p.backend.received("POST", "business/record/offline/upload/finish").get(0);
        // The finish call and the reload carry the same recordId header, so the screen reloads
        // exactly the record that was finished. The device model and the serial in the body come
        // from localRecord.
        assertEquals(finish.header("recordId"), p.backend.received("GET", "business/record/detail").get(0).header("recordId"));
        assertEquals("M1", finish.header("deviceModel"));
        assertTrue(finish.body.contains("dev_nm_SN7"));
        // The audio stored under the objectId that the upload sent must be over 1000 bytes, which
        // rules out an empty body.
        assertTrue(p.data().audio.get(p.backend.received("POST", "audio/stream/v1").get(0).query.get("objectId")).length > 1000);
        assertTrue(events.stream().anyMatch(e -> e instanceof UpdateProgress && ((UpdateProgress) e).progress == 100));
        // The cache row is looked up by dirName "501", and its disappearance shows the service
        // removes the local entry after a successful upload.
        Playback.waitUntil("row deleted", () -> p.env.faroshDatabase().mivenixCacheDao()
                .loadDeviceCacheByDirName("501").subscribeOn(Schedulers.io()).blockingGet() == null);
    }

    @Test
    public void aStereoFileIsDownmixedByFfmpegBeforeItIsSent() throws Exception {
        Playback.mp3("502.mp3", 1, 2);
        final Store.Rec rec = p.store.addRecord(p.user, -1, "stereo");
        upload(localRecord(502), "objS", rec.id);

        // The uploaded bytes go to a temp file so ffprobe can read them. ffprobe must be on the
        // PATH, and with csv=p=0 it prints only the channel count, so "1" means one channel.
        Playback.waitUntil("upload finish", () -> finishes() == 1);
        final File sent = File.createTempFile("sent", ".mp3");
        Files.write(sent.toPath(), p.data().audio.get("objS"));
        final Process probe = new ProcessBuilder("ffprobe", "-v", "quiet", "-show_entries", "stream=channels",
                "-of", "csv=p=0", sent.getPath()).start();
        assertEquals("1", new String(probe.getInputStream().readAllBytes()).trim());
    }

    @Test
    public void uploadsRunInOrderAndAFailedOneHandsOnToTheNext() throws Exception {
        Playback.mp3("511.mp3", 1, 1);
        Playback.mp3("512.mp3", 1, 1);
        Playback.mp3("513.mp3", 1, 1);
        final Store.Rec a = p.store.addRecord(p.user, -1, "a");
        final Store.Rec c = p.store.addRecord(p.user, -1, "c");
        // The three uploads are started back to back, and the assertions below show they were sent
        // in start order.
        upload(localRecord(511), "objOne", a.id);
        upload(localRecord(512), null, a.id);   // the server refuses an upload without an object id
        upload(localRecord(513), "objThree", c.id);

        // Only two finish calls arrive because the middle upload fails, yet three audio posts come
        // in start order, so the failure did not stop the queue.
        Playback.waitUntil("third upload", () -> finishes() == 2);
        final List<Backend.Request> sent = p.backend.received("POST", "audio/stream/v1");
        assertEquals(3, sent.size());
        assertEquals("objOne", sent.get(0).query.get("objectId"));
        assertNull(sent.get(1).query.get("objectId"));
        assertEquals("objThree", sent.get(2).query.get("objectId"));
        // Store record c ends up holding objThree, the object id of the third upload.
        assertEquals("objThree", c.objectId);
    }
}
