/*
 * Uploads locally stored session recordings to the server in the background, one at a time, and
 * cleans up after each upload succeeds. Each start command queues a task on a shared executor. The
 * task finds the session mp3, downmixes it to mono with FFmpeg when it has more than one channel,
 * and pushes the upload request into a chain of three subjects wired up in onCreate. The chain
 * uploads the file, reports completion with the audio metadata, then deletes the local cache row
 * and broadcasts refresh and finish events over RxBus. The taskReleased flag lets releaseTask hand
 * the executor on at most once per task: when the upload listener reports done, when the upload
 * fails, or when the file is missing.
 */
package com.mivenix.farosh.services.services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Pair;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.michaelflisar.rxbus2.RxBus;
import com.mivenix.farosh.FaroshApplication;
import com.mivenix.farosh.libs.rx.rxbus.RefreshMainListEvent;
import com.mivenix.farosh.libs.rx.rxbus.UpdateVoiceFinishEvent;
import com.mivenix.farosh.libs.tasks.BaseSyncTask;
import com.mivenix.farosh.libs.tasks.UpdateFileSyncExecutorSample;
import com.mivenix.farosh.libs.utils.FaroshUtils;
import com.mivenix.farosh.models.Record;
import com.mivenix.farosh.models.UpdateProgress;
import com.mivenix.farosh.models.UpdateVoiceFinishParams;
import com.mivenix.farosh.models.VoiceParams;
import com.mivenix.farosh.models.VoiceUpdateParams;
import com.mivenix.farosh.services.ApiClientType;
import com.mivenix.farosh.services.apiresponses.ErrorEnvelope;
import com.mivenix.farosh.services.database.FaroshDatabase;
import com.mivenix.farosh.ui.IntentKey;
import com.mivenix.farosh.ui.activities.MivenixCacheActivity;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import timber.log.Timber;

public class UpdateFileService extends Service {
  /**
   * Stage one of the upload chain: each param emitted here is uploaded by the subscriber set up in
   * onCreate.
   */
  private final PublishSubject<MivenixCacheActivity.UpdateParam> updateVoiceFileParams = PublishSubject.create();
  private final PublishSubject<ErrorEnvelope> apiError = PublishSubject.create();

  /**
   * Stage two carries the record with its numeric id and the finish request built after a
   * successful upload.
   */
  private final PublishSubject<Pair<Pair<Record,Long>, UpdateVoiceFinishParams>> updateVoiceFinishParams = PublishSubject.create();
  /**
   * Stage three carries the record and id whose finish call succeeded, which triggers cache
   * deletion and the finish events.
   */
  private final PublishSubject<Pair<Record, Long>> updateVoiceFinishResult = PublishSubject.create();

  /**
   * Folder holding the session recordings, each named by session id plus .mp3; upload and cleanup
   * both resolve files against it.
   */
  private File dir;
  /**
   * Created in onCreate, so it posts to the main thread's looper; toasts raised on Rx worker
   * threads go through it.
   */
  private Handler handler;
  private ApiClientType client;
  private FaroshDatabase db;
  /** Whether the running upload task has handed the queue on; only one task runs at a time. */
  private final AtomicBoolean taskReleased = new AtomicBoolean(true);

