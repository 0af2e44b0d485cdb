/*
 * Test fixture shared by the home-screen tests. start() resets ButterKnife's static click flag,
 * starts a local backend, and builds a Home whose constructor adds one user to the backend's store
 * and signs the app's environment in as that user. Tests then seed server rows with record() and
 * phone rows with localRecording(), open screens with launch or launchHome, and read the UI
 * through page, rows, row, names and text once waitUntil has let the async work finish. Every
 * launched controller goes into one static list, so close() must run after each test: it drains
 * the main looper, destroys those screens, empties the list and stops the backend.
 */
package com.mivenix.farosh.home;

import com.mivenix.farosh.SignIn;
import com.mivenix.farosh.Wait;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.internal.DebouncingOnClickListener;
import androidx.recyclerview.widget.RecyclerView;

import com.mivenix.farosh.R;
import com.mivenix.farosh.libs.BaseActivity;
import com.mivenix.farosh.ui.activities.MainActivity;
import com.mivenix.farosh.ui.fragments.MainFragment;

import com.mivenix.farosh.FaroshApplication;
import com.mivenix.farosh.hosts.Backend;
import com.mivenix.farosh.hosts.LocalHosts;
import com.mivenix.farosh.hosts.Store;
import com.mivenix.farosh.libs.Environment;
import com.mivenix.farosh.models.DeviceCache;

import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The backend stand-in with the home routes and a logged-in user, plus waits for async UI. */
final class Home {
    final Backend backend;
    final Store store;
    final Store.User user;
    final Environment env;

    private Home(Backend backend) {
        this.backend = backend;
        // The store comes from the running backend, so rows added here are what the app's requests
        // get back.
        this.store = backend.store;
        // Tests wait on the nickname "Ann" to know the user has been loaded.
        this.user = store.addUser("13800001111", "secret1", "Ann");
        // The environment from the application's component is the one launched screens use, so the
        // sign-in and database writes below are visible to them.
        this.env = ((FaroshApplication) RuntimeEnvironment.getApplication()).component().environment();
        // Signs the environment in before any screen launches, so every screen starts logged in as
        // this user.
        SignIn.as(env, store, user, null);
    }

    static Home start() throws Exception {
        // ButterKnife lets one click through until the main looper runs its re-enable task; a
        // task left by an earlier test's looper never runs, so each test starts enabled.
        final Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        // The target instance is null because the field is static.
        enabled.setBoolean(null, true);
        // The backend must exist before the constructor, which reads its store.
        final Backend backend = LocalHosts.startBackend();
        return new Home(backend);
    }

    Store.Rec record(Store.Section section, String name, long updateTime) {
        // A null section becomes sectionId -1, the same value localRecording callers pass for a
        // recording in no section.
        final Store.Rec rec = store.addRecord(user, section == null ? -1 : section.sectionId, name);
        // Create and update times are set equal, so a test's ordering depends on this one value;
        // the home list shows the newest update first.
        rec.createTime = updateTime;
        rec.updateTime = updateTime;
        // Callers set further fields on the returned record, such as duration or recordType,
        // before launching the screen.
        return rec;
    }

    /** A recording kept on the phone (a pen import), as the app stores it. */
    DeviceCache localRecording(long sessionId, String name, long sectionId, long createTime, int isReaded) {
        final DeviceCache cache = new DeviceCache();
        // The directory name is the session id as text, which is the key tests later pass to
        // loadDeviceCacheByDirName.
        cache.setDirName(String.valueOf(sessionId));
        cache.setSessionId(sessionId);
        cache.setName(name);
        cache.setUserId(user.userId);
        cache.setSectionId(sectionId);
        cache.setCreateTime(createTime);
        cache.setUpdateTime(createTime);
        cache.setProgress(100);
        // isReaded 0 makes the row show its new dot, as HomeListTest checks; 1 shows no dot.
        cache.setIsReaded(isReaded);
        // subscribeOn moves the insert onto the io scheduler, and blockingGet waits for it, so the
        // row is stored before a screen is launched.
        env.faroshDatabase().mivenixCacheDao().insertDeviceCache(cache).subscribeOn(Schedulers.io()).blockingGet();
        return cache;
    }

    /** Runs the main looper until the condition holds (network and database work is real). */
    static void waitUntil(String what, BooleanSupplier condition) {
        Wait.until(what, condition);
    }

    static int rows(RecyclerView list) {
        // Returns 0 when no adapter is set yet, so wait conditions can call this before the list
        // is ready.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    static View row(RecyclerView list, int position) {
        // A fixed 480 by 4000 measure and layout makes the RecyclerView bind its view holders. If
        // a position's row falls below that height it has no holder, and the lookup throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Screens started by the test; each is destroyed at the end, so its work can't reach the next test. */
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    /** A started screen. */
    static <T extends Activity> ActivityController<T> launch(Class<T> type, Intent intent) {
        final ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        // The controller is recorded before setup runs, so a screen whose setup throws is still
        // closed later.
        opened.add(controller);
        return controller.setup();
    }

    /** The started home screen. */
    static MainActivity launchHome() {
        return launch(MainActivity.class, null).get();
    }

    /** Destroys the started screens, then stops the backend. */
    void close() {
        // Pending main-looper work runs first, so it does not run against destroyed screens.
        shadowOf(Looper.getMainLooper()).idle();
        for (ActivityController<?> controller : opened) {
            controller.close();
        }
        opened.clear();
        // The backend is stopped last, after the screens that call it are gone.
        backend.close();
    }

    /** The list of the home page showing the given tab, once its page exists. */
    static RecyclerView page(MainActivity activity, int position) {
        // A one-element array lets the lambda hand its result out.
        final RecyclerView[] found = new RecyclerView[1];
        waitUntil("page " + position, () -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f instanceof MainFragment && f.getView() != null
                        && f.getArguments().getInt("argument_record_section_position") == position) {
                    found[0] = f.getView().findViewById(R.id.main_recycler_view);
                }
            }
            // The page might not exist yet, so the check repeats until one is found.
            return found[0] != null;
        });
        return found[0];
    }

    static String text(View row, int id) {
        // Throws if the id is missing from the row or is not a TextView.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The name shown in each row, footer excluded. */
    static List<String> names(RecyclerView list) {
        final List<String> names = new ArrayList<>();
        for (int i = 0; i < rows(list); i++) {
            final View row = row(list, i);
            // The footer row has no name view, so it is skipped. Each row(list, i) call lays the
            // list out again.
            if (row.findViewById(R.id.name) != null) {
                names.add(text(row, R.id.name));
            }
        }
        return names;
    }

    /** The app's own view model of a screen, to drive what needs a connected pen. */
    @SuppressWarnings("unchecked")
    static <T> T viewModel(BaseActivity<?> activity) throws ReflectiveOperationException {
        // The field is read from BaseActivity itself, where it is declared. The unchecked cast
        // means a wrong T only fails where the caller uses the value.
        final Field field = BaseActivity.class.getDeclaredField("viewModel");
        field.setAccessible(true);
        return (T) field.get(activity);
    }

    /** Picks an item of the menu dialog shown last. */
    static void pickMenuItem(int position) {
        final Dialog dialog = ShadowDialog.getLatestDialog();
        // Expects the latest dialog to be an androidx AlertDialog with an item list.
        final ListView items = ((androidx.appcompat.app.AlertDialog) dialog).getListView();
        // Passes a null view and uses the position as the item id.
        items.performItemClick(null, position, position);
        // Idling runs the item's action before the caller looks for the next dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
