/*
 * Turns picked image files into uploaded image URLs for a summary decision fragment. uploadImage
 * pushes the File into a subject, the API client uploads it, and each result is emitted as a
 * String on imageUrl for the fragment to show or store.
 */
package com.mivenix.farosh.viewmodels;

import androidx.annotation.NonNull;

import com.mivenix.farosh.libs.Environment;
import com.mivenix.farosh.libs.FragmentViewModel;
import com.mivenix.farosh.libs.rx.transformers.Transformers;
import com.mivenix.farosh.services.ApiClientType;
import com.mivenix.farosh.ui.adapters.SummaryDecisionAdapter;
import com.mivenix.farosh.ui.fragments.SummaryDecisionFragment;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.io.File;

public interface SummaryDecisionFragmentViewModel {
    interface Inputs extends SummaryDecisionAdapter.Delegate {
        void uploadImage(File picture);
    }

    interface Outputs {
        Observable<String> imageUrl();
    }

    final class ViewModel extends FragmentViewModel<SummaryDecisionFragment> implements Inputs, Outputs {
        private final PublishSubject<File> uploadImage = PublishSubject.create();
        private final PublishSubject<String> imageUrl = PublishSubject.create();
        private final ApiClientType apiClient;

        public ViewModel(final @NonNull Environment environment) {
            super(environment);
            this.apiClient = environment.apiClient();

            // switchMap keeps only the latest upload, so if a second file is picked before the
            // first answers, only the second result reaches imageUrl.
            this.uploadImage
                    .switchMap(__ -> this.apiClient.uploadImage(__).compose(Transformers.neverError()))
                    .compose(bindToLifecycle())
                    .compose(Transformers.neverError())
                    .subscribe(__ -> imageUrl.onNext((String) __));
        }

        public final Inputs inputs = this;
        public final Outputs outputs = this;

        /**
         * Delegate callback from SummaryDecisionAdapter; holder clicks trigger no work in this
         * view model.
         */
        @Override
        public void summaryViewHolderClicked() {

        }

        @Override public void uploadImage(final @NonNull File picture) {
            // Emitted synchronously into the upload chain, so the request starts during this call.
            this.uploadImage.onNext(picture);
        }

        @Override
        public Observable<String> imageUrl() {
            return this.imageUrl;
        }
    }
}
