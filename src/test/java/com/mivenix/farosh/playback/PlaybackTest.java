package com.mivenix.farosh.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mivenix.farosh.R;
import com.mivenix.farosh.hosts.PlaybackRoutes;
import com.mivenix.farosh.hosts.Store;
import com.mivenix.farosh.libs.BaseActivity;
import com.mivenix.farosh.models.DeviceCache;
import com.mivenix.farosh.models.Record;
import com.mivenix.farosh.services.mqtt.modles.MqttEvent;
import com.mivenix.farosh.ui.activities.PlaybackActivity;
import com.mivenix.farosh.ui.toolbars.FaroshToolbar;
import com.mivenix.farosh.ui.views.FalconShareBottomSheetDialog;
import com.mivenix.farosh.viewmodels.PlaybackViewModel;

import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Playing back an online record and one kept on the phone; transcription and its end. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    private Playback p;

    @Before
    public void setUp() throws Exception {
        p = Playback.start();
    }

    @After
    public void tearDown() {
        p.backend.close();
    }

    private static PlaybackViewModel.ViewModel viewModel(BaseActivity<?> activity) throws ReflectiveOperationException {
        final Field field = BaseActivity.class.getDeclaredField("viewModel");
        field.setAccessible(true);
        return (PlaybackViewModel.ViewModel) field.get(activity);
    }

    private PlaybackActivity open(Record record) {
        final Intent intent = new Intent().putExtra("com.mivenix.farosh.intent_record", record);
        intent.setClassName("com.mivenix.farosh", PlaybackActivity.class.getName());
        return Robolectric.buildActivity(PlaybackActivity.class, intent).setup().get();
    }

    private Store.Rec onlineRecord() throws Exception {
        final Store.Rec rec = p.store.addRecord(p.user, -1, "weekly meeting");
        rec.recordType = 4;
        PlaybackRoutes.putAudio(p.store, rec, Files.readAllBytes(Playback.mp3("online.mp3", 2, 1).toPath()));
        p.data().extra(rec.id).content = "<p>hello</p>";
        return rec;
    }

    private static Record asRecord(Store.Rec rec, Record.RecordType type) {
        final Record record = new Record();
        record.setId(rec.id);
        record.setName(rec.name);
        record.setObjectId(rec.objectId);
        record.setRecordType(type);
        return record;
    }

    @Test
    public void anOnlineRecordShowsItsDetailAndWaveformFromTheServer() throws Exception {
        final Store.Rec rec = onlineRecord();
        final PlaybackActivity activity = open(asRecord(rec, Record.RecordType.VOICE_TEXT_RECORD));
        final FaroshToolbar toolbar = activity.findViewById(R.id.toolbar);
        Playback.waitUntil("detail", () -> "weekly meeting".contentEquals(String.valueOf(toolbar.getTitle())));
        Playback.waitUntil("waveform asked", () -> !p.backend.received("GET", "audio/wave/v1").isEmpty());
        assertEquals(rec.objectId, p.backend.received("GET", "audio/wave/v1").get(0).query.get("objectId"));
        Playback.waitUntil("audio info asked", () -> !p.backend.received("HEAD", "audio/stream/v1").isEmpty());
        assertTrue(p.backend.received("GET", "business/record/detail").stream()
                .allMatch(r -> String.valueOf(rec.id).equals(r.header("recordId"))));
    }

    @Test
    public void transcriptionProgressIsPolledAndEndsOnlyWithTheFinishMessageOfThisRecord() throws Exception {
        final Store.Rec rec = onlineRecord();
        final PlaybackActivity activity = open(asRecord(rec, Record.RecordType.IMPORTED_FILE));
        final PlaybackViewModel.ViewModel vm = viewModel(activity);
        Playback.waitUntil("detail", () -> !p.backend.received("GET", "business/record/detail").isEmpty());
        vm.inputs.startAsrOffline(rec.id, 0);
        Playback.waitUntil("first poll", () -> !p.backend.received("GET", "asr/offline/progress").isEmpty());
        final TextView upload = activity.findViewById(R.id.upLoadText);
        Playback.waitUntil("progress shown", () -> upload.getText().toString().contains("33%"));

        final Field polling = PlaybackViewModel.ViewModel.class.getDeclaredField("translateProgressDisposable");
        polling.setAccessible(true);
        vm.inputs.mqttEvent(new Gson().fromJson("{\"cmd\":\"record_offline\",\"type\":\"trans_finish_res\",\"data\":{\"recordId\":"
                + (rec.id + 1000) + "}}", MqttEvent.class));
        Playback.waitUntil("other record ignored", () -> true);
        assertFalse(((Disposable) polling.get(vm)).isDisposed());
        vm.inputs.mqttEvent(new Gson().fromJson("{\"cmd\":\"record_offline\",\"type\":\"trans_finish_res\",\"data\":{\"recordId\":"
                + rec.id + "}}", MqttEvent.class));
        Playback.waitUntil("polling stopped", () -> ((Disposable) polling.get(vm)).isDisposed());
    }

    @Test
    public void theShareLinkCarriesTheServersShareCodeAndIsCopied() throws Exception {
        final Store.Rec rec = onlineRecord();
        final PlaybackActivity activity = open(asRecord(rec, Record.RecordType.VOICE_TEXT_RECORD));
        Playback.waitUntil("detail", () -> !p.backend.received("GET", "business/record/detail").isEmpty());
        viewModel(activity).inputs.fetchShareCode(1234L, rec.id, 2);
        Playback.waitUntil("share sheet", () -> ShadowDialog.getLatestDialog() instanceof FalconShareBottomSheetDialog);
        final GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.grid_layout);
        grid.performItemClick(null, 3, 3);
        final ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        final String code = Long.toHexString(rec.id * 1_000_003L ^ 1234L);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("/#/" + code + "/"));
        assertEquals("1234", p.backend.received("GET", "business/record/share/encrypt").get(0).query.get("timestamp"));
    }

    @Test
    public void aRecordKeptOnThePhonePlaysTheLocalFileAndGetsItsWaveformComputed() throws Exception {
        Playback.mp3("777.mp3", 2, 1);
        final DeviceCache cache = new DeviceCache();
        cache.setDirName("777");
        cache.setSessionId(777);
        cache.setUserId(p.user.userId);
        cache.setProgress(100);
        p.env.faroshDatabase().mivenixCacheDao().insertDeviceCache(cache).subscribeOn(Schedulers.io()).blockingGet();
        final Record record = new Record();
        record.setSessionId(777);
        record.setName("pen note");
        record.setDuration(2000);
        record.setMivenixOffline(true);
        record.setRecordType(Record.RecordType.VOICE_TEXT_RECORD);

        final PlaybackActivity activity = open(record);
        final FaroshToolbar toolbar = activity.findViewById(R.id.toolbar);
        Playback.waitUntil("offline title", () -> "pen note".contentEquals(String.valueOf(toolbar.getTitle())));
        Playback.waitUntil("waveform stored", () -> {
            final DeviceCache row = p.env.faroshDatabase().mivenixCacheDao().loadDeviceCacheByDirName("777")
                    .subscribeOn(Schedulers.io()).blockingGet();
            return row != null && row.getWaveform() != null && !row.getWaveform().isEmpty();
        });
        assertTrue(p.backend.received("GET", "business/record/detail").isEmpty());
    }
}
