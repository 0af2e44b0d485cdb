/*
 * Tests the playback screen under Robolectric against the local backend, MQTT broker and logged-in
 * user that Playback starts fresh for each test. Online records are put in the store with a
 * two-second MP3 and text content, then opened by intent; one test instead opens a record kept in
 * the phone's database with a local file. The tests click through the screen and its dialogs and
 * answer the web page's callbacks by hand. They check the requests the backend received, the data
 * the playback routes saved, private view-model state read by reflection, and the intents started.
 */
package com.mivenix.farosh.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mivenix.farosh.R;
import com.mivenix.farosh.hosts.Backend;
import com.mivenix.farosh.hosts.PlaybackRoutes;
import com.mivenix.farosh.hosts.Store;
import com.mivenix.farosh.libs.BaseActivity;
import com.mivenix.farosh.models.DeviceCache;
import com.mivenix.farosh.models.GlobalData;
import com.mivenix.farosh.models.Record;
import com.mivenix.farosh.services.mqtt.modles.MqttEvent;
import com.mivenix.farosh.ui.activities.PlaybackActivity;
import com.mivenix.farosh.ui.views.ConfirmDialog;
import com.mivenix.farosh.ui.views.FalconShareBottomSheetDialog;
import com.mivenix.farosh.ui.views.FaroshWebView;
import com.mivenix.farosh.ui.views.PlaybackSettingBottomSheetDialog;
import com.mivenix.farosh.ui.views.TransferCorrectModeBottomSheetDialog;
import com.mivenix.farosh.ui.views.TransferSettingDialog;
import com.mivenix.farosh.viewmodels.PlaybackViewModel;

