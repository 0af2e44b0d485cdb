/*
 * Fills a list with the Wi-Fi networks from the phone's scan results, skipping those with an empty
 * name, and marks the network the phone is connected to. The adapter reports a tapped network
 * through the view model. The activity answers that by returning the network's name as the
 * "wifi_name" result and closing. refreshAction can be called again to rebuild the list from the
 * latest results.
 */
package com.mivenix.farosh.ui.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.mivenix.farosh.R;
import com.mivenix.farosh.libs.BaseActivity;
import com.mivenix.farosh.libs.qualifiers.RequiresActivityViewModel;
import com.mivenix.farosh.libs.rx.transformers.Transformers;
import com.mivenix.farosh.models.Wifi;
import com.mivenix.farosh.ui.adapters.ScanWifiAdapter;
import com.mivenix.farosh.ui.views.IconButton;
import com.mivenix.farosh.viewmodels.ScanWifiViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the Wi-Fi networks the phone sees; choosing one returns its name (extra "wifi_name") to
 * the binding form, which asks for the password.
 */
@RequiresActivityViewModel(ScanWifiViewModel.ViewModel.class)
public final class ScanWifiActivity extends BaseActivity<ScanWifiViewModel.ViewModel> {
    protected RecyclerView recyclerView;
    protected IconButton refresh;
    private ScanWifiAdapter adapter;

    @Override
    @SuppressLint("CheckResult")
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_wifi);
        ButterKnife.bind(this);
        // The adapter sends taps to the view model's inputs, and the tap comes back through
        // notifyDelegateOfClick.
        adapter = new ScanWifiAdapter(viewModel.inputs);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        viewModel.outputs.notifyDelegateOfClick().compose(bindToLifecycle()).compose(Transformers.observeForUI())
                .subscribe(wifi -> {
                    // Only the name goes back to the caller; the signal level and connected flag
                    // are not returned.
                    setResult(RESULT_OK, new Intent().putExtra("wifi_name", wifi.getName()));
                    finish();
                });
        refreshAction();
    }

    /**
     * startScan only asks for a new scan. getScanResults returns the results of the last scan that
     * has completed, so the list reflects the latest completed scan at this moment.
     */
    public void refreshAction() {
        final WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiManager.startScan();
        final WifiInfo connection = wifiManager.getConnectionInfo();
        // getSSID wraps a readable name in double quotes, so they are stripped before the
        // comparison below. With no connection info, connected is null and no row is marked
        // connected.
        final String connected = connection == null ? null : connection.getSSID().replace("\"", "");
        final List<Wifi> networks = new ArrayList<>();
        for (ScanResult result : wifiManager.getScanResults()) {
            // Hidden networks report an empty SSID and are left out of the list.
            if (TextUtils.isEmpty(result.SSID)) {
                continue;
            }
            final Wifi wifi = new Wifi();
            wifi.setName(result.SSID);
            // The signal strength in dBm is mapped to one of 4 levels, 0 to 3; a stronger signal
            // gives a higher level.
            wifi.setLevel(WifiManager.calculateSignalLevel(result.level, 4));
            wifi.setConnected(result.SSID.equals(connected));
            networks.add(wifi);
        }
        // Replaces the adapter's list with the one just built.
        adapter.setData(networks);
    }
}
