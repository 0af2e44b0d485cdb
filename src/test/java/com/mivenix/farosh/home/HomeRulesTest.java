/*
 * Checks rules the home jobs rest on, driving the view models directly with no screens. It checks
 * the list request's parameters and the merge of phone recordings with bilingual dialogues, that
 * deletes clicked back to back all reach the server, and that section order follows the last
 * change before a record moves to a section. Outputs are collected into CopyOnWriteArrayLists,
 * because emissions may come from io threads while waitUntil reads the lists on the test thread.
 * Each test seeds its own store and phone database through Home.
 */
package com.mivenix.farosh.home;

import static com.mivenix.farosh.home.Home.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mivenix.farosh.hosts.Backend;
import com.mivenix.farosh.hosts.Store;
import com.mivenix.farosh.libs.rx.Optional;
import com.mivenix.farosh.models.BilingualDialogueRecord;
import com.mivenix.farosh.models.Record;
import com.mivenix.farosh.viewmodels.MainFragmentViewModel;
import com.mivenix.farosh.viewmodels.RecordCategoryViewModel;

import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the home jobs rest on: list query and merge, deletes over several records, section order. */
@RunWith(RobolectricTestRunner.class)
public class HomeRulesTest {
    private Home home;

    @Before
    public void setUp() throws Exception {
        home = Home.start();
    }

    @After
    public void tearDown() {
        home.close();
    }

    private static Record record(Store.Rec rec) {
        // Only the id is set, which is all the delete and move inputs need here.
        final Record record = new Record();
        record.setId(rec.id);
        return record;
    }

    @Test
    public void listQueryCarriesSectionOrderAndFilterAndFilterTwoHidesLocalRows() {
        final Store.Section work = home.store.addSection(home.user, "Work");
        // The phone holds one recording in Work and one in no section, plus one bilingual dialogue
        // stored for this user below.
        home.localRecording(1, "In work", work.sectionId, 100, 1);
        home.localRecording(2, "Loose", -1, 200, 1);
        final BilingualDialogueRecord talk = new BilingualDialogueRecord();
        talk.setId(9);
        talk.setUserId(String.valueOf(home.user.userId));
        talk.setName("Talk");
        talk.setCreateTime(300);
        home.env.faroshDatabase().bilingualDialogueRecordDao().insertDialogueRecord(talk).subscribeOn(Schedulers.io()).blockingGet();
        final MainFragmentViewModel.ViewModel viewModel = new MainFragmentViewModel.ViewModel(home.env);
        final List<List<Record>> local = new CopyOnWriteArrayList<>();
        viewModel.outputs.recordListFromDeviceCache().subscribe(local::add);

        // The order and filter are set before the section and page, and the single list request
        // carries all of them.
        viewModel.inputs.orderAndFilter(3, 1);
        viewModel.inputs.paramsSectionId(work.sectionId, 2);
        waitUntil("the list request", () -> home.backend.received("GET", "business/record/list").size() == 1);
        final Backend.Request request = home.backend.received("GET", "business/record/list").get(0);
        assertEquals(String.valueOf(work.sectionId), request.query.get("sectionId"));
        assertEquals("2", request.query.get("page"));
        // The page size is 20 whatever page is asked for.
        assertEquals("20", request.query.get("size"));
        assertEquals("3", request.query.get("orderType"));
        assertEquals("1", request.query.get("filterType"));

        // The time range is the full span of long values, so only the section decides which rows
        // come back.
        viewModel.inputs.queryRecordListFromDeviceCache(Long.MIN_VALUE, Long.MAX_VALUE, work.sectionId);
        waitUntil("the section's local rows", () -> local.size() == 1);
        assertEquals("In work", local.get(0).get(0).getName());
        // A row from the phone is flagged as a Mivenix offline recording.
        assertTrue(local.get(0).get(0).isMivenixOffline());
        viewModel.inputs.queryRecordListFromDeviceCache(Long.MIN_VALUE, Long.MAX_VALUE, -1);
        // All sections: the phone's recordings, then its bilingual dialogues.
        waitUntil("all local rows", () -> local.size() == 2);
        // Three rows: In work, Loose, and the dialogue, which comes last.
        assertEquals(3, local.get(1).size());
        assertEquals(Record.RecordType.BILINGUAL_TRANSLATION, local.get(1).get(2).getRecordType());

        viewModel.inputs.orderAndFilter(-1, 2);
        viewModel.inputs.queryRecordListFromDeviceCache(Long.MIN_VALUE, Long.MAX_VALUE, -1);
        // With filter 2, the phone query emits an empty list.
        waitUntil("the shared-only rows", () -> local.size() == 3);
        assertTrue(local.get(2).isEmpty());
    }

    @Test
    public void deletesClickedTogetherAllReachTheServer() {
        final List<Store.Rec> recs = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            recs.add(home.record(null, "R" + i, i));
        }
        final MainFragmentViewModel.ViewModel viewModel = new MainFragmentViewModel.ViewModel(home.env);
        final List<Optional> deleted = new CopyOnWriteArrayList<>();
        viewModel.outputs.notifyRecordDeleted().subscribe(deleted::add);
        for (Store.Rec rec : recs) {
            // The deletes are sent back to back, without waiting for any of them to finish.
            viewModel.inputs.deleteRecordClick(record(rec));
        }
        waitUntil("every delete", () -> deleted.size() == 4);
        // All four records are gone from the store, so no delete was dropped.
        assertTrue(home.store.recordsOf(home.user).isEmpty());
    }

    @Test
    public void sectionOrderFollowsTheLastChangeAndMovesCompleteWithoutLocalRows() {
        final Store.Section a = home.store.addSection(home.user, "A");
        final Store.Section b = home.store.addSection(home.user, "B");
        final Store.Section c = home.store.addSection(home.user, "C");
        final Store.Rec rec = home.record(null, "Memo", 1);
        final RecordCategoryViewModel.ViewModel viewModel = new RecordCategoryViewModel.ViewModel(home.env);
        final List<Optional> ordered = new CopyOnWriteArrayList<>();
        final List<Optional> moved = new CopyOnWriteArrayList<>();
        viewModel.outputs.updateOrder().subscribe(ordered::add);
        viewModel.outputs.moveToSection().subscribe(moved::add);

        viewModel.inputs.orderChanged(List.of(b.sectionId, a.sectionId, c.sectionId));
        waitUntil("the first order", () -> ordered.size() == 1);
        // The second change names only C and B.
        viewModel.inputs.orderChanged(List.of(c.sectionId, b.sectionId));
        waitUntil("the second order", () -> ordered.size() == 2);
        final List<String> names = new ArrayList<>();
        for (Store.Section section : home.store.sectionsOf(home.user)) {
            names.add(section.sectionName);
        }
        // The store ends as C, B, A: the two sections named last lead in that order, and A
        // follows.
        assertEquals(List.of("C", "B", "A"), names);

        // The view model is given one record to move and an empty second list.
        viewModel.inputs.configureWith(false, List.of(record(rec)), new ArrayList<>());
        viewModel.inputs.recordViewHolderClicked(asSection(c));
        waitUntil("the move", () -> moved.size() == 1);
        // The record moved in the store, and no phone rows were needed for the move to complete.
        assertEquals(c.sectionId, rec.sectionId);
    }

    private static com.mivenix.farosh.models.RecordSection asSection(Store.Section section) {
        // Builds a section model with only the id and name, enough for the click to select the
        // target.
        final com.mivenix.farosh.models.RecordSection s = new com.mivenix.farosh.models.RecordSection();
        s.setSectionId(section.sectionId);
        s.setSectionName(section.sectionName);
        return s;
    }
}
