/*
 * Turns MQTT events on the device-binding screen into a stream of online device identifiers.
 * deliverRecordEvent pushes each event into a subject, and the constructor subscription parses
 * "dev_info"/"online_list" events. It emits the first listed device, or an empty string when the
 * list is empty.
 */
package com.mivenix.farosh.viewmodels;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mivenix.farosh.libs.ActivityViewModel;
import com.mivenix.farosh.libs.Environment;
import com.mivenix.farosh.services.mqtt.modles.MqttEvent;
import com.mivenix.farosh.ui.activities.DeviceBindActivity;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.lang.reflect.Type;
import java.util.List;

public interface DeviceBindViewModel {

    interface Inputs {
        void deliverRecordEvent(final MqttEvent event);
    }

    interface Outputs {
        Observable<String> onlineDevice();
    }

    final class ViewModel extends ActivityViewModel<DeviceBindActivity> implements Inputs, Outputs {
        private final PublishSubject<String> onlineDevice = PublishSubject.create();
        private final PublishSubject<MqttEvent> deliverRecordEvent = PublishSubject.create();
        public final Inputs inputs = this;
        public final Outputs outputs = this;

        public ViewModel(@NonNull Environment environment) {
            super(environment);

            deliverRecordEvent
                    .subscribe(this::respondRecordEvent);
        }

        private void respondRecordEvent(final MqttEvent event) {
            // Only cmd "dev_info" with type "online_list" produces output, and all other events
            // are ignored. getCmd() must be non-null, because a switch on a null String throws
            // NullPointerException.
            switch (event.getCmd()) {
                case "dev_info":
                    if (event.getType().equals("online_list")) {
                        Type type = new TypeToken<List<String>>() {
                        }.getType();
                        // The data is a JSON array of strings, and the TypeToken keeps the
                        // List<String> element type that erasure would lose. For ["A1","B2"] the
                        // output is "A1"; for [] it is "".
                        List<String> devices = new Gson().fromJson(event.getData(), type);
                        if (devices.size() > 0) {
                            onlineDevice.onNext(devices.get(0));
                        } else {
                            onlineDevice.onNext("");
                        }
                    }
                    break;
            }
        }

        @Override
        public void deliverRecordEvent(MqttEvent event) {
            deliverRecordEvent.onNext(event);
        }

        @Override
        public Observable<String> onlineDevice() {
            return onlineDevice;
        }
    }
}
