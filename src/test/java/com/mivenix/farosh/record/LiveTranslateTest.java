/*
 * Drives a translate record end to end. A pen is connected, the home view model creates the record
 * and the translate screen opens. Both languages are then picked on TranslateLanguageActivity, so
 * the engine reconnects in English, and the pen's audio is replayed until a heard sentence shows
 * with its translation. Hand-made FaroshTranslateEvents and a stored TransferMessage then check
 * the screen's layout and order. Stopping must post the finish, with content and translateContent
 * in speech order. Backend, AsrGateway and AudioGateway are started fresh for each test and closed
 * after it.
 */
package com.mivenix.farosh.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lansalix.host.PenStandIn;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.michaelflisar.rxbus2.RxBus;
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
import com.mivenix.farosh.models.TransferData;
import com.mivenix.farosh.models.TransferMessage;
import com.mivenix.farosh.models.TransferResult;
import com.mivenix.farosh.models.User;
import com.mivenix.farosh.models.UserExtension;
import com.mivenix.farosh.ui.activities.MainActivity;
import com.mivenix.farosh.ui.activities.MivenixTranslateActivity;
import com.mivenix.farosh.ui.activities.TranslateLanguageActivity;
import com.mivenix.farosh.viewmodels.MainViewModel;

import java.io.File;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

/** Job 3: live translation of a pen recording, languages chosen on the picker, each translation under its sentence, uploaded at stop in speech order. */
@RunWith(RobolectricTestRunner.class)
public class LiveTranslateTest {
    private Backend backend;
    private AsrGateway asr;
    private AudioGateway audio;

    @Before
    public void setUp() throws Exception {
        backend = LocalHosts.startBackend();
        LiveRoutes.install(backend);
        // The gateways are begun before the app is touched, so the first engine connection has
        // something to reach.
        asr = new AsrGateway().begin();
        audio = new AudioGateway().begin();
    }

    @After
    public void tearDown() {
        // The app's recognition is stopped before the hosts it talks to are closed, so it is not
        // left running into the next test.
        BleAgentManager.getInstance().stopAsr();
        asr.close();
        audio.close();
        backend.close();
    }

