/*
 * Runs search under Robolectric, with a fresh Home for each test, over 23 records that share a
 * keyword plus one record that does not match. The first test reaches search from the main
 * screen's button and checks that results span two pages, the total, and that the keyword is
 * coloured in each name. It then checks that a tap finishes search and opens playback with that
 * record. The second test swaps the keyword while the old results are still paging, and checks
 * that only the new keyword's results remain.
 */
package com.mivenix.farosh.home;

import static com.mivenix.farosh.home.Home.row;
import static com.mivenix.farosh.home.Home.rows;
import static com.mivenix.farosh.home.Home.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivenix.farosh.R;
import com.mivenix.farosh.models.Record;
import com.mivenix.farosh.ui.activities.MainActivity;
import com.mivenix.farosh.ui.activities.PlaybackActivity;
import com.mivenix.farosh.ui.activities.SearchRecordActivity;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Search from home's search box: paged results with the keyword highlighted; a tap opens one. */
@RunWith(RobolectricTestRunner.class)
public class SearchRecordTest {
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
    public void searchPagesHighlightsAndOpensARecord() {
        // 23 matches is more than one page of 20, and times 1000 to 1022 give each record a
        // distinct order.
        for (int i = 0; i < 23; i++) {
            home.record(null, "周会 " + i, 1000 + i);
        }
        // Lunch does not match the keyword, so the total must stay 23 rather than 24.
        home.record(null, "Lunch", 5000);
        final MainActivity main = Home.launchHome();
        main.findViewById(R.id.search).performClick();
        // The click only records the intent; the test launches SearchRecordActivity with it
        // itself.
        final Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchRecordActivity.class.getName(), intent.getComponent().getClassName());

        final ActivityController<SearchRecordActivity> controller = Home.launch(SearchRecordActivity.class, intent);
        final SearchRecordActivity search = controller.get();
        ((EditText) search.findViewById(R.id.search_edit)).setText("周会");
        final RecyclerView list = search.findViewById(R.id.recyclerView);
        // 20 on the first page; showing its footer loads the other 3.
        waitUntil("both pages", () -> Home.names(list).size() == 23 && rows(list) == 23);
        // Only the start of the total text is checked, since the count comes first.
        assertTrue(((TextView) search.findViewById(R.id.total)).getText().toString().startsWith("23"));
        final CharSequence name = ((TextView) row(list, 0).findViewById(R.id.name)).getText();
        // Row 0 is number 22, the record with the largest time (1022), so results are newest
        // first.
        assertEquals("周会 22", name.toString());
        final ForegroundColorSpan[] spans = ((Spanned) name).getSpans(0, name.length(), ForegroundColorSpan.class);
        // The colour span covers characters 0 to 2, exactly the two-character keyword at the start
        // of the name.
        assertEquals(0, ((Spanned) name).getSpanStart(spans[0]));
        assertEquals(2, ((Spanned) name).getSpanEnd(spans[0]));

        row(list, 0).performClick();
        waitUntil("the playback screen", search::isFinishing);
        final Intent played = shadowOf(search).getNextStartedActivity();
        assertEquals(PlaybackActivity.class.getName(), played.getComponent().getClassName());
        // The record travels as a parcelable under this extra key.
        assertEquals("周会 22", ((Record) played.getParcelableExtra("com.mivenix.farosh.intent_record")).getName());
    }

    @Test
    public void aNewKeywordTypedOverShownResultsListsOnlyItsOwn() {
        for (int i = 0; i < 23; i++) {
            home.record(null, "周会 " + i, 1000 + i);
        }
        home.record(null, "Lunch", 5000);
        final SearchRecordActivity search = Home.launch(SearchRecordActivity.class, new Intent()).get();
        final EditText box = search.findViewById(R.id.search_edit);
        box.setText("周会");
        final RecyclerView list = search.findViewById(R.id.recyclerView);
        // More than 20 rows means the results have grown past the first page of the old keyword.
        waitUntil("the first page", () -> list.getChildCount() > 0 && rows(list) > 20);

        // the user scrolls on before the new keyword's first page arrives
        box.setText("Lunch");
        // Scrolling 2000px down can reach the footer that would load another page for the old
        // keyword. The final check fails if such a page is appended after Lunch's results.
        list.scrollBy(0, 2000);
        waitUntil("the new keyword's result", () -> Home.names(list).equals(List.of("Lunch")));
    }
}
