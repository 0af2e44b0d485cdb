package com.lansalix;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.bluetooth.BluetoothAdapter;
import android.location.LocationManager;

import com.lansalix.host.PenStandIn;
import com.lansalix.pen_sdk.ble.BleManager;
import com.lansalix.pen_sdk.ble.data.BleDeviceMessage;
import com.lansalix.pen_sdk.ble.data.BleDeviceState;
import com.michaelflisar.rxbus2.RxBusBuilder;
import com.mivenix.farosh.FaroshApplication;
import com.mivenix.farosh.SignIn;
import com.mivenix.farosh.Wait;
import com.mivenix.farosh.hosts.Backend;
import com.mivenix.farosh.hosts.LocalHosts;
import com.mivenix.farosh.hosts.Store;
import com.mivenix.farosh.libs.Environment;
import com.mivenix.farosh.libs.managers.BleAgentManager;
import com.mivenix.farosh.models.User;
import com.mivenix.farosh.models.UserExtension;

import io.reactivex.disposables.Disposable;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * A logged-in app with Bluetooth and location on, the SDK started for the pen's type (a CX RV100
 * unless another pen is given) by BleAgentManager.initBle, and the pen stand-in advertising;
 * BleDeviceState events are kept.
 */
final class PenApp {
    static final String MODEL = "CX-RV100";

    final Backend backend;
    final Store.User user;
    final Environment env;
    final FaroshApplication app;
    final PenStandIn pen;
    /**
     * Every BleDeviceState posted on the RxBus since construction, in arrival order; scanned
     * searches it.
     */
    final List<BleDeviceState> states = new CopyOnWriteArrayList<>();
    private final Disposable sub;
    private final List<ActivityController<?>> screens = new ArrayList<>();

    private PenApp(PenStandIn pen) throws Exception {
        backend = LocalHosts.startBackend();
        app = (FaroshApplication) RuntimeEnvironment.getApplication();
        user = backend.store.addUser("13800002222", "secret1", "Pen");
        env = app.component().environment();
        SignIn.as(env, backend.store, user, new UserExtension());

        // The location permissions and GPS provider are enabled alongside the Bluetooth
        // permissions, all before initBle runs.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Clearing the three singletons makes initBle build a fresh SDK for this pen instead of
        // reusing an earlier test's.
        setStatic(SpsAgent.class, "spsAgent", null);
        setStatic(SpsAgent.class, "iBleAgent", null);
        setStatic(BleManager.class, "sInstance", null);

        this.pen = pen;
        pen.advertise();
        // Subscribing before initBle keeps the earliest states, including the first scan result.
        sub = RxBusBuilder.create(BleDeviceState.class).subscribe(states::add);
        BleAgentManager.getInstance().initBle(app, BleAgentManager.appKey, env, pen.name);
    }

    static PenApp start() throws Exception {
        return start(new PenStandIn("00:11:22:33:44:55", MODEL, PenStandIn.Kind.MP2, false, "a1b2c3d4"));
    }

    /** The same for another pen. */
    static PenApp start(PenStandIn pen) throws Exception {
        return new PenApp(pen);
    }

    /** Opens a screen; it is closed with the app, so it hears no later test's events. */
    <T extends Activity> T open(Class<T> screen, Intent intent) {
        // The controller is kept so close can take the screen through pause, stop and destroy.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent);
        screens.add(controller);
        return controller.setup().get();
    }

    void close() {
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        sub.dispose();
        backend.close();
    }

    BleAgent agent() {
        return (BleAgent) SpsAgent.getBleAgent();
    }

    /** The scan result the SDK posted for the pen, once there is one. */
    BleDeviceMessage scanned() {
        // Returns the first scanning state whose message names this pen, or null if none has
        // arrived yet; callers poll it with await.
        synchronized (states) {
            for (BleDeviceState s : states) {
                if (s.isScanning() && s.getBleDeviceMessage() != null && pen.name.equals(s.getBleDeviceMessage().getName())) {
                    return s.getBleDeviceMessage();
                }
            }
        }
        return null;
    }

    /** Connects and binds the pen the way the bind screen does, waits until it is online and keeps it as the user's pen. */
    void bind() throws InterruptedException {
        // Binds with the app key and the signed-in user's id, then waits on the manager's own
        // online check rather than on an SDK callback.
        agent().connectionBLE(new com.lansalix.pen_sdk.ble.data.BleDevice(pen.device, -50, pen.advertRecord(), 0),
                BleAgentManager.appKey, user.userId);
        await(() -> BleAgentManager.getInstance().isDeviceXinOnline());
        User current = env.currentUser().getUser();
        // Storing the connected device in the user's extension and refreshing the current user
        // makes the app treat the pen as this user's.
        current.getExtension().setSpsBleDevice(agent().getCurrentConnectedDevice());
        env.currentUser().refresh(current);
    }

    /**
     * The same reflection helper as the rules test: writes a private static field, which must be
     * static for the null target.
     */
    static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Waits for the pen's work with the shared 30 s ceiling (a loaded machine is slow). */
    static void await(BooleanSupplier condition) {
        Wait.until("the pen's reply", condition);
    }
}
