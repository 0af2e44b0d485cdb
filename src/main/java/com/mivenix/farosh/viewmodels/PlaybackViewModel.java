/*
 * Runs the playback screen's logic. Each input method pushes a value into a subject, and pipelines
 * wired once in the constructor turn those values into API calls, direct HTTP requests or parsed
 * MQTT messages, then publish results on output subjects. Most API pipelines pass failures through
 * pipeApiErrorsTo into apiError, which genericError exposes. switchMap means a newer input of the
 * same kind drops the request still in flight, so only the latest result arrives. Several mutable
 * fields (recordId, timestamp, shareType, deviceType, currentTransferMode) are written by inputs
 * or by the intent record and read later by pipelines or getters, so the call that sets one must
 * come before the call that reads it.
 */
package com.mivenix.farosh.viewmodels;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.michaelflisar.rxbus2.RxBusBuilder;
import com.mivenix.farosh.libs.ActivityViewModel;
import com.mivenix.farosh.libs.ApiEndpoint;
import com.mivenix.farosh.libs.Config;
import com.mivenix.farosh.libs.CurrentUserType;
import com.mivenix.farosh.libs.Environment;
import com.mivenix.farosh.libs.rx.Optional;
import com.mivenix.farosh.libs.rx.transformers.Transformers;
import com.mivenix.farosh.libs.utils.ObjectUtils;
import com.mivenix.farosh.models.AudioInfo;
import com.mivenix.farosh.models.CreateRecordRes;
import com.mivenix.farosh.models.Record;
import com.mivenix.farosh.models.RecordDetail;
import com.mivenix.farosh.models.RecordRevise;
import com.mivenix.farosh.models.StartRecordParams;
import com.mivenix.farosh.models.TransFinishMessage;
import com.mivenix.farosh.models.User;
import com.mivenix.farosh.services.ApiClientType;
import com.mivenix.farosh.services.apiresponses.ErrorEnvelope;
import com.mivenix.farosh.services.apiresponses.SummaryMessage;
import com.mivenix.farosh.services.database.FaroshDatabase;
import com.mivenix.farosh.services.mqtt.modles.MqttEvent;
import com.mivenix.farosh.services.mqtt.modles.RecordErrorInfo;
import com.mivenix.farosh.services.mqtt.modles.RecordStatus;
import com.mivenix.farosh.ui.activities.PlaybackActivity;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.ReplaySubject;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import timber.log.Timber;

/**
 * Groups the view model with the two contracts it implements, so screens can depend on Inputs and
 * Outputs separately while one object serves both.
 */
public interface PlaybackViewModel {

