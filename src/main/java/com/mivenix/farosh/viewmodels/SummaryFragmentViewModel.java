/*
 * Loads and saves the summary sections of one record inside a fragment. The record id is read once
 * from the fragment arguments and drives fetchSummaryList. The fetched content is kept in a
 * BehaviorSubject, so a view that subscribes later still gets the latest list. saveSummaryClick
 * packs an id and body into a Pair, sends it through updateSummaryList, and signals each finished
 * update on updateCompleted.
 */
package com.mivenix.farosh.viewmodels;

import android.annotation.SuppressLint;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.mivenix.farosh.libs.Environment;
import com.mivenix.farosh.libs.FragmentViewModel;
import com.mivenix.farosh.libs.rx.Optional;
import com.mivenix.farosh.libs.rx.transformers.Transformers;
import com.mivenix.farosh.models.Record;
import com.mivenix.farosh.services.ApiClientType;
import com.mivenix.farosh.services.apirequests.SummaryBody;
import com.mivenix.farosh.services.apiresponses.SummaryEnvelope;
import com.mivenix.farosh.ui.adapters.SummaryPagerAdapter;
import com.mivenix.farosh.ui.fragments.SummaryFragment;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

import java.util.List;

public interface SummaryFragmentViewModel {
    interface Inputs extends SummaryPagerAdapter.Delegate {
        void saveSummaryClick(final long id, final SummaryBody summaryBody);
    }

    interface Outputs {
        Observable<List<SummaryEnvelope>> summarySections();

        Observable<Optional> updateCompleted();
    }

    final class ViewModel extends FragmentViewModel<SummaryFragment> implements Inputs, Outputs {
        /**
         * BehaviorSubject replays the last list to each new subscriber, for example after the
         * fragment's view is rebuilt.
         */
        private final BehaviorSubject<List<SummaryEnvelope>> summarySections = BehaviorSubject.create();
        private final PublishSubject<Pair<Long, SummaryBody>> saveSummaryClicked = PublishSubject.create();
        private final PublishSubject<Optional> updateCompleted = PublishSubject.create();
        private final ApiClientType apiClient;

        @SuppressLint("CheckResult") public ViewModel(final @NonNull Environment environment) {
            super(environment);
            this.apiClient = environment.apiClient();

            // Reads the Record parcelable stored under "argument_record" and keeps only its id.
            // Because of take(1), arguments delivered later are ignored, so the fragment loads a
            // single record for its lifetime.
            Observable<Long> recordId = this.arguments()
                    .map(__ -> {return (Record) __.getParcelable("argument_record"); })
                    .map(Record::getId)
                    .take(1)
                    .compose(bindToLifecycle());

            recordId
                    .switchMap(__ -> this.apiClient.fetchSummaryList(__))
                    .compose(bindToLifecycle())
                    .compose(Transformers.neverError())
                    .subscribe(__ -> this.summarySections.onNext((List<SummaryEnvelope>) __.getContent()));

            this.saveSummaryClicked
                    .switchMap(__ -> this.apiClient.updateSummaryList(__.first, __.second))
                    .compose(bindToLifecycle())
                    .compose(Transformers.neverError())
                    .subscribe(__ -> this.updateCompleted.onNext(Optional.empty()));
        }

        public final Inputs inputs = this;
        public final Outputs outputs = this;

        @Override public Observable<List<SummaryEnvelope>> summarySections() {
            return this.summarySections;
        }

        @Override public Observable<Optional> updateCompleted() {
            return this.updateCompleted;
        }

        /**
         * Pager page changes need no handling here.
         */
        @Override public void mainPagerAdapterSetPrimaryPage(@NonNull final SummaryPagerAdapter adapter, final int position) {
            // nothing
        }

        @Override public void saveSummaryClick(final long id, final SummaryBody summaryBody) {
            // Boxes the id into a Long inside the Pair; updateSummaryList receives it back through
            // first, with the body in second.
            this.saveSummaryClicked.onNext(Pair.create(id, summaryBody));
        }
    }
}
