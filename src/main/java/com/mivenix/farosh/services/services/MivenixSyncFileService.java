/*
 * Imports recordings from a connected Bluetooth recording device into MP3 files under a farosh
 * folder in the download directory, and deletes recordings on the device, as a service driven by
 * start intents and bus events. onStartCommand turns each intent's list into tasks on the shared
 * ImportFileSyncExecutorSample queue; a sync task opens its output file, picks the device SDK by
 * which device is online and starts a transfer from the stored offset. Each data callback encodes
 * the PCM chunk to MP3, adds to a running volume sum that becomes one waveform point per group of
 * chunks, and writes progress and offset to the database and the bus. On the finish callback
 * handleTail flushes the encoder, saves the waveform and either deletes the recording on the
 * device or tells the queue the task is done. The output stream, file, waveform and counters are
 * fields shared by all tasks, and the bus handlers for disconnects, recording start, renames and
 * deletions act on the task held in currentDeviceCache.
 */
package com.mivenix.farosh.services.services;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.michaelflisar.rxbus2.RxBus;
import com.michaelflisar.rxbus2.RxBusBuilder;
import com.michaelflisar.rxbus2.rx.RxBusMode;
import com.mivenix.farosh.FaroshApplication;
import com.mivenix.farosh.libs.managers.BleAgentManager;
import com.mivenix.farosh.libs.rx.rxbus.BleAgentStatusEvent;
import com.mivenix.farosh.libs.rx.rxbus.MivenixCacheDeleteEvent;
import com.mivenix.farosh.libs.rx.rxbus.MivenixFileDeleteEvent;
import com.mivenix.farosh.libs.rx.rxbus.MivenixSyncFileEvent;
import com.mivenix.farosh.libs.rx.rxbus.RecordRenameEvent;
import com.mivenix.farosh.libs.rx.rxbus.RefreshMainListEvent;
import com.mivenix.farosh.libs.rx.rxbus.StartMivenixRecordEvent;
import com.mivenix.farosh.libs.tasks.BaseSyncTask;
import com.mivenix.farosh.libs.tasks.ImportFileSyncExecutorSample;
import com.mivenix.farosh.libs.utils.FaroshUtils;
import com.mivenix.farosh.libs.utils.GsonUtils;
import com.mivenix.farosh.models.CacheInfo;
import com.mivenix.farosh.models.DeviceCache;
import com.mivenix.farosh.services.database.FaroshDatabase;
import com.mivenix.lame.LameEncode;
import com.lansalix.BleAgent;
import com.lansalix.SpsAgent;
import com.torsatec.penblesdk.TntAgent;
import com.torsatec.penblesdk.core.IBleAgent;
import com.torsatec.penblesdk.entity.BluetoothStatus;
import com.torsatec.penblesdk.entity.bean.blepkg.response.RecordStartRsp;
import com.torsatec.penblesdk.viocedata.ISyncVoiceDataKeepOut;
import com.torsatec.penblesdk.viocedata.creator.VoiceDataCreatorFactory;

