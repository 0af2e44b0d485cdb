/*
 * Manages record sections: listing, creating, renaming, deleting, reordering, and moving a set of
 * records into a section. Each input method pushes into a subject, and the constructor wires each
 * subject to an ApiClientType request whose results land in output subjects; API errors go to
 * apiError, which genericApiError maps to text. Moving needs configureWith first, which stores the
 * server record ids and publishes the local list. A section click then runs the server move and
 * the local database update side by side and zips them into moveToSection.
 */
package com.mivenix.farosh.viewmodels;

import android.annotation.SuppressLint;
import android.util.Log;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.mivenix.farosh.libs.ActivityViewModel;
import com.mivenix.farosh.libs.Environment;
import com.mivenix.farosh.libs.rx.Optional;
import com.mivenix.farosh.libs.rx.transformers.Transformers;
import com.mivenix.farosh.models.CreateRecordSection;
import com.mivenix.farosh.models.Record;
import com.mivenix.farosh.models.RecordSection;
import com.mivenix.farosh.services.ApiClientType;
import com.mivenix.farosh.services.apiresponses.ErrorEnvelope;
import com.mivenix.farosh.services.database.FaroshDatabase;
import com.mivenix.farosh.ui.activities.RecordCategoryActivity;
import com.mivenix.farosh.ui.adapters.RecordCategoryAdapter;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.BiFunction;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

import java.util.List;

public interface RecordCategoryViewModel {

    String TAG = "RecordCategoryViewModel";

    interface Inputs extends RecordCategoryAdapter.Delegate{

        /** Call with isSortMode and the net and local record lists. */
        void configureWith(Boolean isSortMode,List<Record> netList,List<Record> list);

        /** Call when the section order changed. */
        void orderChanged(List<Long> recordIds);

        /** Call when thread create new section.  */
        void createSection(String name);

        /** Call when thread fetch sections.  */
        void fetchSections();

        /** Call when thread rename a existed section.  */
        void renameSectionClick(Pair<RecordSection,String> sectionAndName);

        /** Call when thread delete a existed section.  */
        void deleteSectionClick(RecordSection section);
    }

    interface Outputs {
        /** Emits when create completed. */
        Observable<Optional> createSection();

        /** Emits when updateRecordSectionsOrder completed. */
        Observable<Optional> updateOrder();

        /** Emits when moveRecordsToSection completed. */
        Observable<Optional> moveToSection();

        /** Emits when a section is long clicked. */
        Observable<Pair<RecordSection,Integer>> handleLongClickEvent();

        /** Emits when fetchRecordSection completed. */
        Observable<List<RecordSection>> recordSections();

        /** Emits when rename section successed. */
        Observable<RecordSection> renameSection();

        /** Emits when delete section successed. */
        Observable<RecordSection> deleteSection();

        /** Emits string when generic error. */
        Observable<String> genericApiError();
    }

    final class ViewModel extends ActivityViewModel<RecordCategoryActivity> implements RecordCategoryViewModel.Inputs, RecordCategoryViewModel.Outputs{

        /**
         * Holds the latest local record list for withLatestFrom; a section click that comes before
         * any list is published produces no local update.
         */
        private final PublishSubject<List<Record>> localRecordPublisher = PublishSubject.create();
        private final PublishSubject<List<Long>> orderChanged = PublishSubject.create();
        private final PublishSubject<RecordSection> folderClicked = PublishSubject.create();
        private final PublishSubject<Optional> fetchSections = PublishSubject.create();
        private final PublishSubject<String> createSectionClicked = PublishSubject.create();
        /**
         * These BehaviorSubjects replay their last value, so a view that subscribes after a fetch
         * or a finished update still receives it.
         */
        private final BehaviorSubject<List<RecordSection>> recordSections = BehaviorSubject.create();
        private final BehaviorSubject<Optional> updateOrderDone = BehaviorSubject.create();
        private final BehaviorSubject<Optional> moveToCategoryDone = BehaviorSubject.create();
        private final BehaviorSubject<Optional> createCategoryDone = BehaviorSubject.create();
        private final PublishSubject<RecordSection> renameSection = PublishSubject.create();
        private final PublishSubject<RecordSection> deleteSection = PublishSubject.create();
        private final PublishSubject<Pair<RecordSection, Integer>> recordLongClicked = PublishSubject.create();
        private final PublishSubject<Pair<RecordSection, String>> renameSectionClicked = PublishSubject.create();
        private final PublishSubject<RecordSection> deleteSectionClicked = PublishSubject.create();
        private final PublishSubject<ErrorEnvelope> apiError = PublishSubject.create();

