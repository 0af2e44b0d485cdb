/*
 * Seeds twelve items of one saved dialogue directly into the database, opens the dialogue screen
 * from home, and checks paging and translation on tap. The first load shows 10 items with the
 * newest first. A refresh adds the two older items, and tapping the untranslated item sends one
 * translate request whose answer appears in its row. row() lays the list out and returns a row's
 * view, and text() reads a TextView from that row.
 */
package com.mivenix.farosh.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mivenix.farosh.FaroshApplication;
import com.mivenix.farosh.R;
import com.mivenix.farosh.SignIn;
import com.mivenix.farosh.Wait;
import com.mivenix.farosh.hosts.Backend;
import com.mivenix.farosh.hosts.LiveRoutes;
import com.mivenix.farosh.hosts.LocalHosts;
import com.mivenix.farosh.hosts.Store;
import com.mivenix.farosh.libs.Environment;
import com.mivenix.farosh.models.BilingualDialogueItem;
import com.mivenix.farosh.ui.activities.BilingualDialogueActivity;
import com.mivenix.farosh.ui.activities.MainActivity;

import io.reactivex.schedulers.Schedulers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Job 6: a saved bilingual dialogue replayed in pages of 10; an untranslated item is translated on tap. */
@RunWith(RobolectricTestRunner.class)
public class BilingualReplayTest {
    /**
     * The dialogue id shared by every seeded item and passed to the screen, so the screen loads
     * exactly these items.
     */
    private static final long DIALOGUE = 1_765_000_000_000L;
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = LocalHosts.startBackend();
        LiveRoutes.install(backend);
    }

    @After
    public void tearDown() {
        backend.close();
    }

    @Test
    public void pagesOfTenAndAnUntranslatedItemIsTranslatedOnTap() {
        final FaroshApplication app = (FaroshApplication) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        final Environment env = app.component().environment();
        final Store.User user = backend.store.addUser("13800006666", "secret1", "Dia");
        SignIn.as(env, backend.store, user, null);
        // Items 1 to 11 hold "谢谢i" with the translation "thanks i" and are flagged as translated.
        // Item 12, the newest, holds "你好世界" with no translation and is not flagged, so it is the
        // one a tap must translate.
        for (int i = 1; i <= 12; i++) {
            final BilingualDialogueItem item = new BilingualDialogueItem();
            item.setDialogueId(DIALOGUE);
            item.setUuid("u" + i);
            item.setType(0);
            item.setOriginalText(i == 12 ? "你好世界" : "谢谢" + i);
            item.setTranslationText(i == 12 ? null : "thanks" + i);
            item.setTranslate(i != 12);
            // Each insert runs on the io scheduler and is awaited, which keeps Room off the main
            // thread and has every row stored before the screen opens.
            env.faroshDatabase().bilingualDialogueDao().insertDialogueItem(item).subscribeOn(Schedulers.io()).blockingGet();
        }

        final MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        BilingualDialogueActivity.jumpActivity(home, true, DIALOGUE);
        Wait.until("the dialogue screen", () -> shadowOf(home).peekNextStartedActivity() != null);
        final Intent intent = shadowOf(home).getNextStartedActivity();
        final BilingualDialogueActivity screen = Robolectric.buildActivity(BilingualDialogueActivity.class, intent).setup().get();
        final RecyclerView list = screen.findViewById(R.id.rv_dialogue);
        // A page holds 10 of the 12 items, and row 0 is item 12, so the newest come first.
        Wait.until("the first page", () -> list.getAdapter().getItemCount() == 10);
        assertEquals("你好世界", text(row(list, 0), R.id.original_text));

        final SwipeRefreshLayout swipe = screen.findViewById(R.id.swipe_layout);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        // The older page brings the total to 12, and the oldest item, 谢谢1, lands at position 11.
        Wait.until("the older page", () -> list.getAdapter().getItemCount() == 12);
        assertEquals("谢谢1", text(row(list, 11), R.id.original_text));

        row(list, 0).performClick();
        Wait.until("the translation", () -> "hello world".equals(text(row(list, 0), R.id.translate_text)));
        // Exactly one translate request is sent, and its body carries the tapped text.
        assertEquals(1, backend.received("POST", "business/translation/translate").size());
        assertTrue(backend.received("POST", "business/translation/translate").get(0).body.contains("你好世界"));
    }

    private static View row(RecyclerView list, int position) {
        // The list is 8000 px tall so rows down to position 11 get laid out.
        // findViewHolderForAdapterPosition returns null for a row that was not laid out, and this
        // helper would then throw.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 8000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return String.valueOf(((TextView) row.findViewById(id)).getText());
    }
}
