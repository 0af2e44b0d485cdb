/*
 * Turns one Record into the display values of a list row and reports row interactions to a
 * delegate. configureWith pushes the record into recordSubject, and every text, progress and
 * status output is mapped from that stream, so each bind refreshes all of them. Click, long click
 * and select events carry no record of their own; they are combined with the bound record, so the
 * row must be configured before they mean anything. Select mode is a separate input that passes
 * straight through. All subjects are PublishSubjects, so outputs must be subscribed before values
 * are sent.
 */
package com.mivenix.farosh.viewmodels;

import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.mivenix.farosh.FaroshApplication;
import com.mivenix.farosh.R;
import com.mivenix.farosh.libs.ActivityViewModel;
import com.mivenix.farosh.libs.Environment;
import com.mivenix.farosh.libs.rx.Optional;
import com.mivenix.farosh.libs.rx.transformers.Transformers;
import com.mivenix.farosh.libs.utils.TimeUtils;
import com.mivenix.farosh.models.Record;
import com.mivenix.farosh.ui.viewholders.RecordViewHolder;

import io.reactivex.Observable;
import io.reactivex.functions.BiFunction;
import io.reactivex.subjects.PublishSubject;

public interface RecordHolderViewModel {
    interface Inputs {
        /** Call with {@link Record} when view holder is bound. */
        void configureWith(Record record);

        /** Call with a boolean when view holder is configure selectMode. */
        void configureSelectModeWith(boolean select);

        /** Call with a boolean when record select status is changed. */
        void recordSelected(boolean isSelect);

        /** Call when view holder is clicked. */
        void recordClicked();

        /** Call when view holder is long clicked. */
        void recordLongClicked();
    }

    interface Outputs {
        /** Emits a string. */
        Observable<String> descTextViewText();

        /** Emits a string. */
        Observable<String> durationTextViewText();

        /** Emits a string. */
        Observable<String> nameTextViewText();

        /** Emits a string. */
        Observable<String> timeTextViewText();

        /** Emits a string. */
        Observable<String> locationTextViewText();

        /** Emit a {@link Record} to delegate when clicked. */
        Observable<Record> notifyDelegateOfRecordClick();

        /** Emit a {@link Record} to delegate when select state is changed. */
        Observable<Pair<Record,Boolean>> notifyDelegateOfRecordSelect();

        /** Emit a {@link Record} to delegate when long clicked. */
        Observable<Record> notifyDelegateOfRecordLongClick();

        /** Emit an int to update progress. */
        Observable<Integer> notifyProgress();

        /** Emit an int to update progress when uploading. */
        Observable<Integer> notifyUpdateProgress();

        /** Emit a boolean to update status when recording. */
        Observable<Boolean> isRecording();

        /** Emit a boolean to update status when select mode */
        Observable<Boolean> isSelectMode();

        /** Emit a boolean to update status when is readed */
        Observable<Boolean> isReaded();
    }

    final class ViewModel extends ActivityViewModel<RecordViewHolder> implements RecordHolderViewModel.Inputs, RecordHolderViewModel.Outputs {

        /**
         * Each record-derived output subscribes to this subject separately, so one bind runs every
         * map below once for each subscriber.
         */
        private final PublishSubject<Record> recordSubject = PublishSubject.create();
        private final PublishSubject<Boolean> selectModeSubject = PublishSubject.create();
        private final PublishSubject<Optional> recordClicked = PublishSubject.create();
        private final PublishSubject<Boolean> recordSelected = PublishSubject.create();
        private final PublishSubject<Optional> recordLongClicked = PublishSubject.create();

        private final Observable<String> descTextViewText;
        private final Observable<String> durationTextViewText;
        private final Observable<String> nameTextViewText;
        private final Observable<String> timeTextViewText;
        private final Observable<String> locationTextViewText;
        private final Observable<Record> notifyDelegateOfRecordClick;
        private final Observable<Pair<Record,Boolean>> notifyDelegateOfRecordSelect;
        private final Observable<Record> notifyDelegateOfRecordLongClick;
        private final Observable<Integer> updateProgress;
        private final Observable<Integer> notifyUpdateProgress;
        private final Observable<Boolean> isRecording;
        private final Observable<Boolean> isReaded;
        private final Observable<Boolean> isSelectMode;

        public final RecordHolderViewModel.Inputs inputs = this;
        public final RecordHolderViewModel.Outputs outputs = this;

