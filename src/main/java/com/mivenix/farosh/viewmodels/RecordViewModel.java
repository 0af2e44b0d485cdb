/*
 * Connects the recording screen to the server and to device events delivered over MQTT. The
 * constructor wires each input subject into a pipeline. Pause, play, mark and finish calls become
 * API requests. Incoming MQTT events are decoded in respondRecordEvent and fanned out to the
 * play/pause, mark, stop, volume and offline outputs. The record id taken from the launching
 * intent's RecordDetail is the shared state that decides whether a status or mark event belongs to
 * this screen. User, record detail and config use BehaviorSubjects so a late subscriber still gets
 * the latest value; the other outputs are PublishSubjects and drop values sent before anyone
 * subscribes.
 */
package com.mivenix.farosh.viewmodels;

import android.annotation.SuppressLint;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mivenix.farosh.libs.ActivityViewModel;
import com.mivenix.farosh.libs.Config;
import com.mivenix.farosh.libs.CurrentUserType;
import com.mivenix.farosh.libs.Environment;
import com.mivenix.farosh.libs.rx.Optional;
import com.mivenix.farosh.libs.rx.transformers.Transformers;
import com.mivenix.farosh.libs.utils.ObjectUtils;
import com.mivenix.farosh.models.MarkRecordParams;
import com.mivenix.farosh.models.RecordDetail;
import com.mivenix.farosh.models.StartRecordParams;
import com.mivenix.farosh.models.User;
import com.mivenix.farosh.services.ApiClientType;
import com.mivenix.farosh.services.apiresponses.ErrorEnvelope;
import com.mivenix.farosh.services.mqtt.modles.MqttEvent;
import com.mivenix.farosh.services.mqtt.modles.RecordStatus;
import com.mivenix.farosh.ui.activities.RecordActivity;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public interface RecordViewModel {
    interface Inputs {
        // 发布 RecordActivity 处理的 Mqtt事件
        void deliverRecordEvent(MqttEvent recordEvent);

        void pauseRecord(long recordId, StartRecordParams param);

        void playRecord(long recordId, StartRecordParams param);

        void markRecord(long recordId, MarkRecordParams param);

        void finishRecord(long recordId, StartRecordParams param);

        /**
         * Feeds the same volume stream that record_wave events fill, so the view can push a level
         * directly.
         */
        void volume(int value);

        /**
         * Writes straight into the recordPlayPause output; true means paused, matching what
         * respondRecordEvent emits for a PAUSED status.
         */
        void recordPlayPause(boolean pause);

        void showGuide();
    }

    interface Outputs {
        Observable<Boolean> recordPlayPause();

        Observable<Optional> recordMark();

        Observable<Optional> recordStop();

        Observable<RecordDetail> recordDetail();

        Observable<User> user();

        Observable<Integer> volume();

        Observable<Optional> guide();

        Observable<Config> config();

        Observable<Integer> recordOffline();

        Observable<ErrorEnvelope> apiError();
    }

    final class ViewModel extends ActivityViewModel<RecordActivity> implements Inputs, Outputs {
        public final Inputs inputs = this;
        public final Outputs outputs = this;
        private final PublishSubject<Optional> recordMark = PublishSubject.create();
        private final PublishSubject<Optional> recordStop = PublishSubject.create();
        private final BehaviorSubject<RecordDetail> recordDetail = BehaviorSubject.create();
        private final BehaviorSubject<User> user = BehaviorSubject.create();
        private final PublishSubject<Integer> volume = PublishSubject.create();
        private final Gson gson;
        private final PublishSubject<MqttEvent> deliverRecordEvent = PublishSubject.create();
        private final PublishSubject<Optional> guide = PublishSubject.create();
        private CurrentUserType currentUser;
        private final BehaviorSubject<Config> config = BehaviorSubject.create();
        private final PublishSubject<Pair<Long, StartRecordParams>> recordPauseClicked = PublishSubject.create();
        private final PublishSubject<Pair<Long, StartRecordParams>> recordPlayClicked = PublishSubject.create();
        private final PublishSubject<Pair<Long, StartRecordParams>> recordFinishClicked = PublishSubject.create();
        private final PublishSubject<Pair<Long, MarkRecordParams>> recordMarkClicked = PublishSubject.create();

        private ApiClientType client;
        /**
         * Stays 0 until a RecordDetail arrives from the intent, so status and mark events handled
         * before then are compared against 0.
         */
        private long recordId;
        private final PublishSubject<Boolean> recordPlayPause = PublishSubject.create();
        private final PublishSubject<Integer> recordOffline = PublishSubject.create();
        private final PublishSubject<ErrorEnvelope> apiError = PublishSubject.create();

        @SuppressLint("CheckResult")
        public ViewModel(@NonNull Environment environment) {
            super(environment);
            gson = environment.gson();
            currentUser = environment.currentUser();
            client = environment.apiClient();
            //get current user
            currentUser.observable().take(1).compose(bindToLifecycle()).subscribe(user::onNext);

            // get record detail info
            intent().map(i ->
                    i.getParcelableExtra("com.mivenix.farosh.intent_record_detail"))
                    .filter(ObjectUtils::isNotNull)
                    .ofType(RecordDetail.class)
                    .subscribe(is -> {
                        recordDetail.onNext(is);
                        recordId = is.getId();
                    });

            // Subject delivery is synchronous, so respondRecordEvent runs on whichever thread
            // calls deliverRecordEvent.
            deliverRecordEvent.subscribe(mqttEvent -> {
                respondRecordEvent(mqttEvent);
            });
            // Only non-null configs reach the BehaviorSubject, so config subscribers never see
            // null.
            environment.currentConfig().observable().filter(ObjectUtils::isNotNull).compose(bindToLifecycle()).subscribe(config::onNext);

            // switchMap cancels a pending pause request when a new pause click arrives, so only
            // the latest click's response counts. API errors go to apiError, and neverError on each
            // request keeps the click stream alive after a failure.
            recordPauseClicked.switchMap(params -> client.pauseRecord(params.first, params.second)
                    .compose(Transformers.pipeApiErrorsTo(apiError))
                    .compose(Transformers.neverError()))
                    .compose(bindToLifecycle())
                    .subscribe();
            recordPlayClicked.switchMap(params -> client.playRecord(params.first, params.second)
                    .compose(Transformers.pipeApiErrorsTo(apiError))
                    .compose(Transformers.neverError()))
                    .compose(bindToLifecycle())
                    .subscribe();
            recordMarkClicked.switchMap(params -> client.markRecord(params.first, params.second)
                    .compose(Transformers.pipeApiErrorsTo(apiError))
                    .compose(Transformers.neverError()))
                    .compose(bindToLifecycle())
                    .subscribe();
            // All four request pipelines end in an empty subscribe(), so successful responses are
            // ignored here and only failures reach the view, through apiError.
            recordFinishClicked.switchMap(params -> client.finishRecord(params.first, params.second)
                    .compose(Transformers.pipeApiErrorsTo(apiError))
                    .compose(Transformers.neverError()))
                    .compose(bindToLifecycle())
                    .subscribe();
        }

        /**
         * Dispatches on cmd, then type. Any other cmd or type is ignored. For "record"/"info" the
         * data is a JSON list of RecordStatus, decoded with a TypeToken because the generic List
         * type is erased at runtime.
         */
        private void respondRecordEvent(MqttEvent event) {
            switch (event.getCmd()) {
                case "record":
                    if (event.getType().equals("info")) {
                        Type listType = new TypeToken<List<RecordStatus>>() {
                        }.getType();
                        List<RecordStatus> statusList = gson.fromJson(event.getData(), listType);
                        // An empty list ends the screen via recordStop. The break leaves the whole
                        // switch, so the loop below never runs.
                        if (statusList.size() == 0) {
                            Timber.i("Data reveal no device is recording,so that finish showing RecordActivity");
                            recordStop.onNext(Optional.empty());
                            break;
                        }
                        // Each status reports its offline count. Only the entry whose id equals
                        // recordId updates play/pause: RECORDING emits false and PAUSED emits
                        // true. Any other id triggers recordStop. For example, with recordId 7 and
                        // statuses for ids 7 and 9, play/pause is updated for 7 and recordStop
                        // still fires for 9.
                        for (RecordStatus status : statusList) {
                            recordOffline.onNext(status.getOfflineRecord());
                            if (status.getRecordId() == recordId) {
                                if (status.getStatus() == RecordStatus.Status.RECORDING) {
                                    recordPlayPause.onNext(false);
                                } else if (status.getStatus() == RecordStatus.Status.PAUSED) {
                                    recordPlayPause.onNext(true);
                                }
                            } else {
                                Timber.i("Bound device is recording,should finish this RecordActivity");
                                recordStop.onNext(Optional.empty());
                            }
                        }
                    } else if (event.getType().equals("mark")) {
                        // 正在录音的位置被打点
                        try {
                            // The local recordId shadows the field, hence this.recordId. optInt
                            // yields 0 when the key is absent. A malformed payload is only logged,
                            // and no mark is emitted.
                            JSONObject jsonObject = new JSONObject(event.getData().toString());
                            int recordId = jsonObject.optInt("recordId");
                            if (this.recordId == recordId) {
                                recordMark.onNext(Optional.empty());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case "pass_through":
                    if (event.getType().equals("record_wave")) {
                        try {
                            // The wave level is optInt, so a missing "value" key is emitted as
                            // volume 0 instead of being skipped.
                            JSONObject jsonObject = new JSONObject(event.getData().toString());
                            int value = jsonObject.optInt("value");
                            volume.onNext(value);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }

        @Override
        public void deliverRecordEvent(MqttEvent recordEvent) {
            deliverRecordEvent.onNext(recordEvent);
        }

        @Override
        public Observable<Boolean> recordPlayPause() {
            return recordPlayPause;
        }

        @Override
        public Observable<Optional> recordMark() {
            return recordMark;
        }

        @Override
        public Observable<Optional> recordStop() {
            return recordStop;
        }

        @Override
        public Observable<RecordDetail> recordDetail() {
            return recordDetail;
        }

        @Override
        public Observable<User> user() {
            return user;
        }

        @Override
        public Observable<Integer> volume() {
            return volume;
        }

        @Override
        public Observable<Optional> guide() {
            return guide;
        }

        @Override
        public void showGuide() {
            guide.onNext(Optional.empty());
        }

        @Override
        public void pauseRecord(long recordId, StartRecordParams param) {
            recordPauseClicked.onNext(Pair.create(recordId, param));
        }

        @Override
        public void playRecord(long recordId, StartRecordParams param) {
            recordPlayClicked.onNext(Pair.create(recordId, param));
        }

        @Override
        public void markRecord(long recordId, MarkRecordParams param) {
            recordMarkClicked.onNext(Pair.create(recordId, param));
        }

        @Override
        public void finishRecord(long recordId, StartRecordParams param) {
            recordFinishClicked.onNext(Pair.create(recordId, param));
        }

        @Override
        public void volume(int value) {
            volume.onNext(value);
        }

        @Override
        public void recordPlayPause(boolean pause) {
            recordPlayPause.onNext(pause);
        }

        @Override
        public Observable<Config> config() {
            return config;
        }

        @Override
        public Observable<Integer> recordOffline() {
            return recordOffline;
        }

        @Override
        public Observable<ErrorEnvelope> apiError() {
            return apiError;
        }
    }
}
