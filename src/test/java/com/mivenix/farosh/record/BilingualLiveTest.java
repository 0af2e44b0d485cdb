package com.mivenix.farosh.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.lansalix.host.PenStandIn;
import com.michaelflisar.rxbus2.RxBus;
import com.mivenix.farosh.FaroshApplication;
import com.mivenix.farosh.R;
import com.mivenix.farosh.SignIn;
import com.mivenix.farosh.Wait;
import com.mivenix.farosh.hosts.AsrGateway;
import com.mivenix.farosh.hosts.Backend;
import com.mivenix.farosh.hosts.LiveRoutes;
import com.mivenix.farosh.hosts.LocalHosts;
import com.mivenix.farosh.hosts.OtgRoutes;
import com.mivenix.farosh.hosts.Store;
import com.mivenix.farosh.libs.Environment;
import com.mivenix.farosh.libs.managers.BleAgentManager;
import com.mivenix.farosh.libs.rx.rxbus.FaroshBilinguaEvent;
import com.mivenix.farosh.models.BilingualDialogueItem;
import com.mivenix.farosh.models.BilingualDialogueRecord;
import com.mivenix.farosh.models.UserExtension;
import com.mivenix.farosh.ui.activities.BilingualDialogueActivity;
import com.mivenix.farosh.ui.activities.MainActivity;

import io.reactivex.schedulers.Schedulers;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Job 5: a new bilingual dialogue opened from home's record-type chooser, spoken on the pen in Chinese, translated at stop and saved. */
@RunWith(RobolectricTestRunner.class)
public class BilingualLiveTest {
    private Backend backend;
    private AsrGateway asr;

    @Before
    public void setUp() throws Exception {
        backend = LocalHosts.startBackend();
        LiveRoutes.install(backend);
        asr = new AsrGateway().begin();
    }

    @After
    public void tearDown() {
        BleAgentManager.getInstance().stopAsr();
        asr.close();
        backend.close();
    }

    @Test
    public void spokenChineseIsTranslatedAndSaved() throws Exception {
        final FaroshApplication app = (FaroshApplication) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        final Environment env = app.component().environment();
        final Store.User user = backend.store.addUser("13800007777", "secret1", "Bi");
        SignIn.as(env, backend.store, user, new UserExtension());
        final PenStandIn pen = PenLiveRecordTest.connectPen(app, env, user);
        Arrays.fill(pen.pcm, 2400, pen.pcm.length, (short) 0);

        OtgRoutes.setExpireTime(backend.store, user, System.currentTimeMillis() + 86_400_000L);

        // a new dialogue, chosen on home's record-type chooser
        final MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.fab).performClick();
        Wait.until("the record-type chooser", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        Wait.until("the dialogue screen", () -> shadowOf(home).peekNextStartedActivity() != null);
        final Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(BilingualDialogueActivity.class.getName(), intent.getComponent().getClassName());
        final BilingualDialogueActivity screen = Robolectric.buildActivity(BilingualDialogueActivity.class, intent).setup().get();
        final RecyclerView list = screen.findViewById(R.id.rv_dialogue);

        screen.findViewById(R.id.rl_chinese).performClick();
        Wait.until("the engine's connection", () -> asr.connections.size() == 1);
        assertTrue(asr.handshakes.get(0), asr.handshakes.get(0).contains("directOut=1") && asr.handshakes.get(0).contains("language=zh"));
        for (int i = 0; i < 5 && !text(list, R.id.original_text).startsWith("一段"); i++) {
            pen.hearAgain();
            Live.pause(3000);
        }
        Wait.until("every sentence shown", 
                () -> String.join("", asr.sentences()).equals(text(list, R.id.original_text)));
        final String sentence = text(list, R.id.original_text);
        // an empty partial result after the finals leaves them shown
        RxBus.get().send(new FaroshBilinguaEvent(false, true, ""));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(sentence, text(list, R.id.original_text));

        Live.pause(1600);
        screen.findViewById(R.id.rl_chinese).performClick();
        final String translation = LiveRoutes.translate("zh", "en", sentence);
        Wait.until("the translation", () -> translation.equals(text(list, R.id.translate_text)));
        final String userId = String.valueOf(user.userId);
        final List<BilingualDialogueRecord> records = io(() -> env.faroshDatabase().bilingualDialogueRecordDao()
                .loadDialogueRecordByUserId(userId, 0, Long.MAX_VALUE));
        assertEquals(1, records.size());
        assertEquals(sentence + translation, records.get(0).getDescription());
        final List<BilingualDialogueItem> saved = io(() -> env.faroshDatabase().bilingualDialogueDao()
                .getLimitData(records.get(0).getId(), 10));
        assertEquals(1, saved.size());
        assertTrue(saved.get(0).isTranslate());
    }

    private static <T> T io(java.util.concurrent.Callable<T> query) {
        return io.reactivex.Single.fromCallable(query).subscribeOn(Schedulers.io()).blockingGet();
    }

    /** A text of the newest item (row 0 of the reversed list). */
    private static String text(RecyclerView list, int id) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        final RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(0);
        return holder == null ? "" : String.valueOf(((TextView) holder.itemView.findViewById(id)).getText());
    }
}
