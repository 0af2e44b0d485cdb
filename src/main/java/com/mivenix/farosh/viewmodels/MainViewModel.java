/*
 * Main-screen view model that turns calls from the activity into emissions on input subjects,
 * wires each input in the constructor to an API request or a local handler, and pushes results to
 * output subjects the activity subscribes to. MQTT events pass through respondRecordEvent, which
 * parses their JSON with Gson into device recording status, the online device, battery or status
 * data, and recording errors. Per-device one-second timers build a map of formatted recording
 * durations and emit a copy of it on each tick. Failed API calls are fed into apiError and mapped
 * to message strings for genericError. Field initializers run before the constructor body, so
 * every subject already exists when the constructor subscribes to it.
 */
package com.mivenix.farosh.viewmodels;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.michaelflisar.rxbus2.RxBus;
import com.mivenix.farosh.libs.ActivityViewModel;
import com.mivenix.farosh.libs.CurrentUserType;
import com.mivenix.farosh.libs.Environment;
import com.mivenix.farosh.libs.rx.Optional;
import com.mivenix.farosh.libs.rx.rxbus.SpeechDeviceOnlineEvent;
import com.mivenix.farosh.libs.utils.StringUtils;
import com.mivenix.farosh.libs.utils.TimeUtils;
import com.mivenix.farosh.models.BindVerifyParams;
import com.mivenix.farosh.models.BindVerifyResult;
import com.mivenix.farosh.models.CreateRecordRes;
import com.mivenix.farosh.models.DevBindBody;
import com.mivenix.farosh.models.DeviceCache;
import com.mivenix.farosh.models.DeviceStatus;
import com.mivenix.farosh.models.Record;
import com.mivenix.farosh.models.RecordDetail;
import com.mivenix.farosh.models.RecordSection;
import com.mivenix.farosh.models.StartRecordParams;
import com.mivenix.farosh.models.User;
import com.mivenix.farosh.models.UserConfig;
import com.mivenix.farosh.models.UserConfigWrapper;
import com.mivenix.farosh.models.UserExtension;
import com.mivenix.farosh.models.VerifyRes;
import com.mivenix.farosh.models.VoiceDurationSum;
import com.mivenix.farosh.services.ApiClientType;
import com.mivenix.farosh.services.apirequests.RecordParams;
import com.mivenix.farosh.services.apiresponses.ErrorEnvelope;
import com.mivenix.farosh.services.database.FaroshDatabase;
import com.mivenix.farosh.services.mqtt.MqttManager;
import com.mivenix.farosh.services.mqtt.modles.MqttEvent;
import com.mivenix.farosh.services.mqtt.modles.RecordErrorInfo;
import com.mivenix.farosh.services.mqtt.modles.RecordStatus;
import com.mivenix.farosh.ui.activities.MainActivity;
import com.mivenix.farosh.ui.adapters.MainPagerAdapter;
import com.mivenix.farosh.ui.intentmappers.RecordIntentMapper;
import com.lansalix.pen_sdk.ble.data.BleDeviceMessage;
import com.torsatec.penblesdk.entity.BleDevice;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

import static com.mivenix.farosh.libs.rx.transformers.Transformers.neverError;
import static com.mivenix.farosh.libs.rx.transformers.Transformers.observeForUI;
import static com.mivenix.farosh.libs.rx.transformers.Transformers.pipeApiErrorsTo;

public interface MainViewModel {

    /**
     * Calls the activity makes into the view model. Extending the pager delegate lets page changes
     * in MainPagerAdapter arrive as an input like any other.
     */
    interface Inputs extends MainPagerAdapter.Delegate {
        void fetchSections();

        void fetchUserInfo();

        void deliverRecordEvent(MqttEvent event);

        /**
         * currentTimestamp is the reference time for the timers; the start time of each recording
         * device is subtracted from it to get the elapsed time at the first tick.
         */
        void startDeviceRecordTimers(List<RecordStatus> deviceRecordStatus, long currentTimestamp);

        void stopDeviceRecordTimers();

        void startRecord(final StartRecordParams params);

        void createOnlineRecord(int deviceId, final String recordName);

        void connectMivenixDevice(final BleDevice mivenixDevice);
        void connectMivenixDevice(final BleDeviceMessage mivenixDevice);

        void createTranslateRecord(int deviceId, final String recordName);

        void voiceDurationSum();