        private final ApiClientType client;
        private final Observable<Pair<RecordSection, Integer>> handleLongClickEvent;

        private FaroshDatabase db;

        /**
         * Set by configureWith; while true, recordViewHolderClicked ignores section clicks.
         */
        private boolean isSortMode;
        private List<Record> localRecords;
        /**
         * Server ids of the records to move, copied from netList in configureWith and read at the
         * moment a section is clicked; it stays null until a non-null netList arrives.
         */
        private long[] recordIds;
        private Observable<String> genericApiError;

        public final RecordCategoryViewModel.Inputs inputs = this;
        public final RecordCategoryViewModel.Outputs outputs = this;

        @SuppressLint("CheckResult")
        public ViewModel(final @NonNull Environment environment) {
            super(environment);
            this.client = environment.apiClient();
            this.db = environment.faroshDatabase();

            // switchMap drops the result of an earlier reorder request if a newer order arrives
            // first; each success becomes an empty Optional in updateOrderDone.
            orderChanged.switchMap(__ -> this.client.updateRecordSectionsOrder(__)
                    .compose(Transformers.pipeApiErrorsTo(apiError))
            ).map(__ -> Optional.empty())
            .compose(Transformers.neverError())
            .subscribe(this.updateOrderDone);

            // withLatestFrom builds a (records, section) pair from the latest local list, and
            // observeOn(io) moves the database writes in changeSection off the calling thread.
            Observable<Boolean> localChangeObservable = folderClicked
                    .withLatestFrom(localRecordPublisher, (section, records) -> new Pair<>(records, section))
                    .observeOn(Schedulers.io())
                    .switchMap(p -> changeSection((List<Record>) p.first, (RecordSection) p.second))
                    .compose(bindToLifecycle())
                    .compose(Transformers.neverError());

            // folderClicked also drives this chain, so every click starts both the server move and
            // the local update; recordIds is read when the click arrives.
            Observable<String> cloudChangeObservable =
                    folderClicked
                    .switchMap(section ->
                            this.client
                            .moveRecordsToSection(recordIds,section.getSectionId())
                            .compose(Transformers.pipeApiErrorsTo(apiError))
                    )
                    .compose(bindToLifecycle())
                    .compose(Transformers.neverError());

            // Completes the move once both the server and the local database are updated
            Observable.zip(cloudChangeObservable
                    ,localChangeObservable
                    ,new BiFunction<String, Boolean, Boolean>() {
                        // Keeps only the local result and drops the server's string; zip pairs the
                        // nth server reply with the nth local result, so moveToCategoryDone fires
                        // only after both sides of a click have emitted.
                        @Override
                        public Boolean apply(String s, Boolean aBoolean) throws Exception {
                            return aBoolean;
                        }
                    }
            ).map(b -> Optional.empty()).subscribe(this.moveToCategoryDone);

            // Each name is wrapped by the CreateRecordSection constructor; switchMap drops the
            // reply of an earlier create if another create starts first.
            this.createSectionClicked
                    .map(CreateRecordSection::new)
                    .switchMap(__ -> this.client
                            .createRecordSection(__)
                            .compose(Transformers.pipeApiErrorsTo(apiError))
                    ).map(__ -> Optional.empty())
                    .compose(bindToLifecycle())
                    .compose(Transformers.neverError())
                    .subscribe(this.createCategoryDone);

            // The fetched list replaces the previous one in the recordSections BehaviorSubject.
            this.fetchSections
                    .switchMap(__ -> this.client.fetchRecordSection()
                            .compose(Transformers.pipeApiErrorsTo(apiError))
                    )
                    .compose(bindToLifecycle())
                    .compose(Transformers.neverError())
                    .subscribe(this.recordSections);

            this.renameSectionClicked
                    .switchMap(p -> {
                        // Builds a new section holding only the old section's id and the new name;
                        // this object, not the server reply, is what renameSection emits.
                        RecordSection section = new RecordSection();
                        section.setSectionId(p.first.getSectionId());
                        section.setSectionName(p.second);
                        Observable<RecordSection> sectionObservable = Observable.just(section);
                        Observable<String> request = this.client.renameRecordSection(section).compose(Transformers.pipeApiErrorsTo(apiError));
                        // just(section) has one item, so this zip emits at most once per rename,
                        // when the request gives its first reply.
                        return Observable.zip(sectionObservable, request, (s, o) -> {
                            return s;
                        });
                    })
                    .compose(Transformers.neverError())
                    .compose(bindToLifecycle())
                    .subscribe(renameSection);

            this.deleteSectionClicked
                    .switchMap(section -> {
                        Observable<RecordSection> sectionObservable = Observable.just(section);
                        Observable<String> request = this.client.deleteRecordSection(section.getSectionId()).compose(Transformers.pipeApiErrorsTo(apiError));
                        // Emits the section object that was passed in once the delete request
                        // replies, so the view can remove that exact item.
                        return Observable.zip(sectionObservable, request, (s, a) -> {
                            return s;
                        });
                    })
                    .compose(Transformers.neverError())
                    .compose(bindToLifecycle())
                    .subscribe(deleteSection);

            // Long clicks are forwarded to the output unchanged.
            this.handleLongClickEvent = this.recordLongClicked;

            this.genericApiError = this.apiError.map(ErrorEnvelope::errorMessage);

        }

