/*
 * Coordinates the summary screen of one record. It loads and saves the record's summary sections,
 * updates contacts, requests share codes, and relays player and guide controls to the activity.
 * Each request input feeds a switchMap over an API client call; failures are passed with apiError
 * through pipeApiErrorsTo and surface as messages on genericApiError. Values a late subscriber
 * must still see, such as user, sections, record detail, share code and config, sit in
 * BehaviorSubjects, while one-off events use PublishSubjects. getDetail sets the record and
 * triggers its first summary fetch; refresh reloads the list by id.
 */
package com.mivenix.farosh.viewmodels;

import android.annotation.SuppressLint;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.mivenix.farosh.libs.ActivityViewModel;
import com.mivenix.farosh.libs.Config;
import com.mivenix.farosh.libs.CurrentUserType;
import com.mivenix.farosh.libs.Environment;
import com.mivenix.farosh.libs.rx.Optional;
import com.mivenix.farosh.libs.rx.transformers.Transformers;
import com.mivenix.farosh.libs.utils.ObjectUtils;
import com.mivenix.farosh.models.RecordDetail;
import com.mivenix.farosh.models.User;
import com.mivenix.farosh.services.ApiClientType;
import com.mivenix.farosh.services.apirequests.SummaryBody;
import com.mivenix.farosh.services.apiresponses.ErrorEnvelope;
import com.mivenix.farosh.services.apiresponses.SummaryEnvelope;
import com.mivenix.farosh.ui.activities.SummaryActivity;
import com.mivenix.farosh.ui.adapters.SummaryPagerAdapter;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

import java.util.List;

public interface SummaryViewModel {
    interface Inputs extends SummaryPagerAdapter.Delegate {
        void saveSummaryClick(final long id, final SummaryBody summaryBody);
        void updateContacts(List<String> contacts);
        void playPauseClick(boolean isPlaying);
        void fetchShareCode(final long timeInMS, final long recordId, final int shortMethod);
        void nextClick();
        void prevClick();
        void refresh(long recordId);
        void showGuide();
        void getDetail(RecordDetail recordDetail);
    }

    interface Outputs {
        Observable<User> user();
        Observable<List<SummaryEnvelope>> summarySections();
        Observable<Optional> updateSuccess();
        Observable<RecordDetail> recordDetail();
        Observable<Boolean> recordPlayPause();
        Observable<Optional> nextTag();
        Observable<Optional> prevTag();
        Observable<String> updateContactSuccess();
        Observable<Pair<String, Integer>> shareCode();
        Observable<String> genericApiError();
        Observable<Optional> guide();
        Observable<Config> config();
    }

    final class ViewModel extends ActivityViewModel<SummaryActivity> implements Inputs, Outputs {
        private final BehaviorSubject<User> user = BehaviorSubject.create();
        private final BehaviorSubject<List<SummaryEnvelope>> summarySections = BehaviorSubject.create();
        /**
         * Holds the last contact list sent; the constructor's chain sends each new list to
         * updateContacts.
         */
        private final BehaviorSubject<List<String>> contacts = BehaviorSubject.create();
        private final PublishSubject<Pair<Long, SummaryBody>> saveSummaryClicked = PublishSubject.create();
        private final PublishSubject<Optional> updateSuccess = PublishSubject.create();
        private final PublishSubject<Long> refresh = PublishSubject.create();
        private final BehaviorSubject<RecordDetail> recordDetail = BehaviorSubject.create();
        private final PublishSubject<Boolean> recordPlayPause = PublishSubject.create();
        private final PublishSubject<Optional> nextTag = PublishSubject.create();
        private final PublishSubject<Optional> prevTag = PublishSubject.create();
        private final PublishSubject<String> updateContactSuccess = PublishSubject.create();
        /**
         * Carries only the record id; the timestamp and share type travel beside it in the
         * timestamp and shareType fields.
         */
        private final PublishSubject<Long> fetchShareCode = PublishSubject.create();
        /**
         * Pairs the returned share string with the share type that was requested, and replays the
         * latest pair to late subscribers.
         */
        private final BehaviorSubject<Pair<String, Integer>> shareCode = BehaviorSubject.create();
        /**
         * The only source behind genericApiError; each request chain passes it to pipeApiErrorsTo.
         */
        private final PublishSubject<ErrorEnvelope> apiError = PublishSubject.create();
        private final PublishSubject<Optional> guide = PublishSubject.create();
        private final BehaviorSubject<Config> config = BehaviorSubject.create();
        /**
         * One getDetail call feeds both recordDetail and the summary fetch for that record.
         */
        private final PublishSubject<RecordDetail> intentRecordDetail = PublishSubject.create();

        private final ApiClientType client;
        private CurrentUserType currentUser;
        /**
         * Set by fetchShareCode just before the id is emitted, then read inside the switchMap, so
         * each call overwrites it for its own request.
         */
        private long timestamp;
        private int shareType;
        /**
         * Built once in the constructor by mapping each ErrorEnvelope to its errorMessage.
         */
        private Observable<String> genericApiError;

