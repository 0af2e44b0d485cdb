/*
 * Drives the note activity. A RecordDetail from the launching intent is re-emitted as
 * recordDetail, and its id is used to fetch the note text. Saving pairs the typed text with that
 * detail and calls updateNote. Image uploads and share-code requests run through their own
 * switchMap pipelines, and errors piped to apiError are exposed as message strings through
 * genericApiError. Play/pause, next, previous and guide inputs make no calls and are relayed
 * straight to observers.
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
import com.mivenix.farosh.services.apirequests.NoteBody;
import com.mivenix.farosh.services.apiresponses.ErrorEnvelope;
import com.mivenix.farosh.ui.activities.NoteActivity;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

import java.io.File;

public interface NoteViewModel {

    interface Outputs {
        /** Emits the current user. **/
        Observable<User> user();
        Observable<String> noteContent();

        //发送暂停或者启动播放
        Observable<Boolean> recordPlayPause();
        Observable<Optional> nextTag();
        Observable<Optional> prevTag();
        Observable<RecordDetail> recordDetail();
        Observable<String> imageUrl();
        Observable<Pair<String, Integer>> shareCode();
        Observable<String> genericApiError();
        Observable<Optional> guide();
        Observable<Optional> noteSaved();
        Observable<Config> config();
    }

    interface Inputs {
        void playPauseClick(boolean clicked);
        void nextClick();
        void prevClick();
        void saveNoteClick(String value);
        void uploadImage(File imageFile);
        void fetchShareCode(long timestamp, long recordId, int shareType);
        void showGuide();
    }

    /**
     * Suppresses lint's CheckResult warning for subscribe calls whose Disposable is not kept.
     */
    @SuppressLint("CheckResult")
    final class ViewModel extends ActivityViewModel<NoteActivity> implements Inputs, Outputs {
        private final ApiClientType client;
        private final CurrentUserType currentUser;
        private final BehaviorSubject<User> user = BehaviorSubject.create();

        private final BehaviorSubject<String> noteContent = BehaviorSubject.create();
        private final PublishSubject<Boolean> recordPlayPause = PublishSubject.create();
        /**
         * Optional is only a payload-less signal here, as for prevTag and guide.
         */
        private final PublishSubject<Optional> nextTag = PublishSubject.create();
        private final PublishSubject<Optional> prevTag = PublishSubject.create();
        private final PublishSubject<String> saveNoteClicked=PublishSubject.create();
        private final PublishSubject<Optional> noteSaved=PublishSubject.create();
        /**
         * A BehaviorSubject, so a view subscribing after the intent was read still gets the
         * detail.
         */
        private final BehaviorSubject<RecordDetail> recordDetail = BehaviorSubject.create();
        private final PublishSubject<File> uploadImage=PublishSubject.create();
        /**
         * A PublishSubject, so an uploaded image URL emitted before the view subscribes is lost.
         */
        private final PublishSubject<String> imageUrl=PublishSubject.create();
        private final PublishSubject<Long> fetchShareCode = PublishSubject.create();
        private final BehaviorSubject<Pair<String, Integer>> shareCode = BehaviorSubject.create();
        private final PublishSubject<ErrorEnvelope> apiError = PublishSubject.create();
        private final PublishSubject<Optional> guide = PublishSubject.create();
        private final BehaviorSubject<Config> config = BehaviorSubject.create();

        /**
         * Set by fetchShareCode before the record id is emitted, and read by the share-code
         * pipeline.
         */
        private long timestamp;
        private int shareType;

        /**
         * Assigned in the constructor as a mapping of apiError, so the getter returns a derived
         * stream rather than a subject.
         */
        private Observable<String> genericApiError;

        /** Inputs **/
        public final Outputs outputs = this;
        public final Inputs inputs = this;

        @SuppressLint("CheckResult")
        public ViewModel(final @NonNull Environment environment) {
            super(environment);
            client = environment.apiClient();
            currentUser = environment.currentUser();

            // take(1) forwards only the first current-user value.
            currentUser.observable().take(1).compose(bindToLifecycle()).subscribe(user::onNext);

            // 获取参数
            final Observable<RecordDetail> initialRecordDetail = this.intent()
                    .map(intent -> intent.getParcelableExtra("com.mivenix.farosh.intent_record_detail"))
                    .ofType(RecordDetail.class);
            // initialRecordDetail is also reused below by the note fetch and save chains, each of
            // which subscribes to it separately.
            initialRecordDetail.subscribe(recordDetail::onNext);

            // switchMap drops a pending note fetch if a newer detail arrives; the note is looked
            // up by the detail's id.
            final Observable<String> initialNoteContent = initialRecordDetail
                    .switchMap(record-> client.fetchNote(record.getId()).compose(Transformers.pipeApiErrorsTo(apiError)))
                    .compose(Transformers.neverError());
            initialNoteContent.subscribe(noteContent);

            /** 点击保存时 更新Note内容 **/
            saveNoteClicked
                    .compose(Transformers.combineLatestPair(initialRecordDetail))
                    .switchMap(pair->{
                        // Unlike the fragment, saving does not wait for the initial note to load.
                        // For example, saveNoteClick("abc") with a detail of id 7 calls
                        // updateNote(7, body with content "abc").
                        NoteBody body=new NoteBody();
                        body.setContent(pair.first);
                        return client.updateNote(pair.second.getId(), body)
                                .compose(Transformers.pipeApiErrorsTo(apiError));
                    })
                    .compose(Transformers.neverError())
                    .subscribe(report->noteSaved.onNext(Optional.empty()));

            // A new file drops a pending upload's result, so only the latest file's URL reaches
            // imageUrl.
            uploadImage.switchMap(file-> client
                    .uploadImage(file)
                    .compose(Transformers.pipeApiErrorsTo(apiError))
                    .compose(Transformers.neverError()))
                    .compose(bindToLifecycle())
                    .compose(Transformers.neverError())
                    .subscribe(imageUrl::onNext);

            /** 获取新的音频分享口令 **/
            fetchShareCode
                    .switchMap(id-> client
                            .getShareCode(id,timestamp)
                            .compose(Transformers.pipeApiErrorsTo(apiError)))
                    .compose(bindToLifecycle())
                    .compose(Transformers.neverError())
                    .subscribe(i->shareCode.onNext(Pair.create(i,shareType)));

            // Each subscriber to genericApiError subscribes to apiError through this map and gets
            // only errors emitted after it subscribes.
            genericApiError=apiError.map(ErrorEnvelope::errorMessage);

            // Null configs are filtered out before reaching the BehaviorSubject, so config() only
            // ever emits non-null values.
            environment.currentConfig()
                    .observable()
                    .filter(ObjectUtils::isNotNull)
                    .compose(bindToLifecycle())
                    .subscribe(config::onNext);

        }



        /** Outputs **/
        @Override public Observable<User> user() {return this.user;}
        @Override public Observable<String> noteContent() { return this.noteContent; }
        @Override public Observable<Boolean> recordPlayPause() { return this.recordPlayPause; }
        /**
         * Makes no request; the flag is relayed unchanged to recordPlayPause subscribers.
         */
        @Override public void playPauseClick(boolean clicked) { this.recordPlayPause.onNext(clicked); }
        @Override public void nextClick() { nextTag.onNext(Optional.empty()); }
        @Override public void prevClick() { prevTag.onNext(Optional.empty()); }
        @Override public void saveNoteClick(String value) { this.saveNoteClicked.onNext(value); }

        @Override public Observable<Optional> noteSaved() { return this.noteSaved; }

        @Override
        public Observable<Optional> nextTag() {
            return nextTag;
        }

        @Override
        public Observable<Optional> prevTag() {
            return prevTag;
        }

        @Override
        public Observable<RecordDetail> recordDetail() {
            return recordDetail;
        }
        @Override public void uploadImage(File file) { uploadImage.onNext(file); }
        @Override public Observable<String> imageUrl() { return this.imageUrl; }
        /**
         * The fields must be set before onNext, because the pipeline reads timestamp when it
         * builds the request and shareType when the code arrives. For example, fetchShareCode(t,
         * 9, 2) calls getShareCode(9, t), and code "x" is emitted as Pair("x", 2).
         */
        @Override public void fetchShareCode(long timestamp, long recordId, int shareType) {
            this.timestamp=timestamp;
            this.shareType=shareType;
            this.fetchShareCode.onNext(recordId);
        }
        @Override public void showGuide() { this.guide.onNext(Optional.empty()); }
        @Override public Observable<Pair<String, Integer>> shareCode() { return this.shareCode; }
        @Override public Observable<String> genericApiError() { return this.genericApiError; }
        @Override public Observable<Optional> guide() { return this.guide; }
        @Override public Observable<Config> config() { return this.config; }
    }
}
