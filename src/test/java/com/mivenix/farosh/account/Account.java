/*
 * Starts a local backend with the record routes for each account test and reaches the running
 * application's environment, so tests and screens share one session and one store. Static helpers
 * type into, click and read views by id; each drains the main looper so that a screen's reaction
 * is in place before the next step. start() must come first and close() must end every test,
 * because the list of opened screens is static and outlives the test instance. started() consumes
 * Robolectric's queue of started activities and drops the entries it passes over.
 */
package com.mivenix.farosh.account;

import com.mivenix.farosh.SignIn;
import com.mivenix.farosh.Wait;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.mivenix.farosh.FaroshApplication;
import com.mivenix.farosh.hosts.Backend;
import com.mivenix.farosh.hosts.LocalHosts;
import com.mivenix.farosh.hosts.RecordRoutes;
import com.mivenix.farosh.hosts.Store;
import com.mivenix.farosh.libs.Environment;
import com.mivenix.farosh.models.UserExtension;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The backend stand-in with the account routes, the app's environment, and helpers to drive screens. */
final class Account {
    final Backend backend;
    final Store store;
    final FaroshApplication app;
    final Environment env;

    private Account(Backend backend) {
        this.backend = backend;
        // The store is the backend's own, so users and codes it holds change as the backend
        // handles requests.
        this.store = backend.store;
        // The environment comes from the application's component, so it is the one the screens
        // under test read and write.
        this.app = (FaroshApplication) RuntimeEnvironment.getApplication();
        this.env = app.component().environment();
    }

    static Account start() throws IOException {
        final Backend backend = LocalHosts.startBackend();
        // Routes are installed before any screen opens, so the first request already finds them.
        RecordRoutes.install(backend);
        return new Account(backend);
    }

    /** A user with a password, logged in on the phone as a password login leaves them. */
    Store.User loggedIn(String mobile, String password) {
        // Adds the user in the store first, so the signed-in session matches a server-side record
        // with the same mobile.
        final Store.User user = store.addUser(mobile, password, "Ann");
        final UserExtension extension = new UserExtension();
        extension.setMobile(mobile);
        // The extension carries only the mobile, which is the state a password login leaves.
        SignIn.as(env, store, user, extension);
        return user;
    }

    /** Screens opened by the test; each is destroyed at the end, so its work can't reach the next test. */
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        final ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        // The controller is recorded before setup runs, so close() still reaches a screen whose
        // setup throws.
        opened.add(controller);
        // setup() drives the activity through create, start and resume, so its views are ready
        // when this returns.
        return controller.setup().get();
    }

    /** Destroys the opened screens, then stops the backend. */
    void close() {
        // Pending main-thread work runs before the screens are destroyed, so it can't fire later
        // against a closed screen.
        idle();
        for (ActivityController<?> controller : opened) {
            controller.close();
        }
        // The list is static, so it is cleared here or the next test would close these controllers
        // again.
        opened.clear();
        // The backend stops last, after no screen can send it a request.
        backend.close();
    }

    static <T extends Activity> T open(Class<T> type) {
        // The default intent names the screen's class and carries no extras.
        return open(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
        // Draining after setText lets text watchers' posted work, such as button enabling, take
        // effect.
        idle();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    static boolean enabled(Activity activity, int id) {
        // Draining before reading makes the value reflect every earlier action.
        idle();
        return activity.findViewById(id).isEnabled();
    }

    static String text(Activity activity, int id) {
        idle();
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String toast() {
        // This is the latest toast shown, not one tied to the last action, so tests that need a
        // new message poll for its exact text.
        return ShadowToast.getTextOfLatestToast();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until an activity of the type was started, and gives its intent; others started before are passed over. */
    static Intent started(Class<? extends Activity> type) {
        // A one-element array lets the lambda hand the match back out.
        final Intent[] found = new Intent[1];
        waitUntil(type.getSimpleName() + " started", () -> {
            Intent next;
            // Each poll removes entries from the queue until it is empty (null). Intents for other
            // screens are discarded, so a later started() for them won't find them.
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                // Intents without a component are skipped. Matching uses the full class name, so
                // two screens with the same simple name stay apart.
                if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Runs the main looper until the condition holds (network work is real). */
    static void waitUntil(String what, BooleanSupplier condition) {
        // This uses the shared 30 s limit.
        Wait.until(what, condition);
    }
}