  @Nullable
  @Override
  public IBinder onBind(Intent intent) {
    // Started-only service: clients cannot bind and instead send intents to onStartCommand.
    return null;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    dir = new File(((FaroshApplication)getApplication()).getDownloadDirectory() + "/farosh/");
    handler = new Handler(Looper.myLooper());
    client = ((FaroshApplication)getApplicationContext()).component().environment().apiClient();
    db = ((FaroshApplication) getApplication()).component().environment().faroshDatabase();
    // All three subscriptions must exist before any start command pushes a param, because a
    // PublishSubject does not replay earlier items.
    updateVoiceFileParams
            .subscribe(param -> {
                  client.updateVoiceFile(param.file,param.objectId,param.params,param.listener)
                          .subscribe(res -> {
                            UpdateVoiceFinishParams pa = new UpdateVoiceFinishParams();
                            pa.deviceId = "dev_nm_"+param.record.getMivenixSerialNumber();
                            if(param.record.isOtg()){
                              // OTG records are marked with offline type 1; others keep the
                              // default.
                              pa.offlineType = 1;
                            }
                            List<UpdateVoiceFinishParams.Audios> audios = new ArrayList<>();
                            // f is the original session file, so the finish request reports its
                            // length, not that of the possibly downmixed copy that was uploaded.
                            File f = new File(dir,param.record.getSessionId()+".mp3");
                            // Deletes the temporary mono copy made in startUpdate; the original
                            // session file is left in place here.
                            if(!param.file.equals(f)) param.file.delete();
                            if(f.exists()) {
                              UpdateVoiceFinishParams.Audios a = new UpdateVoiceFinishParams.Audios(param.objectId,
                                  "mp3",f.length(),param.record.getDuration());
                              audios.add(a);
                              pa.audios = audios;
                              // The chain moves on to stage two only when the original file still
                              // exists; otherwise a toast is shown and the chain stops.
                              updateVoiceFinishParams.onNext(Pair.create(Pair.create(param.record,param.recordId),pa));
                            }else{
                              toast("本地音频文件不存在");
                            }

                          }, throwable -> {
                            // A failed upload hands the queue on to the next one.
                            Timber.e(throwable, "updateVoiceFile failed");
                            // Same cleanup as on success, so a failed upload leaves no temporary
                            // copy behind.
                            if(!param.file.equals(new File(dir,param.record.getSessionId()+".mp3"))) param.file.delete();
                            releaseTask();
                            toast("音频备份失败");
                          });

                }
            );
    updateVoiceFinishParams.subscribe(pair -> {
          // Stage two reports the finished upload; only on success does the record go on to stage
          // three.
          client.updateVoiceFinish(pair.first.first.getDeviceModel(),pair.first.second,pair.second)
                  .subscribe(res -> updateVoiceFinishResult.onNext(Pair.create(pair.first.first,pair.first.second)),
                          throwable -> {
                            Timber.e(throwable, "updateVoiceFinish failed");
                            toast("音频备份失败");
                          });
        }
    );
    updateVoiceFinishResult.subscribe(pair -> {
      // Removes the record's cache row by session id on a new thread, then asks the main list to
      // refresh.
      db.mivenixCacheDao().deleteCache(String.valueOf(pair.first.getSessionId()))
              .subscribeOn(Schedulers.newThread())
              .subscribe(integer -> {
                RxBus.get().send(new RefreshMainListEvent());
                Timber.i("[room] delete device cache "+integer);
              });
      if (handler != null) {
        handler.post(new Runnable() {
          @Override
          public void run() {
            Toast.makeText(getApplicationContext(),"音频备份完成",Toast.LENGTH_SHORT).show();
          }
        });
      }
      // Sent with the numeric record id and the record without waiting for the asynchronous cache
      // deletion.
      RxBus.get().send(UpdateVoiceFinishEvent.create(pair.second,pair.first));
    });

  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
      // The intent can be null when the system restarts the service; nothing is queued then.
      if (intent != null) {
        Record record = intent.getParcelableExtra(IntentKey.RECORD);
        String objectId = intent.getStringExtra(IntentKey.RECORD_OBJECTID);
        // A missing id defaults to 0.
        int recordId = intent.getIntExtra(IntentKey.RECORD_ID, 0);
        startUpdate(record, objectId, recordId);
      }
    return super.onStartCommand(intent, flags, startId);
  }