        void checkActive();
        void checkActiveFromFab();

        void setFilterType(int type,UserConfig userConfig );
        void bindVerify(BindVerifyParams params);

        void bindVerifyFromFab(BindVerifyParams params);
        void devBind(DevBindBody params);
    }

    /**
     * Streams the activity subscribes to. Most are PublishSubjects, so a subscriber only sees
     * values emitted after it subscribes.
     */
    interface Outputs {

        Observable<User> fetchUserInfoSuccess();

        /**
         * Emits a list of record sections.
         */
        Observable<List<RecordSection>> recordSections();

        Observable<RecordParams> updateParamsForPage();

        Observable<RecordDetail> recordDetail();

        /**
         * Pairs the parsed status list with the time carried by the MQTT event that delivered it.
         */
        Observable<Pair<Optional<List<RecordStatus>>, Long>> deviceRecordingStatus();

        /**
         * Keys are device ids; values are durations formatted by
         * TimeUtils.getDurationFromMillisecond.
         */
        Observable<Map<String, String>> deviceRecordDurations();

        /**
         * Holds the first online device id, or empty when the online list has no entries.
         */
        Observable<Optional<String>> onlineDevices();


        Observable<String> genericError();

        Observable<Long> startRecordTime();

        Observable<DeviceStatus> notifyDeviceBatteryLevel();

        Observable<Optional> refreshRecordList();

        Observable<BleDevice> connectMivenixDeviceResult();
        Observable<BleDeviceMessage> connectSpsMivenixDeviceResult();

        Observable<RecordErrorInfo> recordErrorResult();

        Observable<CreateRecordRes> createOfflineRecordResult();

        Observable<CreateRecordRes> createOnlineRecordResult();

        Observable<CreateRecordRes> createTranslateRecordResult();

        Observable<VoiceDurationSum> voiceDurationSumResult();

        Observable<VerifyRes> checkActiveResult();

        Observable<VerifyRes> checkActiveFromFabResult();

        Observable<Optional> successFilterSet();

        Observable<BindVerifyResult>bindVerifyResult();

        Observable<BindVerifyResult> bindVerifyFromFabResult();

        Observable<String>  devBindResult();
    }

    /**
     * Each input method only calls onNext on a private subject; the work happens in the
     * subscriptions built in the constructor.
     */
    final class ViewModel extends ActivityViewModel<MainActivity> implements Inputs, Outputs {
        private final ApiClientType client;
        private final CurrentUserType currentUser;
        private final Gson gson;
        private FaroshDatabase db;

        /**
         * One interval subscription per device id. All of them are disposed when timers restart or
         * stop.
         */
        private Map<String, Disposable> deviceRecordTimersObservable = new ArrayMap<>();
        /**
         * Latest formatted duration per device id. Interval ticks arrive on another thread, and
         * the start handler runs on the caller's thread, so every access synchronizes on this map.
         */
        private ArrayMap<String,String> deviceRecordTimersMap = new ArrayMap<>();
        /**
         * Counts "text_saved" MQTT events so that only every second one triggers a record list
         * refresh.
         */
        private int TYPE_TEXT_SAVED_COUNT = 0;