    @Test
    public void sentencesAndTranslationsShowAndAreUploadedAtStop() throws Exception {
        final FaroshApplication app = (FaroshApplication) RuntimeEnvironment.getApplication();
        final Environment env = app.component().environment();
        final Store.User user = backend.store.addUser("13800004444", "secret1", "Tran");
        final User stored = SignIn.as(env, backend.store, user, new UserExtension());
        final PenStandIn pen = PenLiveRecordTest.connectPen(app, env, user);
        // Samples from index 2400 to the end are zeroed, so each replay carries only its opening
        // sound followed by silence.
        Arrays.fill(pen.pcm, 2400, pen.pcm.length, (short) 0);

        final MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((MainViewModel.ViewModel) PenLiveRecordTest.viewModel(home)).inputs.createTranslateRecord(1, "Talk");
        // The screen is started asynchronously, so the test waits until an activity start has been
        // recorded.
        Wait.until("the translate screen", () -> shadowOf(home).peekNextStartedActivity() != null);
        final Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(MivenixTranslateActivity.class.getName(), opened.getComponent().getClassName());
        // Robolectric records the start without launching it, so the screen is built from the
        // captured intent.
        final MivenixTranslateActivity screen = Robolectric.buildActivity(MivenixTranslateActivity.class, opened).setup().get();
        Wait.until("the engine's connection", () -> asr.connections.size() == 1);
        // A translate record connects with directOut=1, where the plain online record in
        // PenLiveRecordTest connects with directOut=0.
        assertTrue(asr.handshakes.get(0).contains("directOut=1"));

        pick(screen, R.id.from_language, "English");
        pick(screen, R.id.to_language, "中文");
        // Choosing the languages makes the engine open a second connection, this time in English.
        Wait.until("the English connection", () -> asr.connections.size() == 2);
        assertTrue(asr.handshakes.get(1).contains("language=en"));
        assertEquals("en", env.currentUser().getUser().getExtension().getTranslateFromLanguage().getCode());
        assertEquals("English", ((TextView) screen.findViewById(R.id.from_language)).getText().toString());

        final TextView sentences = screen.findViewById(R.id.translate_sentences);
        // At most five replays, three seconds apart. english(asr) is re-read on each pass, and
        // shows is false while no English sentence has been heard.
        for (int i = 0; i < 5 && !shows(sentences, english(asr)); i++) {
            pen.hearAgain();
            Live.pause(3000);
        }
        final String sentence = english(asr);
        // The screen text is the failure message, so a miss shows what was displayed.
        assertTrue(sentences.getText().toString(), shows(sentences, sentence));
        // The expected Chinese comes from LiveRoutes.translate, the same helper shows uses.
        final String translation = LiveRoutes.translate("en", "zh", sentence);

        final Store.Rec rec = backend.store.recordsOf(user).get(0);
        final File mp3 = new File(app.getDownloadDirectory() + "/farosh/" + pen.sessionId + ".mp3");
        // The mp3 under the download directory is named by the pen's session id.
        Wait.until("the mp3", () -> mp3.length() > 0);
        // the sentence reaches the screen just before it is stored for the upload
        Wait.until("the sentence stored", () -> !io.reactivex.Single.fromCallable(
                () -> env.faroshDatabase().TransferMessageDao().loadAllNoFlow(pen.sessionId)).subscribeOn(io.reactivex.schedulers.Schedulers.io()).blockingGet().isEmpty());
        // an earlier sentence whose translation came back after the later one's, and an empty partial result
        final TransferResult earlier = new TransferResult(), later = new TransferResult(), partial = new TransferResult();
        earlier.text = "a quiet utterance";
        later.text = "a loud utterance";
        // An empty text must not add an empty block to the screen; the three-newline check below
        // relies on this.
        partial.text = "";
        // Sent out of order on purpose: the later sentence's translation arrives before the
        // earlier one's, and the empty partial sits between the sources.
        for (FaroshTranslateEvent event : Arrays.asList(new FaroshTranslateEvent(earlier), new FaroshTranslateEvent(partial),
                new FaroshTranslateEvent(later), new FaroshTranslateEvent(later, "响亮"), new FaroshTranslateEvent(earlier, "轻声"))) {
            RxBus.get().send(event);
        }
        // Stored after the later sentence's translation, so the database holds the earlier pair
        // last; the upload must still put it first.
        final TransferMessage late = new TransferMessage();
        late.setSessionId(pen.sessionId);
        late.setSource(earlier.text);
        late.setResult("轻声");
        // The insert runs on the io scheduler, and blockingGet waits for it to finish before the
        // screen is checked.
        env.faroshDatabase().TransferMessageDao().insertTransferMessage(late).subscribeOn(io.reactivex.schedulers.Schedulers.io()).blockingGet();
        // Each source is followed by its translation and a blank line, in the order the sources
        // arrived, not the order the translations did.
        Wait.until("both translations", () -> sentences.getText().toString().endsWith("a quiet utterance\n轻声\n\na loud utterance\n响亮\n\n"));
        // The heard sentence is still shown, and the absence of three newlines in a row means the
        // empty partial added no block.
        assertTrue(sentences.getText().toString(), shows(sentences, sentence) && !sentences.getText().toString().contains("\n\n\n"));
        // Robolectric's retriever returns only metadata registered for a path, so a duration of
        // 500 is registered for the mp3 before the stop.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(mp3.getPath()),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "500");
        screen.findViewById(R.id.stop_button).performClick();
        // The screen finishes at once; the upload is awaited afterwards.
        assertTrue(screen.isFinishing());
        Wait.until("the upload", () -> !backend.received("POST", "business/record/translate/finish").isEmpty());
        // what the stop uploaded: home may post the finish again once the first has cleared the stored sentences (left as found)
        final Backend.Request finish = backend.received("POST", "business/record/translate/finish").get(0);
        // The record id travels as a request header.
        assertEquals(String.valueOf(rec.id), finish.header("recordId"));
        final JsonObject uploaded = finish.json(JsonObject.class);
        // in speech order: the earlier sentence (begin 0) first, though its translation was stored last
        final TransferData[] content = new Gson().fromJson(uploaded.get("content").getAsString(), TransferData[].class);
        final TransferData[] translated = new Gson().fromJson(uploaded.get("translateContent").getAsString(), TransferData[].class);
        // The earlier sentence leads both arrays even though its translation was stored last.
        assertEquals(Arrays.asList(earlier.text, "轻声"), Arrays.asList(content[0].txt, translated[0].txt));
        // bg must not decrease from one entry to the next; equal values pass.
        for (int i = 1; i < content.length; i++) {
            assertTrue(uploaded.toString(), content[i - 1].bg <= content[i].bg);
        }
        assertTrue(uploaded.toString(), uploaded.get("content").getAsString().contains(sentence));
        assertTrue(uploaded.toString(), uploaded.get("translateContent").getAsString().contains(translation));
    }

    /** The first sentence heard in English. */
    private static String english(AsrGateway asr) {
        // English sentences from the gateway begin with "a ", as the results in RtEngineTest show.
        // Returns null while none has been heard.
        return asr.sentences().stream().filter(t -> t.startsWith("a ")).findFirst().orElse(null);
    }

    /** Whether the screen shows the sentence and, below it, its translation. */
    private static boolean shows(TextView sentences, String sentence) {
        // A null sentence gives false rather than an error, so callers can test before anything is
        // heard.
        return sentence != null && sentences.getText().toString()
                .contains(sentence + "\n" + LiveRoutes.translate("en", "zh", sentence) + "\n\n");
    }

    /** Opens the language picker from the button and taps the language of that name. */
    private static void pick(MivenixTranslateActivity screen, int button, String name) {
        // The button starts the picker; its intent is captured and built into an activity here.
        screen.findViewById(button).performClick();
        final Intent intent = shadowOf(screen).getNextStartedActivity();
        final TranslateLanguageActivity picker = Robolectric.buildActivity(TranslateLanguageActivity.class, intent).setup().get();
        final RecyclerView list = picker.findViewById(R.id.recyclerView);
        // RecyclerView creates no rows until it is measured and laid out; 480 by 2000 pixels gives
        // the rows room to exist for the loop.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        // Every row whose name matches is clicked; the loop does not stop at the first match.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            final View row = list.findViewHolderForAdapterPosition(i).itemView;
            if (name.equals(((TextView) row.findViewById(R.id.name)).getText().toString())) {
                row.performClick();
            }
        }
        // Picking a language finishes the picker, so this wait confirms the choice was taken.
        Wait.until("the picker closed", picker::isFinishing);
    }
}