  /**
   * Every input subject is subscribed once, in the constructor; input methods only emit, and
   * results reach the activity only through the Outputs observables.
   */
  final class ViewModel extends ActivityViewModel<PlaybackActivity>
      implements Inputs, Outputs {

    /**
     * Used only to load a cached waveform for an offline record, keyed by its session id.
     */
    private FaroshDatabase db;

    /**
     * Written on an io thread when an offline intent record arrives, and read through
     * getDeviceType; it stays 0 if no such record came.
     */
    private long deviceType;

    /**
     * Holds the mode most recently passed to onlineOffline, set before that request is made, so it
     * reflects the requested mode whether or not the request succeeds.
     */
    private int currentTransferMode;
    /**
     * params of share code
     */
    private long timestamp;
    /**
     * Read when a share-code response arrives and paired with the url, so the type emitted is the
     * one from the latest fetchShareCode call.
     */
    private int shareType;
    /**
     * id of record
     */
    private long recordId;
    /**
     * Handle of the running progress poll; null until fetchTranslateProgress first runs.
     */
    private Disposable translateProgressDisposable;

    /**
     * Receives only the first current-user value, so it does not follow later changes to the
     * current user.
     */
    private final BehaviorSubject<User> user = BehaviorSubject.create();
    /**
     * A ReplaySubject keeps every detail ever emitted and replays all of them to a late
     * subscriber, not just the newest; it is fed by the intent fetch, reacquireData and
     * reacquireData(long).
     */
    private final ReplaySubject<RecordDetail> recordDetail = ReplaySubject.create();
    /**
     * Also replaying, so each later subscriber receives every earlier dialog-detail result.
     */
    private final ReplaySubject<RecordDetail> showPlaybackSettingDialogResult = ReplaySubject.create();
    /**
     * This and the next three subjects carry clicks straight from the input methods to the
     * matching outputs, with no processing.
     */
    private final PublishSubject<Boolean> recordPlayPause = PublishSubject.create();
    private final PublishSubject<Optional> nextTag = PublishSubject.create();
    private final PublishSubject<Optional> prevTag = PublishSubject.create();
    private final PublishSubject<Optional> recordContinue = PublishSubject.create();

    /**
     * Keeps the latest share url paired with its share type, so a screen that subscribes later
     * still gets the last result.
     */
    private final BehaviorSubject<Pair<String, Integer>> shareCode = BehaviorSubject.create();
    private final PublishSubject<File> uploadImage = PublishSubject.create();
    private final PublishSubject<String> imageUrl = PublishSubject.create();
    /**
     * Carries only the record id; the timestamp reaches the request through the field.
     */
    private final PublishSubject<Long> fetchShareCode = PublishSubject.create();
    private final PublishSubject<Pair<Long, RecordRevise>> saveClicked = PublishSubject.create();
    private final PublishSubject<String> saveSuccess = PublishSubject.create();
    /**
     * Raw status string of the offline ASR job, fed by the getAsrOfflineStatus pipeline.
     */
    private final PublishSubject<String> asrOfflineStatus = PublishSubject.create();
    private final PublishSubject<Optional> startAsrOfflineSuccess = PublishSubject.create();
    private final PublishSubject<Optional> startOtgAsrOfflineSuccess = PublishSubject.create();

    /**
     * Filled either from the offline cache in the database or from the waveform HTTP request; a
     * late subscriber gets the most recent list.
     */
    private final BehaviorSubject<List<Integer>> waveform = BehaviorSubject.create();
    /**
     * Fed from an OkHttp callback thread, so values arrive off the main thread.
     */
    private final PublishSubject<AudioInfo> audioInfo = PublishSubject.create();

    /**
     * Receives error info parsed from "info_error" MQTT events of type "comm".
     */
    private final PublishSubject<RecordErrorInfo> cacheSyncError = PublishSubject.create();

    private final PublishSubject<Optional> reacquireData = PublishSubject.create();
    private final PublishSubject<Long> reacquireFaroshData = PublishSubject.create();
    /**
     * Record ids whose offline ASR status should be requested.
     */
    private final PublishSubject<Long> getAsrOfflineStatus = PublishSubject.create();
    private final PublishSubject<String> getWaveform = PublishSubject.create();
    private final PublishSubject<String> getAudioInfo = PublishSubject.create();
    /**
     * Pairs of record id and speaker; this and the OTG variant below reach the same client call.
     */
    private final PublishSubject<Pair<Long, Integer>> startAsrOffline = PublishSubject.create();
    private final PublishSubject<Pair<Long, Integer>> startOtgAsrOffline = PublishSubject.create();
    /**
     * Pairs the parsed record statuses with the time carried by the MQTT event that delivered
     * them.
     */
    private final PublishSubject<Pair<Optional<List<RecordStatus>>, Long>> deviceRecordingStatus = PublishSubject.create();
    /**
     * Holds the latest non-null config, replayed to late subscribers.
     */
    private final BehaviorSubject<Config> config = BehaviorSubject.create();
    private final PublishSubject<Optional> guide = PublishSubject.create();

    /**
     * Pairs of record id and restart parameters; the response is discarded.
     */
    private final PublishSubject<Pair<Long, StartRecordParams>> restartParams = PublishSubject.create();
    /**
     * Latest summary list, replayed to late subscribers.
     */
    private final BehaviorSubject<SummaryMessage> summarySections = BehaviorSubject.create();
    private final PublishSubject<Long> fetchRecordDetailParams = PublishSubject.create();
    private final PublishSubject<Long> fetchNoteParams = PublishSubject.create();
    private final PublishSubject<Long> fetchProgressParams = PublishSubject.create();
    /**
     * Pairs of progress value and task type taken from each progress response.
     */
    private final PublishSubject<Pair<Integer, Integer>> translateProgressResult = PublishSubject.create();
    private final PublishSubject<TransFinishMessage> translateFinishMessageResult = PublishSubject.create();
    private final PublishSubject<Optional> saveTextResult = PublishSubject.create();
    /**
     * Holds the last offline record read from the launching intent.
     */
    private final BehaviorSubject<Record> mivenixOffline = BehaviorSubject.create();
    /**
     * MQTT events handed in by the activity; they go through the same handler as events from the
     * bus.
     */
    private final PublishSubject<MqttEvent> mqttEvent = PublishSubject.create();
    /**
     * Sink for API errors from the pipelines that use pipeApiErrorsTo.
     */
    private final PublishSubject<ErrorEnvelope> apiError = PublishSubject.create();
    /**
     * Pairs of device type and record for creating an offline record; the OTG variant below calls
     * the same endpoint.
     */
    private final PublishSubject<Pair<Integer, Record>> createOfflineRecordParams = PublishSubject.create();
    private final PublishSubject<Pair<Integer, Record>> createOtgOfflineRecordParams = PublishSubject.create();
    private final PublishSubject<CreateRecordRes> createOfflineRecordResult = PublishSubject.create();
    private final PublishSubject<CreateRecordRes> createOtgOfflineRecordResult = PublishSubject.create();
    /**
     * Nested pair of record id and (device id, transfer mode), unpacked into three arguments for
     * the client call.
     */
    private final PublishSubject<Pair<Long, Pair<String, Integer>>> onlineOfflineParams = PublishSubject.create();
    private final PublishSubject<Optional> onlineOfflineResult = PublishSubject.create();
    /**
     * Record ids to send to the manual-check endpoint; its boolean result goes to
     * manualCheckResult.
     */
    private final PublishSubject<Long> manualCheckParams = PublishSubject.create();
    private final PublishSubject<Boolean> manualCheckResult = PublishSubject.create();
    /**
     * Pairs of record id and speaker; the response is discarded.
     */
    private final PublishSubject<Pair<Long, Integer>> changeSpeakerParams = PublishSubject.create();
    private final PublishSubject<Optional> showPlaybackSettingDialog = PublishSubject.create();

    private final ApiClientType client;
    private final CurrentUserType currentUser;
    private final Gson gson;

    /**
     * Assigned to apiError in the constructor, so genericError() returns null only if read before
     * construction completes.
     */
    private Observable<ErrorEnvelope> genericError;

    /**
     * Both fields point at this same instance, typed to expose only one side.
     */
    public final PlaybackViewModel.Outputs outputs = this;
    public final PlaybackViewModel.Inputs inputs = this;

    /**
     * Latest note text, replayed to late subscribers.
     */
    private final BehaviorSubject<String> noteContent = BehaviorSubject.create();


    /**
     * Wires every pipeline before any input can fire; each input subject is a PublishSubject, so a
     * value emitted before its pipeline is subscribed would be lost.
     */
    @SuppressLint("CheckResult")
    public ViewModel(final @NonNull Environment environment) {
      super(environment);
      this.client = environment.apiClient();
      this.currentUser = environment.currentUser();
      this.gson = environment.gson();
      this.db = environment.faroshDatabase();

      // take(1) stops after the first user, and bindToLifecycle ties the subscription to the
      // activity.
      this.currentUser.observable()
              .take(1L)
              .compose(bindToLifecycle())
              .subscribe(this.user::onNext);

      // Reads the record parcelable from the launching intent; ofType passes on only values that
      // are Record instances.
      final Observable<Record> intentRecord = intent()
              .map(intent -> intent.getParcelableExtra("com.mivenix.farosh.intent_record"))
              .ofType(Record.class);

      // Only a positive id of one of these record types triggers the initial detail fetch; any
      // other type gets no detail from this path.
      intentRecord
              .filter(record -> record.getId() > 0 && (
                      record.getRecordType() == Record.RecordType.NONE ||
                              record.getRecordType() == Record.RecordType.GREETING ||
                              record.getRecordType() == Record.RecordType.TRANSLATION ||
                              record.getRecordType() == Record.RecordType.IMPORTED_FILE ||
                              record.getRecordType() == Record.RecordType.VOICE_TEXT_RECORD ||
                              record.getRecordType() == Record.RecordType.VOICE_OTG_RECORD ||
                              record.getRecordType() == Record.RecordType.VOICE_OTG_RECORD_WEB)
              )
              .map(record -> this.recordId = record.getId())
              .switchMap(recordId -> this.client
                      .fetchRecordDetail(recordId)
                      .compose(Transformers.pipeApiErrorsTo(this.apiError))
              )
              .compose(bindToLifecycle())
              .compose(Transformers.neverError())
              .subscribe(this.recordDetail);

      // Offline records take this path, which runs on the io scheduler, so deviceType and the
      // subject emissions happen off the main thread.
      intentRecord.filter(Record::isMivenixOffline)
              .observeOn(Schedulers.io())
              .subscribe(record -> {
                deviceType = record.getDeviceType();

                if (record.isMivenixOffline()) {
                  mivenixOffline.onNext(record);
                  // The session id is turned into its text form and wrapped in a one-element array
                  // as the directory-name key; each matching cache entry emits its waveform list.
                  db.mivenixCacheDao().loadAllByDirName(new String[]{record.getSessionId() + ""}).subscribe(mivenixCache -> {
                    Timber.i("loadAllByDirName " + mivenixCache + " *** " + record.getId());
                    Timber.i("waveform.onNext %s", mivenixCache.getWaveform().size());
                    waveform.onNext(mivenixCache.getWaveform());
                  });
                } else {
                  Timber.i("intentRecord recordId=%s", record.getId());
                  this.recordId = record.getId();
                  reacquireData();
                }
              });

      // Each object id starts its own OkHttp call with no switchMap, so an earlier request is not
      // cancelled and responses may arrive in any order.
      this.getAudioInfo
              .subscribe(this::doAudioInfoRequest);
      this.getWaveform
              .subscribe(this::doWaveformRequest);

      // The latest status string replaces any earlier request still running, through switchMap.
      this.getAsrOfflineStatus
              .switchMap(recordId -> this.client
                      .getAsrOfflineStatus(recordId)
                      .compose(Transformers.pipeApiErrorsTo(this.apiError))
              )
              .compose(bindToLifecycle())
              .compose(Transformers.neverError())
              .subscribe(this.asrOfflineStatus);

      // neverError is applied both to each upload and to the outer stream, and the returned url is
      // relayed to imageUrl.
      this.uploadImage
              .switchMap(file -> this.client
                      .uploadImage(file)
                      .compose(Transformers.pipeApiErrorsTo(this.apiError))
                      .compose(Transformers.neverError())
              )
              .compose(bindToLifecycle())
              .compose(Transformers.neverError())
              .subscribe(imageUrl::onNext);

      // The response value is ignored; each success becomes an empty Optional on
      // startAsrOfflineSuccess.
      this.startAsrOffline
              .switchMap(recordIdAndSpeaker -> this.client
                      .startAsrOffline(recordIdAndSpeaker.first, recordIdAndSpeaker.second)
                      .compose(Transformers.pipeApiErrorsTo(this.apiError))
              )
              .compose(bindToLifecycle())
              .compose(Transformers.neverError())
              .subscribe(__ -> {
                startAsrOfflineSuccess.onNext(Optional.empty());
              });

      // Calls the same client method as the pipeline above; only the success subject differs,
      // letting the screen tell the two flows apart.
      this.startOtgAsrOffline
              .switchMap(recordIdAndSpeaker -> this.client
                      .startAsrOffline(recordIdAndSpeaker.first, recordIdAndSpeaker.second)
                      .compose(Transformers.pipeApiErrorsTo(this.apiError))
              )
              .compose(bindToLifecycle())
              .compose(Transformers.neverError())
              .subscribe(__ -> {
                startOtgAsrOfflineSuccess.onNext(Optional.empty());
              });

      // Reads the timestamp field when the request is built, so fetchShareCode must set it before
      // emitting, as it does.
      this.fetchShareCode
              .switchMap(recordId -> this.client
                      .getShareCode(recordId, timestamp)
                      .compose(Transformers.pipeApiErrorsTo(this.apiError))
              )
              .compose(bindToLifecycle())
              .compose(Transformers.neverError())
              .subscribe(url -> shareCode.onNext(Pair.create(url, shareType)));

      // Pairs of record id and revision are sent to reviseRecord, and the response string goes to
      // saveSuccess.
      this.saveClicked
              .switchMap(recordIdAndInfo -> this.client
                      .reviseRecord(recordIdAndInfo.first, recordIdAndInfo.second)
                      .compose(Transformers.pipeApiErrorsTo(this.apiError))
              )
              .compose(bindToLifecycle())
              .compose(Transformers.neverError())
              .subscribe(this.saveSuccess);

      // Reads the recordId field when each request is built, e.g. an id of 15 set from the intent
      // or by reacquireData(long) fetches detail 15.
      this.reacquireData
              .switchMap(__ -> {
                Timber.i("reacquireData fetchRecordDetail");
                return this.client
                        .fetchRecordDetail(recordId)
                        .compose(Transformers.pipeApiErrorsTo(this.apiError));
              })
              .compose(bindToLifecycle())
              .compose(Transformers.neverError())
              .subscribe(this.recordDetail::onNext);

      // Makes the same detail fetch as reacquireData, including the same log text, but sends the
      // result to the dialog subject instead.
      this.showPlaybackSettingDialog
              .switchMap(__ -> {
                Timber.i("reacquireData fetchRecordDetail");
                return this.client
                        .fetchRecordDetail(recordId)
                        .compose(Transformers.pipeApiErrorsTo(this.apiError));
              })
              .compose(bindToLifecycle())
              .compose(Transformers.neverError())
              .subscribe(this.showPlaybackSettingDialogResult::onNext);

      // Each success becomes an empty Optional on onlineOfflineResult; currentTransferMode was
      // already set by the input method.
      this.onlineOfflineParams
              .switchMap(recordIdAndInfo -> this.client
                      .onlineOffline(recordIdAndInfo.first, recordIdAndInfo.second.first, recordIdAndInfo.second.second)
                      .compose(Transformers.pipeApiErrorsTo(this.apiError))
              )
              .compose(bindToLifecycle())
              .compose(Transformers.neverError())
              .subscribe(success -> {
                onlineOfflineResult.onNext(Optional.empty());
              });

      // - Handle events from mqtt
      RxBusBuilder.create(MqttEvent.class)
              .withBound(this)
              .subscribe(this::respondRecordEvent);

      this.genericError = this.apiError;

      // Null configs are filtered out, so config only ever holds a real value.
      environment.currentConfig().observable()
              .filter(ObjectUtils::isNotNull)
              .compose(bindToLifecycle())
              .subscribe(this.config::onNext);

      // The result is discarded; only failures have an effect, reported through apiError.
      restartParams
              .switchMap(recordIdAndInfo -> this.client
                      .restartRecord(recordIdAndInfo.first, recordIdAndInfo.second)
                      .compose(Transformers.pipeApiErrorsTo(this.apiError))
              )
              .compose(bindToLifecycle())
              .compose(Transformers.neverError())
              .subscribe();

      // Despite its name, this subject drives fetchSummaryList; this pipeline and the note
      // pipeline do not pipe API errors to apiError, so genericError does not see their failures.
      this.fetchRecordDetailParams
              .switchMap(this.client::fetchSummaryList)
              .compose(bindToLifecycle())
              .compose(Transformers.neverError())
              .subscribe(this.summarySections::onNext);

      // The fetched note text is pushed into noteContent.
      this.fetchNoteParams
              .switchMap(this.client::fetchNote)
              .compose(bindToLifecycle())
              .compose(Transformers.neverError())
              .subscribe(this.noteContent::onNext);

      // Each progress request swallows its own failure, so one failed request does not end this
      // pipeline and later polls still produce results.
      this.fetchProgressParams
              .switchMap(it -> this.client.offlineTranslateProgress(it)
                      .compose(Transformers.pipeApiErrorsTo(this.apiError))
                      .compose(Transformers.neverError())
              )
              .compose(bindToLifecycle())
              .subscribe(progress -> {
                // Splits each progress response into its progress value and task type.
                translateProgressResult.onNext(Pair.create(progress.getProgress(), progress.getTaskType()));
              });

      // Pairs of device type and record go to createOfflineRecord, and the response is relayed to
      // createOfflineRecordResult.
      this.createOfflineRecordParams
              .switchMap(deviceTypeAndRecord -> this.client
                      .createOfflineRecord(deviceTypeAndRecord.first, deviceTypeAndRecord.second)
                      .compose(Transformers.pipeApiErrorsTo(this.apiError))
              )
              .compose(bindToLifecycle())
              .compose(Transformers.neverError())
              .subscribe(createOfflineRecordResult::onNext);

      // Same endpoint as createOfflineRecordParams; only the result subject differs.
      this.createOtgOfflineRecordParams
              .switchMap(deviceTypeAndRecord -> this.client
                      .createOfflineRecord(deviceTypeAndRecord.first, deviceTypeAndRecord.second)
                      .compose(Transformers.pipeApiErrorsTo(this.apiError))
              )
              .compose(bindToLifecycle())
              .compose(Transformers.neverError())
              .subscribe(res -> {
                createOtgOfflineRecordResult.onNext(res);
              });

      // Takes the record id explicitly rather than reading the field, though reacquireData(long)
      // also stores it in the field.
      this.reacquireFaroshData
              .switchMap(recordId -> this.client
                      .fetchRecordDetail(recordId)
                      .compose(Transformers.pipeApiErrorsTo(this.apiError)))
              .compose(bindToLifecycle())
              .compose(Transformers.neverError())
              .subscribe(this.recordDetail);

      // The boolean from the manual-check endpoint is relayed to manualCheckResult.
      this.manualCheckParams
              .switchMap(recordId -> this.client
                      .manualCheck(recordId)
                      .compose(Transformers.pipeApiErrorsTo(this.apiError))
              )
              .compose(bindToLifecycle())
              .compose(Transformers.neverError())
              .subscribe(this.manualCheckResult);

      // The speaker change response is discarded; failures go to apiError.
      this.changeSpeakerParams
              .switchMap(recordIdAndSpeaker -> this.client
                      .speaker(recordIdAndSpeaker.first, recordIdAndSpeaker.second)
                      .compose(Transformers.pipeApiErrorsTo(this.apiError))
              )
              .compose(bindToLifecycle())
              .compose(Transformers.neverError())
              .subscribe();

      // Events pushed in by the activity join the same handler as bus events, bound to the
      // lifecycle.
      this.mqttEvent
              .compose(bindToLifecycle())
              .compose(Transformers.neverError())
              .subscribe(this::respondRecordEvent);
    }

    /**
     * Sends a HEAD request and builds AudioInfo from response headers; a new OkHttpClient is built
     * on each call. A failed call and any status other than 200 emit nothing.
     */
    private void doAudioInfoRequest(String objectId) {
      OkHttpClient.Builder builder = new OkHttpClient.Builder();
      OkHttpClient client = builder.build();
      Request request = new Request.Builder()
              .head()
              .url(ApiEndpoint.PRODUCTION.local(HttpUrl.get("https://audio-service.example/audio/stream/v1?objectId=" + objectId))).build();

      Call call = client.newCall(request);

      call.enqueue(new Callback() {
        @Override
        public void onFailure(@NonNull Call call, @NonNull IOException e) {
        }

        @Override
        public void onResponse(@NonNull Call call, @NonNull Response response) {
          // Only exactly 200 counts; any other code, such as 206 or 404, emits nothing.
          if (response.code() == 200) {
            String contentLength = response.headers().get("Content-Length");
            String duration = response.headers().get("Duration");

            AudioInfo audioInfo = new AudioInfo();
            // A missing header leaves that field at its default; e.g. Content-Length "2048" with
            // no Duration header gives length 2048 and an unset duration.
            if (contentLength != null) {
              audioInfo.setContentLength(Long.parseLong(contentLength));
            }
            if (duration != null) {
              // A header value "12.5" becomes 12.5f.
              audioInfo.setDuration(Float.parseFloat(duration));
            }
            // ViewModel.this is needed because the inner class has no audioInfo field of its own
            // to resolve the name.
            ViewModel.this.audioInfo.onNext(audioInfo);
          }
        }

      });
    }

    /**
     * GETs the waveform as a JSON integer array and emits it on waveform; e.g. a body of [3,7,2]
     * emits the list 3, 7, 2.
     */
    public void doWaveformRequest(String objectId) {
      OkHttpClient.Builder builder = new OkHttpClient.Builder();
      OkHttpClient client = builder.build();
      Request request = new Request.Builder()
              .get()
              .url(ApiEndpoint.PRODUCTION.local(HttpUrl.get("https://audio-service.example/audio/wave/v1?objectId=" + objectId))).build();

      Call call = client.newCall(request);

      call.enqueue(new Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
          // Non-200 responses are ignored, as are failures through the empty onFailure.
          if (response.code() == 200) {
            // The anonymous TypeToken subclass keeps the List<Integer> generic type for Gson.
            Type listType = new TypeToken<List<Integer>>() {
            }.getType();
            // The response body is read fully into a string; an empty body makes Gson return null,
            // and nothing is emitted.
            List<Integer> waveform = gson.fromJson(response.body().string(), listType);
            if (waveform != null) {
              ViewModel.this.waveform.onNext(waveform);
            }
          }
        }
      });
    }

    /**
     * respond mqtt record event
     *
     * @param mqttEvent mqtt received record event
     */
    private void respondRecordEvent(final MqttEvent mqttEvent) {
      // Dispatches first on cmd, then on type; unmatched commands and types are dropped without
      // output.
      switch (mqttEvent.getCmd()) {
        case "record":
          // For "info" the data is a JSON list of statuses, emitted with the event time, e.g. two
          // statuses and time 1000 become the pair (Optional of the list, 1000).
          if (mqttEvent.getType().equals("info")) {
            Type type = new TypeToken<List<RecordStatus>>() {
            }.getType();
            List<RecordStatus> statuses = gson.fromJson(mqttEvent.getData(), type);
            deviceRecordingStatus.onNext(Pair.create(Optional.of(statuses), mqttEvent.getTime()));
          } else if (TextUtils.equals(mqttEvent.getType(), "text_saved")) {
            saveTextResult.onNext(Optional.empty());
          }
          break;
        case "info_error":
          // For "info_error", only type "comm" is parsed into RecordErrorInfo and sent to
          // cacheSyncError.
          if (mqttEvent.getType().equals("comm")) {
            RecordErrorInfo error = gson.fromJson(mqttEvent.getData(), new TypeToken<RecordErrorInfo>() {
            }.getType());
            cacheSyncError.onNext(error);
          }
          break;
        case "record_offline":
          // Only "trans_finish_res" is handled for offline records; the parsed message goes to
          // translateFinishMessageResult.
          if (TextUtils.equals(mqttEvent.getType(), "trans_finish_res")) {
            Timber.i("TYPE_TRANS_FINISH_RES");
            Type type = new TypeToken<TransFinishMessage>() {
            }.getType();
            TransFinishMessage transFinishMessage = gson.fromJson(mqttEvent.getData(), type);
            translateFinishMessageResult.onNext(transFinishMessage);
          }
          break;
        default:
          break;
      }
    }

    // - Inputs
    @Override
    public Observable<RecordDetail> recordDetail() {
      return this.recordDetail;
    }

    @Override
    public Observable<RecordDetail> showPlaybackSettingDialogResult() {
      return this.showPlaybackSettingDialogResult;
    }

    /**
     * The flag is relayed unchanged to recordPlayPause.
     */
    @Override
    public void playPauseClick(final boolean running) {
      this.recordPlayPause.onNext(running);
    }

    @Override
    public void nextClick() {
      this.nextTag.onNext(Optional.empty());
    }

    @Override
    public void prevClick() {
      this.prevTag.onNext(Optional.empty());
    }

    @Override
    public void continueClick() {
      this.recordContinue.onNext(Optional.empty());
    }

    /**
     * Both fields are set before the id is emitted, because the pipeline reads timestamp when
     * building the request and shareType when the url returns.
     */
    @Override
    public void fetchShareCode(long timestamp, long recordId, int type) {
      this.timestamp = timestamp;
      this.shareType = type;
      this.fetchShareCode.onNext(recordId);
    }

    @Override
    public void uploadImage(File imageFile) {
      this.uploadImage.onNext(imageFile);
    }

    @Override
    public void saveClick(long recordId, RecordRevise recordRevise) {
      this.saveClicked.onNext(Pair.create(recordId, recordRevise));
    }

    /**
     * Fetches detail for whatever recordId currently holds; before any id is set, the field holds
     * 0.
     */
    @Override
    public void reacquireData() {
      this.reacquireData.onNext(Optional.empty());
    }

    /**
     * Storing the id first lets later reacquireData() and showPlaybackSettingDialog calls fetch
     * the same record.
     */
    @Override
    public void reacquireData(long recordId) {
      this.recordId = recordId;
      this.reacquireFaroshData.onNext(recordId);
    }

    @Override
    public void startAsrOffline(long recordId, int speaker) {
      this.startAsrOffline.onNext(Pair.create(recordId, speaker));
    }

    @Override
    public void startOtgAsrOffline(long recordId, int speaker) {
      this.startOtgAsrOffline.onNext(Pair.create(recordId, speaker));
    }

    @Override
    public void getAsrOfflineStatus(long recordId) {
      this.getAsrOfflineStatus.onNext(recordId);
    }

    /**
     * Starts the waveform request for this object id.
     */
    public void getWaveform(String objectId) {
      this.getWaveform.onNext(objectId);
    }

    /**
     * Starts the audio-info request for this object id.
     */
    public void getAudioInfo(String objectId) {
      this.getAudioInfo.onNext(objectId);
    }

    @Override
    public void restartRecord(long id, StartRecordParams params) {
      restartParams.onNext(Pair.create(id, params));
    }

    /**
     * Despite its name, this feeds the summary-list request, and its result appears on
     * summarySections.
     */
    @Override
    public void fetchRecordDetail(Long recordId) {
      fetchRecordDetailParams.onNext(recordId);
    }

    @Override
    public void fetchNote(Long recordId) {
      fetchNoteParams.onNext(recordId);
    }

    /**
     * Polls progress right away and then every 7 seconds. A second call is ignored while polling
     * runs, even with a different id, so the first id keeps being polled.
     */
    @Override
    public void fetchTranslateProgress(long recordId) {
      if (translateProgressDisposable == null || translateProgressDisposable.isDisposed()) {
        translateProgressDisposable = Observable.interval(0L, 7L, TimeUnit.SECONDS)
                .compose(bindToLifecycle())
                .compose(Transformers.neverError())
                .subscribe(__ -> {
                  // Each tick only emits the id; because fetchProgressParams uses switchMap, a
                  // progress request still pending at the next tick is dropped, e.g. one that
                  // takes 9 seconds never completes.
                  fetchProgressParams.onNext(recordId);
                });
      }
    }

    /**
     * A disposed field lets fetchTranslateProgress restart polling on this instance.
     */
    @Override
    public void disposePolling() {
      // Leaves the reference in place; the disposed state is what lets fetchTranslateProgress
      // start polling again.
      if (translateProgressDisposable != null && !translateProgressDisposable.isDisposed()) {
        translateProgressDisposable.dispose();
      }
    }

    @Override
    public void mqttEvent(MqttEvent mqttEvent) {
      this.mqttEvent.onNext(mqttEvent);
    }

    @Override
    public void createOfflineRecord(int deviceType, Record record) {
      this.createOfflineRecordParams.onNext(Pair.create(deviceType, record));
    }

    @Override
    public void createOtgOfflineRecord(int deviceType, Record record) {
      this.createOtgOfflineRecordParams.onNext(Pair.create(deviceType, record));
    }

    @Override
    public void onlineOffline(long id, String deviceId, int transferMode) {
      // Stored before the request is emitted, so getCurrentTransferMode returns the new mode right
      // away.
      currentTransferMode = transferMode;
      // Packs the device id and mode into an inner pair, which the pipeline unpacks.
      onlineOfflineParams.onNext(Pair.create(id, Pair.create(deviceId, transferMode)));
    }

    @Override
    public void manualCheck(long recordId) {
      manualCheckParams.onNext(recordId);
    }

    @Override
    public void changeSpeaker(long recordId, int speaker) {
      // Passes the pair to the speaker pipeline, which discards the response.
      changeSpeakerParams.onNext(Pair.create(recordId, speaker));
    }

    @Override
    public void showPlaybackSettingDialog() {
      // The empty Optional only signals; the record id comes from the recordId field.
      showPlaybackSettingDialog.onNext(Optional.empty());
    }

    public void showGuide() {
      guide.onNext(Optional.empty());
    }

    // - Outputs
    @Override
    public Observable<User> user() {
      return this.user;
    }

    @Override
    public Observable<Boolean> recordPlayPause() {
      return this.recordPlayPause;
    }

    @Override
    public Observable<Optional> nextTag() {
      return this.nextTag;
    }

    @Override
    public Observable<Optional> prevTag() {
      return this.prevTag;
    }

    @Override
    public Observable<Optional> recordContinue() {
      return this.recordContinue;
    }

    @Override
    public Observable<String> imageUrl() {
      return this.imageUrl;
    }

    @Override
    public Observable<Pair<String, Integer>> shareCode() {
      return this.shareCode;
    }

    @Override
    public Observable<String> saveSuccess() {
      return this.saveSuccess;
    }

    @Override
    public Observable<List<Integer>> waveform() {
      return waveform;
    }

    @Override
    public Observable<AudioInfo> audioInfo() {
      return audioInfo;
    }

    @Override
    public Observable<Optional> startAsrOfflineSuccess() {
      return startAsrOfflineSuccess;
    }

    @Override
    public Observable<Optional> startOtgAsrOfflineSuccess() {
      return startOtgAsrOfflineSuccess;
    }

    @Override
    public Observable<String> asrOfflineStatus() {
      return this.asrOfflineStatus;
    }

    @Override
    public Observable<Pair<Optional<List<RecordStatus>>, Long>> deviceRecordingStatus() {
      return this.deviceRecordingStatus;
    }

    @Override
    public Observable<ErrorEnvelope> genericError() {
      // Backed by apiError, so it reports failures from the pipelines that pipe to apiError but
      // not those from the summary and note pipelines.
      return this.genericError;
    }

    @Override
    public Observable<Config> config() {
      return config;
    }

    /**
     * Written on an io thread by the offline intent pipeline; it reads 0 until an offline record
     * arrives.
     */
    public long getDeviceType() {
      return deviceType;
    }

    /**
     * Returns the mode from the last onlineOffline call, or 0 if there was none.
     */
    public int getCurrentTransferMode() {
      return currentTransferMode;
    }

    @Override
    public Observable<SummaryMessage> summarySections() {
      return this.summarySections;
    }

    @Override
    public Observable<String> noteContent() {
      return this.noteContent;
    }

    @Override
    public Observable<Pair<Integer, Integer>> translateProgressResult() {
      return translateProgressResult;
    }

    @Override
    public Observable<TransFinishMessage> translateFinishMessageResult() {
      return translateFinishMessageResult;
    }

    @Override
    public Observable<Optional> saveTextResult() {
      return saveTextResult;
    }

    @Override
    public Observable<Record> mivenixOffline() {
      return mivenixOffline;
    }

    @Override
    public Observable<CreateRecordRes> createOfflineRecordResult() {
      return createOfflineRecordResult;
    }

    @Override
    public Observable<CreateRecordRes> createOtgOfflineRecordResult() {
      return createOtgOfflineRecordResult;
    }

    @Override
    public Observable<Optional> onlineOfflineResult() {
      return onlineOfflineResult;
    }

    @Override
    public Observable<Boolean> manualCheckResult() {
      return manualCheckResult;
    }
  }

  /**
   * Each method only pushes its arguments into a subject or field; results never come back as
   * return values and must be observed through Outputs.
   */
  interface Inputs {
    void playPauseClick(boolean running);

    void nextClick();

    void prevClick();

    void continueClick();

    /**
     * The timestamp and type are kept in fields rather than sent with the id.
     */
    void fetchShareCode(long timestamp, long recordId, int type);

    void uploadImage(File imageFile);

    void saveClick(long recordId, RecordRevise recordRevise);

    void reacquireData();

    /**
     * Unlike the no-argument overload, this one also updates the stored record id.
     */
    void reacquireData(long recordId);

    void startAsrOffline(long recordId, int speaker);

    void startOtgAsrOffline(long recordId, int speaker);

    void getAsrOfflineStatus(long recordId);

    void getWaveform(String objectId);

    void getAudioInfo(String objectId);

    void restartRecord(long id, StartRecordParams params);

    void fetchRecordDetail(Long recordId);

    void fetchNote(Long recordId);

    /**
     * Starts polling only if no poll is running; disposePolling must be called before the id can
     * change.
     */
    void fetchTranslateProgress(long recordId);

    void disposePolling();

    void mqttEvent(MqttEvent mqttEvent);

    void createOfflineRecord(int deviceType, Record record);

    void createOtgOfflineRecord(int deviceType, Record record);

    void onlineOffline(long id, String deviceId, int transferMode);

    void manualCheck(long id);

    void changeSpeaker(long recordId, int speaker);

    void showPlaybackSettingDialog();

    void showGuide();

  }

  /**
   * Observable results the activity subscribes to; the recordDetail, user, shareCode, waveform,
   * config, summarySections, noteContent and mivenixOffline streams replay past values to new
   * subscribers, while the rest deliver only values emitted after subscription.
   */
  interface Outputs {
    Observable<RecordDetail> recordDetail();

    Observable<RecordDetail> showPlaybackSettingDialogResult();

    Observable<User> user();

    Observable<Boolean> recordPlayPause();

    Observable<Optional> nextTag();

    Observable<Optional> prevTag();

    Observable<Optional> recordContinue();

    Observable<String> imageUrl();

    Observable<Pair<String, Integer>> shareCode();

    Observable<String> saveSuccess();

    Observable<List<Integer>> waveform();

    Observable<AudioInfo> audioInfo();

    Observable<Optional> startAsrOfflineSuccess();

    Observable<Optional> startOtgAsrOfflineSuccess();

    Observable<String> asrOfflineStatus();

    /**
     * Pairs statuses parsed from an MQTT record event with that event's time.
     */
    Observable<Pair<Optional<List<RecordStatus>>, Long>> deviceRecordingStatus();

    Observable<ErrorEnvelope> genericError();

    Observable<Config> config();

    Observable<SummaryMessage> summarySections();

    Observable<String> noteContent();

    /**
     * Pairs of progress and task type from each successful poll.
     */
    Observable<Pair<Integer, Integer>> translateProgressResult();

    Observable<TransFinishMessage> translateFinishMessageResult();

    Observable<Optional> saveTextResult();

    Observable<Record> mivenixOffline();

    Observable<CreateRecordRes> createOfflineRecordResult();

    Observable<CreateRecordRes> createOtgOfflineRecordResult();

    Observable<Optional> onlineOfflineResult();

    Observable<Boolean> manualCheckResult();
  }
}