        /**
         * The Disposables returned by subscribe in the constructor are not kept; lifecycle binding
         * or the subjects' own lifetime ends them.
         */
        @SuppressLint("CheckResult")
        public ViewModel(final @NonNull Environment environment) {
            super(environment);
            this.client = environment.apiClient();
            this.currentUser = environment.currentUser();
            this.gson = environment.gson();
            this.db = environment.faroshDatabase();

            // switchMap drops a still-running section request when a new fetch is triggered, so
            // only the newest response reaches recordSections.
            final Observable<List<RecordSection>> recordSections = this.fetchSections
                    .switchMap(__ -> this.client.fetchRecordSection().compose(pipeApiErrorsTo(this.apiError)));
            // bindToLifecycle ends the subscription with the activity, and neverError keeps an
            // error from terminating the whole chain, so later fetches still work.
            recordSections
                    .compose(bindToLifecycle())
                    .compose(neverError())
                    .subscribe(__ -> this.recordSections.onNext(__));

            // The fetched user is not emitted directly; fetchUserInfoSuccess first merges it with
            // the stored user.
            final Observable<User> fetchUserInfo = this.fetchUserInfo
                    .switchMap(__ -> this.client.fetchUserInfo().compose(pipeApiErrorsTo(this.apiError))
                            .compose(neverError()));
            fetchUserInfo
                    .compose(bindToLifecycle())
                    .compose(neverError())
                    .subscribe(user -> fetchUserInfoSuccess(user));

            // One request function is shared by both active checks. Each trigger subject feeds its
            // own result subject, so the screen can tell whether the check came from the FAB or
            // elsewhere.
            final Function<Optional, Observable<VerifyRes>> verifyRes = __ -> this.client.activeVerify()
                    .compose(pipeApiErrorsTo(this.apiError));
            this.checkActiveParams.switchMap(verifyRes)
                    .compose(bindToLifecycle())
                    .compose(neverError())
                    .subscribe(__ -> this.checkActiveResult.onNext(__));

            this.checkActiveFromFabParams.switchMap(verifyRes)
                    .compose(bindToLifecycle())
                    .compose(neverError())
                    .subscribe(__ -> this.checkActiveFromFabResult.onNext(__));

            // Re-emit the intent's record params whenever a page becomes primary.

            final Observable<RecordParams> paramsFromIntent = this.intent()
                    .flatMap(RecordIntentMapper::paramsFromIntent);

            // distinctUntilChanged stops repeated primary-page calls for the same position from
            // re-emitting the same params.
            final Observable<Integer> pagerSelectedPage = this.pagerSetPrimaryPage.distinctUntilChanged();

            // combineLatest emits only after both the intent params and a page have arrived; after
            // that, each new page selection re-emits the latest params. Example: params P with
            // page 0 emits P, page 0 again is filtered out, and page 1 emits P again.
            Observable
                    .combineLatest(paramsFromIntent, pagerSelectedPage, (params, selectedPage) -> params)
                    .compose(bindToLifecycle())
                    .subscribe(this.updateParamsForPage);

            // This subscription has no lifecycle binding. Events are handled synchronously on
            // whatever thread calls deliverRecordEvent.
            this.deliverRecordEvent.subscribe(event -> respondRecordEvent(event));
            // Restarting begins by disposing every existing timer and clearing the durations, so a
            // device absent from the new list no longer ticks.
            this.startDeviceRecordTimers.subscribe(it -> {
                            //遍历所有'录制中'设备，启动各自计时器
                            for (Disposable disposable : deviceRecordTimersObservable.values()) {
                                disposable.dispose();
                            }
                            synchronized (deviceRecordTimersMap) {
                                deviceRecordTimersMap.clear();
                            }
                    // it.first is the status list and it.second is the reference timestamp passed
                    // to startDeviceRecordTimers.
                    for (RecordStatus status : it.first) {
                        if (status.getStatus().equals(RecordStatus.Status.RECORDING)) {
                            // An initial delay of 0 fires the first tick at once, then one tick
                            // per second; the tick index starts at 0.
                            Observable<Long> observable = Observable.interval(0, 1000, TimeUnit.MILLISECONDS);
                            Disposable timerDisposable = observable.subscribe(__ -> {
                                // Example: reference 100000, start 90000 and duration 5000 give t
                                // = 15000 ms. Tick 3 then formats 15000 + 3000 = 18000 ms.
                                long t = it.second- status.getStartTime() + status.getDuration();//当前系统时间-各自设备开始录制时间+该设备录制时长
                                synchronized (deviceRecordTimersMap) {
                                    deviceRecordTimersMap.put(status.getDeviceId(), TimeUtils.getDurationFromMillisecond(t + __ * 1000));
                                    // A copy of the map is emitted on every tick; it holds the
                                    // entries for all devices, not only the one that ticked.
                                    this.deviceRecordDurations.onNext(new ArrayMap<>(deviceRecordTimersMap));
                                    // The start time of the device that ticked is also emitted on
                                    // each tick, so with several recording devices this stream
                                    // alternates between their start times.
                                    this.startRecordTime.onNext(status.getStartTime());
                                }
                            });
                            // Stored under the device id so that a later restart or stop can
                            // dispose this timer.
                            deviceRecordTimersObservable.put(status.getDeviceId(), timerDisposable);
                        } else {
                            //非'录制中'直接更新设备状态时间
                            synchronized (deviceRecordTimersMap) {
                                // A device that is not recording gets its stored duration once and
                                // has no timer, so its entry stays fixed.
                                deviceRecordTimersMap.put(status.getDeviceId(), TimeUtils.getDurationFromMillisecond(status.getDuration()));
                                this.deviceRecordDurations.onNext(new ArrayMap<>(deviceRecordTimersMap));
                            }

                        }
                    }
                });
            // Only the timers are disposed here. The durations already emitted remain with
            // subscribers, and no further map is emitted.
            this.stopDeviceRecordTimers.subscribe(it -> {
                for (Disposable disposable : deviceRecordTimersObservable.values()) {
                    disposable.dispose();
                }
            });

            // The response string of startRecord is discarded; the subscription exists only to
            // perform the request, and failures go through apiError.
            final Observable<String> startRecord = this.startRecordParams
                    .switchMap(params -> this.client.startRecord(params).compose(pipeApiErrorsTo(this.apiError)));
            startRecord.compose(bindToLifecycle())
                    .compose(neverError())
                    .subscribe();


            // Every ErrorEnvelope passed to apiError surfaces here as its errorMessage string.
            this.genericApiError = this.apiError.map(ErrorEnvelope::errorMessage);

            //API返回错误
            this.sectionOffline.subscribe(it -> {
                // Only the code "network error" triggers the local fallback; any other code is
                // ignored.
                if (it.getCode().equals("network error")) {
                    //仅网络异常张查询本地数据库
                    this.db.recordSectionDao().getAll().subscribe(
                            this.recordSections::onNext
                    );
                }
            });

            // param.first is the int passed to createOnlineRecord and param.second is the record
            // name.
            final Observable<CreateRecordRes> createOnlineRecord = this.createOnlineRecordParams
                    .switchMap(param -> this.client.createOnlineRecord(param.first, param.second).compose(pipeApiErrorsTo(this.apiError)));
            createOnlineRecord.compose(bindToLifecycle())
                    .compose(neverError())
                    .subscribe(__ -> this.createOnlineRecordResult.onNext(__));

            // Same shape as the online record chain, but it calls createTranslateRecord and emits
            // on its own result subject.
            final Observable<CreateRecordRes> createTranslateRecord = this.createTranslateRecordParams
                    .switchMap(param -> this.client.createTranslateRecord(param.first, param.second).compose(pipeApiErrorsTo(this.apiError)));
            createTranslateRecord.compose(bindToLifecycle())
                    .compose(neverError())
                    .subscribe(__ -> this.createTranslateRecordResult.onNext(__));

            // The trigger value is ignored; each call requests the voice duration sum from the API
            // once.
            final Observable<VoiceDurationSum> voiceDurationSum = this.voiceDurationSum
                    .switchMap(param -> this.client.voiceDurationSum().compose(pipeApiErrorsTo(this.apiError)));
            voiceDurationSum.compose(bindToLifecycle())
                    .compose(neverError())
                    .subscribe(__ -> this.voiceDurationSumResult.onNext(__));

            // Only the UserConfig in pair.second is sent, serialized to a JSON string inside a
            // UserConfigWrapper; the int in pair.first is not used here.
            final Observable<String>  setUserFilter = this.setFilterType.switchMap(__->
            {  UserConfigWrapper configWrapper=new UserConfigWrapper();
                Gson gson=new Gson();
                String config = gson.toJson(__.second);
                configWrapper.setConfig(config);
              return this.client.setUserConfig(configWrapper)
                    .compose(pipeApiErrorsTo(this.apiError))
                    .compose(neverError());});
            // A successful save emits an empty Optional; the response string itself is not passed
            // on.
            setUserFilter.compose(bindToLifecycle())
                    .compose(neverError())
                    .subscribe(__ -> this.successFilerSet.onNext(Optional.empty()));
            //绑定
            final Observable<BindVerifyResult>  bindVerifyResult = this.bindVerifyParams.switchMap(__-> this.client.bindVerify(__)
                    .compose(pipeApiErrorsTo(this.apiError)));
            bindVerifyResult.compose(bindToLifecycle())
                         .compose(neverError())
                         .subscribe(__-> {
                                 Timber.i("bindVerify::" + __.bindStatus);
                                 this.bindVerifyResult.onNext(__);
                         });

            // The String returned by devBind is forwarded unchanged to devBindResult.
            final Observable<String> devBindResult = this.deviceBindParams.switchMap(__->this.client.devBind(__)
                    .compose(pipeApiErrorsTo(this.apiError)));
            devBindResult.compose(bindToLifecycle())
                    .compose(neverError())
                    .subscribe(__-> {
                        this.deviceBindResult.onNext(__);
                    });

            // Same bindVerify request as above, but its results go to the FAB-specific subject so
            // the two callers do not see each other's responses.
            final Observable<BindVerifyResult>  bindVerifyFromFabResult = this.bindVerifyFromFabParams.switchMap(__->this.client.bindVerify(__)
                    .compose(pipeApiErrorsTo(this.apiError)));
            bindVerifyFromFabResult.compose(bindToLifecycle())
                    .compose(neverError())
                    .subscribe(__-> {
                        Timber.i("bindVerify::" + __.bindStatus);
                        this.bindVerifyFromFabResult.onNext(__);
                    });

        }


