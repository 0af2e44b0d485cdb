/*
 * Starts and stops background import of recordings kept in the local database. When the activity
 * is in the foreground, startAutoSync reads every DeviceCache row on a new thread and keeps those
 * that qualify. If any remain, it starts MivenixSyncFileService with the list, operation type 1
 * and isContinue true. stopAutoSync stops that service.
 */
package com.mivenix.farosh.libs.managers;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.text.TextUtils;

import com.mivenix.farosh.models.DeviceCache;
import com.mivenix.farosh.models.device.DeviceUtils;
import com.mivenix.farosh.services.database.FaroshDatabase;
import com.mivenix.farosh.services.services.MivenixSyncFileService;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/** 文件操作管理(后台静默同步等操作)
 *
 * */

public class VoiceFileOperateManager {

    /**
     * Returns an empty list when db is null, so callers need no null check.
     */
    private static List<DeviceCache> getLocalSyncCaches(FaroshDatabase db) {
        List<DeviceCache> deviceCaches = new ArrayList<>();
        if (db != null) {
            List<DeviceCache> allDeviceCaches = db.mivenixCacheDao().getAllCaches();
            for (DeviceCache cache : allDeviceCaches) {
                if (checkNeedImport(cache)) {
                    deviceCaches.add(cache);
                }
            }
        }
        return deviceCaches;
    }

    public static void startAutoSync(final FaroshDatabase db,
                                     final Activity activity) {
        if (!DeviceUtils.isOnForground(activity)) return;
        // observeOn moves the lambda to a new thread, which keeps the database query off the
        // caller's thread.
        Observable.just("").observeOn(Schedulers.newThread()).subscribe((o) -> {
            List<DeviceCache> deviceCaches = VoiceFileOperateManager.getLocalSyncCaches(db);
            Timber.i("startAutoSync=" + deviceCaches.size());
            if (deviceCaches.size() > 0) {
                Intent intent = new Intent(activity, MivenixSyncFileService.class);
                // getLocalSyncCaches always builds an ArrayList, which is what this cast relies
                // on.
                intent.putParcelableArrayListExtra("SyncFileList",
                        (ArrayList<? extends Parcelable>) deviceCaches);
                // 操作类型：导入
                intent.putExtra("OperationType", 1);
                intent.putExtra("isContinue", true);
                activity.startService(intent);
            }
        });
    }

    public static void stopAutoSync(final Activity activity) {
        Intent intent = new Intent(activity, MivenixSyncFileService.class);
        activity.stopService(intent);
    }

    //是否是需要同步显示
    private static boolean checkNeedImport(DeviceCache cache) {
        Timber.i("checkNeedImport::sn=" + cache.getSerialNumber());
        // A cache at progress 99 from this device qualifies. One at 100, one not marked for
        // offline import, or one with another serial number does not.
        return cache != null && cache.isOfflineImport() && cache.getProgress() != 100
                && TextUtils.equals(cache.getSerialNumber(), BleAgentManager.getInstance().getSerialNumber());
    }
}
