package com.mivenix.farosh.playback;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.google.gson.Gson;
import com.mivenix.farosh.R;
import com.mivenix.farosh.hosts.Store;
import com.mivenix.farosh.models.RecordDetail;
import com.mivenix.farosh.ui.activities.NoteActivity;
import com.mivenix.farosh.ui.activities.NotePreviewActivity;
import com.mivenix.farosh.ui.views.FaroshWebView;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A record's note: loaded and saved in the editor, shown read-only in the preview. */
@RunWith(RobolectricTestRunner.class)
public class NoteTest {
    private Playback p;

    @Before
    public void setUp() throws Exception {
        p = Playback.start();
    }

    @After
    public void tearDown() {
        p.backend.close();
    }

    private RecordDetail detail(Store.Rec rec) {
        return new Gson().fromJson("{\"id\":" + rec.id + ",\"name\":\"n\",\"content\":\"<p>said</p>\",\"roleId\":2,"
                + "\"recordVoice\":{\"duration\":2000},\"markList\":[],\"waveform\":[1,2,3,4]}", RecordDetail.class);
    }

    private NoteActivity open(Store.Rec rec) {
        final Intent intent = new Intent().putExtra("com.mivenix.farosh.intent_record_detail", detail(rec))
                .putExtra("com.mivenix.farosh.intent_cache_sync_complete", true);
        intent.setClassName("com.mivenix.farosh", NoteActivity.class.getName());
        return Robolectric.buildActivity(NoteActivity.class, intent).setup().get();
    }

    @Test
    public void theNoteIsLoadedFromTheServerAndSavedBack() throws Exception {
        final Store.Rec rec = p.store.addRecord(p.user, -1, "meeting");
        p.data().extra(rec.id).note = "<p>old note</p>";
        final NoteActivity activity = open(rec);
        Playback.waitUntil("note asked", () -> !p.backend.received("GET", "business/record/note").isEmpty());
        assertEquals(String.valueOf(rec.id), p.backend.received("GET", "business/record/note").get(0).header("recordId"));

        // the record has no audio: the audio area is hidden, 保存 is not
        assertFalse(activity.findViewById(R.id.top_layout).isShown());
        final View save = activity.findViewById(R.id.save);
        assertTrue(save.isShown());
        save.performClick();
        final FaroshWebView web = activity.findViewById(R.id.web_view);
        assertEquals("javascript:getText()", shadowOf(web).getLastEvaluatedJavascript());
        shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue("\"<p>new note</p>\"");   // the page's answer
        Playback.waitUntil("saved", () -> "<p>new note</p>".equals(p.data().extra(rec.id).note));
    }

    @Test
    public void quotesBackslashesAndLineBreaksSurviveTheEditor() throws Exception {
        final Store.Rec rec = p.store.addRecord(p.user, -1, "meeting");
        final String note = "<p>it's \"done\" in C:\\notes\n</p>";
        // the note comes once the page has loaded, so it is set into the ready editor
        final CountDownLatch loaded = new CountDownLatch(1);
        p.backend.route("GET", "business/record/note", r -> {
            try {
                loaded.await();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            return note;
        });
        final NoteActivity activity = open(rec);
        final FaroshWebView web = activity.findViewById(R.id.web_view);
        web.client().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        loaded.countDown();
        Playback.waitUntil("note shown", () -> String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).startsWith("javascript:setText("));
        final String js = shadowOf(web).getLastEvaluatedJavascript();
        assertEquals(note, new Gson().fromJson(js.substring("javascript:setText(".length(), js.length() - 1), String.class));

        activity.findViewById(R.id.save).performClick();
        shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue("\"<p>it's \\\"done\\\" in C:\\\\notes\\n</p>\"");
        Playback.waitUntil("saved", () -> note.equals(p.data().extra(rec.id).note));
    }

    @Test
    public void aPictureFromTheGalleryIsCroppedUploadedAndAddedToTheNote() throws Exception {
        final Store.Rec rec = p.store.addRecord(p.user, -1, "meeting");
        final NoteActivity activity = open(rec);
        activity.onActivityResult(2605, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/1")));
        final Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());

        // the crop screen writes the picture to the output it was given and answers OK
        final Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        final byte[] jpeg = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};
        Files.write(new File(activity.getCacheDir(), "images/" + output.getLastPathSegment()).toPath(), jpeg);
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, null);
        final FaroshWebView web = activity.findViewById(R.id.web_view);
        Playback.waitUntil("picture added", () -> String.valueOf(shadowOf(web).getLastEvaluatedJavascript())
                .startsWith("javascript:addImage('" + p.backend.url() + "business/record/picture/file?index=0"));
        assertArrayEquals(jpeg, p.data().pictures.get(0));
    }

    @Test
    public void thePreviewShowsTheNoteReadOnly() throws Exception {
        final Store.Rec rec = p.store.addRecord(p.user, -1, "meeting");
        final android.app.Activity from = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        NotePreviewActivity.startActivity(from, "<p>it's done</p>", detail(rec));
        final Intent started = shadowOf(from).getNextStartedActivity();
        final NotePreviewActivity preview = Robolectric.buildActivity(NotePreviewActivity.class, started).setup().get();
        final FaroshWebView web = preview.findViewById(R.id.web_view);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("file:///android_asset/dist/index.html"));
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("#/editor/text_field"));
        web.client().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        assertEquals("javascript:enable(false)", shadowOf(web).getLastEvaluatedJavascript());
    }
}