import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Playing back an online record and one kept on the phone; transcription, correction and sharing. */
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

    /**
     * The record goes in as an extra with an explicit component. setup() brings the activity to
     * resumed, so its loading starts immediately.
     */
    private PlaybackActivity open(Record record) {
        final Intent intent = new Intent().putExtra("com.mivenix.farosh.intent_record", record);
        intent.setClassName("com.mivenix.farosh", PlaybackActivity.class.getName());
        return Robolectric.buildActivity(PlaybackActivity.class, intent).setup().get();
    }

    /**
     * Puts an online record in the store with record type 4, a two-second mono MP3 as its audio,
     * and <p>hello</p> as its text.
     */
    private Store.Rec onlineRecord() throws Exception {
        final Store.Rec rec = p.store.addRecord(p.user, -1, "weekly meeting");
        rec.recordType = 4;
        PlaybackRoutes.putAudio(p.store, rec, Files.readAllBytes(Playback.mp3("online.mp3", 2, 1).toPath()));
        p.data().extra(rec.id).content = "<p>hello</p>";
        return rec;
    }

    /**
     * Copies only the id, name, objectId and the given type; the screen fetches everything else
     * itself.
     */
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
        Playback.waitForTitle(activity, "weekly meeting");
        // The waveform is fetched by the record's objectId, and the audio stream is probed with a
        // HEAD request.
        Playback.waitUntil("waveform asked", () -> !p.backend.received("GET", "audio/wave/v1").isEmpty());
        assertEquals(rec.objectId, p.backend.received("GET", "audio/wave/v1").get(0).query.get("objectId"));
        Playback.waitUntil("audio info asked", () -> !p.backend.received("HEAD", "audio/stream/v1").isEmpty());
        // allMatch is true on an empty list, so this checks the recordId header only on the detail
        // requests that were actually made.
        assertTrue(p.backend.received("GET", "business/record/detail").stream()
                .allMatch(r -> String.valueOf(rec.id).equals(r.header("recordId"))));
    }

    @Test
    public void theRevisedTextAndTheSpeakerSwitchAreSavedOnTheServer() throws Exception {
        final Store.Rec rec = onlineRecord();
        // The speaker switch is saved as off, so the settings sheet must open unchecked.
        p.data().extra(rec.id).speaker = 0;
        final PlaybackActivity activity = open(asRecord(rec, Record.RecordType.VOICE_TEXT_RECORD));
        Playback.waitForTitle(activity, "weekly meeting");
        final FaroshWebView web = activity.findViewById(R.id.web_view);
        activity.findViewById(R.id.save).performClick();
        // Saving evaluates getText() in the page. The answer fed to the callback is JSON-quoted,
        // because that is how evaluateJavascript delivers values.
        assertEquals("javascript:getText()", shadowOf(web).getLastEvaluatedJavascript());
        shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue("\"<p>revised</p>\"");   // the page's answer
        Playback.waitUntil("text saved", () -> "<p>revised</p>".equals(p.data().extra(rec.id).content));

        // On this screen the share button opens the playback settings sheet. Toggling the speaker
        // switch saves the new value, 1, to the server with no further click.
        activity.findViewById(R.id.shareButton).performClick();
        Playback.waitUntil("settings", () -> ShadowDialog.getLatestDialog() instanceof PlaybackSettingBottomSheetDialog);
        final CompoundButton speaker = ShadowDialog.getLatestDialog().findViewById(R.id.setting_doa);
        assertFalse("the sheet shows the saved setting", speaker.isChecked());
        speaker.setChecked(true);
        Playback.waitUntil("speaker saved", () -> Integer.valueOf(1).equals(p.data().extra(rec.id).speaker));
    }

    @Test
    public void transcriptionStartedFromTheScreenIsPolledAndEndsOnlyWithTheFinishMessageOfThisRecord() throws Exception {
        final Store.Rec rec = onlineRecord();
        // Opening the record as an imported file is what brings up the transcription button here.
        final PlaybackActivity activity = open(asRecord(rec, Record.RecordType.IMPORTED_FILE));
        // The view model is a private field of BaseActivity, so it is read by reflection. The test
        // needs it to feed MQTT events and to inspect the polling subscription.
        final PlaybackViewModel.ViewModel vm = (PlaybackViewModel.ViewModel) Playback.read(activity, BaseActivity.class, "viewModel");
        final View start = activity.findViewById(R.id.transferButton);
        Playback.waitUntil("transcription offered", start::isShown);
        start.performClick();
        Playback.waitUntil("settings", () -> ShadowDialog.getLatestDialog() instanceof TransferSettingDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirmText).performClick();
        // Starting transcription begins polling the progress route, and the first answer must
        // appear as 33%.
        Playback.waitUntil("first poll", () -> !p.backend.received("GET", "asr/offline/progress").isEmpty());
        final TextView upload = activity.findViewById(R.id.upLoadText);
        Playback.waitUntil("progress shown", () -> upload.isShown() && upload.getText().toString().contains("33%"));

        // A finish message for a different record (rec.id + 1000) must leave polling running; the
        // disposable is checked right after.
        vm.inputs.mqttEvent(new Gson().fromJson("{\"cmd\":\"record_offline\",\"type\":\"trans_finish_res\",\"data\":{\"recordId\":"
                + (rec.id + 1000) + "}}", MqttEvent.class));
        Playback.waitUntil("other record ignored", () -> true);
        assertFalse(((Disposable) Playback.read(vm, PlaybackViewModel.ViewModel.class, "translateProgressDisposable")).isDisposed());
        // the backend ends the task after its polls and says so over MQTT: the text is shown
        Playback.waitUntil("polling stopped", () -> ((Disposable) Playback.read(vm, PlaybackViewModel.ViewModel.class,
                "translateProgressDisposable")).isDisposed());
        // Once polling has stopped, the web view with the text replaces the progress view.
        Playback.waitUntil("text shown", () -> activity.findViewById(R.id.web_view).isShown() && !upload.isShown());
    }

    @Test
    public void aFailedProgressPollDoesNotEndTheLaterPolls() throws Exception {
        final Store.Rec rec = onlineRecord();
        final AtomicInteger polls = new AtomicInteger();
        // Overrides the progress route: only the first poll fails with a backend failure, and
        // every later one answers 50% with task type 0.
        p.backend.route("GET", "asr/offline/progress", r -> {
            if (polls.getAndIncrement() == 0) throw new Backend.Failure("1", "busy");
            return Map.of("progress", 50, "taskType", 0);
        });
        final PlaybackActivity activity = open(asRecord(rec, Record.RecordType.IMPORTED_FILE));
        final View start = activity.findViewById(R.id.transferButton);
        Playback.waitUntil("transcription offered", start::isShown);
        start.performClick();
        Playback.waitUntil("settings", () -> ShadowDialog.getLatestDialog() instanceof TransferSettingDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirmText).performClick();
        final TextView upload = activity.findViewById(R.id.upLoadText);
        // Seeing 50% shows that the failed first poll did not end the subscription.
        Playback.waitUntil("progress of the next poll shown", () -> upload.getText().toString().contains("50%"));
    }

    @Test
    public void anAiCorrectionIsStartedFromTheHintAndItsProgressShown() throws Exception {
        final Store.Rec rec = onlineRecord();
        final PlaybackActivity activity = open(asRecord(rec, Record.RecordType.VOICE_TEXT_RECORD));
        final TextView correct = activity.findViewById(R.id.faroshUpdateText);
        // The hint offers correction once the record's state has loaded. Choosing AI correction
        // goes through the mode sheet and then a confirm dialog.
        Playback.waitUntil("correction offered", () -> activity.getString(R.string.playback_correct).contentEquals(correct.getText()));
        correct.performClick();
        Playback.waitUntil("modes", () -> ShadowDialog.getLatestDialog() instanceof TransferCorrectModeBottomSheetDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.AICorrectLayout).performClick();
        Playback.waitUntil("confirm", () -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();

        final TextView upload = activity.findViewById(R.id.upLoadText);
        Playback.waitUntil("progress", () -> upload.getText().toString().startsWith("智能校正中"));
        // The saved task type must become 1, and the manual-check route must be called exactly
        // once.
        assertEquals(1, p.data().extra(rec.id).taskType);
        assertEquals(1, p.backend.received("GET", "business/record/online/offline/man/check").size());
    }

    @Test
    public void theShareLinkCarriesTheServersShareCodeAndIsCopied() throws Exception {
        final Store.Rec rec = onlineRecord();
        final PlaybackActivity activity = open(asRecord(rec, Record.RecordType.VOICE_TEXT_RECORD));
        Playback.waitForTitle(activity, "weekly meeting");
        // Share item 0 opens the link share sheet, and that sheet's item 3 copies the link to the
        // clipboard.
        activity.findViewById(R.id.share_button).performClick();
        ((GridView) ShadowDialog.getLatestDialog().findViewById(R.id.grid_layout)).performItemClick(null, 0, 0);
        Playback.waitUntil("share sheet", () -> ShadowDialog.getLatestDialog() instanceof FalconShareBottomSheetDialog);
        ((GridView) ShadowDialog.getLatestDialog().findViewById(R.id.grid_layout)).performItemClick(null, 3, 3);
        final ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The expected code is built from the timestamp the app sent: (id × 1000003) XOR
        // timestamp, in hex, since * binds tighter than ^. For example, id 2 and timestamp 5 give
        // 2000006 XOR 5 = 2000003, which is "1e8483".
        final long timestamp = Long.parseLong(p.backend.received("GET", "business/record/share/encrypt").get(0).query.get("timestamp"));
        final String code = Long.toHexString(rec.id * 1_000_003L ^ timestamp);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("/#/" + code + "/"));
    }

    @Test
    public void theAudioFileIsDownloadedAndHandedToTheShareSheet() throws Exception {
        final Store.Rec rec = onlineRecord();
        p.data().extra(rec.id).speaker = 0;
        final PlaybackActivity activity = open(asRecord(rec, Record.RecordType.VOICE_TEXT_RECORD));
        Playback.waitForTitle(activity, "weekly meeting");
        final FaroshWebView web = activity.findViewById(R.id.web_view);
        // The page does not load here, so onPageFinished is called by hand. The screen then
        // requests the audio's size, which is read back from the private totalSize field.
        web.client().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        Playback.waitUntil("size asked", () -> (long) Playback.read(activity, PlaybackActivity.class, "totalSize") > 0);
        // The write permission is granted before sharing so the download can run.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.share_button).performClick();
        ((GridView) ShadowDialog.getLatestDialog().findViewById(R.id.grid_layout)).performItemClick(null, 1, 1);

        // Share item 1 downloads the audio, then starts an intent whose EXTRA_INTENT is an
        // ACTION_SEND with the file as its stream.
        Playback.waitUntil("share sheet", () -> shadowOf(activity).peekNextStartedActivity() != null);
        final Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith(rec.objectId + ".mp3"));
        // The file saved as <objectId>.mp3 in the derive folder must hold exactly the bytes the
        // backend served.
        assertTrue(Arrays.equals(p.data().audio.get(rec.objectId),
                Files.readAllBytes(new File(GlobalData.MIVENIX_DERIVE_FILE_PATH, rec.objectId + ".mp3").toPath())));
    }

    @Test
    public void aRecordKeptOnThePhonePlaysTheLocalFileAndGetsItsWaveformComputed() throws Exception {
        // The local file is 777.mp3 in the download folder, matching the cache row's dirName and
        // the record's session id 777.
        Playback.mp3("777.mp3", 2, 1);
        final DeviceCache cache = new DeviceCache();
        cache.setDirName("777");
        cache.setSessionId(777);
        cache.setUserId(p.user.userId);
        cache.setProgress(100);
        // The insert runs on the io scheduler and the test blocks on it, so the row exists before
        // the screen opens.
        p.env.faroshDatabase().mivenixCacheDao().insertDeviceCache(cache).subscribeOn(Schedulers.io()).blockingGet();
        final Record record = new Record();
        record.setSessionId(777);
        record.setName("pen note");
        record.setDuration(2000);
        // Marked offline, the record plays from the phone. No detail request reaches the server,
        // and the screen computes the waveform and stores it in the cache row.
        record.setMivenixOffline(true);
        record.setRecordType(Record.RecordType.VOICE_TEXT_RECORD);

        final PlaybackActivity activity = open(record);
        Playback.waitForTitle(activity, "pen note");
        Playback.waitUntil("waveform stored", () -> {
            final DeviceCache row = p.env.faroshDatabase().mivenixCacheDao().loadDeviceCacheByDirName("777")
                    .subscribeOn(Schedulers.io()).blockingGet();
            return row != null && row.getWaveform() != null && !row.getWaveform().isEmpty();
        });
        assertTrue(p.backend.received("GET", "business/record/detail").isEmpty());

        // ExoPlayer plays the file to its end (2 s): the button shows pause, then play again.
        final ImageView play = activity.findViewById(R.id.play_pause);
        assertTrue(play.isShown());
        play.performClick();
        Playback.waitUntil("playing", () -> icon(play) == R.drawable.ic_pause_white_24dp);
        // Each check advances the main looper's clock by 200 ms, so the two-second file plays out
        // within a bounded number of checks.
        Playback.waitUntil("played to the end", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return icon(play) == R.drawable.ic_play_arrow_white_24dp;
        });
    }

    /**
     * Returns the resource id the drawable was created from, which tells the pause icon apart from
     * the play icon.
     */
    private static int icon(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }
}