        /**
         * Dispatches on the event's cmd and then on its type; any other combination is ignored.
         */
        private void respondRecordEvent(MqttEvent event) {
            switch (event.getCmd()) {
                case "record":
                    if (event.getType().equals("info")) {
                        // An anonymous TypeToken subclass captures the generic List<RecordStatus>
                        // type, which Gson needs to build typed elements.
                        Type collectionType = new TypeToken<List<RecordStatus>>() {
                        }.getType();
                        List<RecordStatus> deviceRecordStatus = gson.fromJson(event.getData(), collectionType);
                        // The event time goes with the list so the screen can pass it back as
                        // currentTimestamp to startDeviceRecordTimers.
                        this.deviceRecordingStatus.onNext(Pair.create(Optional.of(deviceRecordStatus), event.getTime()));
                    } else if (TextUtils.equals(event.getType(), "text_saved")) {
                        // The counter lasts across events. Example: the 1st event sets it to 1 and
                        // does nothing; the 2nd sets it to 2, emits a refresh and resets it to 0.
                        TYPE_TEXT_SAVED_COUNT ++;//该类型消息连发2次
                        if (TYPE_TEXT_SAVED_COUNT == 2) {
                            this.refreshRecordList.onNext(Optional.empty());
                            TYPE_TEXT_SAVED_COUNT = 0;
                        }
                    }
                    break;
                case "dev_info":
                    if (event.getType().equals("online_list")) {
                        Type collectionType = new TypeToken<List<String>>() {
                        }.getType();
                        List<String> onlineDevices = gson.fromJson(event.getData(), collectionType);
                        // Only the first id in the list is emitted, even when several devices are
                        // online.
                        if (onlineDevices.size() > 0) {
                            this.onlineDevices.onNext(Optional.of(onlineDevices.get(0)));
                            //主动查询设备状态
                            MqttEvent queryEvent = new MqttEvent();
                            queryEvent.assembleDeviceStatusInquiry();
                            MqttManager.getInstance().publishMessage(queryEvent.toJson());
                            //通知设备已上线
                            RxBus.get().send(new SpeechDeviceOnlineEvent());
                        } else {
                            this.onlineDevices.onNext(Optional.empty());
                        }

                    }
                    break;
                case "pass_through":
                    // Battery updates and status responses are both parsed as DeviceStatus and
                    // share one output. A null result, which Gson returns for empty JSON, is
                    // skipped.
                    if (TextUtils.equals("device_battery", event.getType())
                            || TextUtils.equals("device_status_res", event.getType())) {
                        DeviceStatus deviceStatus = gson.fromJson(event.getData(), DeviceStatus.class);
                        if (deviceStatus != null) {
                            notifyDeviceBatteryLevel.onNext(deviceStatus);
                        }
                    }
                    break;
                case "info_error":
                    if (event.getType().equals("comm")) {
                        // The error payload is parsed into RecordErrorInfo and forwarded as it is;
                        // only the "comm" type is handled.
                        RecordErrorInfo errorInfo = gson.fromJson(event.getData(), new TypeToken<RecordErrorInfo>() {
                        }.getType());
                        this.recordErrorResult.onNext(errorInfo);
                    }
                    break;
                default:
                    break;
            }
        }

