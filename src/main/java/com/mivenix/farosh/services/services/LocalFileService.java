/*
 * Imports local audio files, each paired with a DeviceCache record, as MP3 files under the app's
 * download directory, and records progress, duration and a volume waveform in the database. A
 * start intent supplies the paired lists. copyFileToCache inserts the records and queues one
 * BaseSyncTask per checked cache on ImportFileSyncExecutorSample. Each task decodes OGG Opus and
 * re-encodes WAV through LameEncode (WAV is first resampled to mono by FFmpeg), copies MP3 bytes
 * unchanged, and ends with goNextTask, which closes the streams and calls the executor's finish.
 * The streams, output file, waveform list and counters are service fields reused by every task,
 * and an RxBus delete event can close them to abort the running import.
 */
package com.mivenix.farosh.services.services;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.michaelflisar.rxbus2.RxBus;
import com.michaelflisar.rxbus2.RxBusBuilder;
import com.mivenix.farosh.FaroshApplication;
import com.mivenix.farosh.decoder.DecoderUtil;
import com.mivenix.farosh.libs.rx.rxbus.MivenixCacheDeleteEvent;
import com.mivenix.farosh.libs.rx.rxbus.MivenixSyncFileEvent;
import com.mivenix.farosh.libs.rx.rxbus.OtgMessageEvent;
import com.mivenix.farosh.libs.rx.rxbus.RefreshMainListEvent;
import com.mivenix.farosh.libs.tasks.BaseSyncTask;
import com.mivenix.farosh.libs.tasks.ImportFileSyncExecutorSample;
import com.mivenix.farosh.libs.utils.FaroshUtils;
import com.mivenix.farosh.libs.utils.FileUtils;
import com.mivenix.farosh.models.CacheInfo;
import com.mivenix.farosh.models.DeviceCache;
import com.mivenix.farosh.models.VoiceParams;
import com.mivenix.farosh.services.database.FaroshDatabase;
import com.mivenix.lame.LameEncode;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class LocalFileService extends Service {

    private MyServiceBinder myServiceBinder = new MyServiceBinder();
    /**
     * Volume points for the current import, each in 0..100. The list is cleared at the start of
     * every task and handed to the cache record when the task completes.
     */
    private List<Integer> waveform = new ArrayList<Integer>();
    private FaroshDatabase db;
    /**
     * Output buffer shared by LameEncode.encoder and LameEncode.flush; every encoded chunk is
     * written out of it before the next encode overwrites it.
     */
    private byte[] mp3_buff;
    /**
     * State of the running conversion. Each task overwrites these fields, so their values belong
     * to the most recently started task; changeTask and onDestroy close them.
     */
    private DeviceCache currentDeviceCache;

    private FileInputStream inputStream;
    private FileOutputStream mp3FileOutputStream;
    private File mp3File;

    /**
     * Blocks added since the last waveform point, plus the running volume sum. startTask resets
     * count to 0, so each import's first point comes after 25 blocks.
     */
    private int count = 1;
    /**
     * Loudness bounds used to scale waveform points. They only ever widen and are not reset
     * between imports, so max minus min stays at least 15 and the scale never divides by zero.
     */
    private double avg_max = 30;
    private double avg_min = 15;
    private double sum_volume;

    /**
     * Extension markers matched with contains() against the text from the last dot, in all-upper
     * or all-lower case only.
     */
    private final String oggForm = ".OGG";
    private final String wavForm = ".WAV";
    private final String lowWavForm = ".wav";
    private final String mp3Form = ".MP3";
    private final String lowMP3Form = ".mp3";

    private File fileDir;

    /**
     * Queued tasks keyed by session id, so a delete event for a session that is not converting can
     * remove its task from the executor.
     */
    private Map<Long, BaseSyncTask> taskMap = new HashMap<>();

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returns a binder through which in-process clients reach this service instance.
        return myServiceBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // init must run before the subscriptions, because changeTask uses db.
        init();

        // Delete events go to changeTask, which aborts the matching import or removes its queued
        // task. Subscriptions are tied to this service via withBound.
        RxBusBuilder.create(MivenixCacheDeleteEvent.class).withBound(this).subscribe(event -> {
            changeTask(event);
        });

        RxBusBuilder.create(OtgMessageEvent.class).withBound(this).subscribe(event -> {
            // When the OTG device is detached, the service stops and every task queued on the
            // executor is stopped.
            if (!event.isDeviceAttached) {
                Timber.i("event.isDeviceAttached-----------");
                stopSelf();
                ImportFileSyncExecutorSample.getInstance().stopAllTask();
            }
        });

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // Caches and files are paired by list index, so both extras must be in the same
                // order.
                List<DeviceCache> caches = bundle.getParcelableArrayList("com.mivenix.farosh.local_file_cache");
                List<File> files = (List) intent.getSerializableExtra("com.mivenix.farosh.local_file");
                copyFileToCache(files, caches);
            }
        }
        // Returns the superclass's default restart mode.
        return super.onStartCommand(intent, flags, startId);
    }


    private void init() {
        // Database from the application component, a 640-byte MP3 buffer, and the output directory
        // "<download dir>/farosh/". mkdir creates only this last level.
        db = ((FaroshApplication) getApplication()).component().environment().faroshDatabase();
        mp3_buff = new byte[640];
        fileDir = new File(((FaroshApplication) getApplication()).getDownloadDirectory() + "/farosh/");
        if (!fileDir.exists())
            fileDir.mkdir();
    }


    /**
     * Copy the file to the cache.
     */
    private void copyFileToCache(List<File> localFiles, List<DeviceCache> caches) {
        // Returns without work when either list is null or empty, or when the sizes differ,
        // because records and files are matched by index. Every record is marked importing with
        // fresh timestamps, all of them are inserted together, and once insertion completes each
        // checked record with an existing file is looked up by dir name and a task is started for
        // it. Unchecked records stay inserted but get no task.
        if (localFiles == null || localFiles.size() == 0 || caches == null || caches.size() == 0)
            return;
        Timber.i("copyFileToCache=" + localFiles.size() + "--" + caches.size());
        if (localFiles.size() != caches.size())
            return;

        for (int i = 0; i < caches.size(); i++) {
            DeviceCache deviceCache = caches.get(i);
            deviceCache.setImporting(true);
            deviceCache.setCreateTime(System.currentTimeMillis());
            deviceCache.setUpdateTime(System.currentTimeMillis());
        }
        db.mivenixCacheDao().insertAll(caches).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(aLong -> {
            for (int j = 0; j < caches.size(); j++) {
                DeviceCache cache = caches.get(j);
                File tempLocalFile = localFiles.get(j);
                if (cache != null) {
                    if (!cache.isChecked()) {
                        continue;
                    }
                    if (tempLocalFile != null && tempLocalFile.exists()) {
                        db.mivenixCacheDao().loadDeviceCacheByDirName(cache.getDirName()).observeOn(Schedulers.io()).subscribe(deviceCache -> {
                            startTask(cache, tempLocalFile);
                        });
                    }
                }
            }
        });
    }

    /**
     * Builds the import task and registers it under the cache's session id before enqueuing it.
     */
    private void startTask(final DeviceCache cache, File tempLocalFile) {
        if (cache == null || tempLocalFile == null || !tempLocalFile.exists())
            return;
        BaseSyncTask baseSyncTask = new BaseSyncTask() {
            @SuppressLint("CheckResult")
            @Override
            public void doTask() {
                final File file = tempLocalFile;
                // The conversion runs on an io-scheduler thread rather than on the thread that
                // calls doTask. The executor learns that the task is over only through goNextTask.
                Observable.just("").observeOn(Schedulers.io()).subscribe(s -> {
                    RxBus.get().send(new RefreshMainListEvent());
                    cache.setImporting(true);
                    cache.setCreateTime(System.currentTimeMillis());
                    cache.setUpdateTime(System.currentTimeMillis());
                    FileUtils.otgCachePath.mkdirs();

                    // Splits the name at the last dot. For example, "clip.ogg" gives front "clip"
                    // and end ".ogg", while a name without a dot keeps an empty end and matches no
                    // format.
                    int index = file.getName().lastIndexOf(".");
                    String end = "";
                    String front = "";
                    if (index < 0) {
                        front = file.getName();
                    } else {
                        front = file.getName().substring(0, index);
                        end = file.getName().substring(index);
                    }
                    String fileName = front + end;
                    Timber.i("copyFileToCache fileName=" + fileName);

                    boolean isOggFile = false;
                    boolean isWavFile = false;
                    boolean isMp3File = false;

                    //ogg
                    if (end.contains(oggForm) || end.contains(oggForm.toLowerCase())) {
                        isOggFile = true;
                        //wav
                    } else if (end.contains(wavForm) || end.contains(lowWavForm)) {
                        isWavFile = true;
                        //mp3
                    } else if (end.contains(mp3Form) || end.contains(lowMP3Form)) {
                        isMp3File = true;
                    }

                    File resourceFile = tempLocalFile;
                    File wavTargetFile = null;
                    VoiceParams voiceParams;
                    DecoderUtil oggDecoder = null;
                    if (isOggFile) {
                        // OGG Opus input is decoded to 16000 Hz mono PCM, which the encoder takes.
                        oggDecoder = new DecoderUtil(DecoderUtil.OGG_OPUS_TO_PCM);
                        // No resample step is needed for OGG input; the decoder output goes
                        // straight to the encoder.
                        LameEncode.init(16000, 1, 16, 2);
                    } else if (isWavFile) {
                        voiceParams = FaroshUtils.getWavVoiceParams(file.getPath());
                        // When the WAV header yields zero channels and zero rate, the parameters
                        // are read from the file by the second helper instead.
                        if (voiceParams.channelCount == 0 && voiceParams.sampleRate == 0) {
                            voiceParams = FaroshUtils.getVoiceParams(file);
                        }
                        Timber.i("voiceParams=" + voiceParams.sampleRate + "--" + voiceParams.channelCount);

                        // The temporary mono WAV for this session,
                        // "<fileDir>/<sessionId>_wav.wav". A leftover from an earlier run is
                        // deleted first. The encoder is then set up with the detected sample rate.
                        wavTargetFile = new File(fileDir.getPath() + "/" + cache.getSessionId() + "_wav" + ".wav");
                        if (wavTargetFile.exists()) {
                            wavTargetFile.delete();
                        }
                        Timber.i("addMp3Wave::exists=" + resourceFile.exists());
                        // resample to mono wav; fall back to the original file if conversion fails
                        int rc = FFmpeg.execute(new String[]{"-i", resourceFile.getPath(), "-ac", "1", "-ar", String.valueOf(voiceParams.sampleRate), "-c:v", "wav", wavTargetFile.getPath()});
                        if (rc == 0) {
                            resourceFile = wavTargetFile;
                        }

                        LameEncode.init(voiceParams.sampleRate, 1, 16, 2);
                    }

                    currentDeviceCache = cache;
                    long startTime = System.currentTimeMillis();
                    try {
                        // The output is "<fileDir>/<sessionId>.mp3"; any existing file is
                        // replaced.
                        mp3File = new File(fileDir.getPath() + "/" + cache.getSessionId() + ".mp3");
                        if (mp3File.exists())
                            mp3File.delete();
                        mp3File.createNewFile();

                        mp3FileOutputStream = new FileOutputStream(mp3File);
                        count = 0;
                        waveform.clear();

                        inputStream = new FileInputStream(resourceFile);
                        // The input is read in 512-byte blocks. Arrays.copyOf(buffer, read) trims
                        // the final partial block, so only bytes actually read are processed.
                        byte[] buffer = new byte[512];
                        long readSum = 0;
                        long total = resourceFile.length();
                        int tempProgress = 0;
                        Timber.i("resourceFile::" + resourceFile.exists() + "--total=" + total);
                        boolean isFirstWavFile = true;
                        int read;
                        // The loop also ends when onDestroy nulls inputStream. If changeTask
                        // closes the stream, the next read throws and control goes to the catch
                        // below.
                        while (resourceFile.exists() && inputStream != null && (read = inputStream.read(buffer)) != -1) {
                            readSum += read;
                            if (isWavFile) {
                                // blank out the wav header in the first block
                                if (isFirstWavFile && buffer.length > 200) {
                                    isFirstWavFile = false;
                                    for (int i = 0; i < 200; i++) {
                                        buffer[i] = 0;
                                    }
                                }
                                addWave(Arrays.copyOf(buffer, read));
                                short[] shortbuffer = FaroshUtils.bytesToShort(Arrays.copyOf(buffer, read));
                                convertMp3(shortbuffer, shortbuffer.length);
                            } else if (isMp3File) {
                                // MP3 input is copied byte for byte, with no waveform and no
                                // encoder flush, so its waveform list stays empty.
                                mp3FileOutputStream.write(buffer, 0, read);
                            } else if (isOggFile) {
                                encodePcm(oggDecoder.syncFeed(Arrays.copyOf(buffer, read)));
                            }
                            // Example: 1024 of 4096 bytes read gives 25. The record is written and
                            // a sync event sent only when progress rises and is below 100.
                            // Completion writes 100 later.
                            int progress = (int) ((float) readSum / (float) total * 100);
                            Timber.i("BaseSyncTask=" + progress + "--readSum=" + readSum + "--buffer.length=" + total);
                            if (progress < 100) {
                                if (tempProgress < progress) {
                                    cache.setStatus(CacheInfo.Action.UPLOADING.getValue());
                                    cache.setProgress(progress);
                                    db.mivenixCacheDao().updateDeviceCache(cache).subscribeOn(Schedulers.io()).subscribe(response -> {
                                        Timber.i("[room] insert device cache " + response);

                                        RxBus.get().send(new MivenixSyncFileEvent(cache));
                                    });
                                }
                            }
                            tempProgress = progress;
                        }

                        if (isOggFile) {
                            // The decoder may still hold audio after the last feed; the remaining
                            // chunks are encoded before the decoder is released.
                            for (byte[] pcm : oggDecoder.stopAndGetAudio()) {
                                encodePcm(pcm);
                            }
                            oggDecoder.release();
                        }
                        if (isWavFile || isOggFile) {
                            // The flush writes the encoder's last buffered frames. Without it the
                            // end of the audio would be missing from the file.
                            final int flushResult = LameEncode.flush(mp3_buff);
                            if (flushResult > 0) {
                                mp3FileOutputStream.write(mp3_buff, 0, flushResult);
                            }
                        }
                        if (wavTargetFile != null && wavTargetFile.exists()) {
                            wavTargetFile.delete();
                        }

                        cache.setStatus(CacheInfo.Action.UPLOAD_SUCCESS_NO_DELETE.getValue());
                        // Completion, including goNextTask and so the executor's finish, happens
                        // in this callback, or in the catch below after an exception.
                        db.mivenixCacheDao().loadAllByDirName(new String[]{cache.getDirName()}).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(deviceCache -> {
                            deviceCache.setStatus(CacheInfo.Action.UPLOAD_SUCCESS_NO_DELETE.getValue());
                            deviceCache.setProgress(100);
                            long duration = getAudioFileVoiceTime(mp3File.getPath());
                            Timber.i("duration----=" + duration + "mp3File=" + mp3File.getPath());
                            if (duration > 0){
                                deviceCache.setDuration(duration);
                            }
                            deviceCache.setWaveform(waveform);
                            db.mivenixCacheDao().updateDeviceCache(deviceCache).subscribe(response -> {
                                Timber.i("[room] update device cache volume" + response);
                                RxBus.get().send(new RefreshMainListEvent());
                                goNextTask();
                            });
                        });

                    } catch (Exception e) {
                        Timber.e("[otg] error copying!=" + e.getMessage());
                        goNextTask();
                    }

                    // The measured time covers decoding and encoding; the database completion
                    // above runs asynchronously and may finish later.
                    long time = System.currentTimeMillis() - startTime;
                    Timber.e("[otg] copy time: " + time);

                });
            }
        };
        taskMap.put(cache.getSessionId(), baseSyncTask);
        ImportFileSyncExecutorSample.getInstance().enqueue(baseSyncTask);
    }

    /**
     * Reads 16-bit little-endian samples, so the buffer length must be even. Values of 0x8000 and
     * above are folded: for example, 0xFFF0 (65520) becomes 15. Magnitudes accumulate until 25
     * blocks have been added, and then one point is appended.
     */
    private void addWave(byte[] buffer) {
        for (int i = 0; i < buffer.length; i += 2) {
            int v1 = buffer[i] & 0xFF;
            int v2 = buffer[i + 1] & 0xFF;
            int temp = v1 + (v2 << 8);
            if (temp >= 0x8000) {
                temp = 65535 - temp;
            }
            sum_volume += Math.abs(temp);
        }
        count++;
        if (count == 25) {
            double avg_volume = sum_volume / 16000.0 * 2.0 * 0.02;
            // The block sum is turned into a log-scaled level, the bounds are widened to include
            // it, and it is mapped linearly onto 0..100. With the initial bounds 15 and 30, a
            // level of 22.5 gives (22.5 - 15) * 100 / 15 = 50.
            double avg_double = Math.log10(avg_volume + 1) * 10;

            if (avg_double > avg_max) {
                avg_max = avg_double;
            }
            if (avg_double < avg_min) {
                avg_min = avg_double;
            }
            double proportion = 100d / (avg_max - avg_min);
            double avg = 0 + ((avg_double - avg_min) * proportion);

            waveform.add((int) avg);

            count = 0;
            sum_volume = 0;
        }
    }

    private void encodePcm(byte[] pcm) {
        // Decoder chunks can be null or empty, and those are skipped. Otherwise each chunk feeds
        // both the waveform and the encoder.
        if (pcm == null || pcm.length == 0) return;
        addWave(pcm);
        short[] shorts = FaroshUtils.bytesToShort(pcm);
        convertMp3(shorts, shorts.length);
    }

    private void convertMp3(short[] rawData, int length) {
        // Does nothing when there are no samples or no open output stream. A negative encoder
        // result or a failed write is only logged, so the import continues without that chunk.
        int count = length;
        if (count <= 0)
            return;
        if (mp3FileOutputStream == null)
            return;
        int mp3_byte = LameEncode.encoder(rawData, mp3_buff, count);
        if (mp3_byte < 0) {
            Timber.e("onCaptureListener: MP3编码失败 :" + mp3_byte);
            return;
        }
        try {
            mp3FileOutputStream.write(mp3_buff, 0, mp3_byte);
        } catch (Exception e) {
            Timber.e("onCaptureListener: MP3文件写入失败exception=" + e);
            e.printStackTrace();
        }
    }

    /**
     * Returns the duration in milliseconds, as reported by MediaPlayer. It returns 0 for a null or
     * empty path, or when the file cannot be opened or prepared.
     */
    public long getAudioFileVoiceTime(String audioPath) {
        long duration = 0;
        if (audioPath == null || audioPath.isEmpty())
            return duration;
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(audioPath);
            mediaPlayer.prepare();
            duration = mediaPlayer.getDuration();
            mediaPlayer.stop();
        } catch (IOException e) {
            Timber.e("getAudioFileVoiceTime error=" + e.getMessage());
        }
        // reset and release run whether or not prepare succeeded.
        mediaPlayer.reset();
        mediaPlayer.release();
        return duration;
    }

    private void changeTask(MivenixCacheDeleteEvent event) {
        // If the deleted session is the one being converted, closing its streams makes the running
        // loop's next read throw, which ends that task through its catch path. The partial MP3
        // file and the database row are then deleted.
        if (event != null && currentDeviceCache != null && event.getSessionId() == currentDeviceCache.getSessionId()) {
            try {
                if (mp3FileOutputStream != null)
                    mp3FileOutputStream.close();
                if (inputStream != null)
                    inputStream.close();

                if (mp3File != null && mp3File.exists())
                    mp3File.delete();

                db.mivenixCacheDao().deleteCache(String.valueOf(event.getSessionId() + "")).subscribeOn(Schedulers.newThread()).observeOn(Schedulers.newThread()).subscribe(aLong -> {
                    RxBus.get().send(new RefreshMainListEvent());
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // For any other session, the row is deleted and its queued task, looked up by session
            // id, is removed from the executor.
            db.mivenixCacheDao().deleteCache(String.valueOf(event.getSessionId() + "")).subscribeOn(Schedulers.newThread()).observeOn(Schedulers.newThread()).subscribe(aLong -> {
                ImportFileSyncExecutorSample.getInstance().removeTask(taskMap.get(event.getSessionId()));
                RxBus.get().send(new RefreshMainListEvent());
            });
        }
    }

    public class MyServiceBinder extends Binder {


        public LocalFileService getBindService() {
            return LocalFileService.this;
        }
    }


    @Override
    public void onDestroy() {
        // Streams are closed and nulled so that a running read loop stops at its inputStream !=
        // null check.
        if (mp3FileOutputStream != null) {
            try {
                mp3FileOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mp3FileOutputStream = null;
        }
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            inputStream = null;
        }
        super.onDestroy();
    }

    /**
     * 添加mp3的所有波形
     */
    private void addMp3Wave(final File resourceFile, final DeviceCache cache) {
        if (resourceFile == null || !resourceFile.exists() || cache == null)
            return;

        addMp3Wave(resourceFile, cache, false);
    }


    /**
     * Builds a waveform from "<fileDir>/<sessionId>_wav.wav" rather than from resourceFile,
     * passing each whole 512-byte block to addWave. It then saves the waveform on the record and,
     * once the update completes, optionally renames resourceFile to the session's MP3 name,
     * deletes the WAV and releases the next task.
     */
    private void addMp3Wave(final File resourceFile, final DeviceCache cache, boolean reName) {
        Timber.i("addMp3Wave::" + reName);
        try {
            File wavTargetFile = new File(fileDir.getPath() + "/" + cache.getSessionId() + "_wav" + ".wav");
            Timber.i("addMp3Wave::exists=" + resourceFile.exists());
            int rc = 0;
            Timber.i("addMp3Wave::" + rc);
            if (rc == 0) {
                inputStream = new FileInputStream(wavTargetFile);
                byte[] buffer = new byte[512];
                while (inputStream != null && inputStream.read(buffer) != -1)
                    addWave(buffer);
                cache.setWaveform(waveform);
                db.mivenixCacheDao().updateDeviceCache(cache).subscribe(response -> {
                    Timber.i("[room] update device cache volume" + response);
                    if (reName) {
                        resourceFile.renameTo(new File(fileDir.getPath() + "/" + cache.getSessionId() + ".mp3"));
                    }
                    wavTargetFile.delete();
                    RxBus.get().send(new RefreshMainListEvent());
                    goNextTask();
                });
            } else if (rc == 255) {
                wavTargetFile.delete();
                Timber.i("addMp3Wave::Command execution cancelled by user.");
                goNextTask();
            } else {
                wavTargetFile.delete();
                Timber.i("addMp3Wave::" + String.format("Command execution failed with rc=%d and the output below.", rc));
                Config.printLastCommandOutput(Log.INFO);
                goNextTask();
            }

        } catch (Exception e) {
            Timber.i("addMp3Wave Exception=" + e);
            e.printStackTrace();
        }
    }

    /**
     * Both completion paths of a task in startTask end here: the database success callback and the
     * exception handler.
     */
    private void goNextTask() {
        closeStream();
        ImportFileSyncExecutorSample.getInstance().finish();
    }

    private void closeStream() {
        try {
            if (inputStream != null) {
                inputStream.close();
            }
            if (mp3FileOutputStream != null)
                mp3FileOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


}
