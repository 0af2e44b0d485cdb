/*
 * Tests a record's cooperator screen against the local backend from Summaries. The owner Ann is
 * signed in, Bo and Cy exist as extra users, and cooperator() grants roles straight in the server
 * data before any screen opens. manage() builds the screen with the record detail the way playback
 * passes it, and the role in that detail decides what the screen allows. Role changes go through
 * pick(), which taps a row's role label and then an entry of the sheet that opens. Roles are
 * numbered 1 view, 2 edit and 3 manage, and the backend's request log shows which calls the app
 * made.
 */
package com.mivenix.farosh.summary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.michaelflisar.rxbus2.RxBusBuilder;
import com.mivenix.farosh.FaroshApplication;
import com.mivenix.farosh.R;
import com.mivenix.farosh.SignIn;
import com.mivenix.farosh.hosts.Store;
import com.mivenix.farosh.libs.Environment;
import com.mivenix.farosh.libs.rx.rxbus.ExitCooperationSuccessEvent;
import com.mivenix.farosh.models.UserExtension;
import com.mivenix.farosh.ui.activities.CooperationActivity;
import com.mivenix.farosh.ui.activities.SearchCooperationActivity;

import io.reactivex.disposables.Disposable;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Managing a record's cooperators, finding and adding or inviting them. */
@RunWith(RobolectricTestRunner.class)
public class CooperationTest {
    /**
     * Fresh for every test; its backend is closed in tearDown.
     */
    private Summaries s;
    private Store.User bo;
    private Store.User cy;

    @Before
    public void setUp() throws Exception {
        s = Summaries.start();
        // Bo and Cy get distinct numbers, so search can find Bo by his exact number.
        bo = s.store.addUser("13800003333", "secret1", "Bo");
        cy = s.store.addUser("13800004444", "secret1", "Cy");
        // Ann is signed in again through signIn so that her extension carries her mobile.
        signIn(s.user);
    }

    @After
    public void tearDown() {
        s.backend.close();
    }

    /**
     * Signs a user in with an extension whose mobile is their account; tests call it again to
     * switch to Bo.
     */
    private void signIn(Store.User user) {
        final Environment env = ((FaroshApplication) RuntimeEnvironment.getApplication()).component().environment();
        final UserExtension extension = new UserExtension();
        extension.setMobile(user.account);
        SignIn.as(env, s.store, user, extension);
    }

    private void cooperator(Store.User user, int role) {
        // Both the role map and the record's member list change, so the server has the user in
        // both places.
        s.data().roles(s.rec.id).put(user.userId, role);
        s.rec.members.add(user.userId);
    }