        /**
         * Reads the stored user once through take(1), then delivers the result through
         * observeForUI.
         */
        @SuppressLint("CheckResult")
        private void fetchUserInfoSuccess(final @NonNull User user) {
            this.currentUser.observable()
                    .take(1)
                    .compose(bindToLifecycle())
                    .compose(observeForUI())
                    .subscribe((__) -> {
                        // A non-null extension on the stored user replaces the one on the fetched
                        // user before the fetched user becomes the current user.
                        if (__.getExtension() != null) {
                            final UserExtension extend = __.getExtension();
                            user.setExtension(extend);
                        }
                        // The stored user is refreshed before fetchUserInfoSuccess emits, so
                        // subscribers that read currentUser see the new value.
                        this.currentUser.refresh(user);
                        this.fetchUserInfoSuccess.onNext(user);
                    });
        }


        @Override
        public void fetchSections() {
            // The empty Optional is only a signal; what matters is that a value arrives.
            this.fetchSections.onNext(Optional.empty());
        }

        @Override
        public void fetchUserInfo() {
            this.fetchUserInfo.onNext(Optional.empty());
        }

        @Override
        public void deliverRecordEvent(MqttEvent event) {
            this.deliverRecordEvent.onNext(event);

        }

        @Override
        public void startDeviceRecordTimers(List<RecordStatus> deviceRecordStatus, long currentTimestamp) {
            // The list and the timestamp are packed into a Pair because the subject carries a
            // single value.
            this.startDeviceRecordTimers.onNext(Pair.create(deviceRecordStatus,currentTimestamp));
        }

