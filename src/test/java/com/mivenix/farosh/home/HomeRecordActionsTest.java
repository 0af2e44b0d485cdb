/*
 * Checks that the long-press menu renames and deletes records, both on the server and in the
 * phone's database, and that batch mode deletes or moves several selected records. rename and
 * delete drive the whole dialog sequence: long press, wait for the menu, pick item 0 or 1, then
 * confirm in the dialog that follows. Results are checked in the store, in the backend's request
 * log, in the phone's cache, and in the list's names. Batch selection is done by clicking each
 * row's check view, and the toolbar's select text confirms the count.
 */
package com.mivenix.farosh.home;

import static com.mivenix.farosh.home.Home.names;
import static com.mivenix.farosh.home.Home.page;
import static com.mivenix.farosh.home.Home.pickMenuItem;
import static com.mivenix.farosh.home.Home.row;
import static com.mivenix.farosh.home.Home.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.mivenix.farosh.R;
import com.mivenix.farosh.hosts.Store;
import com.mivenix.farosh.models.DeviceCache;
import com.mivenix.farosh.models.Record;
import com.mivenix.farosh.ui.IntentKey;
import com.mivenix.farosh.ui.activities.MainActivity;
import com.mivenix.farosh.ui.activities.RecordCategoryActivity;

import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Long press (rename, delete) and batch mode (delete or move several) on home's list. */
@RunWith(RobolectricTestRunner.class)
public class HomeRecordActionsTest {
    private Home home;

    @Before
    public void setUp() throws Exception {
        home = Home.start();
    }

    @After
    public void tearDown() {
        home.close();
    }

    private static boolean menuShown() {
        // A showing AlertDialog is taken to be the long-press menu. It is the wait condition
        // before an item is picked.
        final Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof androidx.appcompat.app.AlertDialog && dialog.isShowing();
    }

    @Test
    public void longPressRenamesAndDeletesOnTheServerAndOnThePhone() {
        // Plan at 2000, the read phone recording Memo at 1500, and Old at 1000 list as Plan, Memo,
        // Old.
        final Store.Rec plan = home.record(null, "Plan", 2000);
        final Store.Rec old = home.record(null, "Old", 1000);
        home.localRecording(61, "Memo", -1, 1500, 1);
        final MainActivity activity = Home.launchHome();
        final RecyclerView all = page(activity, 0);
        waitUntil("the list", () -> names(all).equals(List.of("Plan", "Memo", "Old")));

        rename(all, 0, "Plan B");
        // plan.name is read from the store's record, so it changes only once the server has
        // handled the rename.
        waitUntil("the new name", () -> "Plan B".equals(plan.name) && names(all).contains("Plan B"));
        // Index 2 is Old.
        delete(all, 2);
        waitUntil("the delete", () -> names(all).equals(List.of("Plan B", "Memo")));
        assertNull(home.store.findRecord(old.id));

        // A recording kept on the phone is renamed and deleted in the phone's database.
        rename(all, 1, "Memo 2");
        // The new name must show in the list and also be stored in the phone's cache row for
        // session 61.
        waitUntil("the local name", () -> names(all).contains("Memo 2") && "Memo 2".equals(cache("61").getName()));
        // The row is found by name rather than assumed to be at a fixed index.
        delete(all, names(all).indexOf("Memo 2"));
        waitUntil("the local delete", () -> names(all).equals(List.of("Plan B")));
        // Once the row is deleted, the cache lookup returns null.
        assertNull(cache("61"));
    }

    private static void rename(RecyclerView list, int position, String name) {
        row(list, position).performLongClick();
        waitUntil("the menu", HomeRecordActionsTest::menuShown);
        // Menu item 0 opens the rename dialog, which then becomes the latest dialog.
        pickMenuItem(0);
        final Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.edit)).setText(name);
        rename.findViewById(R.id.confirm).performClick();
    }

    private static void delete(RecyclerView list, int position) {
        row(list, position).performLongClick();
        waitUntil("the menu", HomeRecordActionsTest::menuShown);
        // Menu item 1 opens a confirmation dialog, and its confirm button carries out the delete.
        pickMenuItem(1);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
    }

    private DeviceCache cache(String dirName) {
        // Blocks until the io lookup ends. The test expects null once the row is gone.
        return home.env.faroshDatabase().mivenixCacheDao().loadDeviceCacheByDirName(dirName)
                .subscribeOn(Schedulers.io()).blockingGet();
    }

    @Test
    public void batchModeDeletesAndMovesEverySelectedRecord() {
        final List<Store.Rec> recs = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            // R0 to R4 have times 1000 to 1004, so they list newest first as R4, R3, R2, R1, R0.
            recs.add(home.record(null, "R" + i, 1000 + i));
        }
        final MainActivity activity = Home.launchHome();
        final RecyclerView all = page(activity, 0);
        waitUntil("the list", () -> names(all).size() == 5);

        activity.findViewById(R.id.top_more_button).performClick();
        // The batch entry exists only after the more panel has opened, so the test waits for it.
        waitUntil("the more panel", () -> activity.findViewById(R.id.layout_operate_batch) != null);
        activity.findViewById(R.id.layout_operate_batch).performClick();
        waitUntil("batch mode", () -> row(all, 0).findViewById(R.id.check).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_toolbar_batch).getVisibility());

        for (int i = 0; i < 3; i++) {
            // Selects the top three rows: R4, R3 and R2.
            row(all, i).findViewById(R.id.check).performClick();
        }
        waitUntil("three selected", () -> Home.text(activity.findViewById(R.id.layout_batch_manage), R.id.selectText).contains("3"));
        activity.findViewById(R.id.btn_batch_delete).performClick();
        // Batch delete asks for confirmation first.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        waitUntil("all three deleted", () -> home.store.recordsOf(home.user).size() == 2 && names(all).size() == 2);
        // Each selected record is sent in its own DELETE request, three in all.
        assertEquals(3, home.backend.received("DELETE", "business/record").size());

        for (int i = 0; i < 2; i++) {
            // The two rows left are R1 and R0, in that order.
            row(all, i).findViewById(R.id.check).performClick();
        }
        waitUntil("two selected", () -> Home.text(activity.findViewById(R.id.layout_batch_manage), R.id.selectText).contains("2"));
        activity.findViewById(R.id.btn_batch_section).performClick();
        final Intent move = shadowOf(activity).getNextStartedActivity();
        assertEquals(RecordCategoryActivity.class.getName(), move.getComponent().getClassName());
        final ArrayList<Record> moving = move.getParcelableArrayListExtra(IntentKey.RECORDS);
        // The records passed to the section screen follow the list's order, so R1 comes before R0.
        assertEquals(List.of(recs.get(1).id, recs.get(0).id), List.of(moving.get(0).getId(), moving.get(1).getId()));
    }
}
