package com.mivenix.farosh.device;

import static com.mivenix.farosh.device.Pens.click;
import static com.mivenix.farosh.device.Pens.text;
import static com.mivenix.farosh.device.Pens.waitUntil;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.michaelflisar.rxbus2.RxBus;
import com.mivenix.farosh.R;
import com.mivenix.farosh.libs.rx.rxbus.MivenixFileDeleteEvent;
import com.mivenix.farosh.models.CacheInfo;
import com.mivenix.farosh.models.Record;
import com.mivenix.farosh.services.services.MivenixSyncFileService;
import com.mivenix.farosh.ui.activities.MivenixCacheActivity;
import com.torsatec.hosts.PenStandIn;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Recordings on the pen: list with storage, pick one and import it (Opus → PCM → MP3) or delete it — behind the licence checks. */
@RunWith(RobolectricTestRunner.class)
public class PenRecordingsTest {
    private Pens pens;

    @Before
    public void setUp() throws Exception {
        pens = new Pens();
        pens.pen.addSession(1700000000L, PenStandIn.tone(440, 2000));
        pens.pen.addSession(1700000600L, PenStandIn.tone(660, 1000));
        pens.bindAndLinkBehindChecks();
    }

    @After
    public void tearDown() {
        pens.close();
    }

    private MivenixCacheActivity activity;
    private RecyclerView list;

    /** Lists the pen's recordings, picks the newest and presses sync or delete; returns the service started. */
    private Intent pickFirstAnd(int button) {
        activity = Robolectric.buildActivity(MivenixCacheActivity.class).setup().get();
        list = activity.findViewById(R.id.main_content_recyclerview);
        waitUntil("the pen's recordings", () -> list.getAdapter().getItemCount() == 2
                && text(activity.findViewById(R.id.catch_text)).startsWith("设备共2条音频"));
        click(activity.findViewById(R.id.manage_text));
        click(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.checkbox));
        assertEquals("取消(1)", text(activity.findViewById(R.id.manage_text)));
        click(activity.findViewById(button));
        if (button == R.id.delete) {
            click(ShadowDialog.getLatestDialog().findViewById(R.id.confirm));
        }
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    }

    @Test
    public void deleteRemovesTheChosenRecordingFromThePenAndTheList() {
        Intent delete = pickFirstAnd(R.id.delete);
        assertEquals(2, delete.getIntExtra("OperationType", 0));
        Robolectric.buildService(MivenixSyncFileService.class, delete).create().startCommand(0, 1);
        waitUntil("the row removed", () -> list.getAdapter().getItemCount() == 1
                && text(activity.findViewById(R.id.catch_text)).startsWith("设备共1条音频"));
        assertFalse(pens.pen.hasSession(1700000600L));
        assertTrue(pens.pen.hasSession(1700000000L));
    }

    @Test
    public void importWritesAnMp3MarksTheRecordingImportedAndAutoClearsIt() throws Exception {
        pens.pen.setSetting(4, 1);
        Intent import1 = pickFirstAnd(R.id.sync);
        assertEquals(1, import1.getIntExtra("OperationType", 0));
        Robolectric.buildService(MivenixSyncFileService.class, import1).create().startCommand(0, 1);
        File mp3 = new File(pens.app.getDownloadDirectory(), "farosh/1700000600.mp3");
        waitUntil("the import to end", () -> CompletableFuture.supplyAsync(() -> pens.env.faroshDatabase()
                .mivenixCacheDao().getAllCaches()).join().stream()
                .anyMatch(c -> c.getStatus() == CacheInfo.Action.UPLOAD_SUCCESS_NO_DELETE.getValue()));
        byte[] bytes = Files.readAllBytes(mp3.toPath());
        assertTrue(bytes.length > 1000);
        assertEquals(0xFF, bytes[0] & 0xFF);
        assertEquals(0xE0, bytes[1] & 0xE0);
        waitUntil("the pen to clear it", () -> !pens.pen.hasSession(1700000600L));
        assertTrue(pens.pen.hasSession(1700000000L));
    }

    @Test
    public void deletingTheRecordingBeingImportedStopsThePen() {
        pens.pen.addSession(1700000600L, PenStandIn.tone(660, 20000));
        Intent import1 = pickFirstAnd(R.id.sync);
        Robolectric.buildService(MivenixSyncFileService.class, import1).create().startCommand(0, 1);
        waitUntil("the import to start", () -> CompletableFuture.supplyAsync(() -> pens.env.faroshDatabase()
                .mivenixCacheDao().getAllCaches()).join().stream()
                .anyMatch(c -> c.getStatus() == CacheInfo.Action.UPLOADING.getValue()));
        assertFalse(pens.pen.commands().contains(30));
        // what home's delete of that record sends
        Record record = new Record();
        record.setSessionId(1700000600L);
        RxBus.get().send(new MivenixFileDeleteEvent(record));
        waitUntil("the pen told to stop", () -> pens.pen.commands().contains(30));
    }
}
