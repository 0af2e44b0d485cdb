/*
 * Records that the guide pages were seen. Each guidePagesHaveBeenViewed call emits on a subject,
 * and the constructor's subscription pushes a config with guide pages turned off into
 * currentConfig.
 */
package com.mivenix.farosh.viewmodels;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;

import com.mivenix.farosh.libs.ActivityViewModel;
import com.mivenix.farosh.libs.Config;
import com.mivenix.farosh.libs.CurrentConfigType;
import com.mivenix.farosh.libs.Environment;
import com.mivenix.farosh.libs.rx.Optional;
import com.mivenix.farosh.ui.activities.GuideActivity;

import io.reactivex.subjects.PublishSubject;

public interface GuideViewModel {
    interface Inputs {
        void guidePagesHaveBeenViewed();
    }

    interface Outputs {
    }

    final class ViewModel extends ActivityViewModel<GuideActivity> implements Inputs, Outputs {
        @SuppressLint("CheckResult")
        public ViewModel(@NonNull final Environment environment) {
            super(environment);
            this.currentConfig = environment.currentConfig();

            // A new Config is built on every emission, with only showGuidePages set to false
            // before it is passed to refresh, so repeated calls refresh again.
            this.guidePagesHaveBeenViewed
                    .subscribe(__ -> {
                        Config config = new Config();
                        config.setShowGuidePages(false);
                        this.currentConfig.refresh(config);
                    });
        }

        @Override
        public void guidePagesHaveBeenViewed() {
            this.guidePagesHaveBeenViewed.onNext(Optional.empty());
        }

        /**
         * A PublishSubject does not replay, but calls are still seen because the subscription is
         * made in the constructor.
         */
        private final PublishSubject<Optional> guidePagesHaveBeenViewed = PublishSubject.create();
        private final CurrentConfigType currentConfig;

        public final GuideViewModel.Inputs inputs = this;
        public final GuideViewModel.Outputs outputs = this;
    }
}
