/*
 * Static helpers that check Bluetooth support and the coarse-location permission before BLE use,
 * and ask the user to turn Bluetooth on. checkBluetoothPermission ends in one of three ways: a
 * toast when there is no adapter, a permission request, or a direct call to the callback. After a
 * permission request, the outcome reaches the activity, not the callback.
 */
package com.mivenix.farosh.libs.managers;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.mivenix.farosh.R;

public class BleBluetoothManager {


    /**
     * REQUEST_ENABLE_BT is the code for the location-permission request, and REQUEST_OPEN_BT is
     * the code for the enable-Bluetooth screen. The activity's result handlers must match on these
     * codes.
     */
    public static final int REQUEST_OPEN_BT = 1002;
    public static final int REQUEST_ENABLE_BT = 1003;

    public static BluetoothAdapter getBluetoothAdapter(){

        // Null on devices without Bluetooth.
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        return mBluetoothAdapter;
    }

    public static void checkBluetoothPermission(Activity activity, BleBluetoothCallBack listener){
        if (getBluetoothAdapter() == null) {
            // Bluetooth is not supported.
            Toast.makeText(activity.getApplicationContext(), R.string.ble_not_support, Toast.LENGTH_SHORT).show();
        } else {
            // Bluetooth is supported.

            //For Android 6.0(API 23)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                //没有定位权限的话先申请定位权限
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED){
                    // The callback is not called here. The answer arrives in the activity's
                    // permission-result handler with code 1003, which must proceed on grant.
                    ActivityCompat.requestPermissions(activity,new String[] {Manifest.permission.ACCESS_COARSE_LOCATION},REQUEST_ENABLE_BT);
                } else {
                    listener.checkPermissionSuccess();
                }

            } else {
                // Below API 23, permissions are granted at install, so the check succeeds
                // immediately.
                listener.checkPermissionSuccess();
            }
        }
    }

    public interface BleBluetoothCallBack{

        void checkPermissionSuccess();
    }

    public static void openBlueTooth(Activity activity){
        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        // The user's choice arrives in the activity's onActivityResult with REQUEST_OPEN_BT.
        activity.startActivityForResult(enableBtIntent, REQUEST_OPEN_BT);
    }
}
