package com.mivenix.farosh.libs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.michaelflisar.rxbus2.RxBus;
import com.michaelflisar.rxbus2.RxBusBuilder;
import com.michaelflisar.rxbus2.interfaces.IRxBusQueue;
import com.michaelflisar.rxbus2.rx.RxBusMode;
import com.mivenix.farosh.libs.rx.operators.Operators;
import com.mivenix.farosh.libs.rx.transformers.Transformers;
import com.mivenix.farosh.libs.tasks.BaseSyncTask;
import com.mivenix.farosh.libs.tasks.ImportFileSyncExecutorSample;
import com.mivenix.farosh.services.ApiException;
import com.mivenix.farosh.services.apiresponses.ErrorEnvelope;
import com.mivenix.farosh.services.apiresponses.ResponseEnvelope;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

import io.reactivex.Observable;
import io.reactivex.observers.TestObserver;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

/** The rules the screens rest on: queued bus events, the stream transformers, the sync queue. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RxBusAndTransformersTest {

  /** Holds bus events while paused, as the app's screens do (BaseActivity). */
  public static class QueueActivity extends AppCompatActivity implements IRxBusQueue {
    final BehaviorSubject<Boolean> resumed = BehaviorSubject.createDefault(false);

    @Override protected void onResume() {
      super.onResume();
      resumed.onNext(true);
    }

    @Override protected void onPause() {
      resumed.onNext(false);
      super.onPause();
    }

    @Override public boolean isBusResumed() {
      return resumed.getValue();
    }

    @Override public Observable<Boolean> getResumeObservable() {
      return resumed;
    }
  }

  static final class Ping {
    final int n;

    Ping(int n) {
      this.n = n;
    }
  }

  @Test
  public void busEventsAreHeldWhilePausedAndDroppedAfterDestroy() {
    ActivityController<QueueActivity> controller = Robolectric.buildActivity(QueueActivity.class).setup();
    QueueActivity activity = controller.get();

    List<Integer> got = new ArrayList<>();
    RxBusBuilder.create(Ping.class).withBound(activity).withQueuing(activity).withMode(RxBusMode.Main)
        .subscribe(p -> got.add(p.n));
    RxBus.get().send(new Ping(1));
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(List.of(1), got);

    controller.pause();
    RxBus.get().send(new Ping(2));
    RxBus.get().send(new Ping(3));
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(List.of(1), got);

    controller.resume();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(List.of(1, 2, 3), got);

    controller.pause().stop().destroy();
    RxBus.get().send(new Ping(4));
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(List.of(1, 2, 3), got);
  }

  @Test
  public void takeWhenAndApiErrors() {
    PublishSubject<String> source = PublishSubject.create();
    PublishSubject<Integer> clicks = PublishSubject.create();
    TestObserver<String> taken = source.compose(Transformers.takeWhen(clicks)).test();
    clicks.onNext(0);
    source.onNext("a");
    source.onNext("b");
    clicks.onNext(1);
    clicks.onNext(2);
    taken.assertValues("b", "b");

    PublishSubject<ErrorEnvelope> apiError = PublishSubject.create();
    TestObserver<ErrorEnvelope> errors = apiError.test();
    ApiException failure = new ApiException(new ErrorEnvelope("4001", "bad code"));
    Observable.<String>error(failure).compose(Transformers.pipeApiErrorsTo(apiError)).test().assertError(failure);
    Observable.<String>error(failure).compose(Transformers.pipeApiErrorsTo(apiError))
        .compose(Transformers.neverError()).test().assertNoErrors().assertComplete();
    Observable.<String>error(new IllegalStateException()).compose(Transformers.pipeApiErrorsTo(apiError))
        .compose(Transformers.neverError()).test().assertComplete();
    assertEquals(2, errors.values().size());
    assertEquals("bad code", errors.values().get(0).getMessage());
  }

  /** The operator every API call goes through: a dropped subscriber cancels the call, any failure ends it. */
  @Test
  public void apiCallsAreCancelledWithTheirSubscriberAndEveryFailureReachesIt() {
    PublishSubject<ResponseEnvelope<String>> call = PublishSubject.create();
    call.lift(Operators.<String>apiError(new Gson())).test().dispose();
    assertFalse(call.hasObservers());

    PublishSubject<ResponseEnvelope<String>> failing = PublishSubject.create();
    TestObserver<String> failed = failing.lift(Operators.<String>apiError(new Gson())).test();
    failing.onError(new SocketTimeoutException());
    failed.assertError(ApiException.class);
  }

  @Test
  public void syncTasksRunOneAtATimeAndAnErrorMovesOn() {
    ImportFileSyncExecutorSample executor = ImportFileSyncExecutorSample.getInstance();
    executor.stopAllTask();
    List<String> ran = new ArrayList<>();
    executor.enqueue(task(() -> ran.add("first")));
    executor.enqueue(task(() -> {
      ran.add("second");
      throw new IllegalStateException("broken file");
    }));
    executor.enqueue(task(() -> ran.add("third")));
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(List.of("first"), ran);

    executor.finish();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(List.of("first", "second", "third"), ran);

    executor.finish();
    executor.enqueue(task(() -> ran.add("fourth")));
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(ran.contains("fourth"));
  }

  private static BaseSyncTask task(Runnable work) {
    return new BaseSyncTask() {
      @Override
      public void doTask() {
        work.run();
      }
    };
  }
}
