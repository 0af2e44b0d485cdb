/*
 * Writes one recording session's audio to an MP3 file under the download directory and hands each
 * written chunk to an optional FeedListener. saveRecordingCacheToDataBase must run first. It opens
 * the output stream for the session file and, if the database has no row for the session, inserts
 * one, then announces that recording started. The convertMp3 overloads write only while that
 * stream exists: the short[] form encodes PCM before writing, and the byte[] form writes as given.
 * finish closes the stream.
 */
package com.mivenix.farosh.libs.managers;

import android.annotation.SuppressLint;

import com.michaelflisar.rxbus2.RxBus;
import com.mivenix.farosh.FaroshApplication;
import com.mivenix.farosh.libs.rx.rxbus.StartMivenixRecordEvent;
import com.mivenix.farosh.libs.utils.TimeUtils;
import com.mivenix.farosh.models.DeviceCache;
import com.mivenix.farosh.services.database.FaroshDatabase;
import com.mivenix.lame.LameEncode;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import timber.log.Timber;

public class FaroshLocalFileManager {

	private FaroshDatabase db;
	private File fileDir;
	private FeedListener listener;
	private File downloadDirectory;
	/**
	 * Stays null until saveRecordingCacheToDataBase opens it, and every write path returns early
	 * while it is null.
	 */
	private FileOutputStream fout;

	private File file;
	private byte[] mp3_buff;

	private FaroshLocalFileManager(FaroshApplication application, FeedListener feedListener, long sessionId) {
		downloadDirectory = application.getDownloadDirectory();
        db = application.component().environment().faroshDatabase();
        fileDir = new File(downloadDirectory + "/farosh/");
		if (!fileDir.exists()) {
			fileDir.mkdir();
		}
		Timber.i("FaroshLocalFileManager::" + fileDir.exists() + "--" + fileDir.getPath());
		listener = feedListener;

		// Sets up the encoder once per manager, before any convertMp3 call can encode.
		LameEncode.init(16000, 1, 16, 2);
		// This single 640-byte buffer is reused for every encode call, so each call's output must
		// fit in it.
		mp3_buff = new byte[640];
	}

	/**
	 * 得到的音频流直接转出mp3到本地
	 *
	 * */
	public void convertMp3(short[] audioSource, int size) {
		if (size <= 0) return;
		if (fout == null) return;

		// A negative result is treated as an encoder failure and nothing is written. A result of
		// zero writes nothing but still notifies the listener.
		int mp3_byte = LameEncode.encoder(audioSource, mp3_buff, size);

		if (mp3_byte < 0) {
			Timber.e("onCaptureListener: MP3编码失败 :" + mp3_byte);
			return;
		}

		try {
			fout.write(mp3_buff, 0, mp3_byte);

			if (listener != null) {
				// The listener receives the shared buffer, which the next encode overwrites, so it
				// must consume or copy the bytes before returning.
				listener.feed(mp3_buff, mp3_byte);
			}
		} catch (IOException e) {
			Timber.e("onCaptureListener: MP3文件写入失败");
			e.printStackTrace();
		}
	}

	/**
	 * 接收同传文件
	 * */
	public void convertMp3(byte[] bytes) {
		if (fout == null) return;
		try {
			Timber.e("convertMp3::bytes=" + bytes.length);
			// The bytes are written without encoding, so the caller must already supply data in
			// the file's format.
			fout.write(bytes);
			if (listener != null) {
				listener.feed(bytes, bytes.length);
			}
		} catch (IOException e) {
			Timber.e("onCaptureListener: MP3文件写入失败");
			e.printStackTrace();
		}
	}

