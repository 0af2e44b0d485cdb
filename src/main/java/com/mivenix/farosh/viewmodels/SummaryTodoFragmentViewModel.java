/*
 * Drives a summary to-do fragment with two independent flows. Delete clicks from
 * SummaryTodoAdapter arrive as a list position and are re-emitted unchanged on deleteTodo for the
 * fragment to act on. Picked image files go through the API client's uploadImage via switchMap, so
 * only the latest upload's result reaches imageUrl.
 */
package com.mivenix.farosh.viewmodels;

import androidx.annotation.NonNull;

import com.mivenix.farosh.libs.Environment;
import com.mivenix.farosh.libs.FragmentViewModel;
import com.mivenix.farosh.libs.rx.transformers.Transformers;
import com.mivenix.farosh.services.ApiClientType;
import com.mivenix.farosh.ui.adapters.SummaryTodoAdapter;
import com.mivenix.farosh.ui.fragments.SummaryTodoFragment;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.io.File;

public interface SummaryTodoFragmentViewModel {
    interface Inputs extends SummaryTodoAdapter.Delegate {
        void uploadImage(File picture);
    }

    interface Outputs {
        Observable<Integer> deleteTodo();
        Observable<String> imageUrl();
    }

    final class ViewModel extends FragmentViewModel<SummaryTodoFragment> implements Inputs, Outputs {
        /**
         * Carries adapter positions with no bounds check here; the subscriber must treat each one
         * as an index into its current list.
         */
        private final PublishSubject<Integer> deleteTodo = PublishSubject.create();
        private final PublishSubject<File> uploadImage = PublishSubject.create();
        private final PublishSubject<String> imageUrl = PublishSubject.create();
        private final ApiClientType apiClient;

        public ViewModel(final @NonNull Environment environment) {
            super(environment);
            this.apiClient = environment.apiClient();

            // A file picked while an earlier upload is still running cancels that upload's result,
            // because switchMap moves to the newest inner stream.
            this.uploadImage
                    .switchMap(__ -> this.apiClient.uploadImage(__).compose(Transformers.neverError()))
                    .compose(bindToLifecycle())
                    .compose(Transformers.neverError())
                    .subscribe(__ -> imageUrl.onNext(__));
        }

        public final Inputs inputs = this;
        public final Outputs outputs = this;

        @Override
        public void deleteTodoClicked(final int position) {
            // Emitted synchronously to current subscribers only, so a delete clicked before the
            // fragment subscribes is lost.
            this.deleteTodo.onNext(position);
        }

        @Override public Observable<Integer> deleteTodo() {
            return this.deleteTodo;
        }

        @Override public void uploadImage(final @NonNull File picture) {
            this.uploadImage.onNext(picture);
        }

        @Override
        public Observable<String> imageUrl() {
            return this.imageUrl;
        }
    }
}
