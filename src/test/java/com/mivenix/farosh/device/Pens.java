package com.mivenix.farosh.device;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.mivenix.farosh.FaroshApplication;
import com.mivenix.farosh.SignIn;
import com.mivenix.farosh.hosts.Backend;
import com.mivenix.farosh.hosts.LocalHosts;
import com.mivenix.farosh.hosts.RecordRoutes;
import com.mivenix.farosh.hosts.Store;
import com.mivenix.farosh.libs.Environment;
import com.mivenix.farosh.libs.managers.BleAgentManager;
import com.mivenix.farosh.libs.tasks.ImportFileSyncExecutorSample;
import com.mivenix.farosh.models.GlobalDeviceFlag;
import com.mivenix.farosh.models.User;
import com.mivenix.farosh.models.UserExtension;
import com.lansalix.SpsAgent;
import com.torsatec.hosts.LicenseServerStandIn;
import com.torsatec.hosts.PenEvents;
import com.torsatec.hosts.PenStandIn;
import com.torsatec.penblesdk.TntAgent;
import com.torsatec.penblesdk.entity.BleDevice;
import com.torsatec.penblesdk.impl.ble.PenLinkBehindChecks;
import com.torsatec.penblesdk.utils.PkgUtils;

import java.lang.reflect.Field;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/** The backend, the licence server (refusing) and an I03 pen stand-in, with a logged-in user. */
final class Pens {
    final Backend backend;
    final LicenseServerStandIn licence;
    final PenStandIn pen;
    final Environment env;
    final FaroshApplication app;

    Pens() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00"));
        // the app's import queue and pen agents live as long as the process: start like a fresh
        // app, with no import, torsatec agent or lansalix pen of an earlier test left over
        ImportFileSyncExecutorSample.getInstance().stopAllTask();
        if (TntAgent.getInstant() != null) TntAgent.getInstant().destroy();
        for (String agent : new String[]{"spsAgent", "iBleAgent"}) {
            Field f = SpsAgent.class.getDeclaredField(agent);
            f.setAccessible(true);
            f.set(null, null);
        }
        backend = LocalHosts.startBackend();
        RecordRoutes.install(backend);
        licence = new LicenseServerStandIn().start();
        // the pen's name carries the brand the app looks for (taken from the app's own flags) and its type
        pen = new PenStandIn("C0:FF:EE:00:00:01", GlobalDeviceFlag.XLX_I02_FLAG.substring(0, 5) + GlobalDeviceFlag.I03_FLAG);
        app = (FaroshApplication) RuntimeEnvironment.getApplication();
        env = app.component().environment();
        Store.User user = backend.store.addUser("13800001111", "secret1", "Ann");
        SignIn.as(env, backend.store, user, new UserExtension());
    }

    BleDevice device() {
        return PkgUtils.parseBleDevice(pen.scanResult());
    }

    /** The pen bound to the user, the SDK started as the app does, and the link open behind the licence checks. */
    BleDevice bindAndLinkBehindChecks() throws Exception {
        BleDevice device = device();
        User user = env.currentUser().getUser();
        user.getExtension().setFaroshBleDevice(device);
        env.currentUser().refresh(user);
        BleAgentManager.getInstance().initBle(app, BleAgentManager.appKey, env, GlobalDeviceFlag.I03_FLAG);
        PenLinkBehindChecks.open(device);
        return device;
    }

    void close() {
        if (TntAgent.getInstant() != null) TntAgent.getInstant().destroy();
        pen.shutdown();
        licence.stop();
        backend.close();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(View view) {
        view.performClick();
        idle();
    }

    static String text(View view) {
        idle();
        return ((TextView) view).getText().toString();
    }

    /** Runs the main looper until the condition holds (the pen and the servers answer on their own threads). */
    static void waitUntil(String what, BooleanSupplier condition) {
        if (!PenEvents.await(() -> { idle(); return condition.getAsBoolean(); })) fail("timed out waiting for " + what);
    }

    static Intent started(Class<?> type) {
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) return next;
        }
        return null;
    }
}