import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class MivenixSyncFileService extends Service {

    private MyServiceBinder myServiceBinder = new MyServiceBinder();

    /**
     * Binding hands back the live service instance, so a bound caller can call the public syncFile
     * directly instead of sending a start intent.
     */
    public class MyServiceBinder extends Binder {
        public MivenixSyncFileService getBindService() {
            return MivenixSyncFileService.this;
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return myServiceBinder;
    }

    private FaroshDatabase db;
    private IBleAgent bleAgent;

    private File downloadDirectory;
    private File fileDir;

    /**
     * Waveform points for the file now syncing; one point is added per group of data chunks, and
     * handleTail stores the whole list on the file's row.
     */
    private ArrayList<Integer> waveform;
    private FileOutputStream fileOutputStream;
    private File file;
    /**
     * Counts data chunks since the last waveform point; it is reset to 0 when a transfer starts
     * and again after each point is added.
     */
    private int count;
    /**
     * Last whole percentage written to the database; set to -1 at each transfer start so that a
     * first report of 0% still passes the progress > sync_progress test.
     */
    private int sync_progress;
    /**
     * Sum of absolute sample values over the chunks of the current waveform group; cleared after
     * each point.
     */
    private double sum_volume;
    /**
     * Running highest and lowest group loudness, starting at 30 and 15, used to scale each new
     * point onto 0..100; they are only widened, never reset between files.
     */
    private double avg_max;
    private double avg_min;
    /**
     * Output buffer shared by the encoder calls in convertMp3 and handleTail; stopSyncFile
     * replaces it.
     */
    private byte[] mp3_buff;
    private boolean isContinue;
    /**
     * Queued sync tasks keyed by session id, so changeTask can hand a task that has not started
     * yet back to the executor for removal; a second task for the same session replaces the
     * earlier entry.
     */
    private Map<Long,BaseSyncTask> taskMap;
    @Override
    public void onCreate() {
        super.onCreate();
        waveform = new ArrayList<>();
        count = 1;
        avg_max = 30;
        avg_min = 15;
        taskMap = new HashMap<>();
        downloadDirectory = ((FaroshApplication) getApplication()).getDownloadDirectory();
        db = ((FaroshApplication) getApplication()).component().environment().
                faroshDatabase();

        // mkdir creates only this last folder, so the download directory itself has to exist
        // already for the folder to be made.
        fileDir = new File(downloadDirectory + "/farosh/");
        if (!fileDir.exists()) {
            fileDir.mkdir();
        }

        // Agent for the device family not matched by the BleAgentManager checks; it may be null,
        // and each use of it is guarded.
        bleAgent = TntAgent.getBleAgent();
        //MP3编码器初始化  单声道
        LameEncode.init(16000, 1, 16, 2);
        mp3_buff = new byte[640];

        // Subscriptions built with withBound(this) follow this service's lifecycle; the
        // record-start subscription below is created without it.
        RxBusBuilder.create(BleAgentStatusEvent.class).withBound(this).
                withMode(RxBusMode.Main).subscribe(bleAgentStatusEvent -> refreshDeviceStatus(bleAgentStatusEvent));
        RxBusBuilder.create(MivenixCacheDeleteEvent.class).withBound(this).
                withMode(RxBusMode.Main).subscribe(mivenixCacheDeleteEvent -> changeTask(mivenixCacheDeleteEvent));


        // Starting a recording stops the service and drops every queued import or delete task.
        RxBusBuilder.create(StartMivenixRecordEvent.class).withMode(RxBusMode.Main).subscribe(r -> handleStartFaroshRecord());

        // Renames the cache object held by the running task; because that same object is written
        // to the database on each progress update, the new name reaches the database with the next
        // write.
        RxBusBuilder.create(RecordRenameEvent.class).withBound(this).
                withMode(RxBusMode.Main).subscribe(recordRenameEvent -> {
            if(currentDeviceCache!=null&&currentDeviceCache.getSessionId() == recordRenameEvent.sessionId) {
                currentDeviceCache.setName(recordRenameEvent.name);
            }
        });

        // Deleting the record that is syncing right now cancels its transfer through stopSyncFile;
        // deletions of any other record are ignored by this handler.
        RxBusBuilder.create(MivenixFileDeleteEvent.class).withBound(this).
                withMode(RxBusMode.Main).subscribe(mivenixFileDeleteEvent -> {
                Timber.i("MivenixFileDeleteEvent::mRecord.getSessionId()="+mivenixFileDeleteEvent.mRecord.getSessionId());
                if (currentDeviceCache == null) {
                    return;
                }
                Timber.i("MivenixFileDeleteEvent::currentDeviceCache.getSessionId()="+currentDeviceCache.getSessionId());
                if(mivenixFileDeleteEvent.mRecord.getSessionId() == currentDeviceCache.getSessionId()) {
                    stopSyncFile();
                }
        });

    }
    /**
     * Cache of the task that last began running; set at the start of doTask and compared by
     * session id in the rename, file-delete and cache-delete handlers.
     */
    private DeviceCache currentDeviceCache;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            int operationType = intent.getIntExtra("OperationType", 0);
            // isContinue is a single field set by each start command. Every task copies it when
            // queued, so a later start command does not change tasks that have not run yet.
            isContinue = intent.getBooleanExtra("isContinue", false);
            // 1 means import the list; any other value, including a missing extra that defaults to
            // 0, deletes the listed recordings on the device.
            if (operationType == 1) {
                syncFile(intent.getParcelableArrayListExtra("SyncFileList"));

            } else {
                deleteFile(intent.getParcelableArrayListExtra("SyncFileList"));
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Cancels the running transfer on whichever SDK is online, closes and deletes the partial MP3,
     * removes the cache row and releases the executor. Callers must ensure currentDeviceCache is
     * non-null, since its session id names the row to delete.
     */
    private void stopSyncFile() {
        if(BleAgentManager.getInstance().isDeviceXLXRV100Online()||BleAgentManager.getInstance().isDeviceXLXI03Online()){
            SpsAgent.getBleAgent().stopSyncFiles();
        }else if (BleAgentManager.getInstance().isDeviceCXRV100Online()) {
            SpsAgent.getBleAgent().stopSyncFiles();
        }else if (bleAgent != null) {
            bleAgent.syncFileStop(null, null);
        }

        // The stream is closed and cleared before the file is deleted, and mp3_buff is replaced so
        // the next file starts from an empty buffer.
        try {
            if (fileOutputStream != null) {
                fileOutputStream.close();
                fileOutputStream = null;
            }
            if(file!=null&&file.exists()) {
                file.delete();
            }
            mp3_buff = new byte[640];
        } catch (IOException e) {
        }
        // The row deletion runs on a new thread, and the main list refresh is sent only once that
        // deletion completes.
        db.mivenixCacheDao().deleteCache(String.valueOf(currentDeviceCache.getSessionId())).subscribeOn(Schedulers.newThread()).observeOn(Schedulers.newThread()).subscribe(l -> {
            RxBus.get().send(new RefreshMainListEvent());
        });
        ImportFileSyncExecutorSample.getInstance().finish();
    }


    /**
     * Queues one delete task per cache so deletions pass through the same executor as imports; a
     * null list queues nothing.
     */
    private void deleteFile(List<DeviceCache> syncFileList) {
        if (syncFileList == null) return;
        for (DeviceCache cache : syncFileList) {
            BaseSyncTask deleteTask = new BaseSyncTask() {
                @Override
                public void doTask() {
                    deleteFile(cache);
                }
            };
            ImportFileSyncExecutorSample.getInstance().enqueue(deleteTask);
        }
    }

    /**
     * Sends the delete to whichever SDK matches the online device, sets the cache status from the
     * reply and posts it on the bus; the executor is released from inside the device callback, not
     * when this method returns.
     */
    private void deleteFile(DeviceCache cache) {
        if (cache == null) return;

        // These two models address a recording by session id; the CXRV100 branch below addresses
        // it by file name instead.
        if(BleAgentManager.getInstance().isDeviceXLXRV100Online()||BleAgentManager.getInstance().isDeviceXLXI03Online()){
            SpsAgent.getBleAgent().deleteFile(cache.getSessionId(), isDeleteSuccess -> {
                Timber.i("deleteFileRep::"+isDeleteSuccess);
                // This SDK reports only success or failure, so any failure is recorded as
                // DELETE_RECORDING_FAIL.
                cache.setStatus(isDeleteSuccess ? CacheInfo.Action.DELETE_SUCCESS.getValue() :
                        CacheInfo.Action.DELETE_RECORDING_FAIL.getValue());
                RxBus.get().send(new MivenixSyncFileEvent(cache));
                ImportFileSyncExecutorSample.getInstance().finish();
            });
            return;
        }

        if (BleAgentManager.getInstance().isDeviceCXRV100Online()) {
            SpsAgent.getBleAgent().deleteFile(cache.getFileName(), isDeleteSuccess -> {
                Timber.i("deleteFileRep::"+isDeleteSuccess);
                cache.setStatus(isDeleteSuccess ? CacheInfo.Action.DELETE_SUCCESS.getValue() :
                        CacheInfo.Action.DELETE_RECORDING_FAIL.getValue());
                RxBus.get().send(new MivenixSyncFileEvent(cache));
                ImportFileSyncExecutorSample.getInstance().finish();
            });
            return;
        }

        // The Tnt agent answers twice: the first callback marks the cache WAITING_DELETE if the
        // request was accepted and posts it, the second carries a status code mapped 0 to success
        // and 1, 2, 3 to the three failure kinds. Any other code leaves the status unchanged but
        // still posts the event; only the second callback releases the executor.
        if (bleAgent != null) {
            bleAgent.syncFileDel(cache.getSessionId(), result -> {
                if (result) {
                    cache.setStatus(CacheInfo.Action.WAITING_DELETE.getValue());
                }
                RxBus.get().send(new MivenixSyncFileEvent(cache));
            }, r -> {
                int status = r.getStatus();
                if (status == 0) {
                    cache.setStatus(CacheInfo.Action.DELETE_SUCCESS.getValue());
                } else if (status == 1) {
                    cache.setStatus(CacheInfo.Action.DELETE_RECORDING_FAIL.getValue());
                } else if (status == 2) {
                    cache.setStatus(CacheInfo.Action.DELETE_COLLECTED_FAIL.getValue());
                } else if (status == 3) {
                    cache.setStatus(CacheInfo.Action.DELETE_PLAYING_FAIL.getValue());
                }
                RxBus.get().send(new MivenixSyncFileEvent(cache));
                ImportFileSyncExecutorSample.getInstance().finish();
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 导入同步笔的录音文件
     */
    @SuppressLint("CheckResult")
    public void syncFile(List<DeviceCache> syncFileList) {
        if (db == null) return;
        // Xin-family devices skip the auto-delete query and are imported with auto-delete off.
        if(BleAgentManager.getInstance().isDeviceXinOnline()) {
            startTask(false, syncFileList);
            return;
        }

        if(bleAgent != null) {
                //判断同步笔 是否开启自动删除
                bleAgent.getAutoDeleteRecordFile(isSuccess -> {},  autoDeleteRecord -> {
                        boolean isAutoClear = autoDeleteRecord.getValue() == 1;
                        startTask(isAutoClear, syncFileList);
                });
        }

    }


    /**
     * Marks every entry importing with the current time, saves them all, and only after the insert
     * completes looks each checked entry up again by dirName; that stored row supplies the resume
     * offset for the per-file startTask. Unchecked entries are saved but not imported.
     */
    private void startTask(boolean isAutoClear, List<DeviceCache> syncFileList) {
        Timber.i("getAutoDeleteRecordFile=isAutoClear="+isAutoClear);
        for (int i = 0; i < syncFileList.size(); i++) {
            DeviceCache syncFileInfo = syncFileList.get(i);
            syncFileInfo.setImporting(true);
            syncFileInfo.setCreateTime(System.currentTimeMillis());
            syncFileInfo.setUpdateTime(System.currentTimeMillis());
        }
        //保存进数据库
        db.mivenixCacheDao().insertAll(syncFileList).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(aLong -> {

            for (int i = 0, size = syncFileList.size(); i < size; i++) {
                DeviceCache syncFileInfo = syncFileList.get(i);

                if (syncFileInfo == null || !syncFileInfo.isChecked()) {
                    continue;
                }
                Timber.i("startTask----"+syncFileInfo.isChecked()+"--"+syncFileInfo.getDirName()+"--"+syncFileInfo.getStatus());

                db.mivenixCacheDao().loadDeviceCacheByDirName(syncFileInfo.getDirName())
                        .observeOn(Schedulers.io()).subscribe(cache -> {
                            startTask(syncFileInfo, cache, isAutoClear);
                        });
            }
        });


    }

    /**
     * Builds and queues one import task and records it in taskMap. When this is not a continued
     * import, the main list is told to refresh at queue time, before the task runs.
     */
    private void startTask(final DeviceCache cache, final DeviceCache localCache, boolean isAutoClear) {
        if (db == null || cache == null||localCache==null)
            return;

        final boolean continueSync = isContinue;
        if (!continueSync)
            RxBus.get().send(new RefreshMainListEvent());
        BaseSyncTask baseSyncTask = new BaseSyncTask() {
            @SuppressLint("CheckResult")
            @Override
            public void doTask() {
                // From here the task owns the shared fields: currentDeviceCache, file and
                // fileOutputStream now describe this file, and the bus handlers act on them.
                currentDeviceCache = cache;
                try {
                    // Output is named after dirName. A missing file is created and written from
                    // the start; an existing file with continueSync is opened to append after the
                    // bytes already there; an existing file without it is deleted and recreated
                    // empty.
                    file = new File(fileDir, cache.getDirName() + ".mp3");
                    if (!file.exists()) {
                        file.createNewFile();
                        fileOutputStream = new FileOutputStream(file);
                    } else if(continueSync){
                       fileOutputStream = new FileOutputStream(file,true);
                    }else {
                        file.delete();
                        file.createNewFile();
                        fileOutputStream = new FileOutputStream(file);
                    }

                    // Resume position comes from the row stored in the database, not from the
                    // entry that arrived with the intent.
                    long offset = localCache == null ? 0 : localCache.getOffset();
                    Timber.i("startTask::cache:"+ GsonUtils.toJson(cache));
                    Timber.i("startTask::"+cache.getDirName()+"--isContinue="+continueSync+"--offset="+offset+"--id="+cache.getSessionId());
                    // The callback set used for these devices has no head callback, so count,
                    // waveform and sync_progress are reset here before the transfer starts.
                    if (BleAgentManager.getInstance().isDeviceXinOnline()) {
                        count = 0;
                        waveform.clear();
                        sync_progress = -1;

                        if(BleAgentManager.getInstance().isDeviceXLXRV100Online()||BleAgentManager.getInstance().isDeviceXLXI03Online()) {
                            // Byte chunks go to the byte version of syncProgress, sample chunks to
                            // syncXinProgress, and a finish flag on either goes to handleTail with
                            // the auto-delete setting.
                            SpsAgent.getBleAgent().syncFileStart(cache.getSessionId(), offset, new BleAgent.SyncRecordFileCallBack() {
                                @Override
                                public void syncFileStatusRep(boolean isSuccess) {

                                }

                                @Override
                                public void syncFileRep(byte[] data, long totalLenght, boolean isFinish) {
                                    if (isFinish) {
                                        handleTail(cache, isAutoClear);
                                    } else {
                                        syncProgress(data, cache, totalLenght);
                                    }
                                }

                                @Override
                                public void syncFileRep(short[] data, long totalLenght, boolean isFinish) {
                                    if (isFinish) {
                                        handleTail(cache, isAutoClear);
                                    } else {
                                        syncXinProgress(data, cache, 2 * totalLenght);
                                    }
                                }
                            });
                        }else {
                            SpsAgent.getBleAgent().syncFileStart(cache.getFileName(), offset, new BleAgent.SyncRecordFileCallBack() {
                                @Override
                                public void syncFileStatusRep(boolean isSuccess) {

                                }

                                @Override
                                public void syncFileRep(byte[] data, long totalLenght, boolean isFinish) {
                                    if (isFinish) {
                                        handleTail(cache, isAutoClear);
                                    } else {
                                        syncProgress(data, cache, totalLenght);
                                    }
                                }

                                @Override
                                public void syncFileRep(short[] data, long totalLenght, boolean isFinish) {
                                    if (isFinish) {
                                        handleTail(cache, isAutoClear);
                                    } else {
                                        syncXinProgress(data, cache, totalLenght);
                                    }
                                }
                            });
                            return;
                        }



                        return;
                    }
                    // Tnt path: dirName is parsed as a long to address the recording, and
                    // totalFileLength - 1 is passed as the end argument; a dirName that does not
                    // parse throws and is caught below.
                    if (bleAgent == null)  return;
                    bleAgent.syncFileStart(Long.valueOf(cache.getDirName()), offset,
                            cache.getTotalFileLength() - 1, isSuccess -> {
                            },
                            headRsp -> {
                                count = 0;
                                waveform.clear();
                                sync_progress = -1;
                            },
                            tailRsp -> {
                                handleTail(cache, isAutoClear);
                            },
                            (ISyncVoiceDataKeepOut) VoiceDataCreatorFactory.newOpusToPcm()
                                    .setProcessDataCallBack((data, length) -> syncProgress(data, cache, length)));
                } catch (Exception e) {
                    Timber.i("IOException=" + e.getMessage());
                    e.printStackTrace();
                }
            }
        };
        Timber.i("startTask----cache=" + cache+"--localCache="+localCache+"--"+db);
        taskMap.put(cache.getSessionId(),baseSyncTask);
        ImportFileSyncExecutorSample.getInstance().enqueue(baseSyncTask);
    }

    /**
     * Encodes one chunk of 16-bit samples into mp3_buff with LameEncode and appends the encoded
     * bytes to the current output stream. It is synchronized on the service because the stream and
     * buffer are shared fields. Empty chunks and a cleared stream are skipped, and a negative
     * encoder result is logged with nothing written.
     */
    private synchronized void  convertMp3(short[] audioSource, int audioReadSize) {
        Timber.i("convertMp3::audioReadSize="+audioReadSize+"--fileOutputStream="+fileOutputStream);
        if (audioReadSize <= 0)
            return;
        if(fileOutputStream==null) return;
        // The return value is the count of encoded bytes placed in mp3_buff; zero is a valid
        // result that writes nothing.
        int mp3_byte = LameEncode.encoder(audioSource, mp3_buff, audioReadSize);
        if (mp3_byte >= 0) {
            try {
                Timber.i("convertMp3::mp3_byte="+mp3_byte+"--mp3_buff="+mp3_buff.length);
                fileOutputStream.write(mp3_buff, 0, mp3_byte);
            } catch (IOException e) {
                Timber.e("onCaptureListener: MP3文件写入失败"+"exception="+e);
                e.printStackTrace();
            }
        } else {
            Timber.e("onCaptureListener: MP3编码失败 :" + mp3_byte);
        }
    }


    /**
     * 蓝牙断开连接或pen活动，停止同步
     *
     * @param bleAgentStatusEvent
     */
    private void refreshDeviceStatus(BleAgentStatusEvent bleAgentStatusEvent) {
        // A disconnect, or any event carrying a record-start response, stops the service and drops
        // every queued task; a connected status and other statuses change nothing.
        if (bleAgentStatusEvent == null) return;
        BluetoothStatus bluetoothStatus = bleAgentStatusEvent.getBluetoothStatus();
        if (bluetoothStatus != null) {
            int status = bluetoothStatus.getStatus();
            if (status == BluetoothStatus.CONNECTED.getStatus()) {
                // 已连接时不处理
            } else if (status == BluetoothStatus.DISCONNECTED.getStatus()) {
                stopSelf();
                ImportFileSyncExecutorSample.getInstance().stopAllTask();
            }
        }
        RecordStartRsp recordStartRsp = bleAgentStatusEvent.getRecordStartRsp();
        if (recordStartRsp != null) {
            stopSelf();
            ImportFileSyncExecutorSample.getInstance().stopAllTask();
        }
    }

    /**
     * 删除文件，停止同步
     *
     * @param deleteEvent
     */
    private void changeTask(MivenixCacheDeleteEvent deleteEvent) {
        // For the file now syncing it closes and deletes the partial MP3 and stops the Tnt
        // transfer; the first stop callback deletes the row, the second refreshes the list and
        // releases the executor. For any other session it deletes the row and then passes that
        // session's queued task from taskMap to removeTask.
        Timber.i("changeTask::event="+deleteEvent);
        if(deleteEvent != null&&currentDeviceCache!=null&&deleteEvent.getSessionId() == currentDeviceCache.getSessionId()) {
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                    fileOutputStream = null;
                }
               if (file!=null&&file.exists())
                    file.delete();
                if(TntAgent.getBleAgent() != null) {
                    TntAgent.getBleAgent().syncFileStop(aBoolean -> {
                        db.mivenixCacheDao().deleteCache(String.valueOf(deleteEvent.getSessionId())).subscribeOn(Schedulers.newThread()).observeOn(Schedulers.newThread()).subscribe(l -> {});
                    }, syncRecFileStopRsp -> {
                        RxBus.get().send(new RefreshMainListEvent());
                        ImportFileSyncExecutorSample.getInstance().finish();
                    });
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else  {

            db.mivenixCacheDao().deleteCache(String.valueOf(deleteEvent.getSessionId())).subscribeOn(Schedulers.newThread()).observeOn(Schedulers.newThread()).subscribe(l -> {
                ImportFileSyncExecutorSample.getInstance().removeTask(taskMap.get(deleteEvent.getSessionId()));
                RxBus.get().send(new RefreshMainListEvent());
            });
        }

    }

    private void handleStartFaroshRecord() {

        Timber.i("handleStartFaroshRecord");
        stopSelf();
        ImportFileSyncExecutorSample.getInstance().stopAllTask();

    }


    /**
     * Handles one PCM chunk as bytes: encodes it to MP3, adds its loudness to the waveform sum,
     * and writes progress and offset when the whole percentage rises. totalLength is the amount
     * transferred so far and becomes both the percentage and the stored resume offset.
     */
    private void syncProgress(byte[] data, DeviceCache cache, long totalLength) {
        Timber.i("syncProgress::data="+data.length);
        short[] shortData = FaroshUtils.bytesToShort(data);
        convertMp3(shortData, shortData.length);
        // Reads little-endian 16-bit pairs, low byte first; an odd final byte is left out by the
        // bounds check.
        for (int i = 0; i < data.length; ) {
            if (i + 1 > data.length - 1) {
                break;
            }
            int firstByte = 0;
            int secondByte = 0;
            firstByte = (0x000000FF & ((int) data[i]));
            secondByte = (0x000000FF & ((int) data[i + 1]));
            int temp = (secondByte << 8) + firstByte;
            // Values at or above 32768, the negative samples, are folded into 0..32767. Example:
            // bytes 0x10, 0x27 give 10000 and are kept; bytes 0xFF, 0xFF give 65535, folded to 0.
            if (temp >= 32768) {
                temp = 65535 - temp;
            }
            double volume = sum_volume;
            volume += Math.abs(temp);
            sum_volume = volume;
            i += 2;
        }
        count++;
        // Every 25 chunks become one waveform point.
        if (count == 25) {
            double volume = sum_volume;
            double size = 16000;
            double time = 0.02;
            double channel = 2;
            // Scales the group sum to a loudness value. Example: a sum of 4,000,000 gives
            // 4,000,000 / 16000 * 2 * 0.02 = 10, and 10 * log10(11) is about 10.4.
            double avg_volume = volume / size * channel * time;
            double avg_db = 10 * Math.log10(1 + avg_volume);
            if (avg_db > avg_max) {
                avg_max = avg_db;
            }
            if (avg_db < avg_min) {
                avg_min = avg_db;
            }
            double max_db = 100;
            double min_db = 0;
            // Maps the point onto 0..100 between the lowest and highest values seen so far.
            // Example with the starting bounds 15 and 30: 22.5 gives 100 / 15 * 7.5 = 50; a new
            // high first becomes the maximum and so maps to 100, and a new low maps to 0.
            double judge_avg_db = ((max_db - min_db) / (avg_max - avg_min)) * (avg_db - avg_min) + min_db;
            waveform.add((int) judge_avg_db);
            count = 0;
            sum_volume = 0;
        }
        // Example: 5,000 transferred of a 20,000 total gives 25; the float casts keep the division
        // from truncating to 0.
        int progress = (int) (((float) totalLength / (float) cache.getTotalFileLength()) * 100);
        Timber.i("syncProgress::progress="+progress+",sync_progress="+sync_progress);
        // Only a rise in whole percent triggers a database write and a bus event, so there is
        // roughly one update per percent instead of one per chunk.
        if (db != null && progress > sync_progress) {
            cache.setProgress(progress);
            // At 100 the row is marked imported even before the finish callback arrives;
            // handleTail sets the same status again.
            if (progress == 100)
                cache.setStatus(CacheInfo.Action.UPLOAD_SUCCESS_NO_DELETE.getValue());
            else
                cache.setStatus(CacheInfo.Action.UPLOADING.getValue());
            // The stored offset is what a later continued import reads back from the database as
            // its start position.
            cache.setOffset(totalLength);

            db.mivenixCacheDao().updateDeviceCache(cache)
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(result -> {
                        Timber.i("[room] insert device cache " + result);
                    });
            RxBus.get().send(new MivenixSyncFileEvent(cache));
            sync_progress = progress;
        }
    }

    private void syncProgress(short[] data, DeviceCache cache, long totalLength) {
        Timber.i("syncProgress1::data="+data.length);
        convertMp3(data, data.length);

        ByteBuffer buffer = ByteBuffer.allocate(data.length * 2);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.asShortBuffer().put(data);
        byte[] mp3Data = buffer.array();




        for (int i = 0; i < mp3Data.length; ) {
            int firstByte = 0;
            int secondByte = 0;
            firstByte = (0x000000FF & ((int) mp3Data[i]));
            secondByte = (0x000000FF & ((int) mp3Data[i + 1]));
            int temp = (secondByte << 8) + firstByte;
            if (temp >= 32768) {
                temp = 65535 - temp;
            }
            double volume = sum_volume;
            volume += Math.abs(temp);
            sum_volume = volume;
            i += 2;
        }
        count++;
        if (count == 25) {
            double volume = sum_volume;
            double size = 16000;
            double time = 0.02;
            double channel = 2;
            double avg_volume = volume / size * channel * time;
            double avg_db = 10 * Math.log10(1 + avg_volume);
            if (avg_db > avg_max) {
                avg_max = avg_db;
            }
            if (avg_db < avg_min) {
                avg_min = avg_db;
            }
            double max_db = 100;
            double min_db = 0;
            double judge_avg_db = ((max_db - min_db) / (avg_max - avg_min)) * (avg_db - avg_min) + min_db;
            waveform.add((int) judge_avg_db);
            count = 0;
            sum_volume = 0;
        }
        int progress = (int) ((float) totalLength / ((float) (cache.getTotalFileLength() - 80) * 4) * 100);
        Timber.i("syncProgress::progress="+progress+",sync_progress="+sync_progress);
        if (db != null && progress > sync_progress) {
            cache.setProgress(progress);
            if (progress == 100)
                cache.setStatus(CacheInfo.Action.UPLOAD_SUCCESS_NO_DELETE.getValue());
            else
                cache.setStatus(CacheInfo.Action.UPLOADING.getValue());

            cache.setOffset((long) (totalLength / 4f + 80));
            db.mivenixCacheDao().updateDeviceCache(cache).subscribe(result -> {
                Timber.i("[room] insert device cache " + result);
            });
            RxBus.get().send(new MivenixSyncFileEvent(cache));
            sync_progress = progress;
        }
    }
    /**
     * Same encoding and waveform steps as the byte version, for sample chunks from Xin-family
     * devices, but with one point per 7 chunks and lengths divided by 8 for both percentage and
     * offset.
     */
    private void syncXinProgress(short[] data, DeviceCache cache, long totalLength) {
        Timber.i("syncXinProgress::data="+data.length);
        convertMp3(data, data.length);

        ByteBuffer buffer = ByteBuffer.allocate(data.length * 2);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.asShortBuffer().put(data);
        byte[] mp3Data = buffer.array();

        for (int i = 0; i < mp3Data.length; ) {
            int firstByte = 0;
            int secondByte = 0;
            firstByte = (0x000000FF & ((int) mp3Data[i]));
            secondByte = (0x000000FF & ((int) mp3Data[i + 1]));
            int temp = (secondByte << 8) + firstByte;
            if (temp >= 32768) {
                temp = 65535 - temp;
            }
            double volume = sum_volume;
            volume += Math.abs(temp);
            sum_volume = volume;
            i += 2;
        }
        count++;
        if (count == 7) {
            double volume = sum_volume;
            double size = 16000;
            double time = 0.02;
            double channel = 2;
            double avg_volume = volume / size * channel * time;
            double avg_db = 10 * Math.log10(1 + avg_volume);
            if (avg_db > avg_max) {
                avg_max = avg_db;
            }
            if (avg_db < avg_min) {
                avg_min = avg_db;
            }
            double max_db = 100;
            double min_db = 0;
            double judge_avg_db = ((max_db - min_db) / (avg_max - avg_min)) * (avg_db - avg_min) + min_db;
            waveform.add((int) judge_avg_db);
            count = 0;
            sum_volume = 0;
        }
        // Example: totalLength 80,000 with a total file length of 20,000 gives 80,000 / 8 / 20,000
        // * 100 = 50, and the stored offset becomes 10,000.
        int progress = (int) ((float) totalLength /8f/ cache.getTotalFileLength() * 100);
        // A 0% report resets the threshold so that report is written, letting a transfer that
        // begins again from the start show progress from 0.
        if(progress==0) {
            sync_progress = -1;
        }
        Timber.i("syncXinProgress::progress="+progress+",sync_progress="+sync_progress);
        if (db != null && progress > sync_progress) {
            cache.setProgress(progress);
            if (progress == 100)
                cache.setStatus(CacheInfo.Action.UPLOAD_SUCCESS_NO_DELETE.getValue());
            else
                cache.setStatus(CacheInfo.Action.UPLOADING.getValue());

            cache.setOffset((long) (totalLength/8f));
            // The update is subscribed on a new thread instead of the SDK callback's thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    db.mivenixCacheDao().updateDeviceCache(cache).subscribe(result -> {
                        Timber.i("[room] insert device cache " + result);
                    });
                }
            }).start();

            RxBus.get().send(new MivenixSyncFileEvent(cache));
            sync_progress = progress;
        }
    }

    private void syncXLXProgress(short[] data, DeviceCache cache, long totalLength) {
        Timber.i("syncProgress1::data="+data.length);
        convertMp3(data, data.length);

        ByteBuffer buffer = ByteBuffer.allocate(data.length * 2);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.asShortBuffer().put(data);
        byte[] mp3Data = buffer.array();




        for (int i = 0; i < mp3Data.length; ) {
            int firstByte = 0;
            int secondByte = 0;
            firstByte = (0x000000FF & ((int) mp3Data[i]));
            secondByte = (0x000000FF & ((int) mp3Data[i + 1]));
            int temp = (secondByte << 8) + firstByte;
            if (temp >= 32768) {
                temp = 65535 - temp;
            }
            double volume = sum_volume;
            volume += Math.abs(temp);
            sum_volume = volume;
            i += 2;
        }
        count++;
        if (count == 7) {
            double volume = sum_volume;
            double size = 16000;
            double time = 0.02;
            double channel = 2;
            double avg_volume = volume / size * channel * time;
            double avg_db = 10 * Math.log10(1 + avg_volume);
            if (avg_db > avg_max) {
                avg_max = avg_db;
            }
            if (avg_db < avg_min) {
                avg_min = avg_db;
            }
            double max_db = 100;
            double min_db = 0;
            double judge_avg_db = ((max_db - min_db) / (avg_max - avg_min)) * (avg_db - avg_min) + min_db;
            waveform.add((int) judge_avg_db);
            count = 0;
            sum_volume = 0;
        }
        int progress = (int) ((float) totalLength*2 / cache.getTotalFileLength() * 100);
        Timber.i("syncXLXProgress::progress="+progress);
        if (db != null && progress > sync_progress) {
            cache.setProgress(progress);
            if (progress == 100)
                cache.setStatus(CacheInfo.Action.UPLOAD_SUCCESS_NO_DELETE.getValue());
            else
                cache.setStatus(CacheInfo.Action.UPLOADING.getValue());

            cache.setOffset(totalLength);
            db.mivenixCacheDao().updateDeviceCache(cache).subscribe(result -> {
                Timber.i("[room] insert device cache " + result);
            });
            RxBus.get().send(new MivenixSyncFileEvent(cache));
            sync_progress = progress;
        }
    }

    /**
     * Finishes a file: flushes what the encoder still holds, writes it and closes the stream, then
     * reloads the row by dirName and saves the waveform, 100% and the imported status. Only after
     * that update does it either delete the recording on the device, whose callbacks then release
     * the executor, or release the executor itself.
     */
    private void handleTail(final DeviceCache cache, boolean isAutoClear) {
        int flush = LameEncode.flush(mp3_buff);
        // The final bytes are written and the stream closed only when the flush produced output.
        if (flush > 0) {
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.write(mp3_buff, 0, flush);
                    fileOutputStream.close();


                    fileOutputStream = null;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        db.mivenixCacheDao().loadAllByDirName(new String[]{cache.getDirName()}).subscribeOn(Schedulers.io()).subscribe(cacheInfo -> {
            // The shared waveform list is stored on the row as it stands when this runs.
            cacheInfo.setWaveform(waveform);
            cacheInfo.setProgress(100);
            cacheInfo.setStatus(CacheInfo.Action.UPLOAD_SUCCESS_NO_DELETE.getValue());
            db.mivenixCacheDao().updateDeviceCache(cacheInfo).subscribe(l -> {
                RxBus.get().send(new MivenixSyncFileEvent(cacheInfo));
                Timber.i("[room] update device cache volume" + l);
                //自动删除功能

                if (isAutoClear) {
                    // Auto-delete reuses deleteFile on the original cache, which posts its own
                    // status event after the device answers.
                    deleteFile(cache);
                } else {
                    ImportFileSyncExecutorSample.getInstance().finish();
                }
            });
        });
    }

}
