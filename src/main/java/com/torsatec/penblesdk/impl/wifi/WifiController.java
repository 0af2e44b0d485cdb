/*
 * Wraps WifiManager to join a network. connect() adds a configuration, enables it and arms a
 * timeout, while a receiver registered in the constructor reports state, scan and network changes.
 * targetSsid ties the two together: wifiConnected fires only when the connected SSID matches it,
 * and the timeout acts only while it is still set. Call release() when done, so the receiver is
 * unregistered and the listener dropped.
 */
package com.torsatec.penblesdk.impl.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import com.torsatec.penblesdk.entity.WifiStatus;
import com.torsatec.penblesdk.utils.TntBleLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Joins the device's access point through WifiManager and reports Wi-Fi state, scan and
 * connection changes to one listener.
 */
public class WifiController {
    private static final String TAG = "WifiController";

    public interface WifiStateListener {
        void wifiConnected();

        void wifiDisconnected();

        void wifiScanFinish();

        void onConnectWifiFailed();

        void onConnectTimeout();

        void onWifiStatusChange(WifiStatus oldStatus, WifiStatus newStatus);
    }

    private final Context context;
    private final WifiManager wifiManager;
    /**
     * A main-looper handler, so the timeout runs on the same thread as the receiver's callbacks
     * and both see targetSsid in order.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private WifiStateListener listener;
    private WifiStatus wifiStatus;
    /** SSID being joined; null when no join is in progress. */
    private String targetSsid;
    /**
     * Set only after a matched join. It gates wifiDisconnected, so disconnects before any reported
     * join go unreported.
     */
    private boolean connected = false;

    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            // Acts only if neither a match nor disconnect() cleared the target first. It clears
            // the target so a later connection is not reported as success.
            if (targetSsid != null) {
                targetSsid = null;
                if (listener != null) listener.onConnectTimeout();
            }
        }
    };

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            String action = intent.getAction();
            if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
                WifiStatus old = wifiStatus;
                // The extra defaults to -1 when absent. The listener hears only real changes, with
                // both the old and new status.
                wifiStatus = WifiStatus.findStatus(intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1));
                if (old != wifiStatus && listener != null) listener.onWifiStatusChange(old, wifiStatus);
            } else if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
                if (listener != null) listener.wifiScanFinish();
            } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
                NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (info == null) return;
                if (info.isConnected()) {
                    WifiInfo wifiInfo = getConnectionInfo();
                    String ssid = wifiInfo == null ? null : wifiInfo.getSSID();
                    // getSSID() returns the name in double quotes for UTF-8 networks, so quotes
                    // are stripped before comparing. A connection to any other network leaves the
                    // join pending.
                    if (targetSsid != null && ssid != null && ssid.replace("\"", "").equals(targetSsid)) {
                        targetSsid = null;
                        handler.removeCallbacks(timeoutTask);
                        connected = true;
                        if (listener != null) listener.wifiConnected();
                    }
                } else if (connected && info.getState() == NetworkInfo.State.DISCONNECTED) {
                    connected = false;
                    if (listener != null) listener.wifiDisconnected();
                }
            }
        }
    };

    public WifiController(Context context) {
        // The application context is used so the registered receiver is not tied to an activity.
        this.context = context.getApplicationContext();
        wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
        wifiStatus = wifiManager == null ? WifiStatus.NONE : WifiStatus.findStatus(wifiManager.getWifiState());
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        this.context.registerReceiver(receiver, filter);
    }

    public void setListener(WifiStateListener listener) {
        this.listener = listener;
    }

    /**
     * Starts joining {@code ssid}; type 1 is WPA with {@code password}, 0 an open network.
     * False when the join could not be started; otherwise the listener hears wifiConnected, or
     * onConnectTimeout after {@code timeoutMs}.
     */
    @SuppressWarnings("deprecation")
    public boolean connect(String ssid, String password, int type, int timeoutMs) {
        if (wifiManager == null || ssid == null) return false;
        // Wi-Fi is switched on when off; if that request is refused, no join starts.
        if (!wifiManager.isWifiEnabled() && !wifiManager.setWifiEnabled(true)) return false;
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + ssid + "\"";
        if (type == 1) {
            config.preSharedKey = "\"" + password + "\"";
        } else {
            // Any type other than 1 is configured as open, with no key management.
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }
        int netId = wifiManager.addNetwork(config);
        if (netId < 0) {
            TntBleLog.w(TAG, "addNetwork fail: " + ssid);
            return false;
        }
        // The target is set and the timeout armed before enableNetwork. Any earlier timeout is
        // cancelled, so only the newest join can time out.
        targetSsid = ssid;
        handler.removeCallbacks(timeoutTask);
        handler.postDelayed(timeoutTask, timeoutMs);
        // A refused enable undoes the target and the timeout, and reports onConnectWifiFailed as
        // well as returning false.
        if (!wifiManager.enableNetwork(netId, true)) {
            targetSsid = null;
            handler.removeCallbacks(timeoutTask);
            if (listener != null) listener.onConnectWifiFailed();
            return false;
        }
        return true;
    }

    public List<ScanResult> getScanResult() {
        if (wifiManager == null) return new ArrayList<>();
        List<ScanResult> results = wifiManager.getScanResults();
        // Never returns null; callers get an empty list when there is no manager or no results.
        return results == null ? new ArrayList<ScanResult>() : results;
    }

    public WifiStatus getWifiStatus() {
        return wifiManager == null ? WifiStatus.NONE : WifiStatus.findStatus(wifiManager.getWifiState());
    }

    public boolean isWifiEnabled() {
        return wifiManager != null && wifiManager.isWifiEnabled();
    }

    @SuppressWarnings("deprecation")
    public boolean startScan() {
        return wifiManager != null && wifiManager.startScan();
    }

    @SuppressWarnings("deprecation")
    public boolean setWifiEnabled(boolean enable) {
        return wifiManager != null && wifiManager.setWifiEnabled(enable);
    }

    @SuppressWarnings("deprecation")
    public boolean disconnect() {
        // Clearing the target first means a join in progress neither times out nor reports
        // wifiConnected.
        targetSsid = null;
        handler.removeCallbacks(timeoutTask);
        return wifiManager != null && wifiManager.disconnect();
    }

    public WifiInfo getConnectionInfo() {
        return wifiManager == null ? null : wifiManager.getConnectionInfo();
    }

    public void release() {
        handler.removeCallbacks(timeoutTask);
        targetSsid = null;
        listener = null;
        // Unregistering a receiver twice throws, which is swallowed so release() can be called
        // more than once.
        try {
            context.unregisterReceiver(receiver);
        } catch (Exception ignored) {
        }
    }
}