        @SuppressLint("CheckResult") public ViewModel(final @NonNull Environment environment) {
            super(environment);
            this.client = environment.apiClient();
            this.currentUser = environment.currentUser();

            // Only the first user value is taken, so later changes to the current user do not
            // update user.
            this.currentUser.observable()
                    .take(1)
                    .compose(bindToLifecycle())
                    .subscribe(this.user::onNext);

            // Copies each incoming detail into the replaying recordDetail so views that subscribe
            // later get the current record.
            this.intentRecordDetail.subscribe(this.recordDetail::onNext);

            // Starts a summary fetch for the record's id. A newer detail cancels the fetch for the
            // previous one through switchMap.
            this.intentRecordDetail
                    .map(RecordDetail::getId)
                    .switchMap(__ -> this.client.fetchSummaryList(__)
                            .compose(Transformers.pipeApiErrorsTo(this.apiError)))
                    .compose(bindToLifecycle())
                    .compose(Transformers.neverError())
                    .subscribe(__ -> this.summarySections.onNext(__.getContent()));

            this.saveSummaryClicked
                    .switchMap(__ -> this.client.updateSummaryList(__.first, __.second)
                            .compose(Transformers.pipeApiErrorsTo(this.apiError)))
                    .compose(bindToLifecycle())
                    .compose(Transformers.neverError())
                    .subscribe(__ -> this.updateSuccess.onNext(Optional.empty()));

            // Each new list is converted to a String array for updateContacts, and the returned
            // String is re-emitted on updateContactSuccess.
            this.contacts
                    .switchMap(__ -> this.client.updateContacts(__.toArray(new String[0]))
                            .compose(Transformers.pipeApiErrorsTo(this.apiError)))
                    .compose(bindToLifecycle())
                    .compose(Transformers.neverError())
                    .subscribe(this.updateContactSuccess::onNext);

            // refresh and getDetail both write summarySections through separate switchMaps, so
            // whichever response arrives last is what views see.
            this.refresh
                    .switchMap(__ -> this.client.fetchSummaryList(__)
                            .compose(Transformers.pipeApiErrorsTo(this.apiError)))
                    .compose(bindToLifecycle())
                    .compose(Transformers.neverError())
                    .subscribe(__ -> this.summarySections.onNext(__.getContent()));

            // timestamp is read when the id reaches the switchMap, which happens synchronously
            // inside fetchShareCode; shareType is read when the answer arrives. Example:
            // fetchShareCode(1500, 42, 2) calls getShareCode(42, 1500) and emits Pair(result, 2).
            this.fetchShareCode
                    .switchMap(__ -> this.client.getShareCode(__, this.timestamp)
                            .compose(Transformers.pipeApiErrorsTo(this.apiError)))
                    .compose(bindToLifecycle())
                    .compose(Transformers.neverError())
                    .subscribe(_url -> shareCode.onNext(Pair.create(_url, this.shareType)));

            this.genericApiError = this.apiError.map(ErrorEnvelope::errorMessage);

            // Null configs are filtered out, so config only ever replays a real value.
            environment.currentConfig()
                    .observable()
                    .filter(ObjectUtils::isNotNull)
                    .compose(bindToLifecycle())
                    .subscribe(config::onNext);
        }

        private Observable<String> updateContact(final List<String> contacts) {
            return this.client.updateContacts(contacts.toArray(new String[0])).compose(Transformers.neverError());
        }

        public final Inputs inputs = this;
        public final Outputs outputs = this;

        @Override public Observable<User> user() {
            return this.user;
        }


        @Override public Observable<List<SummaryEnvelope>> summarySections() {
            return this.summarySections;
        }

        @Override public Observable<Optional> updateSuccess() {
            return this.updateSuccess;
        }

        @Override public Observable<RecordDetail> recordDetail() {
            return this.recordDetail;
        }

        @Override public Observable<Boolean> recordPlayPause() {
            return this.recordPlayPause;
        }

        @Override public Observable<Optional> nextTag() {
            return this.nextTag;
        }

        @Override public Observable<Optional> prevTag() {
            return this.prevTag;
        }

        @Override public Observable<String> updateContactSuccess() {
            return this.updateContactSuccess;
        }

        @Override public Observable<Pair<String, Integer>> shareCode() {
            return this.shareCode;
        }

        @Override public Observable<String> genericApiError() {
            return this.genericApiError;
        }

        /**
         * Pager page changes need no handling here.
         */
        @Override public void mainPagerAdapterSetPrimaryPage(@NonNull final SummaryPagerAdapter adapter, final int position) {
            // nothing
        }

        @Override public void saveSummaryClick(final long id, final SummaryBody summaryBody) {
            this.saveSummaryClicked.onNext(Pair.create(id, summaryBody));
        }

        @Override public void updateContacts(final List<String> contacts) {
            this.contacts.onNext(contacts);
        }

        @Override public void playPauseClick(final boolean isPlaying) {
            this.recordPlayPause.onNext(isPlaying);
        }

        /**
         * The fields are written before onNext so the request chain reads this call's timestamp
         * and type, not an earlier call's.
         */
        @Override public void fetchShareCode(final long timeInMS, final long recordId, final int shortMethod) {
            this.timestamp = timeInMS;
            this.shareType = shortMethod;
            this.fetchShareCode.onNext(recordId);
        }

        @Override public void nextClick() {
            this.nextTag.onNext(Optional.empty());
        }

        @Override public void prevClick() {
            this.prevTag.onNext(Optional.empty());
        }

        @Override public void refresh(final long recordId) {
            // Reloads sections for the given id, separately from the record set by getDetail.
            this.refresh.onNext(recordId);
        }

        @Override public Observable<Optional> guide() {
            return this.guide;
        }

        @Override public void showGuide() {
            this.guide.onNext(Optional.empty());
        }

        @Override public void getDetail(final RecordDetail recordDetail) {
            // Entry point that sets the record shown and triggers its summary fetch in one
            // emission.
            this.intentRecordDetail.onNext(recordDetail);
        }

        @Override public Observable<Config> config() {
            return config;
        }
    }
}
