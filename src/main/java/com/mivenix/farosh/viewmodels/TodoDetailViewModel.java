package com.mivenix.farosh.viewmodels;

import androidx.annotation.NonNull;

import com.mivenix.farosh.libs.ActivityViewModel;
import com.mivenix.farosh.libs.Environment;
import com.mivenix.farosh.libs.rx.Optional;
import com.mivenix.farosh.models.SummaryTodo;
import com.mivenix.farosh.services.ApiClientType;
import com.mivenix.farosh.ui.activities.TodoDetailsActivity;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.io.File;
import java.util.List;

import static com.mivenix.farosh.libs.rx.transformers.Transformers.neverError;
import static com.mivenix.farosh.libs.rx.transformers.Transformers.takeWhen;

public interface TodoDetailViewModel {

  final class ViewModel extends ActivityViewModel<TodoDetailsActivity> implements Inputs, Outputs {
    public ViewModel(final @NonNull Environment environment) {
      super(environment);
      client = environment.apiClient();
      // Field initializers run before this constructor body, so every subject used here already
      // exists when the pipelines are built.
      final Observable<List<SummaryTodo>> currentTodo = saveClicked;
      // A failed request is reported on error and replaced by an Observable that never emits, so
      // the outer stream stays subscribed for later clicks. switchMap drops a pending request when
      // a newer one arrives.
      currentTodo.compose(takeWhen(saveClicked))
        .switchMap(todo -> client.updateTodo(todo)
            .onErrorResumeNext(throwable -> { error.onNext(throwable); return Observable.never(); })
        )
        .compose(bindToLifecycle())
        .compose(neverError())
        .subscribe(this::saveSuccess);
      final Observable<Long> delTodo = deleteClicked;

      // Works the same way as save: the id goes to deleteTodo, and a failure leaves the stream
      // subscribed.
      delTodo.compose(takeWhen(deleteClicked))
              .switchMap(todo -> client.deleteTodo(todo)
                      .onErrorResumeNext(throwable -> { error.onNext(throwable); return Observable.never(); }))
              .compose(bindToLifecycle())
              .compose(neverError())
              .subscribe(this::deleteSuccess);
      // The URL emitted by uploadImage is forwarded to imageUrl. Because it is a PublishSubject,
      // only observers already subscribed receive it.
      uploadImage.switchMap(file ->client.uploadImage(file)
              .onErrorResumeNext(throwable -> {
                error.onNext(throwable);
                return Observable.never();
              }))
              .compose(bindToLifecycle())
              .compose(neverError())
              .subscribe(imageUrl::onNext);
    }
    private final PublishSubject<List<SummaryTodo>> saveClicked = PublishSubject.create();
    private final PublishSubject<Long> deleteClicked = PublishSubject.create();
    private final PublishSubject<String> onSaveSucessed = PublishSubject.create();
    private final PublishSubject<Optional> onDeleteSucessed = PublishSubject.create();
    private final PublishSubject<File> uploadImage = PublishSubject.create();
    private final PublishSubject<String> imageUrl = PublishSubject.create();
    private final PublishSubject<Throwable> error = PublishSubject.create();

    public final Inputs inputs = this;
    public final Outputs outputs = this;

    private final ApiClientType client;
    @Override
    public void save(final List<SummaryTodo> todo) {
      saveClicked.onNext(todo);
    }
    @Override
    public void delete(long id) {
      deleteClicked.onNext(id);
    }
    @Override
    public Observable<String> onSaveSuccess() {
      return onSaveSucessed;
    }
    @Override
    public Observable<Optional> onDeleteSuccess() { return onDeleteSucessed; }
    public void saveSuccess(final String s){onSaveSucessed.onNext(s);}
    /**
     * The string from deleteTodo is ignored; an empty Optional only signals that the delete
     * finished.
     */
    public void deleteSuccess(final String s){onDeleteSucessed.onNext(Optional.empty());}
    @Override
    public Observable<String> imageUrl() {
      return imageUrl;
    }
    @Override
    public Observable<Throwable> error() { return error; }
    @Override
    public void uploadImage(File file) { uploadImage.onNext(file);}
  }

  interface Inputs {
    void save(List<SummaryTodo> todo);
    void delete(long id);
    void uploadImage(File file);
  }

  interface Outputs {
    Observable<String> imageUrl();
    Observable<String> onSaveSuccess();
    Observable<Optional> onDeleteSuccess();
    Observable<Throwable> error();
  }
}
