/*
 * Tests the device recordings screen against SpeechApp's device, which holds three files owned by
 * another user, the signed-in user and a visitor. After binding, the test opens the screen from
 * the device page and reads the tab titles, which carry counts for all, mine, others and visitors.
 * It then uses manage mode to tick rows in the all tab's list, syncs one file and deletes another
 * through a confirmation dialog. Each step is followed by a wait on the new counts and a check of
 * what the device received or still holds.
 */
package com.mivenix.farosh.speech;

import static com.mivenix.farosh.speech.SpeechApp.click;
import static com.mivenix.farosh.speech.SpeechApp.text;
import static com.mivenix.farosh.speech.SpeechApp.waitUntil;
import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.mivenix.farosh.R;
import com.mivenix.farosh.ui.activities.DeviceCacheActivity;
import com.mivenix.farosh.ui.activities.SpeechDeviceActivity;
import com.mivenix.farosh.ui.fragments.DeviceCacheFragment;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 3: the recordings on the device, by owner, synced and deleted over MQTT. */
@RunWith(RobolectricTestRunner.class)
public class DeviceCacheTest {
    private SpeechApp app;

    @Before
    public void setUp() throws Exception {
        app = new SpeechApp();
    }

    @After
    public void tearDown() {
        app.close();
    }

    @Test
    public void listsTheDeviceRecordingsByOwnerThenSyncsMineAndDeletesAnother() throws Exception {
        // Owner 999 is someone else, the user's own id marks the user's file, and owner 0 marks a
        // visitor. The first argument is the key the device stores the file under.
        app.device.addFile("202401011030", 999, "other", 1024);
        app.device.addFile("202401021030", app.user.userId, "mine", 2048);
        app.device.addFile("202401031030", 0, "visitor", 4096);
        // The device is bound before the screen opens, so the device page shows the unbind label
        // and offers the recordings row.
        app.bindDevice();
        final SpeechDeviceActivity device = app.show(SpeechDeviceActivity.class);
        waitUntil("device shown", () -> text(device, R.id.device_status_button).equals(device.getString(R.string.device_unbind)));
        click(device.findViewById(R.id.layout_cache));
        final DeviceCacheActivity screen = app.next(device, DeviceCacheActivity.class);
        final TabLayout tabs = screen.findViewById(R.id.catch_tab_layout);

        waitUntil("tabs", () -> "全部(3) 我的(1) 他人(1) 游客(1)".equals(titles(tabs)));
        click(screen.findViewById(R.id.manage_text));
        // Position 1 here is the user's own file, as the counts after the sync show (mine drops to
        // 0).
        check(screen, 1);
        click(screen.findViewById(R.id.sync));
        waitUntil("mine synced", () -> "全部(2) 我的(0) 他人(1) 游客(1)".equals(titles(tabs)));
        // The file_sync command must list exactly the one ticked file.
        assertEquals(1, app.device.commands("file_sync").get(0).getAsJsonArray("data").size());

        click(screen.findViewById(R.id.manage_text));
        // After the sync the list holds two rows, and position 1 is now the other user's file.
        // Deleting it asks for confirmation in a dialog first.
        check(screen, 1);
        click(screen.findViewById(R.id.delete));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.confirm));
        waitUntil("other deleted", () -> "全部(1) 我的(0) 他人(0) 游客(1)".equals(titles(tabs)));
        // Only the visitor's file is left on the device.
        assertEquals("[202401031030]", app.device.files.keySet().toString());
    }

    private static String titles(TabLayout tabs) {
        final StringBuilder all = new StringBuilder();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // The titles are joined with single spaces, so the waits can compare the whole tab bar
            // as one string.
            all.append(i == 0 ? "" : " ").append(tabs.getTabAt(i).getText());
        }
        return all.toString();
    }

    /** Ticks the row at the position of the "all" tab's list. */
    private static void check(DeviceCacheActivity screen, int position) throws ReflectiveOperationException {
        // The fragment is private to the activity, so reflection is the only way the test reaches
        // its list.
        final Field field = DeviceCacheActivity.class.getDeclaredField("cacheFragment");
        field.setAccessible(true);
        final RecyclerView list = ((DeviceCacheFragment) field.get(screen)).getView().findViewById(R.id.recyclerView);
        // The list is measured and laid out at 480 by 2000 so it creates view holders. Without a
        // layout pass, findViewHolderForAdapterPosition would find no row.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        click(list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.checkbox));
    }
}
