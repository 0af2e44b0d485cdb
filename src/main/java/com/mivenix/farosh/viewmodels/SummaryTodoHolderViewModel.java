/*
 * Relays a to-do row's delete clicks. deleteTodoClick emits an empty Optional on a PublishSubject
 * exposed as deleteTodoClicked, so the row holder forwards the event without carrying data.
 * Subscribers attached after a click do not see it.
 */
package com.mivenix.farosh.viewmodels;

import androidx.annotation.NonNull;

import com.mivenix.farosh.libs.ActivityViewModel;
import com.mivenix.farosh.libs.Environment;
import com.mivenix.farosh.libs.rx.Optional;
import com.mivenix.farosh.ui.viewholders.SummaryTodoViewHolder;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public interface SummaryTodoHolderViewModel {
    interface Inputs {
        void deleteTodoClick();
    }

    interface Outputs {
        Observable<Optional> deleteTodoClicked();
    }

    final class ViewModel extends ActivityViewModel<SummaryTodoViewHolder> implements Inputs, Outputs {
        private final PublishSubject<Optional> deleteTodoClicked = PublishSubject.create();

        public ViewModel(@NonNull Environment environment) {
            super(environment);
        }

        public final Inputs inputs = this;
        public final Outputs outputs = this;

        @Override
        public void deleteTodoClick() {
            this.deleteTodoClicked.onNext(Optional.empty());
        }

        @Override public Observable<Optional> deleteTodoClicked() {
            return this.deleteTodoClicked;
        }
    }
}
