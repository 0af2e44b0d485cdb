/*
 * Unbinds a device through the API client and reports only failures. Each unbindDevice call is
 * pushed onto a subject whose chain calls the endpoint, discards the successful result and hands
 * errors to apiError.
 */
package com.mivenix.farosh.viewmodels;

import androidx.annotation.NonNull;

import com.mivenix.farosh.libs.ActivityViewModel;
import com.mivenix.farosh.libs.Environment;
import com.mivenix.farosh.libs.rx.transformers.Transformers;
import com.mivenix.farosh.models.UnbindDeviceParams;
import com.mivenix.farosh.services.apiresponses.ErrorEnvelope;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public interface DevicesSupportViewModel {
    public interface Inputs {
        void unbindDevice(UnbindDeviceParams unbindDevice);
    }

    public interface Outputs {
        Observable<ErrorEnvelope> apiError();
    }

    public final class ViewModel extends ActivityViewModel implements Inputs, Outputs {
        private final PublishSubject<UnbindDeviceParams> unbindDevice = PublishSubject.create();
        private final PublishSubject<ErrorEnvelope> apiError = PublishSubject.create();

        public final Outputs outputs = this;
        public final Inputs inputs = this;

        public ViewModel(@NonNull Environment environment) {
            super(environment);
            // switchMap lets a newer unbind request replace one still in flight. The environment's
            // apiClient() is looked up each time a request passes through.
            unbindDevice
                    .switchMap(unbind -> environment.apiClient().unbindDevice(unbind).compose(Transformers.pipeApiErrorsTo(apiError)))
                    .compose(Transformers.neverError())
                    .subscribe();
        }

        @Override
        public void unbindDevice(UnbindDeviceParams unbindDevice) {
            this.unbindDevice.onNext(unbindDevice);
        }

        @Override
        public Observable<ErrorEnvelope> apiError() {
            return apiError;
        }
    }
}
