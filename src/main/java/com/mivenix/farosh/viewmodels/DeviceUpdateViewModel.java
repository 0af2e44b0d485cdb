/*
 * Drives a device update screen. Download and install progress are simulated by timers that feed
 * one shared progress stream. Real status replies arrive as MQTT events on the RxBus and are
 * parsed into separate download and install status outputs. Each call to updateDownProgress or
 * updateInstallProgress restarts its timer through switchMap, so repeated calls reset the count
 * instead of running two timers side by side. fetchDeviceDownStatus only publishes a request; its
 * answer comes back later through respondRecordEvent.
 */
package com.mivenix.farosh.viewmodels;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.michaelflisar.rxbus2.RxBusBuilder;
import com.mivenix.farosh.libs.ActivityViewModel;
import com.mivenix.farosh.libs.Environment;
import com.mivenix.farosh.libs.rx.Optional;
import com.mivenix.farosh.models.DeviceDownStatus;
import com.mivenix.farosh.models.DeviceUpdateInfo;
import com.mivenix.farosh.services.mqtt.MqttManager;
import com.mivenix.farosh.services.mqtt.modles.MqttEvent;
import com.mivenix.farosh.ui.activities.DeviceUpdateActivity;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.subjects.PublishSubject;

import java.util.concurrent.TimeUnit;

public interface DeviceUpdateViewModel {

    interface Inputs {

        void updateDownProgress();

        void updateInstallProgress();

        void fetchDeviceUpdateInfo();

        void cancelDownDeviceProgress();

        void cancelInstallDeviceProgress();

        void fetchDeviceDownStatus();

    }

    interface Outputs {

        Observable<Long> deviceUpdateProgress();

        Observable<DeviceUpdateInfo> deviceUpdateInfoResult();

        Observable<DeviceDownStatus> deviceDownStatusResult();

        Observable<DeviceDownStatus> deviceInstallStatusResult();

    }

    public final class ViewModel extends ActivityViewModel<DeviceUpdateActivity> implements Inputs, Outputs {

        public final Outputs outputs = this;
        public final Inputs inputs = this;

        private final PublishSubject<DeviceUpdateInfo> deviceUpdateInfoResult = PublishSubject.create();
        private final PublishSubject<String> fetchDeviceUpdateInfoParams = PublishSubject.create();
        /**
         * Both the download and the install chains write here. If both run at once, their values
         * interleave on this one stream.
         */
        private final PublishSubject<Long> deviceUpdateProgress = PublishSubject.create();
        /**
         * Trigger subjects. The Optional value is never read; each emission is only a signal.
         */
        private final PublishSubject<Optional> downDeviceUpdate = PublishSubject.create();
        private final PublishSubject<Optional> cancelDownDevice = PublishSubject.create();
        private final PublishSubject<Optional> installDeviceUpdate = PublishSubject.create();
        private final PublishSubject<DeviceDownStatus> deviceDownStatusResult = PublishSubject.create();

        private final PublishSubject<DeviceDownStatus> deviceInstallStatusResult = PublishSubject.create();
        private final Gson gson;
        /**
         * Kept so the cancel methods can check isDisposed before acting.
         */
        private final Disposable downDeviceDisposable;
        private final Disposable installDeviceDisposable;

