/*
 * Backs the note fragment. A record and its detail arrive as parcelables in the fragment arguments
 * and are paired for the view, and the record's id is used to fetch its note. On save, the typed
 * text is paired with the record and sent through updateNote, after which noteSaved emits a
 * payload-less signal. Clicks are dropped until the first note has loaded into noteContent.
 */
package com.mivenix.farosh.viewmodels;

import android.annotation.SuppressLint;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.mivenix.farosh.libs.CurrentUserType;
import com.mivenix.farosh.libs.Environment;
import com.mivenix.farosh.libs.FragmentViewModel;
import com.mivenix.farosh.libs.rx.Optional;
import com.mivenix.farosh.libs.rx.transformers.Transformers;
import com.mivenix.farosh.models.Record;
import com.mivenix.farosh.models.RecordDetail;
import com.mivenix.farosh.services.ApiClientType;
import com.mivenix.farosh.services.apirequests.NoteBody;
import com.mivenix.farosh.ui.fragments.NoteFragment;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

public interface NoteFragmentViewModel {

    interface Outputs {
        /** Emits the note content of the record **/
        Observable<String> noteContent();
        /** Emits the record together with its detail from the arguments **/
        Observable<Pair<Record, RecordDetail>> recordAndRecordDetail();
        /** Emits when the note has been saved **/
        Observable<Optional> noteSaved();
    }

    interface Inputs {
        /** Call when save of the Note has been clicked **/
        void saveNoteClick(String value);
    }

    /**
     * Suppresses lint's CheckResult warning for subscribe calls whose Disposable is not kept.
     */
    @SuppressLint("CheckResult")
    final class ViewModel extends FragmentViewModel<NoteFragment> implements Inputs, Outputs {
        private final ApiClientType client;
        private final CurrentUserType currentUser;

        /**
         * A BehaviorSubject, so hasValue can gate saving and a view attaching later still receives
         * the loaded note.
         */
        private final BehaviorSubject<String> noteContent = BehaviorSubject.create();
        private final PublishSubject<String> saveNoteClicked = PublishSubject.create();
        private final PublishSubject<Optional> noteSaved = PublishSubject.create();
        private final BehaviorSubject<Pair<Record, RecordDetail>> recordAndRecordDetail=BehaviorSubject.create();

        /** Inputs **/
        public final Outputs outputs = this;
        public final Inputs inputs = this;

        public ViewModel(final @NonNull Environment environment) {
            super(environment);
            client = environment.apiClient();
            currentUser = environment.currentUser();

            // 获取参数
            final Observable<Record> initialRecord = this.arguments()
                    .map(bundle -> bundle.getParcelable("argument_record"))
                    .ofType(Record.class);


            // Read from the same arguments bundle as the record but under its own key; ofType
            // passes on only RecordDetail instances.
            final Observable<RecordDetail> initialRecordDetail = this.arguments()
                    .map(bundle -> bundle.getParcelable("argument_record_detail"))
                    .ofType(RecordDetail.class);

            // The pair is held in a BehaviorSubject, so a view that subscribes after the arguments
            // arrive still gets the latest record and detail.
            initialRecord
                    .compose(Transformers.combineLatestPair(initialRecordDetail))
                    .subscribe(recordAndRecordDetail);

            // switchMap drops a pending note fetch if the arguments emit a newer record.
            final Observable<String> initialNoteContent = initialRecord
                    .switchMap(record-> client.fetchNote(record.getId()))
                    .compose(Transformers.neverError());

            initialNoteContent.subscribe(noteContent);

            /** 点击保存时 更新Note内容 **/
            saveNoteClicked
                    .filter(value -> noteContent.hasValue())
                    .compose(Transformers.combineLatestPair(initialRecord))
                    .switchMap(pair->{
                        // pair.first is the typed text and pair.second the record whose id
                        // addresses the update. For example, text "abc" with record id 7 calls
                        // updateNote(7, body with content "abc").
                        NoteBody body=new NoteBody();
                        body.setContent(pair.first);
                        return client.updateNote(pair.second.getId(), body);
                    })
                    .compose(Transformers.neverError())
                    .subscribe(report->noteSaved.onNext(Optional.empty()));
        }

        /** Outputs **/
        @Override public Observable<String> noteContent() { return this.noteContent; }
        /**
         * The text is relayed unchanged; the filter in the constructor discards it until a note
         * has been loaded.
         */
        @Override public void saveNoteClick(String value) { this.saveNoteClicked.onNext(value); }

        @Override
        public Observable<Optional> noteSaved() {
            return noteSaved;
        }

        @Override
        public Observable<Pair<Record, RecordDetail>> recordAndRecordDetail() {
            return recordAndRecordDetail;
        }
    }
}
