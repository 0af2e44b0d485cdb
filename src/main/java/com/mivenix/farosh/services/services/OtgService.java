/*
 * Runs as a bound service, in the foreground on API 26 and later. It watches USB attach, detach
 * and permission broadcasts, mounts the first USB mass-storage device with libaums, and posts that
 * device's root folder on the sticky bus. Import requests arrive as OtgSyncEvent: their
 * DeviceCache rows are inserted into Room, and each checked file is queued as a task on the shared
 * import executor. A task reads the USB file in 512-byte chunks into a per-session MP3. OGG chunks
 * go through the Opus decoder and then LAME, WAV chunks go straight to LAME, and MP3 bytes are
 * copied unchanged, while progress rows and a coarse waveform are updated. Every task uses the
 * same encoder buffer, output stream, format flags and waveform fields, and resets them when it
 * starts.
 */
package com.mivenix.farosh.services.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.quavador.common.FileIOUtils;
import com.github.mjdev.libaums.UsbMassStorageDevice;
import com.github.mjdev.libaums.fs.UsbFile;
import com.michaelflisar.rxbus2.RxBus;
import com.michaelflisar.rxbus2.RxBusBuilder;
import com.michaelflisar.rxbus2.rx.RxBusMode;
import com.mivenix.farosh.FaroshApplication;
import com.mivenix.farosh.R;
import com.mivenix.farosh.decoder.DecoderUtil;
import com.mivenix.farosh.libs.rx.rxbus.MivenixSyncFileEvent;
import com.mivenix.farosh.libs.rx.rxbus.OtgDeviceEvent;
import com.mivenix.farosh.libs.rx.rxbus.OtgMessageEvent;
import com.mivenix.farosh.libs.rx.rxbus.OtgSyncEvent;
import com.mivenix.farosh.libs.rx.rxbus.RefreshMainListEvent;
import com.mivenix.farosh.libs.tasks.BaseSyncTask;
import com.mivenix.farosh.libs.tasks.ImportFileSyncExecutorSample;
import com.mivenix.farosh.libs.utils.FaroshUtils;
import com.mivenix.farosh.libs.utils.FileUtils;
import com.mivenix.farosh.libs.utils.StickRxBus;
import com.mivenix.farosh.models.CacheInfo;
import com.mivenix.farosh.models.CopyTaskParam;
import com.mivenix.farosh.models.DeviceCache;
import com.mivenix.farosh.services.database.FaroshDatabase;
import com.mivenix.lame.LameEncode;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import timber.log.Timber;

/**
 * Both the RxBus subscription and the USB receiver are registered in onCreate and released in
 * onDestroy; all other state lives in fields reused by each import task.
 */
public class OtgService extends Service {
    /**
     * Serves as the id of the channel created in registerNotificationChannel and of the channel
     * the foreground notification is built for, so both must agree.
     */
    public final static String CHANNEL_ID = "com.mivenix.farosh.services.services.OtgService";
    public final static String CHANNEL_NAME = "com.mivenix.farosh";
    /**
     * Action of the broadcast that requestPermission sends back; usbReceiver listens for it and
     * mounts the device only when the grant extra is true.
     */
    private final static String ACTION_USB_PERMISSION = "com.mivenix.farosh.USB_PERMISSION";
    /**
     * Holds the opened device. While it is non-null, mountDevice returns at once; a detach closes
     * it and sets it back to null.
     */
    private UsbMassStorageDevice massStorageDevice;
    /**
     * Subscription to OtgSyncEvent, disposed in onDestroy.
     */
    private Disposable syncSubscription;
    private MyBinder myBinder;
    private FaroshDatabase db;
    private File downloadDirectory;
    private DecoderUtil decoderUtil;
    /**
     * Folder under the download directory. It receives the empty copy named after each source
     * file, the session MP3 and, on the OGG path, the .pcm file.
     */
    private File fileDir;
    /**
     * Output buffer for LameEncode.encoder and LameEncode.flush; each task allocates a fresh one
     * before reading.
     */
    private byte[] mp3_buff;
    /**
     * Stream of the current task's MP3, or null when no task is writing; convertMp3 encodes
     * nothing while it is null.
     */
    private FileOutputStream mp3FileOutputStream;

