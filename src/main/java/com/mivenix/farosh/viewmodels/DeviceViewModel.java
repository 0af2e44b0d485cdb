/*
 * Backs the speech device screen. It mirrors the current app config, sends volume and mute changes
 * to the device over MQTT, and calls API endpoints for unbinding, bind checks, binding, activation
 * checks and update polling. It also turns incoming MQTT events into device status outputs. Each
 * input method only pushes a value onto a subject. The constructor wires each subject once into a
 * chain that reaches the API client or MQTT, and results come back on output subjects. API chains
 * hand their errors to the apiError subject through Transformers.pipeApiErrorsTo.
 */
package com.mivenix.farosh.viewmodels;

import android.annotation.SuppressLint;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.michaelflisar.rxbus2.RxBusBuilder;
import com.mivenix.farosh.libs.ActivityViewModel;
import com.mivenix.farosh.libs.Config;
import com.mivenix.farosh.libs.CurrentConfigType;
import com.mivenix.farosh.libs.Environment;
import com.mivenix.farosh.libs.managers.BleAgentManager;
import com.mivenix.farosh.libs.rx.Optional;
import com.mivenix.farosh.libs.rx.transformers.Transformers;
import com.mivenix.farosh.libs.utils.ObjectUtils;
import com.mivenix.farosh.models.BindVerifyParams;
import com.mivenix.farosh.models.BindVerifyResult;
import com.mivenix.farosh.models.DevBindBody;
import com.mivenix.farosh.models.DeviceDownStatus;
import com.mivenix.farosh.models.DeviceStatus;
import com.mivenix.farosh.models.DeviceUpdateParam;
import com.mivenix.farosh.models.DeviceUpgradeMessage;
import com.mivenix.farosh.models.UnbindDeviceParams;
import com.mivenix.farosh.models.VerifyRes;
import com.mivenix.farosh.services.ApiClientType;
import com.mivenix.farosh.services.apiresponses.ErrorEnvelope;
import com.mivenix.farosh.services.mqtt.MqttManager;
import com.mivenix.farosh.services.mqtt.modles.MqttEvent;
import com.mivenix.farosh.ui.activities.SpeechDeviceActivity;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

