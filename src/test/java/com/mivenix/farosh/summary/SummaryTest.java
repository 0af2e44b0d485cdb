package com.mivenix.farosh.summary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ClipboardManager;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mivenix.farosh.playback.Playback;
import com.mivenix.farosh.FaroshApplication;
import com.mivenix.farosh.R;
import com.mivenix.farosh.SignIn;
import com.mivenix.farosh.hosts.Backend;
import com.mivenix.farosh.hosts.PlaybackRoutes;
import com.mivenix.farosh.hosts.Store;
import com.mivenix.farosh.libs.utils.StickRxBus;
import com.mivenix.farosh.models.GlobalData;
import com.mivenix.farosh.models.Record;
import com.mivenix.farosh.models.RecordDetail;
import com.mivenix.farosh.models.UserExtension;
import com.mivenix.farosh.ui.activities.PlaybackActivity;
import com.mivenix.farosh.ui.activities.SummaryActivity;
import com.mivenix.farosh.ui.activities.SummaryPreviewActivity;
import com.mivenix.farosh.ui.views.FalconShareBottomSheetDialog;
import com.mivenix.farosh.ui.views.FaroshWebView;
import com.mivenix.farosh.ui.views.SortTabLayout;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.LinkedHashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The summary editor (tabs, save, custom modules, basic info, todos), its preview, and opening it from playback. */
@RunWith(RobolectricTestRunner.class)
public class SummaryTest {
    private Summaries s;

    @Before
    public void setUp() throws Exception {
        s = Summaries.start();
    }

    @After
    public void tearDown() {
        s.backend.close();
    }

    /**
     * The detail is posted sticky before the screen is built, so it is already there when the
     * screen subscribes; the wait holds until the pager has at least one tab.
     */
    private SummaryActivity open() {
        StickRxBus.getInstance().postSticky(s.detail(3));
        final SummaryActivity activity = Robolectric.buildActivity(SummaryActivity.class, new Intent()).setup().get();
        final ViewPager pager = activity.findViewById(R.id.view_pager);
        Summaries.waitUntil("tabs", () -> pager.getAdapter() != null && pager.getAdapter().getCount() > 0);
        return activity;
    }

    /** The record's playback screen, once it has the detail, with its summary button clicked. */
    private PlaybackActivity playbackSummary() {
        // Only id and type are set; the title showing the record's name proves the detail was
        // fetched before the summary button is pressed.
        final Record record = new Record();
        record.setId(s.rec.id);
        record.setRecordType(Record.RecordType.VOICE_TEXT_RECORD);
        final Intent intent = new Intent().putExtra("com.mivenix.farosh.intent_record", record);
        final PlaybackActivity playback = Robolectric.buildActivity(PlaybackActivity.class, intent).setup().get();
        final TextView title = playback.findViewById(R.id.toolbar_title);
        Summaries.waitUntil("detail", () -> "周会".contentEquals(title.getText()));
        playback.findViewById(R.id.summary).performClick();
        return playback;
    }

    /** The summary screen as playback opens it. */
    private SummaryActivity fromPlayback() {
        // The screen is built from the intent playback started, so whatever playback puts in it
        // reaches the editor.
        final Intent started = shadowOf(playbackSummary()).getNextStartedActivity();
        final SummaryActivity activity = Robolectric.buildActivity(SummaryActivity.class, started).setup().get();
        final ViewPager pager = activity.findViewById(R.id.view_pager);
        Summaries.waitUntil("tabs", () -> pager.getAdapter() != null && pager.getAdapter().getCount() > 0);
        return activity;
    }

    /**
     * Each tab title is followed by a bar, so three tabs a, b and c give a|b|c|.
     */
    private static String tabs(SummaryActivity activity) {
        final SortTabLayout tabs = activity.findViewById(R.id.tab_layout);
        final StringBuilder b = new StringBuilder();
        for (int i = 0; i < tabs.getTabCount(); i++) b.append(tabs.getTabAt(i).getText()).append('|');
        return b.toString();
    }

