/*
 * Keeps two subjects in step with the activity callbacks: lifecycle emits each ActivityEvent, and
 * busResumed tells the bus whether queued events may be delivered. The view model is built in
 * onCreate, receives intents, and is torn down after DESTROY is emitted. Activities without the
 * annotation have a null viewModel, which every call site checks for.
 */
package com.mivenix.farosh.libs;

import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.michaelflisar.rxbus2.interfaces.IRxBusQueue;
import com.mivenix.farosh.FaroshApplication;
import com.mivenix.farosh.libs.qualifiers.RequiresActivityViewModel;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.trello.rxlifecycle2.android.RxLifecycleAndroid;

import java.lang.reflect.Constructor;

import io.reactivex.Observable;
import io.reactivex.ObservableTransformer;
import io.reactivex.subjects.BehaviorSubject;

/**
 * Base of the app's activities. Builds the view model named by {@link RequiresActivityViewModel}
 * with the app's Environment, feeds it the intents and destroys it with the activity; exposes the
 * lifecycle for binding streams; holds back queued bus events while paused.
 */
public class BaseActivity<ViewModelType extends ActivityViewModel> extends AppCompatActivity
        implements ActivityLifecycleType, IRxBusQueue {

    private final BehaviorSubject<ActivityEvent> lifecycle = BehaviorSubject.create();
    /**
     * Starts at false, so no queued bus event is delivered before the first onResume.
     */
    private final BehaviorSubject<Boolean> busResumed = BehaviorSubject.createDefault(false);
    protected ViewModelType viewModel;

    @CallSuper
    @Override
    protected void onCreate(final @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Events go out after super on the way up and before super on the way down, so streams
        // bound to them end before super tears the activity down.
        this.lifecycle.onNext(ActivityEvent.CREATE);
        // The view model is built before the intent is fed, so its onCreate runs before it sees
        // any intent.
        assignViewModel(savedInstanceState);
        if (this.viewModel != null) {
            this.viewModel.intent(getIntent());
        }
    }

    @CallSuper
    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        if (this.viewModel != null) {
            this.viewModel.intent(intent);
        }
    }

    @CallSuper
    @Override
    protected void onStart() {
        super.onStart();
        this.lifecycle.onNext(ActivityEvent.START);
    }

    @CallSuper
    @Override
    protected void onResume() {
        super.onResume();
        this.lifecycle.onNext(ActivityEvent.RESUME);
        // Set after RESUME is emitted, so queued events flow only once the activity counts as
        // resumed.
        this.busResumed.onNext(true);
    }

    @CallSuper
    @Override
    protected void onPause() {
        // Switched off before PAUSE and super, so no queued event arrives while the activity is
        // pausing.
        this.busResumed.onNext(false);
        this.lifecycle.onNext(ActivityEvent.PAUSE);
        super.onPause();
    }

    @CallSuper
    @Override
    protected void onStop() {
        this.lifecycle.onNext(ActivityEvent.STOP);
        super.onStop();
    }

    @CallSuper
    @Override
    protected void onDestroy() {
        this.lifecycle.onNext(ActivityEvent.DESTROY);
        if (this.viewModel != null) {
            this.viewModel.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        back();
    }

    /**
     * Goes back (pops the fragment back stack or finishes), then plays exitTransition().
     */
    public void back() {
        // super runs first, so the transition applies to the pop or finish it just started;
        // overridePendingTransition takes the enter animation, then the exit one.
        super.onBackPressed();
        final Pair<Integer, Integer> exitTransition = exitTransition();
        if (exitTransition != null) {
            overridePendingTransition(exitTransition.first, exitTransition.second);
        }
    }

    /**
     * The enter and exit animations played when the activity goes back; none by default.
     */
    protected @Nullable Pair<Integer, Integer> exitTransition() {
        return null;
    }

    public @NonNull Environment environment() {
        // The application must be a FaroshApplication, or this cast throws.
        return ((FaroshApplication) getApplication()).component().environment();
    }

    @Override
    public @NonNull Observable<ActivityEvent> lifecycle() {
        // hide() hands out a plain Observable, so callers cannot push events into the subject.
        return this.lifecycle.hide();
    }

    /**
     * Ends the stream at the lifecycle event that matches the one it was bound in (CREATE with
     * DESTROY, START with STOP, RESUME with PAUSE).
     */
    public @NonNull <T> ObservableTransformer<T, T> bindToLifecycle() {
        // Example: a stream bound during onResume ends at PAUSE, while one bound after PAUSE ends
        // at STOP.
        return RxLifecycleAndroid.bindActivity(this.lifecycle);
    }

    @Override
    public boolean isBusResumed() {
        return Boolean.TRUE.equals(this.busResumed.getValue());
    }

    @Override
    public Observable<Boolean> getResumeObservable() {
        return this.busResumed.hide();
    }

    @SuppressWarnings("unchecked")
    private void assignViewModel(final @Nullable Bundle savedInstanceState) {
        // An already-set view model is kept, so a subclass may assign one itself before calling
        // super.onCreate.
        if (this.viewModel != null) return;
        final RequiresActivityViewModel annotation = getClass().getAnnotation(RequiresActivityViewModel.class);
        if (annotation == null) return;
        final Class<? extends ActivityViewModel> viewModelClass = annotation.value();
        try {
            // The view model class must declare a constructor taking exactly one Environment;
            // setAccessible lets that constructor be non-public.
            final Constructor<? extends ActivityViewModel> constructor = viewModelClass.getDeclaredConstructor(Environment.class);
            constructor.setAccessible(true);
            this.viewModel = (ViewModelType) constructor.newInstance(environment());
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Cannot build " + viewModelClass.getName(), e);
        }
        this.viewModel.onCreate(this, savedInstanceState);
    }
}
