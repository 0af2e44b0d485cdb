package com.mivenix.farosh.record;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 4: a translation record played back with its original and translation; the original is saved. */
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
    public void originalAndTranslationShowAndTheRevisionIsSaved() {
        final Environment env = ((FaroshApplication) RuntimeEnvironment.getApplication()).component().environment();
        final Store.User user = backend.store.addUser("13800005555", "secret1", "Play");
        SignIn.as(env, backend.store, user, null);
        final Store.Rec rec = backend.store.addRecord(user, -1, "Talk");
        rec.recordType = RecordRoutes.TYPE_TRANSLATION;
        final PlaybackRoutes.Extra extra = PlaybackRoutes.data(backend.store).extra(rec.id);
        extra.content = "[{\"id\":0,\"bg\":0,\"ed\":500,\"txt\":\"你好世界\"}]";
        extra.translateContent = "[{\"id\":0,\"bg\":0,\"ed\":500,\"txt\":\"hello world\"}]";

        final Record record = new Record();
        record.setId(rec.id);
        record.setName(rec.name);
        record.setRecordType(Record.RecordType.TRANSLATION);
        final MivenixTranslatePlaybackActivity screen = Robolectric.buildActivity(MivenixTranslatePlaybackActivity.class,
                new Intent().putExtra("com.mivenix.farosh.intent_record", record)).setup().get();
        final EditText original = screen.findViewById(R.id.original_text);
        final TextView translation = screen.findViewById(R.id.translate_text);
        Wait.until("the detail", () -> original.getText().length() > 0);
        assertEquals(extra.content, original.getText().toString());
        assertEquals(extra.translateContent, translation.getText().toString());

        original.setText("[{\"id\":0,\"bg\":0,\"ed\":500,\"txt\":\"你好\"}]");
        screen.findViewById(R.id.save_button).performClick();
        Wait.until("the revision", () -> backend.received("PUT", "business/record/revise").size() == 1);
        assertEquals("[{\"id\":0,\"bg\":0,\"ed\":500,\"txt\":\"你好\"}]", extra.content);
    }
}