        @Override
        public void stopDeviceRecordTimers() {
            this.stopDeviceRecordTimers.onNext(Optional.empty());
        }

        @Override
        public void startRecord(StartRecordParams params) {this.startRecordParams.onNext(params);
        }

        @Override
        public void createOnlineRecord(int deviceType, String recordName) {
            // The int is sent to createOnlineRecord as the first argument of the request.
            this.createOnlineRecordParams.onNext(Pair.create(deviceType, recordName));
        }

        @Override
        public void connectMivenixDevice(BleDevice bleDevice) {
            // The device is not connected here. It is relayed unchanged to
            // connectMivenixDeviceResult for the screen to act on.
            this.connectFaroshDevice.onNext(bleDevice);
        }

        @Override
        public void connectMivenixDevice(BleDeviceMessage bleDevice) {
            // The BleDeviceMessage overload uses a separate subject and output,
            // connectSpsMivenixDeviceResult.
            this.connectSpsFaroshDevice.onNext(bleDevice);
        }

        @Override
        public void createTranslateRecord(int deviceType, String recordName) {
            this.createTranslateRecordParams.onNext(Pair.create(deviceType, recordName));
        }


        @Override
        public void voiceDurationSum() {
            this.voiceDurationSum.onNext(Optional.empty());
        }

        @Override
        public void checkActive() {
            this.checkActiveParams.onNext(Optional.empty());
        }

        @Override
        public void checkActiveFromFab() {
            this.checkActiveFromFabParams.onNext(Optional.empty());
        }
        @Override
        public void setFilterType(int position,UserConfig config) {
            // Both values travel together; only the config is used by the subscription in the
            // constructor.
            this.setFilterType.onNext(Pair.create(position,config));
        }

        @Override
        public void bindVerify(BindVerifyParams params) {
            this.bindVerifyParams.onNext(params);
        }

        @Override
        public void bindVerifyFromFab(BindVerifyParams params) {
            this.bindVerifyFromFabParams.onNext(params);
        }

        @Override
        public void devBind(DevBindBody devBindBody) {
            this.deviceBindParams.onNext(devBindBody);
        }

        // region Outputs
        private final PublishSubject<Optional> fetchSections = PublishSubject.create();
        /**
         * A BehaviorSubject replays the last section list to a new subscriber, so a re-subscribing
         * screen gets data without fetching again.
         */
        private final BehaviorSubject<List<RecordSection>> recordSections = BehaviorSubject.create();
        /**
         * A BehaviorSubject, so the latest page params are replayed to each new subscriber.
         */
        private final BehaviorSubject<RecordParams> updateParamsForPage = BehaviorSubject.create();
        private final PublishSubject<Integer> pagerSetPrimaryPage = PublishSubject.create();
        private final PublishSubject<Optional> fetchUserInfo = PublishSubject.create();
        private final PublishSubject<User> fetchUserInfoSuccess = PublishSubject.create();
        private final PublishSubject<RecordDetail> recordDetail = PublishSubject.create();

        private final PublishSubject<MqttEvent> deliverRecordEvent = PublishSubject.create();
        private final PublishSubject<Pair<List<RecordStatus>, Long>> startDeviceRecordTimers = PublishSubject.create();
        private final PublishSubject<Optional> stopDeviceRecordTimers = PublishSubject.create();