  private void startUpdate(Record record, String objectId, int recordId) {
    // Queued on the shared executor; releaseTask calls the executor's finish() to hand the queue
    // on.
    BaseSyncTask task = new BaseSyncTask() {
      @Override
      public void doTask() {
        // Reset for each task so that releaseTask takes effect once for this task.
        taskReleased.set(false);
        // Moves the file work, including the blocking FFmpeg call, onto an IO thread.
        Observable.just("")
                .observeOn(Schedulers.io())
                .subscribe(v -> {
                  MivenixCacheActivity.UpdateParam param = new MivenixCacheActivity.UpdateParam();
                  param.record = record;
                  param.recordId = recordId;
                  String fileName = record.getSessionId()+".mp3";
                  File file = new File(dir,fileName);
                  param.file = file;
                  if(!file.exists()){
                    if(handler!=null){
                      handler.post(()->{
                        Toast.makeText(getApplicationContext(),"本地无此文件",Toast.LENGTH_SHORT).show();
                      });
                    }
                    // Returns before any progress is sent; the queue moves on to the next upload.
                    releaseTask();
                    return;
                  }
                  // Progress 0 is announced before conversion, so the upload shows as started.
                  RxBus.get().send(UpdateProgress.create(0,record,false));
                  VoiceParams vp = FaroshUtils.getVoiceParams(param.file.getPath());
                  // Fallback when the file's format cannot be read: 16000 Hz and two channels,
                  // which sends the file through the downmix step.
                  int fs = 16000;
                  int channels = 2;
                  if(vp!=null){
                    fs = vp.sampleRate;
                    channels = vp.channelCount;
                  }
                  String s = "startUpdate::sampleRate="+fs +"--channel="+channels;
                  Timber.i(s);
                  if(channels!=1){
                    // downmix to mono before uploading
                    File target = new File(((FaroshApplication) getApplication()).getDownloadDirectory() + "/farosh/" + System.currentTimeMillis() + "_cache.mp3");
                    // Synchronous call. rc 0 means the mono file was written and replaces the
                    // upload file. Any other rc deletes the target and uploads the original with
                    // its channel count.
                    int rc = FFmpeg.execute("-i " + param.file.getPath() + " -ac 1 -c:v mp3 " + target.getPath());
                    if(rc == 0){
                      channels = 1;
                      param.file = target;
                    }else if(rc == 255){
                      target.delete();
                      Timber.i("addMp3Wave::Command execution cancelled by user.");
                    }else{
                      target.delete();
                      Timber.i("addMp3Wave::" + String.format("Command execution failed with rc=%d and the output below.", rc));
                      Config.printLastCommandOutput(4);
                    }
                  }
                  Timber.i("startUpdate---------");
                  VoiceUpdateParams params = new VoiceUpdateParams();
                  params.request = new VoiceUpdateParams.Request();
                  // Sample rate and channel count come from the probe above, with channels set to
                  // 1 after a successful downmix.
                  params.request.audio = new VoiceUpdateParams.Audio("audio/mp3;", fs,channels, 2);
                  param.objectId = objectId;
                  param.params = params;
                  AtomicInteger p = new AtomicInteger();
                  param.listener = (totalBytes, remainingBytes, done) -> {
                    // Percent sent so far; for example, totalBytes 2000 and remainingBytes 500
                    // give 1500*100/2000 = 75.
                    int progress = (int) ((totalBytes - remainingBytes) * 100.0f / totalBytes);
                    String msg = "progressListener="+progress +"--totalBytes="+totalBytes+"--remainingBytes="+remainingBytes;
                    Timber.i(msg);
                    // Only rising values are broadcast, so repeated or lower readings send no
                    // event.
                    if (progress > p.get()) {
                      UpdateProgress  event = UpdateProgress.create(progress, record,done);
                      RxBus.get().send(event);
                    }
                    if(done){
                      // Hands the queue on as soon as the transfer is done, before the finish call
                      // in stage two runs, so the next upload can start meanwhile.
                      releaseTask();
                    }
                    p.set(progress);
                  };
                  // Starts stage one; the progress listener above travels with the param.
                  updateVoiceFileParams.onNext(param);
                });
      }
    };
    UpdateFileSyncExecutorSample.getInstance()
        .enqueue(task);
  }


  /**
   * Hands the upload queue on to the next task, once per task (after the transfer is done, or
   * after an error).
   */
  private void releaseTask() {
    // compareAndSet lets only the first caller per task call finish(). A later call does nothing,
    // for example an upload error arriving after the listener reported done.
    if (taskReleased.compareAndSet(false, true)) {
      UpdateFileSyncExecutorSample.getInstance().finish();
    }
  }

  private void toast(String text) {
    // Toasts need the main thread while callers here run on Rx threads; nothing is shown if the
    // handler is not set yet.
    if (handler != null) {
      handler.post(() -> Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show());
    }
  }
}
