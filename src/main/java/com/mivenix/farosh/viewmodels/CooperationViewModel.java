/*
 * Backs the cooperation screen: the activity pushes requests through the Inputs methods, each of
 * which feeds a subject that is switch-mapped onto an ApiClientType call, and results come back
 * through the Outputs observables. Listing, limit changes, deletion and exit are four separate
 * pipelines built once in the constructor and bound to the activity lifecycle. The change-limit
 * and delete pipelines share the currentCooperation field, which the input method sets before
 * emitting so that the success callback can update or return that same object. The current user is
 * read once and replayed to later subscribers.
 */
package com.mivenix.farosh.viewmodels;

import android.annotation.SuppressLint;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.mivenix.farosh.libs.ActivityViewModel;
import com.mivenix.farosh.libs.CurrentUserType;
import com.mivenix.farosh.libs.Environment;
import com.mivenix.farosh.libs.rx.transformers.Transformers;
import com.mivenix.farosh.models.ChangeLimit;
import com.mivenix.farosh.models.Cooperation;
import com.mivenix.farosh.models.CooperationMessage;
import com.mivenix.farosh.models.DeleteLimit;
import com.mivenix.farosh.models.User;
import com.mivenix.farosh.services.ApiClientType;
import com.mivenix.farosh.ui.activities.CooperationActivity;
import com.mivenix.farosh.ui.activities.CooperationActivity.ChangeLimitParams;
import com.mivenix.farosh.ui.activities.CooperationActivity.CooperationParams;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

public interface CooperationViewModel {

    interface Inputs {
        void paramsFromActivity(final CooperationParams params);

        void changeLimit(final Cooperation cooperation, final ChangeLimitParams params);

        void deleteCooperation(final long recordId, final Cooperation cooperation);

        void exitCooperation(final long recordId);
    }

    interface Outputs {
        Observable<CooperationMessage> cooperationList();

        Observable<User> user();

        Observable<String> changeLimitResult();

        Observable<Cooperation> deleteLimitResult();

        Observable<String> exitCooperationResult();
    }

    final class ViewModel extends ActivityViewModel<CooperationActivity> implements Inputs, Outputs {
        private final CurrentUserType currentUser;
        private final ApiClientType client;
        /**
         * A BehaviorSubject, so a subscriber that attaches after the response still receives the
         * latest page.
         */
        private final BehaviorSubject<CooperationMessage> cooperationList = BehaviorSubject.create();
        private final PublishSubject<CooperationParams> paramsFromActivity = PublishSubject.create();
        private final BehaviorSubject<User> user = BehaviorSubject.create();
        private final PublishSubject<ChangeLimitParams> changeLimitParams = PublishSubject.create();
        private final PublishSubject<Pair<Long, Long>> deleteLimitParams = PublishSubject.create();
        private final PublishSubject<Long> exitCooperationParams = PublishSubject.create();
        private final PublishSubject<String> changeLimitResult = PublishSubject.create();
        private final PublishSubject<Cooperation> deleteLimitResult = PublishSubject.create();
        private final PublishSubject<String> exitCooperationResult = PublishSubject.create();
        /**
         * Set by changeLimit and deleteCooperation and read only inside their result callbacks.
         * Both pipelines read this one field, so a result applies to whichever cooperation was
         * passed last to either method.
         */
        private Cooperation currentCooperation;
        private ChangeLimitParams currentChangeParams;
        public final Inputs inputs = this;
        public final Outputs outputs = this;

        @SuppressLint("CheckResult")
        public ViewModel(final @NonNull Environment environment) {
            super(environment);
            currentUser = environment.currentUser();
            client = environment.apiClient();

            // take(1) reads only the user present at construction, so later emissions from
            // currentUser.observable() do not reach user().
            currentUser.observable()
                    .take(1)
                    .compose(bindToLifecycle())
                    .subscribe(user::onNext);

            // switchMap disposes the in-flight fetch when new params arrive, so only the response
            // to the latest page request reaches cooperationList.
            paramsFromActivity
                    .switchMap(params -> client.fetchCooperationList(params.getRecordId(), params.getPage(), params.getSize()))
                    .compose(bindToLifecycle())
                    .compose(Transformers.neverError())
                    .subscribe(cooperationList::onNext);

            changeLimitParams
                    .switchMap(params -> client.changeCooperationLimit(params.getRecordId(), ChangeLimit.create(params.getUserId(), params.getRoleId())))
                    .compose(bindToLifecycle())
                    .compose(Transformers.neverError())
                    .subscribe(message -> {
                        // Updates the role in place on the Cooperation instance the caller passed
                        // in, using the role from the params stored by changeLimit, so the object
                        // the view holds reflects the new role.
                        currentCooperation.setRoleId(currentChangeParams.getRoleId());
                        changeLimitResult.onNext(message);
                    });

            deleteLimitParams
                    .switchMap(params -> client.deleteCooperation(params.first, DeleteLimit.create(params.second)))
                    .compose(bindToLifecycle())
                    .compose(Transformers.neverError())
                    .subscribe(message -> {
                        // The response body is not forwarded. Instead, the Cooperation stored by
                        // deleteCooperation is emitted, so subscribers receive the item the delete
                        // was requested for.
                        deleteLimitResult.onNext(currentCooperation);
                    });

            exitCooperationParams
                    .switchMap(params -> client.exitCooperation(params))
                    .compose(bindToLifecycle())
                    .compose(Transformers.neverError())
                    .subscribe(message -> {
                        exitCooperationResult.onNext(message);
                    });
        }

        @Override
        public Observable<CooperationMessage> cooperationList() {
            return cooperationList;
        }

        @Override
        public Observable<User> user() {
            return user;
        }

        @Override
        public Observable<String> changeLimitResult() {
            return changeLimitResult;
        }

        @Override
        public void paramsFromActivity(CooperationParams params) {
            paramsFromActivity.onNext(params);
        }

        @Override
        public void changeLimit(Cooperation cooperation, ChangeLimitParams params) {
            // Both fields must be set before onNext, because the request starts during this call
            // and the result callback reads them.
            currentCooperation = cooperation;
            currentChangeParams = params;
            changeLimitParams.onNext(params);
        }

        @Override
        public void deleteCooperation(long recordId, Cooperation cooperation) {
            currentCooperation = cooperation;
            // The member is identified by the Cooperation's userId paired with the record id. For
            // example, recordId 12 and userId 7 become Pair(12, 7), which the pipeline turns into
            // deleteCooperation(12, DeleteLimit.create(7)).
            deleteLimitParams.onNext(Pair.create(recordId, cooperation.getUserId()));
        }

        @Override
        public void exitCooperation(long recordId) {
            exitCooperationParams.onNext(recordId);
        }

        @Override
        public Observable<Cooperation> deleteLimitResult() {
            return deleteLimitResult;
        }

        @Override
        public Observable<String> exitCooperationResult() {
            return exitCooperationResult;
        }
    }
}
