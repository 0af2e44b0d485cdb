/*
 * Builds one process-wide entry point that owns a Bluetooth agent and a Wi-Fi agent, registers a
 * private relay listener on each, and re-broadcasts every agent callback to any number of
 * application listeners. init creates the instance once. Its constructor wires both agents to the
 * relays and then starts a customer-key check through LicenseChecker. Each relay method hands
 * ThreadUtils.execute a task that copies the current listener list and calls the same method on
 * every entry of the copy. destroy tears down both agents, drops the listener lists and the
 * singleton, and restores OPUS_CHANNEL, OPUS_FRAME_SIZE, isNoNsAgc and isOggAudio, after which
 * init must be called again.
 */
package com.torsatec.penblesdk;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.annotation.NonNull;

import com.torsatec.penblesdk.core.IBleAgent;
import com.torsatec.penblesdk.core.IWifiAgent;
import com.torsatec.penblesdk.entity.BleDevice;
import com.torsatec.penblesdk.entity.BluetoothStatus;
import com.torsatec.penblesdk.entity.WifiStatus;
import com.torsatec.penblesdk.entity.bean.blepkg.response.AppFotaPushRsp;
import com.torsatec.penblesdk.entity.bean.blepkg.response.BtCloseRsp;
import com.torsatec.penblesdk.entity.bean.blepkg.response.GetStateRsp;
import com.torsatec.penblesdk.entity.bean.blepkg.response.RecordStartRsp;
import com.torsatec.penblesdk.entity.bean.blepkg.response.RecordStopRsp;
import com.torsatec.penblesdk.entity.bean.blepkg.response.StorageRsp;
import com.torsatec.penblesdk.entity.bean.wifipkg.response.TipsRsp;
import com.torsatec.penblesdk.entity.bean.wifipkg.response.WifiCloseRsp;
import com.torsatec.penblesdk.impl.ble.BleAgentListener;
import com.torsatec.penblesdk.impl.ble.BleAgentImpl;
import com.torsatec.penblesdk.impl.wifi.WifiAgentListener;
import com.torsatec.penblesdk.impl.wifi.WifiAgentImpl;
import com.torsatec.penblesdk.utils.TntBleLog;
import com.torsatec.penblesdk.utils.LicenseChecker;
import com.torsatec.penblesdk.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

public class TntAgent {

    /**
     * The singleton keeps a Context reachable from a static field, which is what the suppressed
     * lint check reports. destroy is the only method here that sets this field back to null.
     */
    @SuppressLint("StaticFieldLeak")
    private static TntAgent instance;
    /**
     * Public and mutable, so assigning it directly skips the LicenseChecker reset that
     * setIsUseChinaMainlandServer performs. destroy does not restore this flag, so its value
     * survives a destroy and re-init.
     */
    public static boolean isUseChinaMainlandServer = true;
    /**
     * These four statics start as 1, 80, false and false, and destroy writes the same values back.
     * Any other values must be set again after each destroy if a later init needs them.
     */
    public static int OPUS_CHANNEL = 1;
    public static int OPUS_FRAME_SIZE = 80;
    public static boolean isNoNsAgc = false;
    public static boolean isOggAudio = false;

    /**
     * Kept for the license check scheduled by tryCheckCustomer. The same context and key are also
     * passed to both agent constructors.
     */
    private final Context context;
    private final String customerKey;

    /**
     * Static although the instance constructor creates them. Each init sets them and destroy nulls
     * them, so the static getters return null before init and after destroy.
     */
    private static IBleAgent bleAgent;
    private static IWifiAgent wifiAgent;

    /**
     * Created lazily by the add methods and set to null by destroy. While a list is null, relay
     * events for it are dropped at once rather than queued for listeners added later.
     */
    private List<BleAgentListener> bleListeners;
    private List<WifiAgentListener> wifiListeners;

    /**
     * Returns null until init has run and again after destroy. Unlike init, it never creates the
     * instance.
     */
    public static TntAgent getInstant() {
        return instance;
    }

    /**
     * Double-checked creation: the outer null test avoids the lock once an instance exists, and
     * the inner test stops two threads that both passed the outer one from building two pairs of
     * agents. A later call returns the existing instance and ignores its arguments: init(a, "k1")
     * followed by init(b, "k2") keeps context a and key k1 until destroy.
     */
    @NonNull
    public static TntAgent init(@NonNull Context context, @NonNull String customerKey) {
        if(instance == null) {
            synchronized (TntAgent.class) {
                if(instance == null) {
                     instance = new TntAgent(context, customerKey);
                }
            }
        }
        return instance;
    }

