/*
 * Uploads an image file for the summary fragment and reports the resulting URL string. Each
 * uploadImage call pushes the file into a subject that switchMaps onto the API upload, so a new
 * file abandons any upload still running and only the latest result reaches imageUrl. A failed
 * upload emits nothing at all, so the fragment receives neither a URL nor an error for it.
 */
package com.mivenix.farosh.viewmodels;

import androidx.annotation.NonNull;

import com.mivenix.farosh.libs.Environment;
import com.mivenix.farosh.libs.FragmentViewModel;
import com.mivenix.farosh.libs.rx.transformers.Transformers;
import com.mivenix.farosh.services.ApiClientType;
import com.mivenix.farosh.ui.adapters.SummaryBasicAdapter;
import com.mivenix.farosh.ui.fragments.SummaryBasicFragment;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.io.File;

public interface SummaryBasicFragmentViewModel {
  interface Outputs {
    Observable<String> imageUrl();
  }

  interface Inputs extends SummaryBasicAdapter.Delegate {
    void uploadImage(File file);
  }

  final class ViewModel extends FragmentViewModel<SummaryBasicFragment>
    implements Inputs, Outputs {
    private final ApiClientType apiClient;
    private final PublishSubject<File> uploadImage = PublishSubject.create();
    /**
     * A PublishSubject, so the fragment must subscribe before calling uploadImage or the URL is
     * missed.
     */
    private final PublishSubject<String> imageUrl = PublishSubject.create();

    public ViewModel(final @NonNull Environment environment) {
      super(environment);

      this.apiClient = environment.apiClient();

      // Upload errors are swallowed by a source that never emits.
      this.uploadImage.switchMap(
        file -> this.apiClient.uploadImage(file)
          .onErrorResumeNext(throwable -> observer -> {})
      )
        .compose(Transformers.neverError())
        .compose(bindToLifecycle())
        .subscribe(this.imageUrl::onNext);
    }

    public final Inputs inputs = this;
    public final Outputs outputs = this;

    @Override public void summaryViewHolderClicked() {
    }

    @Override public @NonNull Observable<String> imageUrl() {
      return imageUrl;
    }

    /**
     * Each call starts a new upload and abandons any earlier one that has not finished.
     */
    @Override public void uploadImage(File file) {
      this.uploadImage.onNext(file);
    }
  }
}
