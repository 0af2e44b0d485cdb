package com.torsatec.penblesdk.impl.ble;

import android.bluetooth.le.ScanResult;

import com.torsatec.penblesdk.TntAgent;
import com.torsatec.penblesdk.entity.BleDevice;
import com.torsatec.penblesdk.entity.BluetoothStatus;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * For tests of what lies behind the pen SDK's licence checks (customer key and serial number):
 * the SDK refuses to pair while the licence server refuses, so such a test starts behind them.
 * This opens the GATT link to the pen stand-in below the handshake, turns on notifications and
 * puts the agent in the state a passed handshake leaves (device, port version, connected).
 * The checks themselves are untouched.
 */
public final class PenLinkBehindChecks {

    private PenLinkBehindChecks() {
    }

    public static void open(BleDevice device) throws Exception {
        BleAgentImpl agent = (BleAgentImpl) TntAgent.getBleAgent();
        BleController controller = agent.bleController;
        AtomicReference<BluetoothStatus> status = new AtomicReference<>();
        controller.setListener(new BleController.ScanCallback2() {
            public void onScanResult(ScanResult result) {}
            public void onScanFailed(int errorCode) {}
            public void onReadRemoteRssi(int rssi, int s) {}
            public void btStatusChange(BluetoothStatus s) { status.set(s); }
            public void batteryLevelUpdate(int percentage) {}
            public void onNotify(byte[] value) {}
            public void onMtuChanged(int mtu, int s) {}
            public void sendMoreFailDisconnect() {}
        });
        controller.connect(device.getMacAddress());
        waitFor(() -> status.get() == BluetoothStatus.CONNECTED);
        AtomicInteger rc = new AtomicInteger(-1);
        controller.enableNotifications((data, code) -> rc.set(code));
        waitFor(() -> rc.get() == 0);
        set(agent, "device", device);
        set(agent, "btConnected", true);
        agent.portVersion = device.getPortVersion();
        controller.setListener((BleController.ScanCallback2) get(agent, "scanCallback"));
    }

    private static void set(Object target, String name, Object value) throws Exception {
        Field f = BleAgentImpl.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }

    private static Object get(Object target, String name) throws Exception {
        Field f = BleAgentImpl.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new IllegalStateException("pen link not up");
            Thread.sleep(10);
        }
    }
}
