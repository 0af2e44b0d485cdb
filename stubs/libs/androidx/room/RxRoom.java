/*
 * Stands in for androidx.room.RxRoom of room-rxjava2 (not served): the Flowable that the generated
 * DAOs return for observable queries. It runs the query once on subscription and again each time
 * Room's invalidation tracker reports a change to one of the tables the query reads.
 */
package androidx.room;

import androidx.annotation.NonNull;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.Maybe;
import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposables;
import io.reactivex.schedulers.Schedulers;

import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

public final class RxRoom {
  /** The signal emitted for each change; it carries no data. */
  public static final Object NOTHING = new Object();

  private RxRoom() {
  }

  /**
   * Emits NOTHING at once and after every change to one of the tables, until cancelled.
   */
  public static Flowable<Object> createFlowable(final @NonNull RoomDatabase database,
                                                final @NonNull String... tableNames) {
    return Flowable.create(emitter -> {
      final InvalidationTracker.Observer observer = new InvalidationTracker.Observer(tableNames) {
        @Override
        public void onInvalidated(@NonNull Set<String> tables) {
          if (!emitter.isCancelled()) {
            emitter.onNext(NOTHING);
          }
        }
      };
      if (!emitter.isCancelled()) {
        database.getInvalidationTracker().addObserver(observer);
        emitter.setDisposable(Disposables.fromAction(
            () -> database.getInvalidationTracker().removeObserver(observer)));
      }
      if (!emitter.isCancelled()) {
        emitter.onNext(NOTHING);
      }
    }, BackpressureStrategy.LATEST);
  }

  /**
   * The query's result now and after every change to the tables, run on Room's query executor
   * (its transaction executor when inTransaction). A null result emits nothing.
   */
  public static <T> Flowable<T> createFlowable(final @NonNull RoomDatabase database,
                                               final boolean inTransaction,
                                               final @NonNull String[] tableNames,
                                               final @NonNull Callable<T> callable) {
    final Executor executor = inTransaction
        ? database.getTransactionExecutor() : database.getQueryExecutor();
    final Scheduler scheduler = Schedulers.from(executor);
    final Maybe<T> maybe = Maybe.fromCallable(callable);
    return createFlowable(database, tableNames)
        .subscribeOn(scheduler)
        .unsubscribeOn(scheduler)
        .observeOn(scheduler)
        .flatMapMaybe(o -> maybe);
  }
}
