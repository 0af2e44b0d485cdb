/*
 * Feeds the entry screen the current user and app config. Each non-null value from the
 * environment's user and config stores is copied into a BehaviorSubject. A subscriber that
 * attaches after a value has arrived still gets the latest one at once, while null values never
 * reach it. The screen sends no inputs.
 */
package com.mivenix.farosh.viewmodels;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;

import com.mivenix.farosh.libs.ActivityViewModel;
import com.mivenix.farosh.libs.Config;
import com.mivenix.farosh.libs.CurrentConfigType;
import com.mivenix.farosh.libs.CurrentUserType;
import com.mivenix.farosh.libs.Environment;
import com.mivenix.farosh.libs.utils.ObjectUtils;
import com.mivenix.farosh.models.User;
import com.mivenix.farosh.ui.activities.EntryActivity;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

public interface EntryViewModel {

    interface Inputs {
    }

    interface Outputs {

        Observable<User> user();

        Observable<Config> config();
    }


    public final class ViewModel extends ActivityViewModel<EntryActivity> implements Inputs, Outputs {
        public final Inputs inputs = this;
        public final Outputs outputs = this;

        /**
         * BehaviorSubjects replay their latest value to each new subscriber, so the screen can
         * subscribe at any time.
         */
        private final BehaviorSubject<Config> config = BehaviorSubject.create();
        private final BehaviorSubject<User> user = BehaviorSubject.create();


        private final CurrentUserType currentUser;
        private final CurrentConfigType currentConfig;

        @SuppressLint("CheckResult")
        public ViewModel(final @NonNull Environment environment) {
            super(environment);

            currentUser = environment.currentUser();
            currentConfig = environment.currentConfig();


            // Null users are filtered out before they reach the user output, and bindToLifecycle
            // ties this subscription to the view model's lifecycle.
            currentUser.observable()
                    .filter(ObjectUtils::isNotNull)
                    .compose(bindToLifecycle())
                    .subscribe(user::onNext);

            currentConfig.observable()
                    .filter(ObjectUtils::isNotNull)
                    .compose(bindToLifecycle())
                    .subscribe(config::onNext);

        }

        @Override
        public Observable<User> user() {
            return user;
        }

        @Override
        public Observable<Config> config() {
            return config;
        }
    }

}