    /**
     * Gets one point on every 25th addWave call and is cleared when a task starts.
     */
    private ArrayList<Integer> waveform = new ArrayList<>();
    //用于统计一个样本数
    private int count = 1;

    /**
     * Sum of folded sample magnitudes, gathered by addWave until its 25th call turns them into a
     * waveform point.
     */
    private double sum_volume;

    //音频能量的最大,最小的平均值
    private double avg_max = 30;
    /**
     * avg_min and avg_max start at 15 and 30 and only ever widen, when a block's level falls
     * outside them. They are not reset per task, so scaling depends on every file imported since
     * the service started.
     */
    private double avg_min = 15;
    /**
     * Set from the file suffix at the start of each task, with at most one true. If the suffix
     * matches none of them, chunks are still read, but nothing reaches the MP3.
     */
    private boolean isOGG = false;
    private boolean isWAV = false;
    private boolean isMP3 = false;
    /**
     * Matched with contains() on the suffix. OGG is checked in upper case and in
     * oggForm.toLowerCase(), so a mixed case such as ".Ogg" matches no format.
     */
    private final String oggForm = ".OGG";
    private final String wavForm = ".WAV";
    private final String lowWavForm = ".wav";
    private final String mp3Form = ".MP3";
    private final String lowMp3Form = ".mp3";

    /**
     * Binder returned to binding clients; it declares no methods, so clients get no API through
     * it.
     */
    private class MyBinder extends Binder {

    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // myBinder is created in onCreate, which runs before any bind is delivered.
        return myBinder;
    }