    /**
     * The reset on the LicenseChecker singleton runs after the new flag value is stored. This
     * method does not touch the instance, so it works before init as well as after.
     */
    public static void setIsUseChinaMainlandServer(boolean isUseChinaMainlandServer) {
        TntAgent.isUseChinaMainlandServer = isUseChinaMainlandServer;
        LicenseChecker.getInstance().reset();
    }

    /**
     * Returns the agent built by the most recent init, or null before init or after destroy. A
     * reference obtained earlier still points to the agent that destroy already shut down.
     */
    public static IBleAgent getBleAgent() {
        return bleAgent;
    }

    /**
     * Same lifetime as getBleAgent: set by each init and nulled by destroy.
     */
    public static IWifiAgent getWiFiAgent() {
        return wifiAgent;
    }

    /**
     * Order matters here. Each agent is built and given its relay listener before the license
     * check starts. The relay fields are already non-null at this point because Java runs field
     * initializers before the constructor body.
     */
    private TntAgent(@NonNull Context context, @NonNull String customerKey) {
        this.context = context;
        this.customerKey = customerKey;

        bleAgent = new BleAgentImpl(context, customerKey);
        bleAgent.setServiceListener(bleAgentListener);

        wifiAgent = new WifiAgentImpl(context, customerKey);
        wifiAgent.setListener(wifiAgentListener);
        // Called last, so the check starts only after both agents exist. Its outcome is only
        // logged and does not affect the agents created above.
        tryCheckCustomer();
    }

    /**
     * Every null check lets destroy run a second time without failing, because the second call
     * finds both agents and both lists already null. Relay tasks that were already scheduled
     * re-check their list inside run, so after this they see null and deliver nothing.
     */
    public void destroy() {
        log("--- onDestroy ---");
        if(bleAgent != null) {
            bleAgent.destroy();
        }
        bleAgent = null;

        if(wifiAgent != null) {
            wifiAgent.destroy();
        }
        wifiAgent = null;

        if(bleListeners != null) {
            bleListeners.clear();
        }
        bleListeners = null;

        if(wifiListeners != null) {
            wifiListeners.clear();
        }
        wifiListeners = null;

        // After this, getInstant returns null and the next init builds a fresh instance with new
        // agents. A reference to this object still lets callers use its listener methods, but the
        // agents behind it are gone.
        instance = null;

        // Writes back the same values the fields held at class load, so a later init starts from
        // those settings instead of whatever the caller last set.
        OPUS_CHANNEL = 1;
        OPUS_FRAME_SIZE = 80;
        isNoNsAgc = false;
        isOggAudio = false;
    }

    /**
     * Delegates to the LicenseChecker singleton, so the result does not depend on this instance.
     * What it returns before the check from tryCheckCustomer finishes is decided by
     * LicenseChecker.
     */
    public String getToken() {
        return LicenseChecker.getInstance().getToken();
    }

    /**
     * ArrayList accepts duplicates and null, so this always returns true. Adding the same listener
     * twice makes it receive every event twice.
     */
    public boolean addBleAgentListeners(BleAgentListener listener) {
        if(bleListeners == null) {
            bleListeners = new ArrayList<>();
        }
        return bleListeners.add(listener);
    }

    /**
     * Returns true when no list exists, treating "nothing registered" as success. Otherwise it
     * removes only the first equal entry and returns false if none matched. A listener added twice
     * needs two removals.
     */
    public boolean removeBleAgentListeners(BleAgentListener listener) {
        if(bleListeners == null)
            return true;
        return bleListeners.remove(listener);
    }

    /**
     * Keeps the empty list instead of nulling it. The relays therefore still schedule a task per
     * event, and that task finds no one to call.
     */
    public void clearBleAgentListeners() {
        if(bleListeners == null)
            return;
        bleListeners.clear();
    }

    /**
     * Same rules as the Bluetooth side: duplicates are allowed, and the list is created on the
     * first add.
     */
    public boolean addWifiAgentListeners(WifiAgentListener listener) {
        if(wifiListeners == null) {
            wifiListeners = new ArrayList<>();
        }
        return wifiListeners.add(listener);
    }

    /**
     * Mirrors removeBleAgentListeners, including the true result when the list was never created.
     */
    public boolean removeWifiAgentListeners(WifiAgentListener listener) {
        if(wifiListeners == null)
            return true;
        return wifiListeners.remove(listener);
    }

