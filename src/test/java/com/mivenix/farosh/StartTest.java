package com.mivenix.farosh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.android.material.tabs.TabLayout;
import com.mivenix.farosh.hosts.Backend;
import com.mivenix.farosh.hosts.LocalHosts;
import com.mivenix.farosh.hosts.Store;
import com.mivenix.farosh.libs.Environment;
import com.mivenix.farosh.ui.activities.GuideActivity;
import com.mivenix.farosh.ui.activities.LoginActivity;
import com.mivenix.farosh.ui.activities.MainActivity;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Launching the app from its launcher entry, as a user does, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private Backend backend;
    private Environment env;

    @Before
    public void setUp() throws Exception {
        backend = LocalHosts.startBackend();
        env = ((FaroshApplication) RuntimeEnvironment.getApplication()).component().environment();
    }

    @After
    public void tearDown() {
        backend.close();
    }

    /** Starts the manifest's launcher activity and returns the screen it opens after the splash. */
    private Intent launch() {
        final Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(
                RuntimeEnvironment.getApplication().getPackageName());
        final Activity splash = Robolectric.buildActivity(classOf(launcher), launcher).setup().get();
        for (int i = 0; i < 40 && shadowOf(splash).peekNextStartedActivity() == null; i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        return shadowOf(splash).getNextStartedActivity();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(final Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void freshInstallShowsTheGuideThenLogin() {
        final Intent guide = launch();
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());

        final GuideActivity activity = Robolectric.buildActivity(GuideActivity.class, guide).setup().get();
        final int pages = activity.getResources().getStringArray(R.array.guide_pages).length;
        for (int i = 0; i < pages; i++) {
            activity.findViewById(R.id.guide_next).performClick();
        }
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(env.currentConfig().getConfig().ifShowGuidePages());

        assertEquals(LoginActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void storedUserLaunchesHomeWithTheBackendSections() throws InterruptedException {
        final Store.User user = backend.store.addUser("13800002222", "secret1", "Ann");
        backend.store.addSection(user, "Work");
        backend.store.addSection(user, "Ideas");
        final com.mivenix.farosh.libs.Config config = new com.mivenix.farosh.libs.Config();
        config.setShowGuidePages(false);
        env.currentConfig().refresh(config);
        SignIn.as(env, backend.store, user, null);

        final Intent home = launch();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        final TabLayout tabs = main.findViewById(R.id.main_tab_layout);
        Wait.until("the sections' tabs", () -> tabs.getTabCount() >= 2);
        final StringBuilder names = new StringBuilder();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            names.append(tabs.getTabAt(i).getText()).append(';');
        }
        assertEquals(true, names.toString().contains("Work;") && names.toString().contains("Ideas;"));
    }
}