        private final PublishSubject<Map<String,String>> deviceRecordDurations = PublishSubject.create();
        private final PublishSubject<Pair<Optional<List<RecordStatus>>, Long>> deviceRecordingStatus = PublishSubject.create();
        private final PublishSubject<Optional<String>> onlineDevices = PublishSubject.create();
        /**
         * Consumed in the constructor, where an ErrorEnvelope with code "network error" loads
         * sections from the local database.
         */
        private final PublishSubject<ErrorEnvelope> sectionOffline = PublishSubject.create();
        private final PublishSubject<Long> startRecordTime = PublishSubject.create();
        private final PublishSubject<DeviceStatus> notifyDeviceBatteryLevel = PublishSubject.create();

        private final PublishSubject<Optional> refreshRecordList = PublishSubject.create();

        private final PublishSubject<StartRecordParams> startRecordParams = PublishSubject.create();

        private final PublishSubject<RecordErrorInfo> recordErrorResult = PublishSubject.create();

        /**
         * Shared sink for API failures from every request chain that pipes errors to it;
         * genericApiError reads from it.
         */
        private final PublishSubject<ErrorEnvelope> apiError = PublishSubject.create();
        private final PublishSubject<Pair<Integer, String>> createOnlineRecordParams = PublishSubject.create();
        private final PublishSubject<Pair<Integer, String>> createTranslateRecordParams = PublishSubject.create();
        private final PublishSubject<CreateRecordRes> createOfflineRecordResult = PublishSubject.create();
        private final PublishSubject<CreateRecordRes> createOnlineRecordResult = PublishSubject.create();
        private final PublishSubject<CreateRecordRes> createTranslateRecordResult = PublishSubject.create();
        private final PublishSubject<VoiceDurationSum> voiceDurationSumResult = PublishSubject.create();

        /**
         * Not final, unlike most subjects here; it backs connectMivenixDeviceResult.
         */
        private PublishSubject<BleDevice> connectFaroshDevice = PublishSubject.create();
        private PublishSubject<BleDeviceMessage> connectSpsFaroshDevice = PublishSubject.create();

        private final PublishSubject<Optional> voiceDurationSum = PublishSubject.create();
        private final PublishSubject<Optional> checkActiveParams = PublishSubject.create();
        private final PublishSubject<VerifyRes> checkActiveResult = PublishSubject.create();
        private final PublishSubject<Optional> checkActiveFromFabParams = PublishSubject.create();
        private final PublishSubject<VerifyRes> checkActiveFromFabResult = PublishSubject.create();

        private final PublishSubject<Pair<Integer, UserConfig>> setFilterType = PublishSubject.create();
        private final PublishSubject<Optional> successFilerSet = PublishSubject.create();

        private final PublishSubject<BindVerifyParams> bindVerifyParams = PublishSubject.create();
        private final PublishSubject<BindVerifyResult> bindVerifyResult = PublishSubject.create();

        private final PublishSubject<BindVerifyParams> bindVerifyFromFabParams = PublishSubject.create();
        private final PublishSubject<BindVerifyResult> bindVerifyFromFabResult = PublishSubject.create();

        private final PublishSubject<DevBindBody> deviceBindParams = PublishSubject.create();
        private final PublishSubject<String> deviceBindResult = PublishSubject.create();

        /**
         * Assigned once in the constructor from apiError.
         */
        private final Observable<String> genericApiError;


        /**
         * Both fields point to this instance, giving callers the input and output views as
         * separate types.
         */
        public final Inputs inputs = this;
        public final Outputs outputs = this;

        @Override
        public Observable<User> fetchUserInfoSuccess() {
            return this.fetchUserInfoSuccess;
        }

        @Override
        public Observable<List<RecordSection>> recordSections() {
            return this.recordSections;
        }

        @Override
        public Observable<RecordParams> updateParamsForPage() {
            return this.updateParamsForPage;
        }

        @Override
        public Observable<RecordDetail> recordDetail() {
            return this.recordDetail;
        }

        @Override
        public Observable<Pair<Optional<List<RecordStatus>>, Long>> deviceRecordingStatus() {
            return this.deviceRecordingStatus;
        }

        @Override
        public Observable<Map<String, String>> deviceRecordDurations() {
            return this.deviceRecordDurations;
        }