    /**
     * The channel must exist before the foreground notification that uses it is posted. The
     * receiver is registered before the first mountDevice so that a permission reply is not
     * missed.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        registerNotificationChannel();
        if (Build.VERSION.SDK_INT >= 26) {
            // Uses the low 32 bits of the current time in milliseconds as the notification id.
            int notifyId = (int) System.currentTimeMillis();

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, CHANNEL_ID);
            mBuilder.setSmallIcon(R.mipmap.ic_launcher);

            if (Build.VERSION.SDK_INT < 24) {
                mBuilder.setContentTitle(getResources().getString(R.string.app_name));
            }
            startForeground(notifyId, mBuilder.build());
        }

        db = ((FaroshApplication) getApplication()).component().environment().faroshDatabase();

        downloadDirectory = ((FaroshApplication) getApplication()).getDownloadDirectory();
        // mkdir creates only this last level, so the download directory itself must already exist.
        fileDir = new File(downloadDirectory + "/farosh/");
        if (!fileDir.exists()) {
            fileDir.mkdir();
        }

        mp3_buff = new byte[640];
        myBinder = new MyBinder();
        // Background mode delivers each sync event off the main thread, so syncFile's database
        // calls start there.
        syncSubscription = RxBusBuilder.create(OtgSyncEvent.class)
                .withBound(this)
                .withMode(RxBusMode.Background)
                .subscribe(otgSyncEvent -> {
                    syncFile(otgSyncEvent.usbFiles, otgSyncEvent.deviceCaches);
                });

        final IntentFilter usbFilter = new IntentFilter(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        usbFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        usbFilter.addAction(ACTION_USB_PERMISSION);
        // On API 33 and later, receivers registered at runtime must be given an export flag; this
        // one is registered as not exported.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(usbReceiver, usbFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(usbReceiver, usbFilter);
        }
        // Handles a device that was already plugged in before the service started, since no attach
        // broadcast arrives for it.
        mountDevice();
    }

    @Override
    public void onDestroy() {
        // Disposing first stops new sync requests from arriving while the receiver is being
        // removed.
        syncSubscription.dispose();
        unregisterReceiver(usbReceiver);
        super.onDestroy();
    }

    /**
     * A recorder plugged in (or allowed) is mounted; one pulled out is closed. Both are told to the
     * screens by OtgMessageEvent.
     */
    private final BroadcastReceiver usbReceiver = new BroadcastReceiver() {
        // Any action other than detach and the permission reply, which means the attach broadcast,
        // starts a mount attempt. A denied permission does nothing, so the device stays unmounted
        // until the next attach.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(intent.getAction())) {
                final UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                if (massStorageDevice != null) {
                    massStorageDevice.close();
                    massStorageDevice = null;
                }
                // The product name is null-guarded because the broadcast may carry no device
                // extra.
                RxBus.get().send(OtgMessageEvent.create(true, false, false, usbDevice == null ? null : usbDevice.getProductName()));
            } else if (ACTION_USB_PERMISSION.equals(intent.getAction())) {
                if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                    mountDevice();
                }
            } else {
                mountDevice();
            }
        }
    };

    /**
     * Mounts the first USB mass-storage device (asking for permission first when needed) and posts
     * its root folder as the sticky OtgDeviceEvent the import list reads. A USB device that is not
     * mass storage is told as attached without OTG support, so its import reads the phone's storage.
     */
    private void mountDevice() {
        final UsbManager usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
        final UsbMassStorageDevice[] devices = UsbMassStorageDevice.getMassStorageDevices(this);
        // The device list is read before this check, but an open device is kept and never replaced
        // by a second one.
        if (massStorageDevice != null || usbManager == null) return;
        if (devices.length == 0) {
            // getDeviceList returns a HashMap, so when several non-storage devices are attached,
            // the name reported is whichever one iteration yields first.
            if (!usbManager.getDeviceList().isEmpty()) {
                RxBus.get().send(OtgMessageEvent.create(false, true, false,
                        usbManager.getDeviceList().values().iterator().next().getProductName()));
            }
            return;
        }
        final UsbMassStorageDevice device = devices[0];
        final UsbDevice usbDevice = device.getUsbDevice();
        if (!usbManager.hasPermission(usbDevice)) {
            // The grant or refusal comes back as an ACTION_USB_PERMISSION broadcast to
            // usbReceiver, which calls mountDevice again; the intent is limited to this app's
            // package.
            usbManager.requestPermission(usbDevice, PendingIntent.getBroadcast(this, 0,
                    new Intent(ACTION_USB_PERMISSION).setPackage(getPackageName()), PendingIntent.FLAG_IMMUTABLE));
            return;
        }
        // Set before init runs, so mountDevice calls that arrive while the io thread is still
        // initialising return early.
        massStorageDevice = device;
        // init and the partition lookup do blocking USB I/O, so they run on the io scheduler; only
        // the first partition's file system is exposed.
        Observable.just(device).observeOn(Schedulers.io()).subscribe(d -> {
            d.init();
            final UsbFile root = d.getPartitions().get(0).getFileSystem().getRootDirectory();
            StickRxBus.getInstance().postSticky(OtgDeviceEvent.create(root, usbDevice));
            RxBus.get().send(OtgMessageEvent.create(true, true, false, usbDevice.getProductName()));
        }, e -> Timber.e("[otg] mount failed: " + e));
    }

    //创建服务通知
    private void registerNotificationChannel() {
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            NotificationChannel notificationChannel = mNotificationManager.getNotificationChannel(CHANNEL_ID);

            // An existing channel is reused, so the name, importance and light settings apply only
            // when the channel is first created.
            if (notificationChannel == null) {
                notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.enableLights(true); //设置提示灯
                notificationChannel.setLightColor(Color.RED); //设置提示灯颜色
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC); //锁屏显示通知

                mNotificationManager.createNotificationChannel(notificationChannel);
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Adds nothing; the start mode is whatever the base Service returns.
        return super.onStartCommand(intent, flags, startId);
    }

    private void showToast(final Context context, final String s) {
        // Must run on a thread with a Looper, such as the main thread, for Toast.makeText to work.
        Toast.makeText(context, s, Toast.LENGTH_LONG).show();
    }

    /**
     * usbFiles and deviceCaches are paired by index. Every cache is marked importing and inserted,
     * but only checked caches get a copy queued, each after its row loads by dir name. Null or
     * empty lists do nothing.
     */
    private void syncFile(List<UsbFile> usbFiles, List<DeviceCache> deviceCaches) {
        if (usbFiles != null && usbFiles.size() > 0) {
            if (deviceCaches != null && deviceCaches.size() > 0) {
                // A size mismatch drops the whole request, because the index pairing would be
                // meaningless.
                if (usbFiles.size() != deviceCaches.size()) {
                    return;
                }
                for (int i = 0; i < deviceCaches.size(); i++) {
                    DeviceCache deviceCache = deviceCaches.get(i);
                    deviceCache.setImporting(true);
                    deviceCache.setCreateTime(System.currentTimeMillis());
                    deviceCache.setUpdateTime(System.currentTimeMillis());
                }
                Timber.i("BaseSyncTask thread1=" + Thread.currentThread());
                // The per-file work begins only after insertAll succeeds, so each row exists
                // before its copy is queued.
                db.mivenixCacheDao().insertAll(deviceCaches).observeOn(Schedulers.io()).subscribe(result -> {
                    int size = deviceCaches.size();
                    for (int i = 0; i < size; i++) {
                        DeviceCache deviceCache = deviceCaches.get(i);
                        if (deviceCache != null && deviceCache.isChecked()) {
                            UsbFile usbFile = usbFiles.get(i);
                            db.mivenixCacheDao().loadDeviceCacheByDirName(deviceCache.getDirName()).observeOn(Schedulers.io()).subscribe(cache -> {
                                try {
                                    copyFileToCache(usbFile, deviceCache);
                                } catch (IOException e) {
                                    // An IOException from queueing is only printed; the other
                                    // files in the batch still proceed.
                                    e.printStackTrace();
                                }
                            });
                        }
                    }
                });
            }
        }
    }

    /**
     * The task's doTask moves to the io thread, reads the file and writes the MP3. Each exit shown
     * calls finish() on the executor: an empty file, the final chunk, or a read IOException. Null
     * arguments return before anything is queued.
     */
    private void copyFileToCache(final UsbFile entry, DeviceCache deviceCache) throws IOException {
        if (entry == null || deviceCache == null) return;
        final BaseSyncTask task = new BaseSyncTask() {
            @Override
            public void doTask() {
                Observable.just("")
                        .observeOn(Schedulers.io())
                        .subscribe(timer -> {
                            RxBus.get().send(new RefreshMainListEvent());
                            // These setters change only the in-memory object; the values reach the
                            // database on the next updateDeviceCache.
                            deviceCache.setImporting(true);
                            deviceCache.setCreateTime(System.currentTimeMillis());
                            deviceCache.setUpdateTime(System.currentTimeMillis());

                            final CopyTaskParam param = new CopyTaskParam();
                            param.from = entry;
                            FileUtils.otgCachePath.mkdirs();

                            // Splits the name at its last dot. "rec01.OGG" gives pathName "rec01"
                            // and suffix ".OGG"; "rec01" gives an empty suffix; ".ogg" gives an
                            // empty pathName. fileName always equals the original name.
                            int prePathIndex = entry.getName().lastIndexOf(".");
                            String pathName;
                            String pathSuffix = "";
                            if (prePathIndex < 0) {
                                pathName = entry.getName();
                            } else {
                                pathName = entry.getName().substring(0, prePathIndex);
                                pathSuffix = entry.getName().substring(prePathIndex);
                            }
                            String fileName = pathName + pathSuffix;
                            Timber.i("copyFileToCache fileName=" + fileName + "--ext=" + pathSuffix);
                            //ogg,wav转mp3
                            isOGG = false;
                            isWAV = false;
                            isMP3 = false;
                            if (pathSuffix.contains(oggForm) || pathSuffix.contains(oggForm.toLowerCase())) {
                                isOGG = true;
                                // OGG and WAV initialise LAME with different second arguments; MP3
                                // input skips LAME entirely.
                                LameEncode.init(16000, 1, 16, 2);
                            } else if (pathSuffix.contains(wavForm) || pathSuffix.contains(lowWavForm)) {
                                isWAV = true;
                                LameEncode.init(16000, 2, 16, 2);
                            } else if (pathSuffix.contains(mp3Form) || pathSuffix.contains(lowMp3Form)) {
                                isMP3 = true;
                            }
                            // Creates an empty file named like the source in fileDir, replacing
                            // any earlier one, and records it in param.
                            final File to = new File(fileDir, fileName);
                            if (to.exists()) to.delete();
                            to.createNewFile();
                            param.to = to;

                            // A fresh encoder buffer and a new Opus decoder for each task keep one
                            // file's leftover decoder state out of the next; the decoder is
                            // created whatever the format.
                            mp3_buff = new byte[640];
                            decoderUtil = new DecoderUtil(DecoderUtil.OGG_OPUS_TO_PCM);

                            long s = System.currentTimeMillis();
                            ByteBuffer buffer = ByteBuffer.allocate(512);
                            // Total size of the source file on the device; the loop below reads
                            // until offset reaches it.
                            long length = param.from.getLength();
                            int progressPre = 0;
                            try {
                                long offset = 0;
                                File mp3File;
                                // Named after the session id, so importing the same session again
                                // overwrites its MP3.
                                mp3File = new File(fileDir.getPath() + "/" + deviceCache.getSessionId() + ".mp3");
                                if (mp3File.exists()) {
                                    mp3File.delete();
                                }
                                mp3File.createNewFile();
                                mp3FileOutputStream = new FileOutputStream(mp3File);
                                // Only count and waveform restart per task; sum_volume and the avg
                                // bounds carry over.
                                count = 0;
                                waveform.clear();
                                Timber.i("copyFileToCache::length=" + length);
                                // For an empty file the loop never runs, so no progress, status or
                                // duration is written.
                                if (length == 0) {
                                    mp3FileOutputStream.close();
                                    mp3FileOutputStream = null;
                                    ImportFileSyncExecutorSample.getInstance().finish();
                                }
                                while (offset < length) {
                                    // Each read is 512 bytes except the last. For a 1300-byte
                                    // file, toRead is 512, 512 and then 276.
                                    int toRead = (int) Math.min(buffer.capacity(), length - offset);
                                    buffer.limit(toRead);
                                    param.from.read(offset, buffer);
                                    // Copies exactly the bytes read, so a short final read never
                                    // passes stale tail bytes from the previous chunk to the
                                    // decoders.
                                    final byte[] chunk = Arrays.copyOf(buffer.array(), buffer.limit());

                                    Timber.i("buffer.limit=" + buffer.limit());
                                    if (isOGG) {
                                        decodePcmToMp3(chunk, pathName);
                                    } else if (isWAV) {
                                        decodeWavToMp3(chunk);
                                    } else if (isMP3) {
                                        // MP3 input is copied straight from the read buffer with
                                        // no decoding.
                                        mp3FileOutputStream.write(buffer.array(), 0, buffer.limit());
                                    }

                                    // Percent of the way through: offset is the start of this
                                    // chunk and length - toRead is the start of the last chunk, so
                                    // it reaches exactly 100 only on the final chunk. For example,
                                    // length 1024 and 512-byte reads give 0 then 100; a file that
                                    // fits in one read is done with it.
                                    int progress = length == toRead ? 100 : (int) ((float) offset / (length - toRead) * 100);
                                    // For 1300 bytes, the three chunks give 0, then 512/788 which
                                    // is 64, and then 1024/1024 which is 100.
                                    if (progress == 100) {
                                        Timber.i("BaseSyncTask progress=" + progress + "--isOGG=" + isOGG + "--isWAV=" + isWAV);
                                        deviceCache.setStatus(CacheInfo.Action.UPLOAD_SUCCESS_NO_DELETE.getValue());

                                        if (isOGG) {
                                            // Drains the decoder's buffered audio through LAME
                                            // before the flush below, so the end of the recording
                                            // is encoded.
                                            stopPcmToMp3(pathName);
                                        }
                                        // Only the LAME paths need a flush. MP3 input was written
                                        // byte for byte and its stream is closed.
                                        if (isWAV || isOGG) {
                                            //编码器输出缓存区
                                            final int flushResult = LameEncode.flush(mp3_buff);
                                            // The stream is written and closed only when flush
                                            // returned bytes.
                                            if (flushResult > 0) {
                                                try {
                                                    if (mp3FileOutputStream != null) {
                                                        Timber.i("flushResult=" + flushResult);
                                                        mp3FileOutputStream.write(mp3_buff, 0, flushResult);
                                                        mp3FileOutputStream.close();
                                                        mp3FileOutputStream = null;
                                                    }
                                                } catch (IOException e) {
                                                    Timber.i("flushResult=" + e.getMessage());
                                                    e.printStackTrace();
                                                }
                                            }
                                        } else if (isMP3) {
                                            mp3FileOutputStream.close();
                                            mp3FileOutputStream = null;
                                        }

                                        //任务结束
                                        File finalMp3File = mp3File;
                                        // The row or rows for this dir name get progress 100, the
                                        // success status and, when MediaPlayer can read it, the
                                        // MP3 duration, before the main list is refreshed.
                                        db.mivenixCacheDao().loadAllByDirName(new String[]{deviceCache.getDirName()})
                                                .subscribe(cache -> {
                                                    cache.setProgress(progress);
                                                    cache.setStatus(CacheInfo.Action.UPLOAD_SUCCESS_NO_DELETE.getValue());
                                                    // Returns milliseconds, or 0 when the file cannot be
                                                    // read, in which case the stored duration is left as
                                                    // it was.
                                                    long duration = getAudioFileVoiceTime(finalMp3File.getPath());
                                                    Timber.i("duration----=" + duration);
                                                    if (duration > 0) {
                                                        cache.setDuration(duration);
                                                    }

                                                    db.mivenixCacheDao().updateDeviceCache(cache).subscribe(result -> {
                                                        Timber.i("[room] update device cache volume" + result);
                                                        RxBus.get().send(new RefreshMainListEvent());
                                                    });
                                                });
                                        // Resets the throttle so the next task starts counting
                                        // from 0.
                                        progressPre = 0;
                                        // Tells the executor that this task is done (a read error
                                        // below does too).
                                        ImportFileSyncExecutorSample.getInstance().finish();
                                    } else {
                                        Timber.i("BaseSyncTask progress=" + progress + "--isOGG=" + isOGG + "--isWAV=" + isWAV + "--buffer.array=" + buffer.array().length);

                                        // Writes to the database and posts MivenixSyncFileEvent
                                        // only when the percentage has risen. In the 1300-byte
                                        // example, the first chunk's 0 is skipped and 64 is
                                        // written.
                                        if (progressPre < progress) {
                                            deviceCache.setStatus(CacheInfo.Action.UPLOADING.getValue());
                                            deviceCache.setProgress(progress);
                                            db.mivenixCacheDao()
                                                    .updateDeviceCache(deviceCache)
                                                    .subscribeOn(Schedulers.io())
                                                    .subscribe(cache -> {
                                                        Timber.i("[room] insert device cache " + cache);
                                                        RxBus.get().send(new MivenixSyncFileEvent(deviceCache));
                                                    });
                                        }
                                        progressPre = progress;
                                    }
                                    // clear() resets the limit to the capacity of 512, so offset
                                    // always advances 512. Only the final read is shorter, and
                                    // that advance takes offset past length and ends the loop.
                                    buffer.clear();
                                    offset += buffer.limit();
                                }
                            } catch (IOException e) {
                                // On a read error the task ends here; the row keeps whatever
                                // progress it last stored.
                                Timber.e("[otg] error copying!=" + e.getMessage());
                                ImportFileSyncExecutorSample.getInstance().finish();
                            }
                            Timber.e("[otg] copy time: " + (System.currentTimeMillis() - s));
                        });
            }
        };
        ImportFileSyncExecutorSample.getInstance().enqueue(task);
    }

    /**
     * Encodes audioReadSize samples into mp3_buff and appends the result. Empty input or a null
     * stream is skipped, a negative LAME result is logged and dropped, and a write failure is
     * logged rather than thrown.
     */
    private void convertMp3(short[] audioSource, int audioReadSize) {
        if (audioReadSize <= 0) {
            return;
        }
        if (mp3FileOutputStream == null) {
            return;
        }
        // 编码
        int mp3_byte = LameEncode.encoder(audioSource, mp3_buff, audioReadSize);
        if (mp3_byte < 0) {
            Timber.e("onCaptureListener: MP3编码失败 :" + mp3_byte);
            return;
        }

        try {
            Timber.i("convertMp3::mp3_byte=" + mp3_byte);
            // 获取的MP3 编码数据 写入文件
            mp3FileOutputStream.write(mp3_buff, 0, mp3_byte);
        } catch (IOException e) {
            Timber.e("onCaptureListener: MP3文件写入失败" + "exception=" + e);
            e.printStackTrace();
        }
    }

    /**
     * Handles one OGG chunk while a task is running; the File overload below processes a whole
     * file the same way.
     */
    private void decodePcmToMp3(byte[] file, String fileName) {
        feedSync(file, fileName);
    }

    private void stopPcmToMp3(String fileName) {
        stop(fileName);
    }

    /**
     * Reinitialises LAME with the OGG arguments, feeds the file in 512-byte reads, each trimmed to
     * the count actually read, and then drains the decoder through stop.
     */
    private void decodePcmToMp3(File file, String fileName) {
        Timber.i("copyFileToCache1::length=" + file.length());
        LameEncode.init(16000, 1, 16, 2);
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(file);
            byte[] buff = new byte[512];
            byte[] b;
            int count;
            while ((count = fileInputStream.read(buff)) != -1) {
                b = new byte[count];
                System.arraycopy(buff, 0, b, 0, count);
                Timber.i("decodePcmToMp3::while" + System.currentTimeMillis());
                feedSync(b, fileName);
            }
            fileInputStream.close();
            stop(fileName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each WAV chunk updates the waveform and is encoded directly, with no decoder step.
     */
    private void decodeWavToMp3(byte[] bytes) {
        short[] shorts = FaroshUtils.bytesToShort(bytes);
        addWave(bytes);
        convertMp3(shorts, shorts.length);
    }

    /**
     * Reads the file in 512-byte blocks, each converted to samples, counted for the waveform and
     * encoded.
     */
    private void decodeWavToMp3(File file) {
        Timber.i("decodeWavToMp3=" + file.exists());
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(file);
            byte[] buff = new byte[512];
            while ((fileInputStream.read(buff)) != -1) {
                short[] shorts = FaroshUtils.bytesToShort(buff);
                addWave(buff);
                convertMp3(shorts, shorts.length);
            }
            fileInputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The decoder returns null while it still needs more input. Any PCM it returns goes to the
     * waveform, to LAME, and to "<fileName>.pcm" in fileDir.
     */
    private void feedSync(byte[] data, String fileName) {
        Timber.i("feedSync = " + data.length + "--fileName=" + fileName);
        byte[] bytes = decoderUtil.syncFeed(data);
        if (bytes != null) {
            Timber.i("pcm = " + bytes.length);
            addWave(bytes);
            short[] shorts = FaroshUtils.bytesToShort(bytes);
            convertMp3(shorts, shorts.length);
            FileIOUtils.writeFileFromBytesByChannel(fileDir.getPath() + "/" + fileName + ".pcm", bytes, true, true);
        }
    }

    /**
     * Reads little-endian 16-bit pairs, so d must have an even length. Negative values are folded:
     * bytes F0 FF give 0xFFF0, which becomes 15, while bytes 10 00 give 16. After 25 calls, a sum
     * of 4,000,000 gives volume 10 and level 10*log10(11), about 10.41. That is below 15, so
     * avg_min drops to 10.41 and the point added is 0.
     */
    private void addWave(byte[] d) {
        for (int i = 0; i < d.length; i += 2) {
            int v1 = d[i] & 0xFF;
            int v2 = d[i + 1] & 0xFF;
            int temp = v1 + (v2 << 8);
            if (temp >= 0x8000) temp = 0xffff - temp;
            sum_volume += Math.abs(temp);
        }
        count++;
        if (count == 25) {
            double volume = (sum_volume / 16000 * 2) * 0.02;
            double avgDouble = Math.log10(1 + volume) * 10;
            if (avgDouble > avg_max) {
                avg_max = avgDouble;
            }
            if (avgDouble < avg_min) {
                avg_min = avgDouble;
            }
            // Scales the level into 0 to 100 between the current bounds; the bounds only widen, so
            // avg_max minus avg_min is at least 15.
            double k = 100 / (avg_max - avg_min);
            double avg = 0 + (avgDouble - avg_min) * k;
            waveform.add((int) avg);
            count = 0;
            sum_volume = 0;
        }
    }

    /**
     * Takes the audio left in the decoder. Blocks longer than 512 bytes are encoded in 512-byte
     * pieces, the last of them zero-padded by splitBytes, but each block is written unsplit to the
     * .pcm file.
     */
    private void stop(String fileName) {
        List<byte[]> bytes = decoderUtil.stopAndGetAudio();
        for (int i = 0; i < bytes.size(); i++) {
            byte[] itemByte = bytes.get(i);
            Timber.i("convertMp3::bytes=" + itemByte.length);
            if (itemByte.length > 512) {
                List<byte[]> result = splitBytes(itemByte, 512);
                Timber.i("stop::itemByte=result=" + result.size());
                for (byte[] bytes512 : result) {
                    Timber.i("stop::itemByte=" + bytes512.length);
                    addWave(bytes512);
                    short[] samples = FaroshUtils.bytesToShort(bytes512);
                    convertMp3(samples, samples.length);
                }
            } else {
                addWave(itemByte);
                short[] samples = FaroshUtils.bytesToShort(itemByte);
                convertMp3(samples, samples.length);
            }
            FileIOUtils.writeFileFromBytesByChannel(fileDir.getPath() + "/" + fileName + ".pcm", itemByte, true, true);
        }
    }

    /**
     * Returns ceil(length / splitLength) arrays, each splitLength long, with the last zero-padded.
     * For 1300 bytes split by 512, that is three arrays, the third holding 276 bytes and then 236
     * zeros; empty input gives an empty list.
     */
    public List<byte[]> splitBytes(byte[] bytes, double splitLength) {
        int arrayLength = (int) Math.ceil(bytes.length / splitLength);
        List<byte[]> result = new ArrayList<>();
        for (int i = 0; i < arrayLength; i++) {
            byte[] data;
            int from = (int) (i * splitLength);
            int to = (int) (from + splitLength);
            int cutLength;
            if (to > bytes.length) {
                to = bytes.length;
                cutLength = to - from;
            } else {
                cutLength = to - from;
            }
            data = new byte[(int) splitLength];
            System.arraycopy(bytes, from, data, 0, cutLength);
            result.add(data);
        }
        return result;
    }


    /**
     * 获取音频文件播放时长
     *
     * @param filePath 文件路径地址
     */
    public long getAudioFileVoiceTime(String filePath) {
        // Without a path there is nothing to open, so the duration is 0.
        if (filePath == null || filePath.isEmpty()) {
            return 0;
        }
        MediaPlayer player = new MediaPlayer();
        long voiceTime = 0;
        try {
            // prepare() reads the file synchronously; an IOException leaves the duration at 0.
            player.setDataSource(filePath);
            player.prepare();
            voiceTime = player.getDuration();//播放时长单位为毫秒
            player.stop();
        } catch (IOException ioe) {
        }
        // Runs whether or not prepare succeeded, so the player's resources are released in both
        // cases.
        player.reset();//重置多媒体
        player.release();

        return voiceTime;
    }

}
