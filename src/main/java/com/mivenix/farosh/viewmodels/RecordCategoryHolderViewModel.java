/*
 * Binds one record section to a list row. configureWith pushes the section into
 * recordSectionSubject, and every output is derived from that one stream, so each bind re-emits
 * name, time, count and the click targets together. Clicks and long clicks carry no section
 * themselves; the composed transformers combine them with the bound section, so a row has to be
 * configured before a click can produce anything. The inputs are PublishSubjects, so values sent
 * before an output is subscribed are lost.
 */
package com.mivenix.farosh.viewmodels;

import android.util.Pair;

import androidx.annotation.NonNull;

import com.mivenix.farosh.libs.ActivityViewModel;
import com.mivenix.farosh.libs.Environment;
import com.mivenix.farosh.libs.rx.Optional;
import com.mivenix.farosh.libs.rx.transformers.Transformers;
import com.mivenix.farosh.libs.utils.TimeUtils;
import com.mivenix.farosh.models.RecordSection;
import com.mivenix.farosh.ui.viewholders.RecordCategoryViewHolder;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public interface RecordCategoryHolderViewModel {
    interface Inputs {
        /** Call with {@link RecordSection} when view holder is bound. */
        void configureWith(RecordSection recordSection);

        /** Call with the position when view holder is long clicked. */
        void recordLongClicked(int pos);

        /** Call when view holder is clicked. */
        void recordClicked();
    }

    interface Outputs {
        /** Emits a string. */
        Observable<String> nameTextViewText();

        /** Emits a string. */
        Observable<String> timeTextViewText();

        /** Emits an integer. */
        Observable<Integer> countTextViewText();

        /** Emits a RecordSection to the delegate when click. */
        Observable<RecordSection> notifyDelegateOfSectionClick();

        /** Emits a RecordSection and position to the delegate when long click. */
        Observable<Pair<RecordSection,Integer>> notifyDelegateOfSectionLongClick();
    }

    final class ViewModel extends ActivityViewModel<RecordCategoryViewHolder> implements RecordCategoryHolderViewModel.Inputs, RecordCategoryHolderViewModel.Outputs {

        /**
         * Single source for every output below; each output subscribes to it on its own, so one
         * configureWith call reaches all of them.
         */
        private final PublishSubject<RecordSection> recordSectionSubject = PublishSubject.create();
        private final PublishSubject<Integer> recordLongClicked = PublishSubject.create();
        private final PublishSubject<Optional> recordClicked = PublishSubject.create();
        private final Observable<String> nameTextViewText;
        private final Observable<String> timeTextViewText;
        private final Observable<Integer> countTextViewText;
        private final Observable<Pair<RecordSection, Integer>> notifyDelegateOfRecordLongClick;
        private final Observable<RecordSection> notifyDelegateOfRecordClick;

        public final RecordCategoryHolderViewModel.Inputs inputs = this;
        public final RecordCategoryHolderViewModel.Outputs outputs = this;

        public ViewModel(final @NonNull Environment environment) {
            super(environment);
            Observable<RecordSection> section = recordSectionSubject;

            // A section with a null name emits nothing, so the view keeps whatever text it showed
            // before.
            this.nameTextViewText = section
                    .filter(s -> s.getSectionName() != null)
                    .map(RecordSection::getSectionName);

            // The create time is a string of milliseconds; parseLong turns for example "5000" into
            // 5000L before formatting, so the string must hold a plain decimal number or parsing
            // throws.
            this.timeTextViewText = section
                    .filter(s -> s.getCreateTime() != null)
                    .map(RecordSection::getCreateTime)
                    .map(__ -> TimeUtils.getDateFromMillisecond(Long.parseLong(__)));

            // Negative counts are skipped and leave the old value on screen; zero passes and is
            // shown.
            this.countTextViewText = section
                    .filter(s -> s.getCount()>=0)
                    .map(RecordSection::getCount);

            // Pairs the bound section with the position sent to recordLongClicked, so the delegate
            // learns both which section and which row.
            this.notifyDelegateOfRecordLongClick = section.compose(Transformers.takePairWhen(recordLongClicked));

            // Emits the bound section each time recordClicked fires; the empty Optional itself
            // carries no data.
            this.notifyDelegateOfRecordClick = section.compose(Transformers.takeWhen(recordClicked));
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
        public Observable<Integer> countTextViewText() {
            return countTextViewText;
        }

        @Override
        public Observable<Pair<RecordSection, Integer>> notifyDelegateOfSectionLongClick() {
            return notifyDelegateOfRecordLongClick;
        }

        @Override
        public Observable<RecordSection> notifyDelegateOfSectionClick() {
            return notifyDelegateOfRecordClick;
        }

        @Override
        public void configureWith(@NonNull RecordSection recordSection) {
            recordSectionSubject.onNext(recordSection);
        }

        @Override
        public void recordLongClicked(int pos) {
            recordLongClicked.onNext(pos);
        }

        @Override
        public void recordClicked() {
            // Sends an empty Optional because only the click event is needed.
            recordClicked.onNext(Optional.empty());
        }

    }
}
