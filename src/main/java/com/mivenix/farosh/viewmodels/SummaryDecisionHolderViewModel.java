/*
 * Relays a summary decision row's clicks. Each summaryDecisionClick call emits an empty Optional
 * on a PublishSubject, and the output method exposes it under the name summaryBasicClicked. Only
 * subscribers attached before a click receive it, since PublishSubject keeps no past events.
 */
package com.mivenix.farosh.viewmodels;

import androidx.annotation.NonNull;

import com.mivenix.farosh.libs.ActivityViewModel;
import com.mivenix.farosh.libs.Environment;
import com.mivenix.farosh.libs.rx.Optional;
import com.mivenix.farosh.ui.viewholders.SummaryDecisionViewHolder;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public interface SummaryDecisionHolderViewModel {
    interface Inputs {
        void summaryDecisionClick();
    }

    interface Outputs {
        Observable<Optional> summaryBasicClicked();
    }

    final class ViewModel extends ActivityViewModel<SummaryDecisionViewHolder> implements Inputs, Outputs {
        private final PublishSubject<Optional> summaryDecisionClicked = PublishSubject.create();

        public ViewModel(@NonNull Environment environment) {
            super(environment);
        }

        public final Inputs inputs = this;
        public final Outputs outputs = this;

        @Override
        public void summaryDecisionClick() {
            this.summaryDecisionClicked.onNext(Optional.empty());
        }

        /**
         * Returns the same subject fed by summaryDecisionClick, so subscribers here see decision
         * clicks.
         */
        @Override public Observable<Optional> summaryBasicClicked() {
            return this.summaryDecisionClicked;
        }
    }
}