import java.lang.reflect.Type;
import java.util.List;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public interface DeviceViewModel {

    interface Inputs {
        void deviceVolume(int deviceVolume);

        void deviceMute(boolean deviceMute);

        void refresh();

        void unbindDevice(UnbindDeviceParams unbindDevice);

        void fetchDevicePolling(String mivenixVersion, String soundBoxVersion);

        void fetchDeviceDownStatus();

        void fetchDeviceUpdateMessage(DeviceUpdateParam deviceUpdateParam);

        void mivenixDeviceUpgrade(String mivenixVersion, String soundBoxVersion);

        void bindVerify(BindVerifyParams bindVerifyParams);

        void bindVerifyFromCache(BindVerifyParams bindVerifyParams);

        void devBind(DevBindBody devBindBody);

        void checkActive();
    }

    interface Outputs {

        Observable<BindVerifyResult> bindVerifyResult();

        Observable<BindVerifyResult> bindVerifyFromCacheResult();

        Observable<DeviceStatus> notifyDeviceStatus();

        Observable<DeviceStatus> notifyDevicePropertyChanged();

        Observable<Config> notifyConfig();

        Observable<String> onlineDevice();

        Observable<Boolean> deviceUpdating();

        Observable<ErrorEnvelope> apiError();

        Observable<DeviceDownStatus> deviceDownStatusResult();

        Observable<DeviceUpgradeMessage> deviceUpdateMessageResult();

        Observable<String> devBindResult();

        Observable<VerifyRes> checkActiveResult();
    }

    @SuppressWarnings("WeakerAccess")
    public final class ViewModel extends ActivityViewModel<SpeechDeviceActivity> implements Inputs, Outputs {

        /**
         * Holds the last non-null Config. Both currentConfig subscriptions update it together with
         * notifyConfig.
         */
        private Config config;

        private final PublishSubject<Optional> checkActiveParams = PublishSubject.create();
        private final PublishSubject<VerifyRes> checkActiveResult = PublishSubject.create();

        public final Outputs outputs = this;
        public final Inputs inputs = this;
        /**
         * Holds pairs of (mivenixVersion, soundBoxVersion), the same order as devicePolling.
         */
        private final PublishSubject<Pair<String, String>> mivenixDeviceUpgrade = PublishSubject.create();

        private final PublishSubject<DeviceStatus> notifyDeviceStatus = PublishSubject.create();
        private final PublishSubject<DeviceStatus> notifyDevicePropertyChanged = PublishSubject.create();
        /**
         * This is a BehaviorSubject, so a subscriber that attaches late still gets the latest
         * config at once. The PublishSubjects here deliver only to subscribers already present.
         */
        private final BehaviorSubject<Config> notifyConfig = BehaviorSubject.create();
        private final PublishSubject<Integer> deviceVolume = PublishSubject.create();
        private final PublishSubject<Boolean> deviceMute = PublishSubject.create();
        private final PublishSubject<Optional> refresh = PublishSubject.create();
        private final PublishSubject<String> onlineDevice = PublishSubject.create();
        private final PublishSubject<Boolean> deviceUpdating = PublishSubject.create();
        private final PublishSubject<UnbindDeviceParams> unbindDevice = PublishSubject.create();
        private final PublishSubject<ErrorEnvelope> apiError = PublishSubject.create();
        private final PublishSubject<DeviceDownStatus> deviceDownStatusResult = PublishSubject.create();
        private final PublishSubject<DeviceUpdateParam> deviceUpdateParam = PublishSubject.create();
        private final PublishSubject<DeviceUpgradeMessage> deviceUpdateMessageResult = PublishSubject.create();
        private final PublishSubject<Pair<String, String>> devicePolling = PublishSubject.create();
        private final PublishSubject<BindVerifyParams> bindVerifyParams = PublishSubject.create();
        private final PublishSubject<BindVerifyResult> bindVerifyResult = PublishSubject.create();
        private final PublishSubject<BindVerifyParams> bindVerifyFromCacheParams = PublishSubject.create();
        private final PublishSubject<BindVerifyResult> bindVerifyFromCacheResult = PublishSubject.create();
        private final PublishSubject<DevBindBody> deviceBindParams = PublishSubject.create();
        private final PublishSubject<String> deviceBindResult = PublishSubject.create();


        private final Gson gson;
        private CurrentConfigType currentConfig;
        private final ApiClientType apiClient;

        @SuppressLint("CheckResult")
        public ViewModel(final @NonNull Environment environment) {
            super(environment);

            gson = environment.gson();
            currentConfig = environment.currentConfig();
            apiClient = environment.apiClient();

            // Every non-null config from the store is pushed to notifyConfig and cached in config.
            currentConfig.observable()
                    .filter(ObjectUtils::isNotNull)
                    .subscribe(config -> {
                        notifyConfig.onNext(config);
                        this.config = config;
                    });
            // Combined with refresh through Transformers.takeWhen, so a refresh call can push the
            // config again; it does the same two updates as the subscription above.
            currentConfig.observable()
                    .compose(Transformers.takeWhen(refresh))
                    .filter(ObjectUtils::isNotNull)
                    .subscribe(config -> {
                        notifyConfig.onNext(config);
                        this.config = config;
                    });
            // Builds a DeviceStatus with only the volume set. For example, deviceVolume(30)
            // publishes a set-status event carrying volume 30.
            deviceVolume.subscribe(volume -> {
                final DeviceStatus deviceStatus = new DeviceStatus();
                deviceStatus.setVolume(volume);
                publishDeviceStatus(deviceStatus);
            });

            // Mute is sent as an int: true becomes 1 and false becomes 0.
            deviceMute.subscribe(__ -> {
                final DeviceStatus deviceStatus = new DeviceStatus();
                deviceStatus.setMute(__ ? 1 : 0);
                publishDeviceStatus(deviceStatus);
            });
            // switchMap lets a newer unbind request replace one still in flight. The successful
            // result is discarded, so only errors surface, through apiError.
            unbindDevice
                    .switchMap(__ -> apiClient.unbindDevice(__).compose(Transformers.pipeApiErrorsTo(apiError)))
                    .compose(Transformers.neverError())
                    .subscribe();

            // debounce(100 ms) merges bursts: two calls 50 ms apart send one request with the
            // later version pair. The device id is read from MqttManager when the debounced value
            // passes, not when fetchDevicePolling is called.
            devicePolling
                    .debounce(100, TimeUnit.MILLISECONDS)
                    .switchMap(__ -> apiClient.devicePolling(MqttManager.getInstance().getPrimaryDevice(), __.first, __.second).compose(Transformers.pipeApiErrorsTo(apiError)))
                    .compose(Transformers.neverError())
                    .subscribe(deviceUpdateMessageResult);

            // Same polling endpoint as fetchDevicePolling, but keyed by the BLE serial number
            // instead of the MQTT primary device.
            mivenixDeviceUpgrade
                    .debounce(100,TimeUnit.MILLISECONDS)
                    .switchMap(__ -> apiClient.devicePolling(BleAgentManager.getInstance().getSerialNumber(),__.first,__.second)
                            .compose(Transformers.pipeApiErrorsTo(apiError)).compose(Transformers.neverError()))
                    .compose(bindToLifecycle())
                    .subscribe(deviceUpdateMessageResult::onNext);

            // Logs the bindStatus of each successful check, then forwards the whole result.
            bindVerifyParams
                    .switchMap(__ -> apiClient.bindVerify(__).compose(Transformers.pipeApiErrorsTo(apiError)))
                    .compose(bindToLifecycle())
                    .compose(Transformers.neverError())
                    .subscribe(__ -> {
                        Timber.i("bindVerify::" + __.bindStatus);
                        bindVerifyResult.onNext(__);
                    });

            // Same request as bindVerify, but results go to bindVerifyFromCacheResult, so
            // subscribers can tell which input caused them.
            bindVerifyFromCacheParams
                    .switchMap(__ -> apiClient.bindVerify(__).compose(Transformers.pipeApiErrorsTo(apiError)))
                    .compose(bindToLifecycle())
                    .compose(Transformers.neverError())
                    .subscribe(__ -> {
                        Timber.i("bindVerify::" + __.bindStatus);
                        bindVerifyFromCacheResult.onNext(__);
                    });
            // The String returned by devBind is passed straight to devBindResult.
            deviceBindParams.switchMap(__ -> apiClient.devBind(__).compose(Transformers.pipeApiErrorsTo(apiError)))
                    .compose(bindToLifecycle())
                    .compose(Transformers.neverError())
                    .subscribe(__ -> deviceBindResult.onNext(__));

            // As with mivenixDeviceUpgrade, errors are piped after switchMap, so one failed
            // activeVerify call ends this chain for later checkActive calls.
            checkActiveParams.switchMap(__ -> apiClient.activeVerify()).compose(Transformers.pipeApiErrorsTo(apiError))
                    .compose(bindToLifecycle())
                    .compose(Transformers.neverError())
                    .subscribe(__ -> checkActiveResult.onNext(__));

            // Every MqttEvent posted on the RxBus is routed to respondRecordEvent for this
            // instance.
            RxBusBuilder.create(MqttEvent.class).withBound(this).subscribe(event -> respondRecordEvent(event));
        }

        /**
         * Routes by cmd, then by type; combinations not listed are ignored. Both getCmd() and
         * getType() must be non-null, or the switch and equals calls throw NullPointerException.
         */
        private void respondRecordEvent(final MqttEvent event) {
            switch (event.getCmd()) {
                case "dev_info": {
                    if (event.getType().equals("online_list")) {
                        // The anonymous TypeToken subclass keeps the generic List<String> type,
                        // which erasure would otherwise lose, so Gson can build a list of strings.
                        Type type = new TypeToken<List<String>>() {
                        }.getType();
                        final List<String> onlineList = gson.fromJson(event.getData(), type);
                        // Emits only the first online device id, or an empty string when the list
                        // is empty. For example, ["a","b"] emits "a".
                        onlineDevice.onNext(onlineList.size() > 0 ? onlineList.get(0) : "");
                    }
                    break;
                }
                case "pass_through":
                    // Full status replies go to notifyDeviceStatus, and property-change replies go
                    // to notifyDevicePropertyChanged. Both are parsed into the same DeviceStatus
                    // model.
                    if (event.getType().equals("device_status_res")) {
                        final DeviceStatus deviceStatus = gson.fromJson(event.getData(), DeviceStatus.class);
                        notifyDeviceStatus.onNext(deviceStatus);
                    } else if (event.getType().equals("device_property_res")) {
                        final DeviceStatus deviceStatus = gson.fromJson(event.getData(), DeviceStatus.class);
                        notifyDevicePropertyChanged.onNext(deviceStatus);

                    } else if (event.getType().equals("device_down_progress_res")) {
                        // Download progress replies are answers to fetchDeviceDownStatus.
                        final DeviceDownStatus deviceStatus = gson.fromJson(event.getData(), DeviceDownStatus.class);
                        deviceDownStatusResult.onNext(deviceStatus);
                    }

                    break;
            }
        }

        /**
         * Wraps a partly filled DeviceStatus in a set-status MQTT event and publishes it. Only the
         * fields the caller set carry values.
         */
        private void publishDeviceStatus(final DeviceStatus status) {
            final MqttEvent mqttEvent = new MqttEvent();
            mqttEvent.assembleDeviceStatusSet(status);
            MqttManager.getInstance().publishMessage(mqttEvent.toJson());
        }

        @Override
        public void deviceVolume(final int deviceVolume) {
            this.deviceVolume.onNext(deviceVolume);
        }

        @Override
        public void deviceMute(final boolean deviceMute) {
            this.deviceMute.onNext(deviceMute);
        }

        @Override
        public void refresh() {
            // The Optional is only a signal for the takeWhen chain; its value is never read.
            this.refresh.onNext(Optional.empty());
        }

        @Override
        public void unbindDevice(final UnbindDeviceParams unbindDevice) {
            this.unbindDevice.onNext(unbindDevice);
        }

        @Override
        public void fetchDevicePolling(final String mivenixVersion, final String soundBoxVersion) {
            // The pair order (mivenixVersion, soundBoxVersion) maps to first and second in the
            // polling request.
            this.devicePolling.onNext(Pair.create(mivenixVersion, soundBoxVersion));
        }

        @Override
        public void fetchDeviceDownStatus() {
            // Fire and forget: the answer arrives later as a device_down_progress_res event and
            // appears on deviceDownStatusResult.
            final MqttEvent event = new MqttEvent();
            event.assembleDeviceDownProgress();
            MqttManager.getInstance().publishMessage(event.toJson());
        }

        @Override
        public void fetchDeviceUpdateMessage(final DeviceUpdateParam deviceUpdateParam) {
            this.deviceUpdateParam.onNext(deviceUpdateParam);
        }

        @Override
        public void mivenixDeviceUpgrade(final String mivenixVersion, final String soundBoxVersion) {
            this.mivenixDeviceUpgrade.onNext(Pair.create(mivenixVersion,soundBoxVersion));
        }

        @Override
        public void bindVerify(final BindVerifyParams bindVerifyParams) {
            this.bindVerifyParams.onNext(bindVerifyParams);
        }

        @Override
        public void bindVerifyFromCache(BindVerifyParams bindVerifyParams) {
            this.bindVerifyFromCacheParams.onNext(bindVerifyParams);
        }

        @Override
        public void devBind(DevBindBody devBindBody) {
            this.deviceBindParams.onNext(devBindBody);
        }

        @Override
        public Observable<BindVerifyResult> bindVerifyResult() {
            return bindVerifyResult;
        }

        @Override
        public Observable<BindVerifyResult> bindVerifyFromCacheResult() {
            return bindVerifyFromCacheResult;
        }

        @Override
        public Observable<DeviceStatus> notifyDeviceStatus() {
            return notifyDeviceStatus;
        }

        @Override
        public Observable<DeviceStatus> notifyDevicePropertyChanged() {
            return notifyDevicePropertyChanged;
        }

        @Override
        public Observable<Config> notifyConfig() {
            return notifyConfig;
        }

        @Override
        public Observable<String> onlineDevice() {
            return onlineDevice;
        }

        @Override
        public Observable<Boolean> deviceUpdating() {
            return deviceUpdating;
        }

        @Override
        public Observable<ErrorEnvelope> apiError() {
            return apiError;
        }

        @Override
        public Observable<DeviceDownStatus> deviceDownStatusResult() {
            return deviceDownStatusResult;
        }

        @Override
        public Observable<DeviceUpgradeMessage> deviceUpdateMessageResult() {
            return deviceUpdateMessageResult;
        }

        @Override
        public Observable<String> devBindResult() {
            return deviceBindResult;
        }

        @Override
        public void checkActive() {
            // Each call triggers one activeVerify request; the result arrives on
            // checkActiveResult.
            this.checkActiveParams.onNext(Optional.empty());
        }

        @Override
        public Observable<VerifyRes> checkActiveResult() {
            return this.checkActiveResult;
        }
    }
}