        /**
         * The constructor wires every chain once; the input methods afterwards only push into
         * subjects. In the download chain, interval tick n becomes n + 1. The first tick fires at
         * once and gives 1, the 50th gives 50 after 49 × 2.4 s = 117.6 s, and later ticks are
         * filtered out. takeUntil ends only the inner timer, so the outer switchMap stays
         * subscribed.
         */
        public ViewModel(@NonNull Environment environment) {
            super(environment);
            gson = environment.gson();

            // Used only by the install chain. It has no takeUntil, so install progress can only be
            // stopped by disposing the whole subscription.
            Function<Optional, ObservableSource<? extends Long>> optionalObservableSourceFunction = count ->
                    Observable.interval(0, 2400, TimeUnit.MILLISECONDS);
            // Simulated progress: download covers 1..50, install covers 51..90
            downDeviceDisposable = downDeviceUpdate.switchMap(count ->
                    Observable.interval(0, 2400, TimeUnit.MILLISECONDS).takeUntil(cancelDownDevice))
                    .map(count -> count + 1)
                    .filter(count -> count <= 50)
                    .compose(bindToLifecycle())
                    .subscribe(aLong -> deviceUpdateProgress.onNext(aLong));

            // Install tick n becomes n + 50. Tick 0 gives 50 at once, tick 40 gives 90 after 96 s,
            // and anything above 90 is dropped.
            installDeviceDisposable = installDeviceUpdate.switchMap(optionalObservableSourceFunction)
                    .map(count -> count + 50)
                    .filter(count -> count <= 90)
                    .compose(bindToLifecycle())
                    .subscribe(aLong -> deviceUpdateProgress.onNext(aLong));

            ViewModel model = this;
            // Forwards every MqttEvent posted on the RxBus to respondRecordEvent; withBound
            // registers the subscription under this instance.
            RxBusBuilder.create(MqttEvent.class).withBound(this).subscribe(event -> model.respondRecordEvent(event));

        }


        @Override
        public void updateDownProgress() {
            // A new emission makes switchMap drop any running download timer and start counting
            // again from 1.
            downDeviceUpdate.onNext(Optional.empty());
        }

        @Override
        public void updateInstallProgress() {
            installDeviceUpdate.onNext(Optional.empty());
        }

        @Override
        public void fetchDeviceUpdateInfo() {
            fetchDeviceUpdateInfoParams.onNext("");
        }

        @Override
        public void cancelDownDeviceProgress() {
            // Cancelling stops only the current run; a later call to updateDownProgress starts again.
            if (downDeviceDisposable == null || downDeviceDisposable.isDisposed()) {
                // Once the chain is disposed, nothing listens to cancelDownDevice, so the method
                // returns early.
                return;
            }
            cancelDownDevice.onNext(Optional.empty());
        }

        @Override
        public void cancelInstallDeviceProgress() {
            // Cancelling here stops install progress for good, since the disposable is final and
            // never rebuilt.
            if (installDeviceDisposable == null || installDeviceDisposable.isDisposed()) {
                return;
            }
            installDeviceDisposable.dispose();
        }

        @Override
        public void fetchDeviceDownStatus() {
            // The request goes out over MQTT. The answer arrives as a pass_through /
            // device_down_progress_res event, handled in respondRecordEvent.
            final MqttEvent event = new MqttEvent();
            event.assembleDeviceDownProgress();
            MqttManager.getInstance().publishMessage(event.toJson());
        }

        @Override
        public Observable<Long> deviceUpdateProgress() {
            return deviceUpdateProgress;
        }

        @Override
        public Observable<DeviceUpdateInfo> deviceUpdateInfoResult() {
            return deviceUpdateInfoResult;
        }

        @Override
        public Observable<DeviceDownStatus> deviceDownStatusResult() {
            return deviceDownStatusResult;
        }

        @Override
        public Observable<DeviceDownStatus> deviceInstallStatusResult() {
            return deviceInstallStatusResult;
        }

        /**
         * Routes by cmd, then by type; other combinations are ignored. getCmd() must not be null,
         * because a switch on a null String throws NullPointerException.
         */
        private void respondRecordEvent(final MqttEvent event) {
            switch (event.getCmd()) {
                case "pass_through":
                    if (event.getType().equals("device_down_progress_res")) {
                        // The event's data string is JSON parsed by the environment's Gson into a
                        // DeviceDownStatus.
                        DeviceDownStatus deviceStatus = gson.fromJson(event.getData(), DeviceDownStatus.class);
                        deviceDownStatusResult.onNext(deviceStatus);
                    }
                    break;
                case "dev_ota":
                    if (event.getType().equals("info")) {
                        // Install status uses the same DeviceDownStatus model as download status,
                        // but is published on its own output.
                        final DeviceDownStatus deviceStatus = gson.fromJson(event.getData(), DeviceDownStatus.class);
                        deviceInstallStatusResult.onNext(deviceStatus);
                    }
                    break;

            }
        }

    }
}
