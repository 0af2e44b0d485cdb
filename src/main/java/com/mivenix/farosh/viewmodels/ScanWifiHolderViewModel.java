/*
 * Turns one Wifi scan result into display values for a list row and reports the row's Wifi back
 * when the row is tapped. Each configureWith call pushes a Wifi through wifiInfo, which fans out
 * to the name, level and connected outputs. The click output is derived from wifiInfo together
 * with the click stream. Every stream is a PublishSubject, so the holder must subscribe to the
 * outputs before calling configureWith or the values are lost.
 */
package com.mivenix.farosh.viewmodels;

import androidx.annotation.NonNull;

import com.mivenix.farosh.libs.ActivityViewModel;
import com.mivenix.farosh.libs.Environment;
import com.mivenix.farosh.libs.rx.Optional;
import com.mivenix.farosh.libs.rx.transformers.Transformers;
import com.mivenix.farosh.models.Wifi;
import com.mivenix.farosh.services.ApiClientType;
import com.mivenix.farosh.ui.viewholders.ScanWifiViewHolder;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/**
 * ViewModel interface
 */
public interface ScanWifiHolderViewModel {

    /**
     * ViewModel inputs
     */
    interface Inputs {
        void configureWith(Wifi wifiInfo);
        void onItemClick();
    }

    /**
     * ViewModel outputs
     */
    interface Outputs {
        /**
         * Emits when wifi name text.
         */
        Observable<String> wifiNameText();

        /**
         * Emits when wifi desc text.
         */
        Observable<Integer> wifiDescText();

        /**
         * Emits when wifi connect type.
         */
        Observable<Boolean> isWifiConnected();

        /**
         * Emits when a item click response.
         */
        Observable<Wifi> notifyDelegateOfItemClick();
    }

    /**
     * ViewModel implementation
     */
    final class ViewModel extends ActivityViewModel<ScanWifiViewHolder> implements ScanWifiHolderViewModel.Inputs, ScanWifiHolderViewModel.Outputs {
        private final ApiClientType apiClient;
        /**
         * The single source for every output. Each configureWith emission updates all three
         * display streams at once.
         */
        private final PublishSubject<Wifi> wifiInfo = PublishSubject.create();
        private final PublishSubject<String> wifiNameText = PublishSubject.create();
        private final PublishSubject<Integer> wifiDescText = PublishSubject.create();
        private final PublishSubject<Boolean> isWifiConnected = PublishSubject.create();
        private final PublishSubject<Optional> itemClicked = PublishSubject.create();
        private final Observable<Wifi> notifyDelegateOfItemClick;
        public final Inputs inputs = this;
        public final Outputs outputs = this;

        public ViewModel(@NonNull Environment environment) {
            super(environment);

            apiClient = environment.apiClient();

            // The fallback name is written into the Wifi object itself. The same instance later
            // delivered on a click therefore also carries "Unknown Name".
            wifiInfo.map(info -> {
                if (info.getName() == null) info.setName("Unknown Name");
                return info;
            }).map(Wifi::getName)
                    .subscribe(wifiNameText::onNext);

            // The level is passed through as a number; wifiDescText carries no formatted text.
            wifiInfo.map(Wifi::getLevel)
                    .subscribe(wifiDescText::onNext);

            wifiInfo.map(Wifi::isConnected)
                    .subscribe(isWifiConnected::onNext);

            // This is a derived Observable, not a subject. Each subscriber separately subscribes
            // to wifiInfo and itemClicked through takeWhen.
            notifyDelegateOfItemClick = wifiInfo.compose(Transformers.takeWhen(itemClicked));
        }

        @Override
        public void configureWith(@NonNull final Wifi info) {
            wifiInfo.onNext(info);
        }

        @Override
        public void onItemClick() {
            // Only the fact of the click matters, so an empty Optional is sent as the signal.
            itemClicked.onNext(Optional.empty());
        }

        @Override
        public Observable<String> wifiNameText() {
            return wifiNameText;
        }

        @Override
        public Observable<Integer> wifiDescText() {
            return wifiDescText;
        }

        @Override
        public Observable<Boolean> isWifiConnected() {
            return isWifiConnected;
        }

        @Override
        public Observable<Wifi> notifyDelegateOfItemClick() {
            return notifyDelegateOfItemClick;
        }
    }
}