        @Override
        public Observable<Optional<String>> onlineDevices() {
            return this.onlineDevices;
        }

        /**
         * The adapter argument is ignored; only the position is forwarded, and
         * distinctUntilChanged filters it in the constructor.
         */
        @Override
        public void mainPagerAdapterSetPrimaryPage(MainPagerAdapter adapter, int position) {
            this.pagerSetPrimaryPage.onNext(position);
        }

        @Override
        public Observable<String> genericError() {
            // Each error message is emitted only while someone is subscribed, since apiError keeps
            // no past values.
            return this.genericApiError;
        }

        @Override
        public Observable<Long> startRecordTime() {
            // Carries the start time of the device whose timer last ticked.
            return startRecordTime;
        }

        @Override
        public Observable<DeviceStatus> notifyDeviceBatteryLevel() {
            return notifyDeviceBatteryLevel;
        }

        @Override
        public Observable<Optional> refreshRecordList() {
            return refreshRecordList;
        }

        @Override
        public Observable<BleDevice> connectMivenixDeviceResult() {
            // Emits exactly the devices passed to connectMivenixDevice(BleDevice).
            return this.connectFaroshDevice;
        }

        @Override
        public Observable<BleDeviceMessage> connectSpsMivenixDeviceResult() {
            return this.connectSpsFaroshDevice;
        }

        @Override
        public Observable<RecordErrorInfo> recordErrorResult() {
            return this.recordErrorResult;
        }

        @Override
        public Observable<CreateRecordRes> createOfflineRecordResult() {
            return this.createOfflineRecordResult;
        }

        @Override
        public Observable<CreateRecordRes> createOnlineRecordResult() {
            return this.createOnlineRecordResult;
        }

        @Override
        public Observable<CreateRecordRes> createTranslateRecordResult() {
            return this.createTranslateRecordResult;
        }

        @Override
        public Observable<VoiceDurationSum> voiceDurationSumResult() {
            return this.voiceDurationSumResult;
        }

        @Override
        public Observable<VerifyRes> checkActiveResult() {
            return this.checkActiveResult;
        }

        @Override
        public Observable<VerifyRes> checkActiveFromFabResult() {
            return this.checkActiveFromFabResult;
        }

        @Override
        public  Observable<Optional> successFilterSet() {
            return this.successFilerSet;
        }

        @Override
        public Observable<BindVerifyResult> bindVerifyResult() {
            return bindVerifyResult;
        }

        @Override
        public Observable<BindVerifyResult> bindVerifyFromFabResult() {
            return this.bindVerifyFromFabResult;
        }

        @Override
        public Observable<String> devBindResult() {
            return deviceBindResult;
        }

        // endregion


        public List<Record> convertRecords(List<DeviceCache> deviceCache) {
            // Builds one Record per cache entry, in the same order; an empty list gives an empty
            // result.
            List<Record> records = new ArrayList<>();
            for (DeviceCache cache : deviceCache) {
                Record record = new Record();
                // The name is copied only when the cache's directory name is numeric; otherwise
                // the record keeps its default name.
                if (StringUtils.isNumeric(cache.getDirName())) {
                    record.setName(cache.getName());
                }
                record.setDuration(cache.getDuration());
                record.setCreateTime(cache.getCreateTime());
                record.setUpdateTime(cache.getUpdateTime());
                record.setSectionId(cache.getSectionId());
                // Records built from the device cache are always marked as offline Mivenix records
                // with an empty description.
                record.setMivenixOffline(true);
                record.setDescription("");
                // The cache's serial number is copied into the record's serial number field.
                record.setMivenixSerialNumber(cache.getSerialNumber());
                record.setProgress(cache.getProgress());
                // The record id comes from the cache's recordId, not from any other cache field.
                record.setId(cache.getRecordId());
                record.setSimultaneous(cache.isSimultaneous());
                record.setObjectId(cache.getObjectId());
                record.setRecording(cache.isRecording());
                record.setTranslate(cache.isTranslate());
                record.setSessionId(cache.getSessionId());
                record.setImporting(cache.isImporting());
                record.setIsReaded(cache.getIsReaded());
                // The status flags recording, translate, importing and otg are copied unchanged,
                // so the record mirrors the cached state at the time of conversion.
                record.setOtg(cache.isOtg());
                record.setDeviceModel(cache.getDeviceModel());

                records.add(record);
            }
            return records;
        }
    }

}