    /**
     * Lays the list out in a fixed 480 by 4000 box so the layout manager holds a view for the
     * position; findViewByPosition gives null for a row that is not laid out.
     */
    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.getLayoutManager().findViewByPosition(position);
    }

    private static String role(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.cooperation_role)).getText().toString();
    }

    /** Taps a row's role and picks an entry of the role sheet. */
    private static void pick(RecyclerView list, int position, int entry) {
        // The role sheet is taken as the latest dialog, so this must run right after the tap that
        // opens it.
        row(list, position).findViewById(R.id.cooperation_role).performClick();
        ShadowDialog.getLatestDialog().findViewById(entry).performClick();
    }

    /** The cooperation screen as playback opens it, for a record the user holds with this role. */
    private ActivityController<CooperationActivity> manage(int roleId) {
        // The extra key and the detail match what playback sends; setup() runs create, start and
        // resume, so loading begins at once.
        final Intent intent = new Intent().putExtra("com.mivenix.farosh.intent_record_detail", s.detail(roleId));
        return Robolectric.buildActivity(CooperationActivity.class, intent).setup();
    }

    @Test
    public void managerListsChangesAndRemovesCooperators() {
        // Bo holds view role 1, while Ann opens the screen with manage role 3.
        cooperator(bo, 1);
        final CooperationActivity activity = manage(3).get();
        final RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Two rows are expected: the owner first, then Bo.
        Summaries.waitUntil("list", () -> list.getAdapter().getItemCount() == 2);
        assertEquals("所有者", role(list, 0));
        assertEquals("可查看", role(list, 1));

        pick(list, 1, R.id.layout_allow_edit);
        // Integer.valueOf(2).equals tolerates the null that map.get gives while the change has not
        // landed.
        Summaries.waitUntil("role changed", () -> Integer.valueOf(2).equals(s.data().roles(s.rec.id).get(bo.userId)));
        // The row must show the edit label without a reload of the list.
        Summaries.waitUntil("row shows edit", () -> role(list, 1).equals("可编辑"));

        pick(list, 1, R.id.layout_remove);
        Summaries.waitUntil("removed", () -> list.getAdapter().getItemCount() == 1);
        // Removal deletes the role entry outright rather than lowering it.
        assertNull(s.data().roles(s.rec.id).get(bo.userId));
        assertTrue(((TextView) activity.findViewById(R.id.personCountText)).getText().toString().contains("共1人"));
        // A single GET of the list in total proves that changes and removals updated rows in place
        // and never fetched the list again.
        assertEquals(1, s.backend.received("GET", "business/cooperate/user/list").size());
    }

    @Test
    public void aViewerCanOnlyLeaveAndPlaybackIsToldToClose() {
        cooperator(bo, 1);
        // Bo opens the record with view role 1, and a viewer gets no search bar.
        signIn(bo);
        final CooperationActivity activity = manage(1).get();
        assertEquals(View.GONE, activity.findViewById(R.id.searchLayout).getVisibility());
        final AtomicBoolean told = new AtomicBoolean();
        // Subscribes as playback does, to learn that it must close once the user leaves.
        final Disposable playback = RxBusBuilder.create(ExitCooperationSuccessEvent.class).subscribe(e -> told.set(true));
        activity.findViewById(R.id.exitCooperationText).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        // Leaving must both finish the screen and post the event.
        Summaries.waitUntil("left", () -> activity.isFinishing() && told.get());
        playback.dispose();
        // Leaving empties the record's roles and takes Bo off the members.
        assertTrue(s.data().roles(s.rec.id).isEmpty());
        assertFalse(s.rec.members.contains(bo.userId));
    }

    @Test
    public void searchFromTheListAddsChangesInvitesAndTheListReloadsOnClose() {
        // Cy is in Ann's recent list, so search opens showing Cy with the add label before
        // anything is typed.
        s.data().recent.put(s.user.userId, new CopyOnWriteArrayList<>(new Long[]{cy.userId}));
        final ActivityController<CooperationActivity> manager = manage(3);
        final RecyclerView cooperators = manager.get().findViewById(R.id.recycler_view);
        Summaries.waitUntil("owner", () -> cooperators.getAdapter().getItemCount() == 1);
        manager.get().findViewById(R.id.searchLayout).performClick();
        // The search screen is not launched by itself: its intent is captured and the manager is
        // paused, as it would be behind search.
        final Intent started = shadowOf(manager.get()).getNextStartedActivity();
        manager.pause();
        final ActivityController<SearchCooperationActivity> search = Robolectric.buildActivity(SearchCooperationActivity.class, started).setup();
        final RecyclerView list = search.get().findViewById(R.id.recyclerView);
        Summaries.waitUntil("recent", () -> list.getAdapter().getItemCount() == 1 && role(list, 0).equals("添加"));
        final EditText box = search.get().findViewById(R.id.search_box);

        // Ten digits send no search; only the full number typed next brings Bo.
        box.setText("1380000333");
        assertTrue(s.backend.received("GET", "business/cooperate/user/search").isEmpty());
        box.setText("13800003333");
        Summaries.waitUntil("found", () -> ((TextView) row(list, 0).findViewById(R.id.cooperation_name)).getText().toString().equals("Bo"));
        // Picking view on a found user adds him, and picking edit next changes the role on the
        // same row.
        pick(list, 0, R.id.layout_allow_visit);
        Summaries.waitUntil("added", () -> role(list, 0).equals("可查看"));
        pick(list, 0, R.id.layout_allow_edit);
        Summaries.waitUntil("changed", () -> role(list, 0).equals("可编辑"));
        assertEquals(Integer.valueOf(2), s.data().roles(s.rec.id).get(bo.userId));

        // A number with no account shows an invite row; picking edit on it records an invite with
        // that mobile and role 2.
        box.setText("13900009999");
        Summaries.waitUntil("placeholder", () -> role(list, 0).equals("邀请"));
        pick(list, 0, R.id.layout_allow_edit);
        Summaries.waitUntil("invited", () -> s.data().invites.size() == 1);
        assertEquals("13900009999", s.data().invites.get(0).get("mobile").getAsString());
        assertEquals(2, s.data().invites.get(0).get("roleId").getAsInt());
        // The add was one POST and the change one PUT, so the invite used neither of these routes.
        assertEquals(1, s.backend.received("POST", "business/cooperate/user").size());
        assertEquals(1, s.backend.received("PUT", "business/cooperate/user").size());

        // Closing search and resuming the manager makes it load the list again, now with the owner
        // and Bo.
        search.pause().stop().destroy();
        manager.resume();
        Summaries.waitUntil("reloaded", () -> cooperators.getAdapter().getItemCount() == 2);
    }

    @Test
    public void theOwnerRowIsFixedAndARefusedChangeLeavesTheRowAsItWas() {
        cooperator(bo, 1);
        cooperator(cy, 2);
        final RecyclerView list = manage(3).get().findViewById(R.id.recycler_view);
        Summaries.waitUntil("list", () -> list.getAdapter().getItemCount() == 3);
        // The latest dialog is noted before the owner row is tapped; finding the same one
        // afterwards means no role sheet opened.
        final Dialog before = ShadowDialog.getLatestDialog();
        row(list, 0).findViewById(R.id.cooperation_role).performClick();
        assertEquals(before, ShadowDialog.getLatestDialog());

        // Bo's role is removed on the server behind the screen's back, so the change to edit is
        // refused.
        s.data().roles(s.rec.id).remove(bo.userId);
        pick(list, 1, R.id.layout_allow_edit);
        // Cy's removal still goes through, leaving the owner and Bo.
        pick(list, 2, R.id.layout_remove);
        Summaries.waitUntil("cy removed", () -> list.getAdapter().getItemCount() == 2);
        // The refused change still made its one PUT, and Bo's row keeps the view label.
        assertEquals(1, s.backend.received("PUT", "business/cooperate/user").size());
        assertEquals("可查看", role(list, 1));
    }
}