    /**
     * Leaves an empty list in place, so Wi-Fi relay tasks are still scheduled afterwards but reach
     * no listener.
     */
    public void clearWifiAgentListeners() {
        if(wifiListeners == null)
            return;
        wifiListeners.clear();
    }

    /**
     * Relay given to the Bluetooth agent, and the only listener this class sets on it. Every
     * method first skips scheduling when no list exists. Inside the task it checks the field
     * again, because destroy may null it between scheduling and running. It then copies the list
     * and calls the same method on each entry of the copy, so a listener that adds or removes
     * listeners during delivery does not disturb the loop.
     */
    private final BleAgentListener bleAgentListener = new BleAgentListener() {
        @Override
        public void batteryLevelUpdate(final int level) {
            if(bleListeners != null) {
                // The parameters are declared final so the anonymous Runnable can capture them.
                // Listeners added after the check above but before the task runs still get this
                // event, because the copy is taken inside run.
                ThreadUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        // The try surrounds the whole loop. An exception from one listener is
                        // logged, and the listeners after it in the copy do not get this event.
                        try {
                            if (bleListeners != null) {
                                List<BleAgentListener> list = new ArrayList<>(bleListeners);
                                for (BleAgentListener listener : list) {
                                    listener.batteryLevelUpdate(level);
                                }
                                // Clearing empties only the local snapshot; the registered list is
                                // left as it is.
                                list.clear();
                            }
                        }catch (Exception e) {
                            TntBleLog.w("TntAgent", e, "TntAgent-batteryLevelUpdate-" + level);
                        }
                    }
                }, "TntAgent-batteryLevelUpdate");
            }
        }

        @Override
        public void bleConnectFail(@NonNull final Constants.ConnectBleFailed reason) {
            if(bleListeners != null) {
                ThreadUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (bleListeners != null) {
                                List<BleAgentListener> list = new ArrayList<>(bleListeners);
                                for (BleAgentListener listener : list) {
                                    listener.bleConnectFail(reason);
                                }
                                list.clear();
                            }
                        }catch (Exception e) {
                            TntBleLog.w("TntAgent", e, "TntAgent-bleConnectFail-" + reason);
                        }
                    }
                }, "TntAgent-bleConnectFail");
            }
        }

        @Override
        public void btStatusChange(@NonNull final BluetoothStatus status) {
            if(bleListeners != null) {
                ThreadUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (bleListeners != null) {
                                List<BleAgentListener> list = new ArrayList<>(bleListeners);
                                for (BleAgentListener listener : list) {
                                    listener.btStatusChange(status);
                                }
                                list.clear();
                            }
                        }catch (Exception e) {
                            TntBleLog.w("TntAgent", e, "TntAgent-btStatusChange-" + status);
                        }
                    }
                }, "TntAgent-btStatusChange");
            }
        }

        @Override
        public void chargingStatusChange(final boolean isCharging) {
            if(bleListeners != null) {
                ThreadUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (bleListeners != null) {
                                List<BleAgentListener> list = new ArrayList<>(bleListeners);
                                for (BleAgentListener listener : list) {
                                    listener.chargingStatusChange(isCharging);
                                }
                                list.clear();
                            }
                        }catch (Exception e) {
                            TntBleLog.w("TntAgent", e, "TntAgent-chargingStatusChange-" + isCharging);
                        }
                    }
                }, "TntAgent-chargingStatusChange");
            }
        }

        @Override
        public void deviceFotaResult(@NonNull final AppFotaPushRsp rsp) {
            if(bleListeners != null) {
                ThreadUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (bleListeners != null) {
                                List<BleAgentListener> list = new ArrayList<>(bleListeners);
                                for (BleAgentListener listener : list) {
                                    listener.deviceFotaResult(rsp);
                                }
                                list.clear();
                            }
                        }catch (Exception e) {
                            TntBleLog.w("TntAgent", e, "TntAgent-deviceFotaResult-" + rsp);
                        }
                    }
                }, "TntAgent-deviceFotaResult");
            }
        }

        @Override
        public void deviceOpRecordStart(@NonNull final RecordStartRsp rsp) {
            if(bleListeners != null) {
                ThreadUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (bleListeners != null) {
                                List<BleAgentListener> list = new ArrayList<>(bleListeners);
                                for (BleAgentListener listener : list) {
                                    listener.deviceOpRecordStart(rsp);
                                }
                                list.clear();
                            }
                        }catch (Exception e) {
                            TntBleLog.w("TntAgent", e, "TntAgent-deviceOpRecordStart-" + rsp);
                        }
                    }
                }, "TntAgent-deviceOpRecordStart");
            }
        }

        @Override
        public void deviceOpRecordStop(@NonNull final RecordStopRsp rsp) {
            if(bleListeners != null) {
                ThreadUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (bleListeners != null) {
                                List<BleAgentListener> list = new ArrayList<>(bleListeners);
                                for (BleAgentListener listener : list) {
                                    listener.deviceOpRecordStop(rsp);
                                }
                                list.clear();
                            }
                        }catch (Exception e) {
                            TntBleLog.w("TntAgent", e, "TntAgent-deviceOpRecordStop-" + rsp);
                        }
                    }
                }, "TntAgent-deviceOpRecordStop");
            }
        }

        @Override
        public void deviceOpStorageRsp(@NonNull final StorageRsp rsp) {
            if(bleListeners != null) {
                ThreadUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (bleListeners != null) {
                                List<BleAgentListener> list = new ArrayList<>(bleListeners);
                                for (BleAgentListener listener : list) {
                                    listener.deviceOpStorageRsp(rsp);
                                }
                                list.clear();
                            }
                        }catch (Exception e) {
                            TntBleLog.w("TntAgent", e, "TntAgent-deviceOpStorageRsp-" + rsp);
                        }
                    }
                }, "TntAgent-deviceOpStorageRsp");
            }
        }

        @Override
        public void deviceStatusRsp(@NonNull final GetStateRsp rsp) {
            if(bleListeners != null) {
                ThreadUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (bleListeners != null) {
                                List<BleAgentListener> list = new ArrayList<>(bleListeners);
                                for (BleAgentListener listener : list) {
                                    listener.deviceStatusRsp(rsp);
                                }
                                list.clear();
                            }
                        }catch (Exception e) {
                            TntBleLog.w("TntAgent", e, "TntAgent-deviceStatusRsp-" + rsp);
                        }
                    }
                }, "TntAgent-deviceStatusRsp");
            }
        }

        @Override
        public void deviceSwitchWifiMode(@NonNull final BtCloseRsp rsp) {
            if(bleListeners != null) {
                ThreadUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (bleListeners != null) {
                                List<BleAgentListener> list = new ArrayList<>(bleListeners);
                                for (BleAgentListener listener : list) {
                                    listener.deviceSwitchWifiMode(rsp);
                                }
                                list.clear();
                            }
                        }catch (Exception e) {
                            TntBleLog.w("TntAgent", e, "TntAgent-deviceSwitchWifiMode-" + rsp);
                        }
                    }
                }, "TntAgent-deviceSwitchWifiMode");
            }
        }

        @Override
        public void handshakeWaitSure(final long timeout) {
            if(bleListeners != null) {
                ThreadUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (bleListeners != null) {
                                List<BleAgentListener> list = new ArrayList<>(bleListeners);
                                for (BleAgentListener listener : list) {
                                    listener.handshakeWaitSure(timeout);
                                }
                                list.clear();
                            }
                        }catch (Exception e) {
                            TntBleLog.w("TntAgent", e, "TntAgent-handshakeWaitSure-" + timeout);
                        }
                    }
                }, "TntAgent-handshakeWaitSure");
            }
        }

        @Override
        public void mtuChange(final int mtu, final boolean result) {
            if(bleListeners != null) {
                ThreadUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (bleListeners != null) {
                                List<BleAgentListener> list = new ArrayList<>(bleListeners);
                                for (BleAgentListener listener : list) {
                                    listener.mtuChange(mtu, result);
                                }
                                list.clear();
                            }
                        }catch (Exception e) {
                            TntBleLog.w("TntAgent", e, "TntAgent-mtuChange-" + mtu);
                        }
                    }
                }, "TntAgent-mtuChange");
            }
        }

        @Override
        public void rssiChange(final int rssi) {
            if(bleListeners != null) {
                ThreadUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (bleListeners != null) {
                                List<BleAgentListener> list = new ArrayList<>(bleListeners);
                                for (BleAgentListener listener : list) {
                                    listener.rssiChange(rssi);
                                }
                                list.clear();
                            }
                        }catch (Exception e) {
                            TntBleLog.w("TntAgent", e, "TntAgent-rssiChange-" + rssi);
                        }
                    }
                }, "TntAgent-rssiChange");
            }
        }

        @Override
        public void scanBaleDeviceReceiver(@NonNull final BleDevice dev) {
            if(bleListeners != null) {
                ThreadUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (bleListeners != null) {
                                List<BleAgentListener> list = new ArrayList<>(bleListeners);
                                for (BleAgentListener listener : list) {
                                    listener.scanBaleDeviceReceiver(dev);
                                }
                                list.clear();
                            }
                        }catch (Exception e) {
                            TntBleLog.w("TntAgent", e, "TntAgent-scanBaleDeviceReceiver-" + dev);
                        }
                    }
                }, "TntAgent-scanBaleDeviceReceiver");
            }
        }

        @Override
        public void scanFail(@NonNull final Constants.ScanFailed reason) {
            if(bleListeners != null) {
                ThreadUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (bleListeners != null) {
                                List<BleAgentListener> list = new ArrayList<>(bleListeners);
                                for (BleAgentListener listener : list) {
                                    listener.scanFail(reason);
                                }
                                list.clear();
                            }
                        }catch (Exception e) {
                            TntBleLog.w("TntAgent", e, "TntAgent-scanFail-" + reason);
                        }
                    }
                }, "TntAgent-scanFail");
            }
        }

        @Override
        public void sendMoreFailDisconnect() {
            if(bleListeners != null) {
                ThreadUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (bleListeners != null) {
                                List<BleAgentListener> list = new ArrayList<>(bleListeners);
                                for (BleAgentListener listener : list) {
                                    listener.sendMoreFailDisconnect();
                                }
                                list.clear();
                            }
                        }catch (Exception e) {
                            TntBleLog.w("TntAgent", e, "TntAgent-sendMoreFailDisconnect");
                        }
                    }
                }, "TntAgent-sendMoreFailDisconnect");
            }
        }
    };

    /**
     * Same pattern as the Bluetooth relay but reads wifiListeners. Adding, removing or clearing
     * Bluetooth listeners never changes Wi-Fi delivery, and the reverse holds too.
     */
    private final WifiAgentListener wifiAgentListener = new WifiAgentListener() {
        @Override
        public void batteryLevelUpdate(final boolean isCharging, final int level, final int value) {
            if(wifiListeners != null) {
                ThreadUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (wifiListeners != null) {
                                List<WifiAgentListener> list = new ArrayList<>(wifiListeners);
                                for (WifiAgentListener listener : list) {
                                    listener.batteryLevelUpdate(isCharging, level, value);
                                }
                                list.clear();
                            }
                        }catch (Exception e) {
                            TntBleLog.w("TntAgent", e, "TntAgent-batteryLevelUpdate-" + isCharging + "-" + level + "-" + value);
                        }
                    }
                }, "TntAgent-batteryLevelUpdate");
            }
        }

        @Override
        public void clientConnected() {
            if(wifiListeners != null) {
                ThreadUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (wifiListeners != null) {
                                List<WifiAgentListener> list = new ArrayList<>(wifiListeners);
                                for (WifiAgentListener listener : list) {
                                    listener.clientConnected();
                                }
                                list.clear();
                            }
                        }catch (Exception e) {
                            TntBleLog.w("TntAgent", e, "TntAgent-clientConnected-");
                        }
                    }
                }, "TntAgent-clientConnected");
            }
        }

        @Override
        public void clientDisconnect() {
            if(wifiListeners != null) {
                ThreadUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (wifiListeners != null) {
                                List<WifiAgentListener> list = new ArrayList<>(wifiListeners);
                                for (WifiAgentListener listener : list) {
                                    listener.clientDisconnect();
                                }
                                list.clear();
                            }
                        }catch (Exception e) {
                            TntBleLog.w("TntAgent", e, "TntAgent-clientDisconnect-");
                        }
                    }
                }, "TntAgent-clientDisconnect");
            }
        }

        @Override
        public void clientTips(@NonNull final TipsRsp tips) {
            if(wifiListeners != null) {
                ThreadUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (wifiListeners != null) {
                                List<WifiAgentListener> list = new ArrayList<>(wifiListeners);
                                for (WifiAgentListener listener : list) {
                                    listener.clientTips(tips);
                                }
                                list.clear();
                            }
                        }catch (Exception e) {
                            TntBleLog.w("TntAgent", e, "TntAgent-clientTips-" + tips);
                        }
                    }
                }, "TntAgent-clientTips");
            }
        }

        @Override
        public void deviceSwitchBtMode(@NonNull final WifiCloseRsp rsp) {
            if(wifiListeners != null) {
                ThreadUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (wifiListeners != null) {
                                List<WifiAgentListener> list = new ArrayList<>(wifiListeners);
                                for (WifiAgentListener listener : list) {
                                    listener.deviceSwitchBtMode(rsp);
                                }
                                list.clear();
                            }
                        }catch (Exception e) {
                            TntBleLog.w("TntAgent", e, "TntAgent-deviceSwitchBtMode-" + rsp);
                        }
                    }
                }, "TntAgent-deviceSwitchBtMode");
            }
        }

        @Override
        public void wifiConnectFail(@NonNull final Constants.ConnectWifiFailed reason) {
            if(wifiListeners != null) {
                ThreadUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (wifiListeners != null) {
                                List<WifiAgentListener> list = new ArrayList<>(wifiListeners);
                                for (WifiAgentListener listener : list) {
                                    listener.wifiConnectFail(reason);
                                }
                                list.clear();
                            }
                        }catch (Exception e) {
                            TntBleLog.w("TntAgent", e, "TntAgent-wifiConnectFail-" + reason);
                        }
                    }
                }, "TntAgent-wifiConnectFail");
            }
        }

        @Override
        public void wifiConnected() {
            if(wifiListeners != null) {
                ThreadUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (wifiListeners != null) {
                                List<WifiAgentListener> list = new ArrayList<>(wifiListeners);
                                for (WifiAgentListener listener : list) {
                                    listener.wifiConnected();
                                }
                                list.clear();
                            }
                        }catch (Exception e) {
                            TntBleLog.w("TntAgent", e, "TntAgent-wifiConnected-");
                        }
                    }
                }, "TntAgent-wifiConnected");
            }
        }

        @Override
        public void wifiDisconnected() {
            if(wifiListeners != null) {
                ThreadUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (wifiListeners != null) {
                                List<WifiAgentListener> list = new ArrayList<>(wifiListeners);
                                for (WifiAgentListener listener : list) {
                                    listener.wifiDisconnected();
                                }
                                list.clear();
                            }
                        }catch (Exception e) {
                            TntBleLog.w("TntAgent", e, "TntAgent-wifiDisconnected-");
                        }
                    }
                }, "TntAgent-wifiDisconnected");
            }
        }

        @Override
        public void wifiScanFinish() {
            if(wifiListeners != null) {
                ThreadUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (wifiListeners != null) {
                                List<WifiAgentListener> list = new ArrayList<>(wifiListeners);
                                for (WifiAgentListener listener : list) {
                                    listener.wifiScanFinish();
                                }
                                list.clear();
                            }
                        }catch (Exception e) {
                            TntBleLog.w("TntAgent", e, "TntAgent-wifiScanFinish-");
                        }
                    }
                }, "TntAgent-wifiScanFinish");
            }
        }

        @Override
        public void wifiStatusChange(@NonNull final WifiStatus oldStatus, @NonNull final WifiStatus newStatus) {
            if(wifiListeners != null) {
                ThreadUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (wifiListeners != null) {
                                List<WifiAgentListener> list = new ArrayList<>(wifiListeners);
                                for (WifiAgentListener listener : list) {
                                    listener.wifiStatusChange(oldStatus, newStatus);
                                }
                                list.clear();
                            }
                        }catch (Exception e) {
                            TntBleLog.w("TntAgent", e, "TntAgent-wifiStatusChange-" + oldStatus);
                        }
                    }
                }, "TntAgent-wifiStatusChange");
            }
        }
    };

    /**
     * Public and unguarded, so each call schedules another check. A failed check is only logged;
     * nothing in this class stops the agents or blocks the listener methods.
     */
    public void tryCheckCustomer() {
        // Validates the customer key in the background
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                // Uses the same context and key that the instance received from the init call that
                // created it.
                if(!LicenseChecker.getInstance().checkCustomer(context, customerKey)) {
                    TntBleLog.e("TntAgent", "!!!checkCustomer fail");
                }
            }
        }, "tryCheckCustomer");
    }

    /**
     * Lifecycle messages use the same TntAgent tag as the relay warnings, so filtering on that tag
     * shows both.
     */
    private void log(String info) {
        TntBleLog.i("TntAgent", info);
    }
}
