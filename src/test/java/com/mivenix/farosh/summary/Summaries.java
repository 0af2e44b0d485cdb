/*
 * Sets up each summary or cooperation test. It resets two pieces of static state that earlier
 * tests leave behind, starts the local backend with the playback and summary routes, and builds a
 * signed-in owner, Ann, with one record in a section of her own. Tests read the request log
 * through backend and the route data through data(), build record details for a chosen role with
 * detail(), and wait on real network work through waitUntil. start() is the only entry point,
 * because the static resets and route installs must come before the user is made.
 */
package com.mivenix.farosh.summary;

import com.mivenix.farosh.Wait;
import com.mivenix.farosh.playback.Playback;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.core.content.FileProvider;

import butterknife.internal.DebouncingOnClickListener;

import com.google.gson.Gson;
import com.mivenix.farosh.FaroshApplication;
import com.mivenix.farosh.hosts.Backend;
import com.mivenix.farosh.hosts.LocalHosts;
import com.mivenix.farosh.hosts.PlaybackRoutes;
import com.mivenix.farosh.hosts.Store;
import com.mivenix.farosh.hosts.SummaryRoutes;
import com.mivenix.farosh.libs.Environment;
import com.mivenix.farosh.models.RecordDetail;
import com.mivenix.farosh.models.User;
import com.mivenix.farosh.models.UserConfig;
import com.mivenix.farosh.models.UserExtension;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/** The backend stand-in with the summary routes, a signed-in owner and one record; waits. */
final class Summaries {
    /**
     * Closed by each test's tearDown; its store holds the users, tokens and records.
     */
    final Backend backend;
    final Store store;
    final Store.User user;
    final Store.Rec rec;

    private Summaries(Backend backend, String mobile) {
        this.backend = backend;
        this.store = backend.store;
        // Ann, the owner that every test starts signed in as.
        this.user = store.addUser(mobile, "secret1", "Ann");
        // The environment is reached through the application's component, so the login lands where
        // the app reads it.
        final Environment env = ((FaroshApplication) RuntimeEnvironment.getApplication()).component().environment();
        final User stored = new User();
        stored.setUserId(user.userId);
        // Gson fills the config from an empty JSON object, so the user has a config object with no
        // values set.
        stored.setConfig(new Gson().fromJson("{}", UserConfig.class));
        stored.setExtension(new UserExtension());
        // The tokens are issued by the same store the backend is built on, so the backend knows
        // them.
        env.currentUser().login(stored, store.issueAccessToken(user), store.issueRefreshToken(user));
        // The record sits in a new section owned by Ann; its name matches the one detail() sends.
        this.rec = store.addRecord(user, store.addSection(user, "默认").sectionId, "周会");
    }

    static Summaries start() throws Exception {
        // ButterKnife's debouncer keeps a static enabled flag that a click clears until a posted
        // task sets it again. Forcing it to true stops a click from an earlier test from leaving
        // later bound clicks ignored.
        final Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.setBoolean(null, true);
        // Each test has storage folders of its own; the FileProvider keeps the roots it first met.
        ((Map<?, ?>) Playback.read(null, FileProvider.class, "sCache")).clear();
        // Routes go onto the started backend before any user or record exists.
        final Backend backend = LocalHosts.startBackend();
        PlaybackRoutes.install(backend);
        SummaryRoutes.install(backend);
        return new Summaries(backend, "13800001111");
    }

    SummaryRoutes.Data data() {
        // The summary route data is looked up by store, so this is the data of this test's
        // backend.
        return SummaryRoutes.data(store);
    }

    /** The app's view of the record, with the given role (3 manage, 1 view). */
    RecordDetail detail(int roleId) {
        // Only id, roleId and name are set, and every other field stays as the class leaves it;
        // for record 7, detail(3) parses {"id":7,"roleId":3,...}.
        return new Gson().fromJson("{\"id\":" + rec.id + ",\"roleId\":" + roleId + ",\"name\":\"周会\"}", RecordDetail.class);
    }

    /** Runs the main looper until the condition holds (network work is real). */
    static void waitUntil(String what, BooleanSupplier condition) {
        Wait.until(what, condition);
    }
}
