package com.mivenix.farosh.viewmodels;

import android.util.Pair;

import androidx.annotation.NonNull;

import com.mivenix.farosh.libs.ActivityViewModel;
import com.mivenix.farosh.libs.Environment;
import com.mivenix.farosh.models.SummaryTodo;
import com.mivenix.farosh.services.ApiClientType;
import com.mivenix.farosh.ui.activities.TodoActivity;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

import java.util.List;

import static com.mivenix.farosh.libs.rx.transformers.Transformers.neverError;
import static com.mivenix.farosh.libs.rx.transformers.Transformers.takePairWhen;
import static com.mivenix.farosh.libs.rx.transformers.Transformers.takeWhen;

public interface TodoViewModel {

  final class ViewModel extends ActivityViewModel<TodoActivity> implements Inputs, Outputs {
    public ViewModel(final @NonNull Environment environment) {
      super(environment);
      client = environment.apiClient();

      // endMonth is the trigger, so each pair joins an end time with the start time already
      // pushed.
      final Observable<Pair<Long, Long>> monthTodoList = beginMonth
              .compose(takePairWhen(endMonth));

      // A failed fetch is reported on error and replaced by a silent Observable, so later
      // refreshMonth calls still load data. A newer range cancels an unfinished fetch through
      // switchMap.
      monthTodoList
              .switchMap(o -> client.getTodos(o.first, o.second)
                      .onErrorResumeNext(throwable -> { error.onNext(throwable); return Observable.never(); }))
              .compose(bindToLifecycle())
              .compose(neverError())
              .subscribe(todoMonthLists);

      final Observable<List<SummaryTodo>> currentTodo = itemClicked;
      currentTodo
              .compose(takeWhen(itemClicked))
              .compose(bindToLifecycle())
              .compose(neverError())
              .subscribe(item);
    }

    private final PublishSubject<List<SummaryTodo>> itemClicked = PublishSubject.create();
    private final BehaviorSubject<List<SummaryTodo>> todoLists = BehaviorSubject.create();
    /**
     * Keeps the last loaded list, so a view that subscribes again sees it without a new request.
     */
    private final BehaviorSubject<List<SummaryTodo>> todoMonthLists = BehaviorSubject.create();
    private final PublishSubject<List<SummaryTodo>> item = PublishSubject.create();
    private final PublishSubject<Long> beginMonth = PublishSubject.create();
    private final PublishSubject<Long> endMonth = PublishSubject.create();
    private final PublishSubject<Throwable> error = PublishSubject.create();

    public final Inputs inputs = this;
    public final Outputs outputs = this;

    private final ApiClientType client;

    @Override
    public void itemClick(final List<SummaryTodo> todo) {
      itemClicked.onNext(todo);
    }
    @Override
    public void refreshMonth(final long begintime ,final long endtime) {
      // Order matters: begin is pushed before end, so when end triggers the pair, the new start
      // value is already the current one.
      beginMonth.onNext(begintime);
      endMonth.onNext(endtime);
    }
    @Override
    //这个只做为列表点击
    public Observable<List<SummaryTodo>> showDetails() {
      return item;
    }
    @Override
    public  Observable<List<SummaryTodo>> todoMonthLists() { return todoMonthLists; }
    @Override
    public Observable<Throwable> error() { return error; }
  }

  interface Inputs {
    void itemClick(List<SummaryTodo> todo);
    void refreshMonth(long begintime ,long endtime);
  }

  interface Outputs {
    Observable<List<SummaryTodo>> showDetails();
    Observable<List<SummaryTodo>> todoMonthLists();
    Observable<Throwable> error();
  }
}