    private JsonArray save(SummaryActivity activity, int nth) {
        // A wait on a condition that already holds is used only to let the main looper run pending
        // work, so recent edits reach the modules before saving.
        Summaries.waitUntil("idle", () -> true);
        activity.findViewById(R.id.save_summary).performClick();
        // nth counts every save POST so far, so a second save in the same test would pass 2.
        Summaries.waitUntil("save", () -> s.backend.received("POST", "business/record/summary").size() == nth);
        // The saved module list sits under content in the request body.
        return JsonParser.parseString(s.backend.received("POST", "business/record/summary").get(nth - 1).body)
                .getAsJsonObject().getAsJsonArray("content");
    }

    private void stored(String json) {
        // Wraps the module list as the server's stored summary for this record, which the editor
        // then loads.
        s.data().summaries.put(s.rec.id, JsonParser.parseString("{\"content\":" + json + "}").getAsJsonObject());
    }

    /**
     * Returns the first module of a type, or null when there is none; with two custom modules only
     * the first is seen.
     */
    private static JsonObject module(JsonArray content, int type) {
        for (int i = 0; i < content.size(); i++) {
            if (content.get(i).getAsJsonObject().get("type").getAsInt() == type) return content.get(i).getAsJsonObject();
        }
        return null;
    }

    @Test
    public void opensTheSummaryBuiltFromTheTranscriptAndSavesIt() {
        PlaybackRoutes.data(s.store).extra(s.rec.id).content = "季度规划会议。我们决定下周上线。张三负责测试。";
        final SummaryActivity activity = open();
        assertEquals("基本信息|决策事项|待办事项|", tabs(activity));
        final JsonArray saved = save(activity, 1);
        assertEquals("季度规划会议", module(saved, 1).getAsJsonObject("value").get("subject").getAsString());
        assertTrue(module(saved, 2).get("value").getAsString().contains("我们决定下周上线"));
        assertEquals("张三负责测试", module(saved, 3).getAsJsonArray("value").get(0).getAsJsonObject().get("content").getAsString());
        // Saving also posts the names used to the contact list, exactly once.
        Summaries.waitUntil("contacts", () -> s.backend.received("POST", "business/contact/list").size() == 1);
        // the next read gives back what was saved
        assertEquals(saved, s.data().summaries.get(s.rec.id).getAsJsonArray("content"));
    }

    @Test
    public void savesEachModuleIntoItsOwnModuleWhateverTheOrder() {
        // The modules are stored out of their usual order, with two custom ones; the tabs must
        // keep this order, and each value must return to its own module.
        stored("[{\"name\":\"风险\",\"type\":4,\"value\":\"预算超支\"},{\"name\":\"待办事项\",\"type\":3,\"value\":[{\"content\":\"写纪要\"}]},"
                + "{\"name\":\"基本信息\",\"type\":1,\"value\":{\"subject\":\"周会\",\"presenter\":\"Ann\"}},"
                + "{\"name\":\"决策事项\",\"type\":2,\"value\":\"<p>上线</p>\"},{\"name\":\"后续\",\"type\":4,\"value\":\"复盘\"}]");
        final SummaryActivity activity = open();
        assertEquals("风险|待办事项|基本信息|决策事项|后续|", tabs(activity));
        final JsonArray saved = save(activity, 1);
        // Name and value pairs in saved order, so a value moved between modules or a reordering
        // fails here.
        assertEquals("[风险=预算超支, 待办事项=写纪要, 基本信息=周会, 决策事项=<p>上线</p>, 后续=复盘]", summary(saved));

    }

    private static String summary(JsonArray content) {
        // Insertion order is kept, and the module names in these tests are distinct, so no pair
        // collapses.
        final Set<String> parts = new LinkedHashSet<>();
        for (int i = 0; i < content.size(); i++) {
            final JsonObject m = content.get(i).getAsJsonObject();
            final String value = m.get("type").getAsInt() == 1 ? m.getAsJsonObject("value").get("subject").getAsString()
                    : m.get("type").getAsInt() == 3 ? m.getAsJsonArray("value").get(0).getAsJsonObject().get("content").getAsString()
                    : m.get("value").getAsString();
            parts.add(m.get("name").getAsString() + "=" + value);
        }
        return parts.toString();
    }

