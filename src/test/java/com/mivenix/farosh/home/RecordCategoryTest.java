/*
 * Drives the record-category screen under Robolectric against a Home instance that is started
 * before each test and closed after it. The first test runs the screen in sort mode (CATEGORY_SORT
 * true). It creates, renames, deletes and drags sections, and checks both the visible rows and the
 * order of the store's section names. The second test runs it in pick mode with a parcelled
 * selection of records, where tapping a section moves the cloud records and a locally cached
 * recording into it and sends one batch request. The helpers read row names, list the stored names
 * in store order, and fill whichever name dialog is newest.
 */
package com.mivenix.farosh.home;

import static com.mivenix.farosh.home.Home.pickMenuItem;
import static com.mivenix.farosh.home.Home.row;
import static com.mivenix.farosh.home.Home.rows;
import static com.mivenix.farosh.home.Home.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivenix.farosh.R;
import com.mivenix.farosh.hosts.Store;
import com.mivenix.farosh.models.Record;
import com.mivenix.farosh.ui.IntentKey;
import com.mivenix.farosh.ui.activities.RecordCategoryActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Record categories: manage and reorder them, and move records from home into one. */
@RunWith(RobolectricTestRunner.class)
public class RecordCategoryTest {
    private Home home;

    @Before
    public void setUp() throws Exception {
        home = Home.start();
    }

    @After
    public void tearDown() {
        home.close();
    }

    /**
     * Keeps no reference to the controller, so a test that needs isFinishing launches the screen
     * itself, as the pick-mode test does.
     */
    private RecyclerView open(Intent intent) {
        final ActivityController<RecordCategoryActivity> controller =
                Home.launch(RecordCategoryActivity.class, intent);
        return controller.get().findViewById(R.id.recyclerView);
    }

    private static String name(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.name)).getText().toString();
    }

    /**
     * Returns names in the order sectionsOf yields them, which is the order the drag at the end is
     * checked against.
     */
    private List<String> storedNames() {
        final List<String> names = new ArrayList<>();
        for (Store.Section section : home.store.sectionsOf(home.user)) {
            names.add(section.sectionName);
        }
        return names;
    }

    /**
     * Acts on the newest dialog, so it must run right after the click that opens the name dialog,
     * or it would type into an older one.
     */
    private static void enterName(String name) {
        final Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit)).setText(name);
        dialog.findViewById(R.id.confirm).performClick();
    }

    @Test
    public void sectionsAreCreatedRenamedDeletedAndReordered() {
        // Work is added before Trips, and row 0 is expected to be Work.
        home.store.addSection(home.user, "Work");
        final Store.Section trips = home.store.addSection(home.user, "Trips");
        // The Flight record sits in Trips so that deleting Trips can be checked to detach it.
        final Store.Rec rec = home.record(trips, "Flight", 1000);
        final RecyclerView list = open(new Intent().putExtra(IntentKey.CATEGORY_SORT, true));
        waitUntil("the sections", () -> rows(list) == 2);
        assertEquals("Work", name(list, 0));

        list.getRootView().findViewById(R.id.create).performClick();
        enterName("Ideas");
        // Both conditions are required: the row count proves the list updated, and the name proves
        // the store did.
        waitUntil("the new section", () -> rows(list) == 3 && storedNames().contains("Ideas"));

        // Row 0 is Work; menu item 0 is rename, and it leads to the same name dialog as create.
        row(list, 0).performLongClick();
        waitUntil("the menu", () -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        pickMenuItem(0);
        enterName("Office");
        waitUntil("the rename", () -> storedNames().get(0).equals("Office") && name(list, 0).equals("Office"));

        // After the rename the rows are Office, Trips, Ideas, so row 1 is Trips. The type check
        // alone could match an earlier dialog, so isShowing waits for a live menu before item 1
        // (delete) is picked.
        row(list, 1).performLongClick();
        waitUntil("the menu", () -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        pickMenuItem(1);
        // This confirm belongs to the delete confirmation dialog opened by menu item 1.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        waitUntil("the delete", () -> rows(list) == 2 && !storedNames().contains("Trips"));
        // A record whose section was deleted is left with sectionId -1 rather than being removed.
        assertEquals(-1, rec.sectionId);

        // Drag "Ideas" by its handle above "Office"; each step is laid out as a frame would be.
        final float from = row(list, 1).getTop() + 5;
        row(list, 1).findViewById(R.id.drag).dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 0));
        list.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, from));
        for (float y = from; y >= -20; y -= 10) {
            list.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, y));
            row(list, 0);
        }
        list.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, -20));
        // With Trips gone, the two remaining sections must have swapped in the store, not only on
        // screen.
        waitUntil("the new order", () -> storedNames().equals(List.of("Ideas", "Office")));
        assertEquals("Ideas", name(list, 0));
    }

    /**
     * x stays at 10 for every event, and the down and event times are the same; only the action
     * and y vary.
     */
    private static MotionEvent touch(int action, float y) {
        final long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, 10, y, 0);
    }

    @Test
    public void recordsFromHomeMoveIntoTheTappedSection() {
        // A single section means pick mode shows exactly one row.
        final Store.Section work = home.store.addSection(home.user, "Work");
        // A null section puts both records on home, outside any section.
        final Store.Rec first = home.record(null, "Plan", 1000);
        final Store.Rec second = home.record(null, "Review", 2000);
        // Session 77 links this local recording to the offline Record built below and to the cache
        // row looked up by dir name "77".
        home.localRecording(77, "Pen note", -1, 3000, 1);
        // The cloud records carry only id and name, and the local one only the offline flag and
        // session id, which is enough for the screen to tell them apart.
        final ArrayList<Record> selected = new ArrayList<>();
        for (Store.Rec rec : List.of(first, second)) {
            final Record record = new Record();
            record.setId(rec.id);
            record.setName(rec.name);
            selected.add(record);
        }
        final Record local = new Record();
        local.setMivenixOffline(true);
        local.setSessionId(77);
        selected.add(local);

        final ActivityController<RecordCategoryActivity> controller = Home.launch(RecordCategoryActivity.class,
                new Intent().putExtra(IntentKey.CATEGORY_SORT, false).putParcelableArrayListExtra(IntentKey.RECORDS, selected));
        final RecyclerView list = controller.get().findViewById(R.id.recyclerView);
        waitUntil("the sections", () -> rows(list) == 1);
        // Pick mode hides the drag handle.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.drag).getVisibility());

        row(list, 0).performClick();
        waitUntil("the move", () -> controller.get().isFinishing());
        assertEquals(work.sectionId, first.sectionId);
        assertEquals(work.sectionId, second.sectionId);
        // The cache query is subscribed on the io scheduler and then blocked on, so it does not
        // run on the test's main thread.
        assertEquals(work.sectionId, home.env.faroshDatabase().mivenixCacheDao().loadDeviceCacheByDirName("77")
                .subscribeOn(io.reactivex.schedulers.Schedulers.io()).blockingGet().getSectionId());
        // The ids list closes right after the second id, so the local recording is not part of the
        // batch request.
        assertTrue(home.backend.received("PUT", "business/record/section/batch/move").get(0).body.contains("\"recordIds\":[" + first.id + "," + second.id + "]"));
    }
}
