/*
 * Runs a record search for the search screen and exposes the results and record taps.
 * paramsFromActivity pushes request parameters into a subject that switchMaps onto the API client,
 * so a newer request replaces any still in flight and only the latest search reaches recordList.
 * Each response is reduced to a pair of total count and record list. Taps reported through the
 * adapter delegate pass straight through to startPlaybackActivity.
 */
package com.mivenix.farosh.viewmodels;

import android.util.Pair;

import androidx.annotation.NonNull;

import com.mivenix.farosh.libs.ActivityViewModel;
import com.mivenix.farosh.libs.Environment;
import com.mivenix.farosh.libs.rx.transformers.Transformers;
import com.mivenix.farosh.models.Record;
import com.mivenix.farosh.services.ApiClientType;
import com.mivenix.farosh.services.apirequests.RecordParams;
import com.mivenix.farosh.ui.activities.SearchRecordActivity;
import com.mivenix.farosh.ui.adapters.SearchRecordAdapter;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.util.List;

public interface SearchRecordViewModel {
  interface Outputs {
    /** Emits the total count together with the found records. */
    Observable<Pair<Long, List<Record>>> recordList();

    /** Emits a record whose playback activity should be started. */
    Observable<Record> startPlaybackActivity();


  }

  interface Inputs extends SearchRecordAdapter.Delegate {
    /** Configure with the current params from the activity. */
    void paramsFromActivity(RecordParams params, int page);

  }

  final class ViewModel extends ActivityViewModel<SearchRecordActivity> implements Inputs, Outputs {
    private final ApiClientType apiClient;

    private final PublishSubject<RecordParams> paramsFromActivity = PublishSubject.create();
    private final PublishSubject<Pair<Long, List<Record>>> recordList = PublishSubject.create();
    private final PublishSubject<Record> recordClicked = PublishSubject.create();

    private final PublishSubject<Throwable> error = PublishSubject.create();

    private final Observable<Record> startPlaybackActivity;

    public ViewModel(final @NonNull Environment environment) {
      super(environment);
      this.apiClient = environment.apiClient();

      // switchMap disposes the previous fetch when new params arrive, so the results of an
      // outdated search cannot overwrite newer ones. A failed fetch is turned into a source that
      // never emits, so the outer chain stays alive for the next search.
      this.paramsFromActivity.switchMap(
        params -> this.apiClient.fetchSearchRecordList(params)
          .onErrorResumeNext(throwable -> {
            // Report the error and continue with a source that never emits.
            this.error.onNext(throwable);
            return observer -> {};
          })
      )
        .compose(bindToLifecycle())
        .compose(Transformers.neverError())
        .subscribe(
          recordsEnvelope -> this.recordList.onNext(Pair.create(recordsEnvelope.total(), recordsEnvelope.records())));

      // There is no filtering or mapping: every record passed to recordViewHolderClicked is
      // emitted here as is.
      this.startPlaybackActivity = this.recordClicked;

    }

    public final SearchRecordViewModel.Inputs inputs = this;
    public final SearchRecordViewModel.Outputs outputs = this;

    /**
     * newParams is the same object as params, so for a page above 0 the caller's RecordParams is
     * changed in place to that page with a size of 20. For a page of 0 or below it is sent
     * untouched and keeps whatever page and size it already held. For example, page 3 sets page 3
     * and size 20 before the request is pushed.
     */
    @Override public void paramsFromActivity(final @NonNull RecordParams params, int page) {
      RecordParams newParams = params;
      if(page > 0){
        newParams.setPage(page);
        newParams.setSize(20);
      }
      this.paramsFromActivity.onNext(newParams);
    }
    /**
     * Backed by a PublishSubject, so a subscriber sees only results that arrive after it
     * subscribes.
     */
    @Override public @NonNull Observable<Pair<Long, List<Record>>> recordList() {
      return this.recordList;
    }

    @Override public @NonNull Observable<Record> startPlaybackActivity() {
      return this.startPlaybackActivity;
    }

    /**
     * Adapter callback that feeds the tapped record into startPlaybackActivity.
     */
    @Override public void recordViewHolderClicked(Record record) {
      this.recordClicked.onNext(record);
    }

    @Override public void recordViewHolderLongClicked(Record record) {
    }
  }
}