    @Test
    public void addsACustomModuleAndRefusesARepeatedName() {
        final SummaryActivity activity = open();
        // The same name twice: the second is refused, so only one new tab appears at the end.
        for (String name : new String[]{"风险", "风险"}) {
            activity.findViewById(R.id.add).performClick();
            final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) shadowOf(dialog).getView()).setText(name);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Lets the dialog's result settle before the next round.
            Summaries.waitUntil("dialog", () -> true);
        }
        assertEquals("基本信息|决策事项|待办事项|风险|", tabs(activity));
        // The added module is saved as type 4 under its given name.
        final JsonObject custom = module(save(activity, 1), 4);
        assertEquals("风险", custom.get("name").getAsString());
    }

    @Test
    public void aLongPressDeletesTheModuleItWasMadeOn() {
        stored("[{\"name\":\"基本信息\",\"type\":1,\"value\":{\"subject\":\"周会\"}},{\"name\":\"决策事项\",\"type\":2,\"value\":\"<p>上线</p>\"},"
                + "{\"name\":\"待办事项\",\"type\":3,\"value\":[]},{\"name\":\"风险\",\"type\":4,\"value\":\"预算超支\"},"
                + "{\"name\":\"后续\",\"type\":4,\"value\":\"复盘\"}]");
        final SummaryActivity activity = open();
        for (int position : new int[]{3, 1}) {
            ((LinearLayout) ((SortTabLayout) activity.findViewById(R.id.tab_layout)).getChildAt(0)).getChildAt(position).performLongClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
            Summaries.waitUntil("deleted", () -> true);
        }
        assertEquals("基本信息|待办事项|后续|", tabs(activity));
        final JsonArray saved = save(activity, 1);
        assertEquals(3, saved.size());
        assertEquals("后续", module(saved, 4).get("name").getAsString());
        // The remaining custom module is the one that came second, with its own value, so the
        // deletions did not shift values between tabs.
        assertEquals("复盘", module(saved, 4).get("value").getAsString());
    }

    @Test
    public void basicInfoTakesDateNamesAndSuggestsContacts() {
        // Ann's contacts, which the suggestion lookup serves.
        s.data().contacts.put(s.user.userId, new LinkedHashSet<>(java.util.Arrays.asList("张三", "李四")));
        final SummaryActivity activity = open();
        Summaries.waitUntil("basic tab", () -> activity.findViewById(R.id.host) != null);
        ((EditText) activity.findViewById(R.id.host)).setText("王五");
        ((EditText) activity.findViewById(R.id.participant)).setText("张");
        Summaries.waitUntil("suggestions", () -> s.backend.received("GET", "business/contact/list").size() > 0);
        // Typing a partial name asks for contacts, with that text as the name query.
        assertEquals("张", s.backend.received("GET", "business/contact/list").get(0).query.get("name"));
        ((EditText) activity.findViewById(R.id.participant)).setText("赵六;钱七;");

        activity.findViewById(R.id.time).performClick();
        final DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2025, 0, 2);
        // DatePicker months count from zero, so month index 0 shows as 01 in the field.
        picker.onClick(picker, DialogInterface.BUTTON_POSITIVE);
        assertEquals("2025-01-02", ((TextView) activity.findViewById(R.id.time)).getText().toString());

        final JsonObject basic = module(save(activity, 1), 1).getAsJsonObject("value");
        assertEquals("王五", basic.get("presenter").getAsString());
        // Semicolon-separated names are saved as a JSON array of just the names.
        assertEquals("[\"赵六\",\"钱七\"]", basic.get("participants").toString());
        Summaries.waitUntil("contacts", () -> s.backend.received("POST", "business/contact/list").size() == 1);
        final String names = s.backend.received("POST", "business/contact/list").get(0).body;
        // After saving, the presenter and the participants are posted to the contact list
        // together.
        assertTrue(names, names.contains("王五") && names.contains("赵六") && names.contains("钱七"));
    }

    @Test
    public void todosAreAddedAndDeletedUpToThirty() {
        final StringBuilder todos = new StringBuilder("[");
        for (int i = 0; i < 29; i++) todos.append(i == 0 ? "" : ",").append("{\"content\":\"t").append(i).append("\"}");
        stored("[{\"name\":\"待办事项\",\"type\":3,\"value\":" + todos + "]}]");
        final SummaryActivity activity = open();
        final RecyclerView list = activity.findViewById(R.id.recycler_view);
        final TextView counter = activity.findViewById(R.id.counter);
        activity.findViewById(R.id.create).performClick();
        Summaries.waitUntil("30", () -> "30".equals(counter.getText().toString()));
        activity.findViewById(R.id.create).performClick();
        Summaries.waitUntil("idle", () -> true);
        assertEquals("30", counter.getText().toString());
        assertEquals(30, list.getAdapter().getItemCount());
        assertEquals(30, module(save(activity, 1), 3).getAsJsonArray("value").size());
    }

    @Test
    public void previewShowsTheSummaryReadOnly() {
        final String content = "[{\"name\":\"基本信息\",\"type\":1,\"value\":{\"presenter\":\"Ann\",\"address\":\"三楼\",\"time\":0}},"
                + "{\"name\":\"待办事项\",\"type\":3,\"value\":[{\"content\":\"写纪要\",\"owner\":\"Bo\"}]}]";
        // A plain activity serves only to start the preview and catch its intent.
        final Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        SummaryPreviewActivity.startActivity(from, s.detail(1), content);
        final Intent started = shadowOf(from).getNextStartedActivity();
        final SummaryPreviewActivity preview = Robolectric.buildActivity(SummaryPreviewActivity.class, started).setup().get();
        Summaries.waitUntil("preview", () -> preview.findViewById(R.id.preview_owner) != null);
        assertEquals("Ann", ((TextView) preview.findViewById(R.id.preview_owner)).getText().toString());
        assertEquals("三楼", ((TextView) preview.findViewById(R.id.preview_address)).getText().toString());
        final RecyclerView todos = preview.findViewById(R.id.preview_todos);
        assertEquals(1, todos.getAdapter().getItemCount());
    }

    @Test
    public void sharesTheSummaryLink() {
        final SummaryActivity activity = open();
        // The share menu opens first; its item 0 leads to a channel sheet, whose item 3 copies the
        // link.
        activity.findViewById(R.id.summary_share).performClick();
        ((GridView) ShadowDialog.getLatestDialog().findViewById(R.id.grid_layout)).performItemClick(null, 0, 0);
        Summaries.waitUntil("channels", () -> ShadowDialog.getLatestDialog() instanceof FalconShareBottomSheetDialog);
        ((GridView) ShadowDialog.getLatestDialog().findViewById(R.id.grid_layout)).performItemClick(null, 3, 3);
        final Backend.Request asked = s.backend.received("GET", "business/record/share/encrypt").get(0);
        // Rebuilds the share code from the request: the record id times 1000003, XORed with the
        // sent timestamp, in hex. For example, id 2 and timestamp 5 give 2000006 ^ 5 = 2000003,
        // which is 1e8483.
        final String code = Long.toHexString(s.rec.id * 1_000_003L ^ Long.parseLong(asked.query.get("timestamp")));
        final ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        // The copied text must carry that code between /#/ and /0/.
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("/#/" + code + "/0/"));
    }

    @Test
    public void sharesTheRecordsAudio() throws Exception {
        // A short audio object is stored for the record; objectId names it.
        final String objectId = PlaybackRoutes.putAudio(s.store, s.rec, new byte[]{'I', 'D', '3', 4, 0, 0, 0, 0, 0, 0, 1, 2, 3});
        final SummaryActivity activity = fromPlayback();
        final FaroshWebView drawer = activity.findViewById(R.id.drawer_web_view);
        // The drawer page is finished by hand; only after that does the screen's totalSize, read
        // by reflection, become positive.
        drawer.client().onPageFinished(drawer, shadowOf(drawer).getLastLoadedUrl());
        Summaries.waitUntil("size", () -> (long) Playback.read(activity, SummaryActivity.class, "totalSize") > 0);
        // Granted so that the audio may be written to shared storage.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Drops the activities started earlier, so the next one read is the share chooser.
        shadowOf(activity).clearNextStartedActivities();
        activity.findViewById(R.id.summary_share).performClick();
        ((GridView) ShadowDialog.getLatestDialog().findViewById(R.id.grid_layout)).performItemClick(null, 1, 1);
        Summaries.waitUntil("share sheet", () -> shadowOf(activity).peekNextStartedActivity() != null);
        // The started intent is a chooser that wraps the send intent under EXTRA_INTENT.
        final Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith(objectId + ".mp3"));
        // The file written under the export folder must hold exactly the stored audio bytes.
        assertArrayEquals(PlaybackRoutes.data(s.store).audio.get(objectId), Files.readAllBytes(new File(GlobalData.MIVENIX_DERIVE_FILE_PATH, objectId + ".mp3").toPath()));
    }

    @Test
    public void theDrawerPageFinishesForARecordWithoutAudio() {
        // recordVoice is null, so the detail carries no audio.
        StickRxBus.getInstance().postSticky(new Gson().fromJson("{\"id\":" + s.rec.id + ",\"roleId\":3,\"recordVoice\":null}", RecordDetail.class));
        final SummaryActivity activity = Robolectric.buildActivity(SummaryActivity.class, new Intent()).setup().get();
        // Waits until the screen holds the detail, read by reflection, before the drawer page is
        // finished.
        Summaries.waitUntil("detail", () -> Playback.read(activity, SummaryActivity.class, "recordDetail") != null);
        final FaroshWebView drawer = activity.findViewById(R.id.drawer_web_view);
        drawer.client().onPageFinished(drawer, shadowOf(drawer).getLastLoadedUrl());
        // No addAudio call may be evaluated for a record without audio.
        assertFalse(String.valueOf(shadowOf(drawer).getLastEvaluatedJavascript()).contains("addAudio"));
    }

    @Test
    public void aPictureGoesIntoTheTodoBeingEdited() throws Exception {
        stored("[{\"name\":\"待办事项\",\"type\":3,\"value\":[{\"content\":\"a\"},{\"content\":\"b\"}]}]");
        final SummaryActivity activity = fromPlayback();
        final RecyclerView list = activity.findViewById(R.id.recycler_view);
        Summaries.waitUntil("todos", () -> list.getChildCount() == 2);
        final FaroshWebView first = list.getChildAt(0).findViewById(R.id.web_view);
        final FaroshWebView second = list.getChildAt(1).findViewById(R.id.web_view);
        // a tap gives the first editor focus; Robolectric's WebView has no engine to take it, so it is given as View does
        final Method focus = View.class.getDeclaredMethod("handleFocusGainInternal", int.class, Rect.class);
        focus.setAccessible(true);
        focus.invoke(first, View.FOCUS_DOWN, null);
        // The focused editor shows a popup whose image button starts a picture pick for result.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.image).performClick();
        final Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The pick returns a content URI, and the screen then asks for a crop into an output URI.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/1")));
        final Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        final Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A few bytes are written at the cache file named by the crop output, so reading it back
        // finds a file.
        Files.write(new File(activity.getCacheDir(), "images/" + output.getLastPathSegment()).toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 1, (byte) 0xFF, (byte) 0xD9});
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, null);
        // The picture's backend URL, at index 0, must go into the focused first editor only.
        Summaries.waitUntil("picture added", () -> String.valueOf(shadowOf(first).getLastEvaluatedJavascript())
                .startsWith("javascript:addImage('" + s.backend.url() + "business/record/picture/file?index=0"));
        assertFalse(String.valueOf(shadowOf(second).getLastEvaluatedJavascript()).contains("addImage"));
    }

    @Test
    public void previewLabelsEachCustomModuleWithItsOwnName() {
        // Two custom modules among the others; the preview must label each with its own name, in
        // stored order.
        stored("[{\"name\":\"风险\",\"type\":4,\"value\":\"预算超支\"},{\"name\":\"待办事项\",\"type\":3,\"value\":[]},"
                + "{\"name\":\"基本信息\",\"type\":1,\"value\":{\"subject\":\"周会\"}},{\"name\":\"后续\",\"type\":4,\"value\":\"复盘\"}]");
        final SummaryActivity activity = fromPlayback();
        activity.findViewById(R.id.preview).performClick();
        Summaries.waitUntil("preview", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.preview_layout) != null);
        // The preview here opens as a dialog from the editor, not as a separate screen.
        assertEquals("风险|后续|", customLabels(ShadowDialog.getLatestDialog().findViewById(R.id.preview_layout)));
    }

    @Test
    public void aRecreatedPreviewKeepsItsOwnCustomModulesAfterAnotherPreview() {
        // Two previews are started from one activity, the second with no modules; recreating the
        // first must rebuild it from its own intent, not from the latest preview's content.
        final Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        SummaryPreviewActivity.startActivity(from, s.detail(1), "[{\"name\":\"风险\",\"type\":4,\"value\":\"预算超支\"}]");
        final ActivityController<SummaryPreviewActivity> first = Robolectric.buildActivity(SummaryPreviewActivity.class, shadowOf(from).getNextStartedActivity()).setup();
        SummaryPreviewActivity.startActivity(from, s.detail(1), "[]");
        Robolectric.buildActivity(SummaryPreviewActivity.class, shadowOf(from).getNextStartedActivity()).setup();
        first.recreate();
        Summaries.waitUntil("preview", () -> first.get().findViewById(R.id.preview_layout) != null);
        assertEquals("风险|", customLabels(first.get().findViewById(R.id.preview_layout)));
    }

    /** The labels of the preview's custom module rows (the rows without an id). */
    private static String customLabels(LinearLayout layout) {
        final StringBuilder labels = new StringBuilder();
        for (int i = 0; i < layout.getChildCount(); i++) {
            final View row = layout.getChildAt(i);
            if (row.getId() == View.NO_ID) labels.append(((TextView) ((LinearLayout) row).getChildAt(0)).getText()).append('|');
        }
        return labels.toString();
    }

    @Test
    public void aViewerAddedThroughCooperationGetsTheReadOnlySummaryWithItsModulesNames() {
        final Store.User bo = s.store.addUser("13800003333", "secret1", "Bo");
        // Bo becomes a view-role cooperator directly in the server data.
        s.data().roles(s.rec.id).put(bo.userId, 1);
        s.rec.members.add(bo.userId);
        stored("[{\"name\":\"决策事项\",\"type\":2,\"value\":\"<p>上线</p>\"},{\"name\":\"风险\",\"type\":4,\"value\":\"预算超支\"}]");
        // Signed in as Bo, playback sees a viewer and starts the preview instead of the editor.
        SignIn.as(((FaroshApplication) RuntimeEnvironment.getApplication()).component().environment(), s.store, bo, new UserExtension());
        final PlaybackActivity playback = playbackSummary();
        Summaries.waitUntil("opened", () -> shadowOf(playback).peekNextStartedActivity() != null);
        final Intent started = shadowOf(playback).getNextStartedActivity();
        assertEquals(SummaryPreviewActivity.class.getName(), started.getComponent().getClassName());
        final SummaryPreviewActivity preview = Robolectric.buildActivity(SummaryPreviewActivity.class, started).setup().get();
        Summaries.waitUntil("preview", () -> preview.findViewById(R.id.preview_layout) != null);
        // Only the custom module gives a row without an id, labelled with its own name.
        assertEquals("风险|", customLabels(preview.findViewById(R.id.preview_layout)));
    }
}
