/*
 * Checks home's tabs and lists. The first tab, at index 0, lists every record; each section adds a
 * tab listing only its own records. Server records and phone recordings are merged, newest update
 * first. Opening a row plays it and clears its unread dot, pages load 20 at a time as the footer
 * shows, and a pull refreshes. Data is seeded through Home before launching, pages are found with
 * Home.page, and row contents are read after the list has been laid out.
 */
package com.mivenix.farosh.home;

import static com.mivenix.farosh.home.Home.names;
import static com.mivenix.farosh.home.Home.page;
import static com.mivenix.farosh.home.Home.row;
import static com.mivenix.farosh.home.Home.rows;
import static com.mivenix.farosh.home.Home.text;
import static com.mivenix.farosh.home.Home.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;
import com.mivenix.farosh.R;
import com.mivenix.farosh.hosts.RecordRoutes;
import com.mivenix.farosh.hosts.Store;
import com.mivenix.farosh.models.Record;
import com.mivenix.farosh.ui.activities.MainActivity;
import com.mivenix.farosh.ui.activities.MivenixTranslatePlaybackActivity;
import com.mivenix.farosh.ui.activities.PlaybackActivity;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Home: a tab per section, each listing its records from the server merged with the phone's. */
@RunWith(RobolectricTestRunner.class)
public class HomeListTest {
    private Home home;

    @Before
    public void setUp() throws Exception {
        home = Home.start();
    }

    @After
    public void tearDown() {
        home.close();
    }

    @Test
    public void sectionsShowAsTabsWithMergedSortedRecords() {
        // Seeds Alpha in Work at time 1000 as a translation, Beta in no section at 3000, and Gamma
        // as an unread phone recording at 2000. With the all tab, Work and Trips, that makes three
        // tabs.
        final Store.Section work = home.store.addSection(home.user, "Work");
        home.store.addSection(home.user, "Trips");
        home.record(work, "Alpha", 1000).recordType = RecordRoutes.TYPE_TRANSLATION;
        home.record(null, "Beta", 3000);
        home.localRecording(51, "Gamma", -1, 2000, 0);

        final MainActivity activity = Home.launchHome();
        final TabLayout tabs = activity.findViewById(R.id.main_tab_layout);
        waitUntil("the tabs", () -> tabs.getTabCount() == 3);
        // Index 0 is the all tab, so the first section, Work, sits at index 1.
        assertEquals("Work", tabs.getTabAt(1).getText().toString());
        waitUntil("the user", () -> "Ann".equals(((android.widget.TextView) activity.findViewById(R.id.user_name)).getText().toString()));

        // Newest update first, the phone's recording between the server's.
        final RecyclerView all = page(activity, 0);
        // Sorted by update time: Beta 3000, Gamma 2000, Alpha 1000.
        waitUntil("the merged list", () -> names(all).equals(List.of("Beta", "Gamma", "Alpha")));
        // Row 1 is Gamma, stored with isReaded 0, so its dot shows; Beta, a server row, has none.
        assertEquals(View.VISIBLE, row(all, 1).findViewById(R.id.record_new).getVisibility());
        assertEquals(View.GONE, row(all, 0).findViewById(R.id.record_new).getVisibility());

        // Opening the unread recording plays it and clears its dot, on screen and on the phone.
        row(all, 1).performClick();
        // The same row is looked up again, because the list rebinds after the click.
        waitUntil("the dot cleared", () -> row(all, 1).findViewById(R.id.record_new).getVisibility() == View.GONE);
        final Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlaybackActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("Gamma", ((Record) started.getParcelableExtra("com.mivenix.farosh.intent_record")).getName());
        // The phone's row for session 51 now has isReaded 1.
        assertEquals(1, home.env.faroshDatabase().mivenixCacheDao().loadDeviceCacheByDirName("51")
                .subscribeOn(io.reactivex.schedulers.Schedulers.io()).blockingGet().getIsReaded());

        // The section's page lists only its own records.
        ((androidx.viewpager.widget.ViewPager) activity.findViewById(R.id.main_view_pager)).setCurrentItem(1);
        // Switching the pager is what creates the Work page that page() waits for.
        final RecyclerView workPage = page(activity, 1);
        waitUntil("the section's list", () -> names(workPage).equals(List.of("Alpha")));
        // A server record opens the screen of its type.
        row(workPage, 0).performClick();
        waitUntil("its screen", () -> shadowOf(activity).peekNextStartedActivity() != null);
        // Alpha's translation type selects the translate playback screen rather than
        // PlaybackActivity.
        assertEquals(MivenixTranslatePlaybackActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aSectionsPageStillListsItsRecordsAfterSwitchingTabs() {
        // Three tabs: all, Work, and Trips. Rome is in Trips only.
        home.store.addSection(home.user, "Work");
        home.record(home.store.addSection(home.user, "Trips"), "Rome", 1000);
        final MainActivity activity = Home.launchHome();
        final androidx.viewpager.widget.ViewPager pager = activity.findViewById(R.id.main_view_pager);
        waitUntil("the tabs", () -> pager.getAdapter().getCount() == 3);
        // Visits tabs 1, 0 and 2 in turn, waiting for each page's view before moving on.
        for (int tab : new int[]{1, 0, 2}) {
            pager.setCurrentItem(tab);
            page(activity, tab);
        }
        final RecyclerView trips = page(activity, 2);
        // After the switching, the Trips page still shows its record.
        waitUntil("the section's list", () -> names(trips).equals(List.of("Rome")));
    }

    @Test
    public void listPagesByTwentyAndRefreshesOnPull() throws Exception {
        for (int i = 0; i < 25; i++) {
            // Update times run from 1000 to 1024, so Record 124 is newest and comes first.
            home.record(null, "Record " + (100 + i), 1000 + i);
        }
        final MainActivity activity = Home.launchHome();
        final RecyclerView all = page(activity, 0);
        // The first page of 20 ends in the footer, whose showing loads the next page.
        waitUntil("both pages", () -> names(all).size() == 25);
        assertEquals("Record 124", names(all).get(0));
        // Only requests without a sectionId come from the all tab. Two distinct page values mean
        // one request for the first 20 rows and one for the remaining 5.
        assertEquals(2, home.backend.received("GET", "business/record/list").stream()
                .filter(r -> r.query.get("sectionId") == null).map(r -> r.query.get("page")).distinct().count());

        // Fresh's time of 9000 is newer than every seeded record, so after the refresh it must be
        // first.
        home.record(null, "Fresh", 9000);
        final View refresh = (View) all.getParent().getParent();
        // The list's grandparent must be the swipe layout for pull() to work. The assertion fails
        // if the layout changes.
        assertEquals(SwipeRefreshLayout.class, refresh.getClass());
        pull(refresh);
        waitUntil("the refreshed list", () -> !names(all).isEmpty() && names(all).get(0).equals("Fresh"));
    }

    /**
     * The pull-to-refresh layout's own listener, as a finished pull calls it (its spinner
     * animation, which hands over to the listener, never ends without drawing).
     */
    private static void pull(View layout) throws ReflectiveOperationException {
        final Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        // Reads the private listener the layout was given. It is null if the app never set one,
        // and the call would then throw.
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }
}
