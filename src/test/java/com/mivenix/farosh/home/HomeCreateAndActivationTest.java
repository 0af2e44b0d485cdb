/*
 * Checks home's create actions, its voice-duration total, the activation state, and a pen's
 * membership offer against the local backend. setUp gives each test a fresh Home and tearDown
 * closes it, so screens and the backend never outlive a test. Creation and membership go through
 * MainViewModel inputs. Results are read from the store, from started intents, or from outputs
 * subscribed before the inputs fire.
 */
package com.mivenix.farosh.home;

import static com.mivenix.farosh.home.Home.text;
import static com.mivenix.farosh.home.Home.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.mivenix.farosh.R;
import com.mivenix.farosh.hosts.RecordRoutes;
import com.mivenix.farosh.hosts.Store;
import com.mivenix.farosh.models.BindVerifyParams;
import com.mivenix.farosh.models.BindVerifyResult;
import com.mivenix.farosh.models.DevBindBody;
import com.mivenix.farosh.models.RecordDetail;
import com.mivenix.farosh.ui.IntentKey;
import com.mivenix.farosh.ui.activities.MainActivity;
import com.mivenix.farosh.ui.activities.MivenixOtgActiveActivity;
import com.mivenix.farosh.ui.activities.RecordActivity;
import com.mivenix.farosh.viewmodels.MainViewModel;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** New records from home, the voice-duration total, and the activation state with a pen's membership. */
@RunWith(RobolectricTestRunner.class)
public class HomeCreateAndActivationTest {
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
    public void newOnlineAndTranslateRecordsAreCreatedAndOpened() throws Exception {
        final MainActivity activity = Home.launchHome();
        // Waiting for the total shows home has finished loading before its view model is driven.
        waitUntil("the voice total", () -> text(activity.getWindow().getDecorView(), R.id.voice_duration_text).length() > 0);

        final MainViewModel.ViewModel viewModel = Home.viewModel(activity);
        // The store starts empty, so after this call get(0) is the record just created.
        viewModel.inputs.createOnlineRecord(1, "Morning");
        // peek leaves the intent in place for getNextStartedActivity to take on the next line.
        waitUntil("the record screen", () -> shadowOf(activity).peekNextStartedActivity() != null);
        final Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(RecordActivity.class.getName(), opened.getComponent().getClassName());
        final Store.Rec created = home.store.recordsOf(home.user).get(0);
        assertEquals("Morning", created.name);
        assertEquals(RecordRoutes.TYPE_VOICE_TEXT_RECORD, created.recordType);
        // The RecordDetail handed to RecordActivity carries the id the server assigned.
        assertEquals(created.id, ((RecordDetail) opened.getParcelableExtra(IntentKey.RECORD_DETAIL)).getId());

        viewModel.inputs.createTranslateRecord(1, "Talk");
        waitUntil("the translate record", () -> home.store.recordsOf(home.user).size() == 2);
        // Index 1 is read as the translate record because it was created second.
        assertEquals(RecordRoutes.TYPE_TRANSLATION, home.store.recordsOf(home.user).get(1).recordType);
    }

    @Test
    public void voiceTotalIsTheSumOfTheRecordsDurations() {
        // 40000 + 25000 = 65000, which the screen shows as 00:01:05.
        home.record(null, "One", 1000).duration = 40000;
        home.record(null, "Two", 2000).duration = 25000;
        final MainActivity activity = Home.launchHome();
        // Only the text's final value is awaited, so intermediate totals do not fail the test.
        waitUntil("the voice total", () -> text(activity.getWindow().getDecorView(), R.id.voice_duration_text)
                .equals(activity.getString(R.string.home_voice_duration, "00:01:05")));
    }

    @Test
    public void activationStateShowsAndOpensTheActivation() {
        final MainActivity activity = Home.launchHome();
        final View active = activity.findViewById(R.id.activeLayout);
        waitUntil("the activation state", () -> active.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.home_active_none), text(active, R.id.activeText));
        // Launching home sends exactly one activation check.
        assertEquals(1, home.backend.received("POST", "business/activationCode/app/verify").size());

        active.performClick();
        // The click starts the activation screen without idling the looper, so the intent is
        // already queued.
        final Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MivenixOtgActiveActivity.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void penMembershipIsOfferedOnceAndClaimed() {
        // Sets up an offer for pen SN-1; the 2000 comes back as the result's endTime.
        RecordRoutes.offerWithPen(home.store, "SN-1", 1000, 2000);
        // The view model is built straight from the environment, with no screen, to reach calls
        // that need a connected pen.
        final MainViewModel.ViewModel viewModel = new MainViewModel.ViewModel(home.env);
        final List<BindVerifyResult> results = new ArrayList<>();
        final List<String> bound = new ArrayList<>();
        final List<String> errors = new ArrayList<>();
        // Outputs are subscribed before any input fires, so no emission is missed.
        viewModel.outputs.bindVerifyResult().subscribe(results::add);
        viewModel.outputs.devBindResult().subscribe(bound::add);
        viewModel.outputs.genericError().subscribe(errors::add);

        viewModel.inputs.bindVerify(BindVerifyParams.create("SN-1", "m1"));
        waitUntil("the offer", () -> results.size() == 1);
        // bindStatus is 0 before the claim and 1 after it, as the second check shows.
        assertEquals(0, results.get(0).bindStatus);
        assertEquals(2000, results.get(0).endTime);

        viewModel.inputs.devBind(DevBindBody.create("SN-1", "m1"));
        waitUntil("the claim", () -> bound.size() == 1);
        viewModel.inputs.bindVerify(BindVerifyParams.create("SN-1", "m1"));
        waitUntil("the second check", () -> results.size() == 2);
        assertEquals(1, results.get(1).bindStatus);

        // A second claim for the same pen arrives as a generic error.
        viewModel.inputs.devBind(DevBindBody.create("SN-1", "m1"));
        waitUntil("the refusal", () -> errors.size() == 1);
        // devBindResult does not emit again after the refused claim.
        assertTrue(bound.size() == 1);
    }
}
