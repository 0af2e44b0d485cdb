package com.mivenix.farosh.viewmodels;

import androidx.annotation.NonNull;

import com.mivenix.farosh.libs.ActivityViewModel;
import com.mivenix.farosh.libs.Environment;
import com.mivenix.farosh.models.SummaryTodo;
import com.mivenix.farosh.services.ApiClientType;
import com.mivenix.farosh.ui.activities.TodoNewActivity;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.io.File;

import static com.mivenix.farosh.libs.rx.transformers.Transformers.neverError;
import static com.mivenix.farosh.libs.rx.transformers.Transformers.takeWhen;

public interface TodoNewViewModel {

  final class ViewModel extends ActivityViewModel<TodoNewActivity> implements Inputs, Outputs {
    public ViewModel(final @NonNull Environment environment) {
      super(environment);
      client = environment.apiClient();
      // A failed createTodo is sent to error and swapped for Observable.never(), which keeps the
      // pipeline subscribed so save can be called again. switchMap abandons an earlier request if
      // save is called again before it returns.
      saveClicked.compose(takeWhen(saveClicked))
        .switchMap(todo -> client.createTodo(todo)
            .onErrorResumeNext(throwable -> { error.onNext(throwable); return Observable.never(); })
        )
        .compose(bindToLifecycle())
        .compose(neverError())
        .subscribe(this::saveSuccess);
      // Uploads follow the same error rule, and each returned URL goes to imageUrl.
      uploadImage.switchMap(file ->client.uploadImage(file)
              .onErrorResumeNext(throwable -> {
                error.onNext(throwable);
                return Observable.never();
              }))
              .compose(bindToLifecycle())
              .compose(neverError())
              .subscribe(imageUrl::onNext);
    }

    /**
     * Because these are PublishSubjects, the activity must subscribe to the outputs before calling
     * the inputs, or the emitted values are lost.
     */
    private final PublishSubject<SummaryTodo> saveClicked = PublishSubject.create();
    private final PublishSubject<String> onSaveSucessed = PublishSubject.create();
    private final PublishSubject<File> uploadImage = PublishSubject.create();
    private final PublishSubject<String> imageUrl = PublishSubject.create();
    private final PublishSubject<Throwable> error = PublishSubject.create();

    public final Inputs inputs = this;
    public final Outputs outputs = this;

    private final ApiClientType client;
    @Override
    public void save(final SummaryTodo todo) {
      saveClicked.onNext(todo);
    }
    @Override
    public Observable<String> onSaveSuccess() {
      return onSaveSucessed;
    }
    /**
     * Receives the string produced by createTodo and passes it to the save-success output.
     */
    public void saveSuccess(final String s){
      onSaveSucessed.onNext(s);
    }
    @Override
    public Observable<Throwable> error() { return error; }
    @Override
    public Observable<String> imageUrl() {
      return imageUrl;
    }
    @Override
    public void uploadImage(File file) { uploadImage.onNext(file);}
  }

  interface Inputs {
    void save(SummaryTodo todo);
    void uploadImage(File file);
  }

  interface Outputs {
    Observable<Throwable> error();
    Observable<String> imageUrl();
    Observable<String> onSaveSuccess();
  }
}