        /**
         * Moves each given record into the section in the local database, then emits true.
         * Bilingual translation records are updated through bilingualDialogueRecordDao keyed by
         * record id; every other type goes through mivenixCacheDao keyed by session id. Each DAO
         * result is only logged, and the emitted true does not carry them.
         */
        private Observable<Boolean> changeSection(final List<Record> records, final RecordSection section) {
            return Observable.create((ObservableOnSubscribe<Boolean>) emitter -> {
                if (records == null) emitter.onError(new Throwable());
                for (int i = 0; i < records.size(); i++) {
                    if (records.get(i).getRecordType() == Record.RecordType.BILINGUAL_TRANSLATION) {
                        db.bilingualDialogueRecordDao().updateSection(section.getSectionId(), records.get(i).getId())
                                .subscribe(integer -> Log.d(TAG, "bilingualDialogueRecordDao updateSection" + integer));
                    } else {
                        db.mivenixCacheDao().updateSection(section.getSectionId(), records.get(i).getSessionId())
                                .subscribe(integer -> Log.d(TAG, "mivenixCacheDao updateSection" + integer));
                    }
                }
                emitter.onNext(true);
            }).compose(Transformers.neverError());
        }

        @Override
        public void recordViewHolderLongClicked(RecordSection recordSection, int pos) {
            recordLongClicked.onNext(new Pair<>(recordSection,pos));
        }

        @Override
        public void recordViewHolderClicked(RecordSection recordSection) {
            // Sort mode swallows clicks, so no move starts while the list is being reordered.
            if (!isSortMode) folderClicked.onNext(recordSection);
        }

        @Override
        public void configureWith(Boolean isSortMode,List<Record> netList,List<Record> list) {
            // isSortMode is unboxed into the boolean field here, so a null Boolean throws.
            this.isSortMode = isSortMode;
            this.localRecords = list;
            // A null netList keeps the earlier recordIds; for example a netList with ids 7, 8 and
            // 9 gives recordIds {7, 8, 9}.
            if (netList!=null){
                this.recordIds = new long[netList.size()];
                for (int i=0; i<netList.size();i++){
                    this.recordIds[i] = netList.get(i).getId();
                }
            }
            // A null list is not published, so the earlier list stays the one withLatestFrom uses.
            if (list!=null) localRecordPublisher.onNext(list);
        }

        @Override
        public void orderChanged(List<Long> recordIds) {
            orderChanged.onNext(recordIds);
        }

        @Override
        public void createSection(String name) {
            createSectionClicked.onNext(name);
        }

        @Override
        public void fetchSections() {
            // Sends an empty Optional; the fetch chain ignores the value and only reacts to the
            // event.
            fetchSections.onNext(Optional.empty());
        }

        @Override
        public void renameSectionClick(Pair<RecordSection,String> sectionAndName) {
            renameSectionClicked.onNext(sectionAndName);
        }

        @Override
        public void deleteSectionClick(RecordSection section) {
            deleteSectionClicked.onNext(section);
        }

        @Override
        public Observable<Optional> createSection() {
            return this.createCategoryDone;
        }

        @Override
        public Observable<Optional> updateOrder() {
            return this.updateOrderDone;
        }

        @Override
        public Observable<Optional> moveToSection() {
            return this.moveToCategoryDone;
        }

        @Override
        public Observable<List<RecordSection>> recordSections() {
            return this.recordSections;
        }

        @Override
        public Observable<Pair<RecordSection, Integer>> handleLongClickEvent() {
            return this.handleLongClickEvent;
        }

        @Override
        public Observable<RecordSection> renameSection() {
            return this.renameSection;
        }

        @Override
        public Observable<RecordSection> deleteSection() {
            return this.deleteSection;
        }

        @Override
        public Observable<String> genericApiError() {
            return this.genericApiError;
        }
    }

}
