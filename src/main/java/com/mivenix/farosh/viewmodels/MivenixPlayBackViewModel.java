/*
 * Drives the translation playback screen. Each input method pushes a value into a subject. The
 * constructor wires each subject through switchMap to an API call, and results land in output
 * subjects that the activity observes. A Record passed to recordParams sets the shared recordId
 * field, which the playback-setting reload later reads. fetchShareCode likewise stores timestamp
 * and shareType in fields that its pipeline reads. Audio info is fetched outside Rx by a Retrofit
 * callback that reads response headers. Replay and Behavior outputs give late subscribers earlier
 * or latest results, while Publish outputs only pass on events emitted after subscription.
 */
package com.mivenix.farosh.viewmodels;

import android.util.Pair;

import androidx.annotation.NonNull;

import com.mivenix.farosh.libs.ActivityViewModel;
import com.mivenix.farosh.libs.CurrentUserType;
import com.mivenix.farosh.libs.Environment;
import com.mivenix.farosh.libs.rx.Optional;
import com.mivenix.farosh.libs.rx.transformers.Transformers;
import com.mivenix.farosh.models.AudioInfo;
import com.mivenix.farosh.models.Record;
import com.mivenix.farosh.models.RecordDetail;
import com.mivenix.farosh.models.RecordRevise;
import com.mivenix.farosh.models.User;
import com.mivenix.farosh.services.ApiClientType;
import com.mivenix.farosh.services.apiresponses.ErrorEnvelope;
import com.mivenix.farosh.services.apiresponses.SummaryMessage;
import com.mivenix.farosh.ui.activities.MivenixTranslatePlaybackActivity;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.ReplaySubject;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public interface MivenixPlayBackViewModel {

    interface Outputs {
        /** Emits the detail of the translation record **/
        Observable<RecordDetail> recordDetail();

        /** Emits the waveform data of the audio **/
        Observable<List<Integer>> waveform();

        /** Emits the content length and duration of the audio **/
        Observable<AudioInfo> audioInfo();

        /** Emits the current user **/
        Observable<User> user();

        /** Emits when play or pause has been clicked **/
        Observable<Boolean> recordPlayPause();

        /** Emits the summary list of the record **/
        Observable<SummaryMessage> summarySections();

        /** Emits when the record has been saved **/
        Observable<String> saveSuccess();

        /** Emits the share code together with the share type **/
        Observable<Pair<String, Integer>> shareCode();

        /** Emits the note content **/
        Observable<String> noteContent();

        /** Emits the reloaded record detail when the playback setting dialog is requested **/
        Observable<RecordDetail> showPlaybackSettingDialogResult();
    }

    interface Inputs {
        /** Call to load the waveform **/
        void getWaveform(String objectId);

        /** Call to load the audio info **/
        void getAudioInfo(String objectId);

        /** Call to load the summary list of a record **/
        void fetchRecordDetail(Long value);

        /** Call with the Record to load its translation detail **/
        void recordParams(Record record);

        /** Call to load a ShareCode **/
        void fetchShareCode(long timestamp, long recordId, int shareType);

        /** Call when play or pause has been clicked **/
        void playPauseClick(boolean value);

        /** Call when save has been clicked **/
        void saveClick(long recordId, RecordRevise recordRevise);

        /** Call to load the Note content**/
        void fetchNote(long lectureId);

        /** Call when a PlaybackSettingDialog clicked **/
        void showPlaybackSettingDialog();
    }

    /**
     * Implements both Inputs and Outputs, so the inputs and outputs fields below are the same
     * instance seen through two types.
     */
    final class ViewModel extends ActivityViewModel<MivenixTranslatePlaybackActivity> implements Inputs, Outputs {
        /**
         * Written only inside the recordParams pipeline, when a TRANSLATION record with a positive
         * id passes the filter. It stays 0 until then, and the playback-setting reload sends
         * whatever value it holds.
         */
        private long recordId;
        /**
         * Written by fetchShareCode just before the record id is emitted, so the share-code
         * request picks up the matching timestamp.
         */
        private long timestamp;
        private int shareType;
        private final ApiClientType client;
        private final CurrentUserType currentUser;
        /**
         * A ReplaySubject, so a subscriber that attaches later receives every detail emitted so
         * far, not just the latest.
         */
        private final ReplaySubject<RecordDetail> recordDetail = ReplaySubject.create();
        private final PublishSubject<ErrorEnvelope> apiError = PublishSubject.create();

        private final PublishSubject<String> getWaveform = PublishSubject.create();
        private final PublishSubject<String> getAudioInfo = PublishSubject.create();
        /**
         * Fed from the Retrofit callback in doAudioInfoRequest rather than from an Rx chain.
         */
        private final PublishSubject<AudioInfo> audioInfo = PublishSubject.create();

        /** Inputs **/
        public final Outputs outputs = this;
        public final Inputs inputs = this;

        /**
         * The subjects declared after this constructor are already set when its body runs, because
         * Java runs field initializers right after super() and before the rest of the constructor
         * body, whatever their position in the class.
         */
        public ViewModel(final @NonNull Environment environment) {
            super(environment);
            client = environment.apiClient();
            currentUser = environment.currentUser();

            // take(1) forwards only the first user value, so later changes to the current user do
            // not reach user().
            currentUser.observable().take(1).compose(bindToLifecycle()).subscribe(user::onNext);

            // Records with an id of 0 or below, or of another type, are dropped without output.
            // For example, a TRANSLATION record with id 42 passes, recordId becomes 42, and
            // translateDetail(42) is requested.
            recordParams
                    .filter(record -> record.getId()>0 && record.getRecordType() == Record.RecordType.TRANSLATION)
                    .map(record -> {
                        // Storing the id inside the chain keeps the field in step with the detail
                        // being requested, which the dialog reload relies on.
                        recordId = record.getId();
                        return recordId;
                    })
                    .switchMap(recordId -> client.translateDetail(recordId)
                            .compose(Transformers.pipeApiErrorsTo(apiError)))
                    .compose(bindToLifecycle())
                    .compose(Transformers.neverError())
                    .subscribe(recordDetail);
            // Each value starts its own enqueued request with no cancellation, so overlapping
            // requests can each emit, in the order their responses arrive.
            getAudioInfo.subscribe(str->doAudioInfoRequest(str));
            // A newer id replaces a pending waveform load. The BehaviorSubject then keeps only the
            // latest list.
            getWaveform.switchMap(id->client.getWaveform(id).compose(Transformers.pipeApiErrorsTo(apiError)))
                    .compose(Transformers.neverError())
                    .subscribe(waveform);

            /** 获取记录的总结列表 **/
            fetchRecordDetailParams
                    .switchMap(client::fetchSummaryList)
                    .compose(bindToLifecycle())
                    .compose(Transformers.neverError())
                    .subscribe(summarySections::onNext);

            /** 获取新的音频分享口令 **/
            fetchShareCode
                    .switchMap(id-> client
                            .getShareCode(id, timestamp)
                            .compose(Transformers.pipeApiErrorsTo(apiError)))
                    .compose(bindToLifecycle())
                    .compose(Transformers.neverError())
                    .subscribe(i->shareCode.onNext(Pair.create(i, shareType)));

            /** 点击保存时 发出保存请求 **/
            saveClicked
                    .switchMap(e->
                            client.reviseRecord(e.first, e.second)
                                    .compose(Transformers.pipeApiErrorsTo(apiError)))
                    .compose(bindToLifecycle())
                    .compose(Transformers.neverError())
                    .subscribe(saveSuccess);

            /** Note Get **/
            fetchNoteParams
                    .switchMap(client::fetchNote)
                    .compose(bindToLifecycle())
                    .compose(Transformers.neverError())
                    .subscribe(noteContent::onNext);

            fetchRecordDetailParams
                    .switchMap(client::fetchSummaryList)
                    .compose(bindToLifecycle())
                    .compose(Transformers.neverError())
                    .subscribe(summarySections::onNext);

            /** 当点击PlaybackSetting时  **/
            showPlaybackSettingDialog
                    .switchMap(r->{
                        Timber.i("reacquireData fetchRecordDetail");
                        // Uses the recordId field instead of an argument, so this reflects the
                        // last translation record passed to recordParams, or 0 if none has passed
                        // yet.
                        return client
                                .fetchRecordDetail(recordId)
                                .compose(Transformers.pipeApiErrorsTo(apiError));
                    })
                    .compose(bindToLifecycle())
                    .compose(Transformers.neverError())
                    .subscribe(showPlaybackSettingDialogResult::onNext);
        }

        private final BehaviorSubject<List<Integer>> waveform = BehaviorSubject.create();
        private final BehaviorSubject<User> user = BehaviorSubject.create();
        private final PublishSubject<Boolean> recordPlayPause = PublishSubject.create();
        private final PublishSubject<Long> fetchRecordDetailParams = PublishSubject.create();
        private final BehaviorSubject<SummaryMessage> summarySections = BehaviorSubject.create();
        private final PublishSubject<Record> recordParams = PublishSubject.create();
        private final PublishSubject<Long> fetchShareCode = PublishSubject.create();
        /**
         * Carries the record id as first and the revision as second, matching the two arguments of
         * reviseRecord.
         */
        private final PublishSubject<Pair<Long, RecordRevise>> saveClicked = PublishSubject.create();
        private final PublishSubject<String> saveSuccess = PublishSubject.create();
        /**
         * A BehaviorSubject, so a view subscribing after the code arrives still gets the last code
         * together with its share type.
         */
        private final BehaviorSubject<Pair<String, Integer>> shareCode = BehaviorSubject.create();
        private final PublishSubject<Long> fetchNoteParams = PublishSubject.create();
        private final BehaviorSubject<String> noteContent = BehaviorSubject.create();
        /**
         * Optional carries no data here; each emission is only a signal to reload the record
         * detail.
         */
        private final PublishSubject<Optional> showPlaybackSettingDialog = PublishSubject.create();
        private final ReplaySubject<RecordDetail> showPlaybackSettingDialogResult = ReplaySubject.create();

        @Override public Observable<RecordDetail> recordDetail() { return this.recordDetail; }
        @Override public void getWaveform(String value) { this.getWaveform.onNext(value); }
        @Override public void getAudioInfo(String value) {
            Timber.i("getAudioInfo==="+value);
            // The value is used as the URL whose response headers doAudioInfoRequest reads.
            this.getAudioInfo.onNext(value);
        }
        @Override public Observable<AudioInfo> audioInfo() {return this.audioInfo;}

        /** Reads content length and duration from the response headers **/
        private void doAudioInfoRequest(String url) {
            // enqueue runs the call asynchronously; the result arrives only through the callback
            // below, not as a return value.
            Call<Void> request=client.getAudioInfo(url);
            request.enqueue(new Callback<Void>() {
                @Override
                public void onResponse(@NonNull Call<Void> call, @NonNull Response<Void> response) {
                    // headers().get returns null when a header is absent, so each field is set
                    // only if its header is present and the AudioInfo may stay partly empty.
                    String contentLength=response.headers().get("Content-Length");
                    String duration=response.headers().get("Duration");
                    AudioInfo info=new AudioInfo();
                    if(contentLength!=null){
                        // For example, "2048000" becomes 2048000L. A non-numeric header makes
                        // Long.valueOf throw NumberFormatException inside the callback.
                        info.setContentLength(Long.valueOf(contentLength));
                    }
                    if(duration!=null){
                        // For example, a Duration header of "63.5" becomes 63.5f.
                        info.setDuration(Float.valueOf(duration));
                    }
                    // Emitted even when both headers were missing, as an AudioInfo with neither
                    // value set.
                    audioInfo.onNext(info);
                }
                @Override
                public void onFailure(@NonNull Call<Void> call, Throwable t) {

                }
            });
        }

        @Override public Observable<User> user() { return this.user; }
        @Override public Observable<Boolean> recordPlayPause() { return this.recordPlayPause; }
        @Override public Observable<SummaryMessage> summarySections() { return this.summarySections; }
        @Override public void fetchRecordDetail(Long lectureId) { this.fetchRecordDetailParams.onNext(lectureId);  }
        @Override public void recordParams(Record r) { this.recordParams.onNext(r); }
        /**
         * The fields must be set before onNext. The pipeline runs synchronously, reading timestamp
         * when it builds the request and shareType when the code arrives. For example,
         * fetchShareCode(t, 9, 2) calls getShareCode(9, t), and a returned code "x" is emitted as
         * Pair("x", 2).
         */
        @Override public void fetchShareCode(long timestamp, long recordId, int shareType) {
            this.timestamp=timestamp;
            this.shareType=shareType;
            this.fetchShareCode.onNext(recordId);
        }
        @Override public Observable<Pair<String, Integer>> shareCode() { return this.shareCode; }
        /**
         * Makes no request; the flag is relayed as-is to recordPlayPause subscribers.
         */
        @Override public void playPauseClick(boolean running) { this.recordPlayPause.onNext(running); }

        //保存成功回调
        @Override public Observable<String> saveSuccess() { return this.saveSuccess; }

        @Override public Observable<List<Integer>> waveform() { return this.waveform; }

        /** 触发获取 Note **/
        @Override public void fetchNote(long lectureId) { this.fetchNoteParams.onNext(lectureId); }

        /** 获取到 Note **/
        @Override public Observable<String> noteContent() { return this.noteContent; }

        /**  点击保存按钮   **/
        @Override public void saveClick(long recordId, RecordRevise revise) { this.saveClicked.onNext(Pair.create(recordId, revise)); }
        @Override public void showPlaybackSettingDialog() {
            showPlaybackSettingDialog.onNext(Optional.empty());
        }

        @Override
        public Observable<RecordDetail> showPlaybackSettingDialogResult() {
            return showPlaybackSettingDialogResult;
        }
    }
}