        public ViewModel(final @NonNull Environment environment) {
            super(environment);
            Observable<Record> record = recordSubject;

            // A null description emits nothing, leaving the previous text in place.
            this.descTextViewText = record
                    .filter(r -> r.getDescription() != null)
                    .map(Record::getDescription);

            // Only positive durations are formatted; 0 or a negative value yields "", which clears
            // the view instead of skipping the update.
            this.durationTextViewText = record
                    .map(Record::getDuration)
                    .map(__ -> {
                        if (__>0) return TimeUtils.getDurationFromMillisecond(__);
                        else return "";
                    });

            // Null names are skipped in the same way as descriptions.
            this.nameTextViewText = record
                    .filter(r -> r.getName() != null)
                    .map(Record::getName);

            // The order value chooses the timestamp: "1" shows create_at plus the create time, "2"
            // shows update_at plus the update time, and anything else, null included, falls back
            // to the create time. The log call runs on every bind.
            this.timeTextViewText = record
                    .map(r -> {
                        Log.e("RecordHVM","r.getOrder "+r.getOrder());
                        if (String.valueOf(1).equals(r.getOrder())) {
                            return FaroshApplication.getContext().getString(R.string.create_at) + TimeUtils.getDateDesFromMillisecond(r.getCreateTime());
                        }
                        else if (String.valueOf(2).equals(r.getOrder())){
                            return FaroshApplication.getContext().getString(R.string.update_at) + TimeUtils.getDateDesFromMillisecond(r.getUpdateTime());
                        }else {
                            return FaroshApplication.getContext().getString(R.string.create_at) + TimeUtils.getDateDesFromMillisecond(r.getCreateTime());
                        }
                    });

            // A null or empty location is replaced with "" on the record itself, so the Record
            // passed in is changed and this output emits on every bind.
            this.locationTextViewText = record
                    .map(__->{
                        if (TextUtils.isEmpty(__.getLocation())) __.setLocation("");
                        return __;
                    })
                    .map(Record::getLocation);

            // Each click emits the currently bound record.
            this.notifyDelegateOfRecordClick = record.compose(Transformers.takeWhen(recordClicked));

            this.notifyDelegateOfRecordLongClick = record.compose(Transformers.takeWhen(recordLongClicked));

            // Emits on each select event, pairing the bound record with the latest flag sent to
            // recordSelected.
            this.notifyDelegateOfRecordSelect = record.compose(Transformers.takeWhen(recordSelected))
                    .withLatestFrom(recordSelected, new BiFunction<Record, Boolean, Pair<Record, Boolean>>() {
                        @Override
                        public Pair<Record, Boolean> apply(Record record, Boolean aBoolean) throws Exception {
                            return new Pair<>(record,aBoolean);
                        }
                    });

            // Progress values pass through unfiltered, so every bind emits one.
            this.updateProgress = record.map(Record::getProgress);

            // Reads getUpdateProgress, a value separate from the getProgress output above.
            this.notifyUpdateProgress = record.map(Record::getUpdateProgress);

            // Emits on every bind, so a reused row shows the new record's recording state.
            this.isRecording = record.map(Record::isRecording);

            // Only 1 counts as read; 0, 2 or any other value maps to false.
            this.isReaded = record.map(r->r.getIsReaded() == 1);

            // Not tied to a record; configureSelectModeWith feeds it directly.
            this.isSelectMode = selectModeSubject;

        }

        @Override
        public Observable<String> descTextViewText() {
            return descTextViewText;
        }

        @Override
        public Observable<String> durationTextViewText() {
            return durationTextViewText;
        }

        @Override
        public Observable<String> nameTextViewText() {
            return nameTextViewText;
        }

        @Override
        public Observable<String> timeTextViewText() {
            return timeTextViewText;
        }

        @Override
        public Observable<String> locationTextViewText() {
            return locationTextViewText;
        }

        @Override
        public Observable<Record> notifyDelegateOfRecordClick() {
            return notifyDelegateOfRecordClick;
        }

        @Override
        public Observable<Pair<Record,Boolean>> notifyDelegateOfRecordSelect() {
            return notifyDelegateOfRecordSelect;
        }

        @Override
        public Observable<Record> notifyDelegateOfRecordLongClick() {
            return notifyDelegateOfRecordLongClick;
        }

        @Override
        public Observable<Integer> notifyProgress() {
            return updateProgress;
        }

        @Override
        public Observable<Integer> notifyUpdateProgress() {
            return notifyUpdateProgress;
        }

        @Override
        public Observable<Boolean> isRecording() {
            return isRecording;
        }

        @Override
        public Observable<Boolean> isSelectMode() {
            return isSelectMode;
        }

        @Override
        public Observable<Boolean> isReaded() {
            return isReaded;
        }

        @Override
        public void configureWith(@NonNull Record record) {
            recordSubject.onNext(record);
        }

        @Override
        public void configureSelectModeWith(boolean select) {
            selectModeSubject.onNext(select);
        }

        @Override
        public void recordSelected(boolean status) {
            // The flag goes to recordSelected, which both triggers the select output and supplies
            // its Boolean.
            recordSelected.onNext(status);
        }

        @Override
        public void recordClicked() {
            recordClicked.onNext(Optional.empty());
        }

        @Override
        public void recordLongClicked() {
            // Sends an empty Optional because only the event is needed; the bound record is
            // attached downstream.
            recordLongClicked.onNext(Optional.empty());
        }
    }
}