	@SuppressLint("CheckResult")
	public void saveRecordingCacheToDataBase(final long recordId, final String objectId, final long sessionId, long userId, final int directOut, BleAgentManager.StartMivenixRecordListener startMivenixRecordListener) {
		// The file is named after the session id, so reusing a session id appends to the existing
		// file instead of starting a new one.
		file = new File(fileDir, sessionId + ".mp3");
		try {
			if (!file.exists()) {
				file.createNewFile();
				fout = new FileOutputStream(file);
			} else {
				fout = new FileOutputStream(file, true);
			}
		} catch (Exception e) {
			// On failure, fout keeps its earlier value (null on first use), so later writes are
			// skipped, but the database step below still runs.
			Timber.e(e, "saveRecordingCacheToDataBase: MP3文件创建失败 " + file.getPath());
		}

		// switchIfEmpty turns a missing row into DeviceCache.EMPTY so the subscriber always
		// receives a value. Any existing row means the session is already recorded, and nothing is
		// inserted.
		db.mivenixCacheDao().loadDeviceCacheByDirName(String.valueOf(sessionId))
				.switchIfEmpty(Single.defer(() -> Single.just(DeviceCache.EMPTY)))
				.observeOn(Schedulers.io())
				.subscribe(deviceCache -> {
					if (!deviceCache.equals(DeviceCache.EMPTY)) return ;

					final DeviceCache deviceCacheFinal = new DeviceCache();
					deviceCacheFinal.setRecordId(recordId);
					deviceCacheFinal.setSessionId(sessionId);
					deviceCacheFinal.setObjectId(objectId);
					deviceCacheFinal.setCreateTime(System.currentTimeMillis());
					deviceCacheFinal.setUpdateTime(System.currentTimeMillis());
					deviceCacheFinal.setDirName(String.valueOf(sessionId));
					deviceCacheFinal.setRecording(true);

					Timber.i("StartMivenixRecordEvent--------------" + TimeUtils.getDateAndTimeFromMillisecond(Long.valueOf(deviceCacheFinal.getDirName()) * 1000 ) + "_声文速记");

					// A directOut of 0 marks a simultaneous recording and any other value marks a
					// translation. The two cases differ only in the flag set and the name suffix.
					if (directOut == 0) {
						deviceCacheFinal.setSimultaneous(true);
						// The directory name is treated as seconds and multiplied by 1000 to get
						// milliseconds, then shifted back by the time zone in hours. For example,
						// a zone value of 8 subtracts 8 × 3,600,000 = 28,800,000 ms before
						// formatting, which the log line above does not do.
						deviceCacheFinal.setName(TimeUtils.getDateAndTimeFromMillisecond(Long.valueOf(deviceCacheFinal.getDirName()) * 1000 - (60 * 60 * 1000 * BleAgentManager.getInstance().getTimeZone())) + "_声文速记");
					} else {
						deviceCacheFinal.setTranslate(true);
						deviceCacheFinal.setName(TimeUtils.getDateAndTimeFromMillisecond(Long.valueOf(deviceCacheFinal.getDirName()) * 1000 - (60 * 60 * 1000 * BleAgentManager.getInstance().getTimeZone())) + "_同传翻译");
					}
					deviceCacheFinal.setStartTime(System.currentTimeMillis());
					deviceCacheFinal.setUserId(userId);

					// The start event and start listener fire only after this insert completes, so
					// an already recorded session produces neither.
					db.mivenixCacheDao().insertDeviceCache(deviceCacheFinal)
							.subscribeOn(Schedulers.io())
							.observeOn(Schedulers.io())
							.subscribe((o) -> {
								Timber.i("StartMivenixRecordEvent--------------");
                                RxBus.get().send(new StartMivenixRecordEvent());

                                if (startMivenixRecordListener != null) {
									startMivenixRecordListener.start();
								}
							});
				});
	}

	/**
	 * Closes the stream opened by saveRecordingCacheToDataBase, and a failure while closing is
	 * only printed.
	 */
	public void finish() {
		if (fout != null) {
			try {
				fout.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Each call builds a separate manager with its own stream, buffer and listener.
	 */
	public static FaroshLocalFileManager init(FaroshApplication application, FeedListener feedListener, long sessionId) {
		return new FaroshLocalFileManager(application, feedListener, sessionId);
	}

	public interface FeedListener {
		void feed(byte[] bytes, long size);
	}
}
