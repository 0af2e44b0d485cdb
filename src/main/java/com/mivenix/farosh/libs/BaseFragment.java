/*
 * Gives every fragment an optional view model and an Rx stream of its lifecycle. Each lifecycle
 * callback pushes its FragmentEvent into one BehaviorSubject. lifecycle() exposes that subject,
 * and bindToLifecycle() uses it to end streams at the matching event. In onCreate, the view model
 * class named by the annotation is built by reflection with the app's Environment and then handed
 * the fragment arguments. onDestroy tells the view model to end its own streams. Subclasses that
 * override a callback must call super, or the events and the view model setup are lost.
 */
package com.mivenix.farosh.libs;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.mivenix.farosh.FaroshApplication;
import com.mivenix.farosh.libs.qualifiers.RequiresFragmentViewModel;
import com.trello.rxlifecycle2.android.FragmentEvent;
import com.trello.rxlifecycle2.android.RxLifecycleAndroid;

import java.lang.reflect.Constructor;

import io.reactivex.Observable;
import io.reactivex.ObservableTransformer;
import io.reactivex.subjects.BehaviorSubject;

/**
 * Base of the app's fragments. Builds the view model named by {@link RequiresFragmentViewModel}
 * in onCreate, before onCreateView, feeds it the arguments and destroys it with the fragment.
 */
public class BaseFragment<ViewModelType extends FragmentViewModel> extends Fragment implements FragmentLifecycleType {

    /**
     * A BehaviorSubject, so a subscriber that arrives late still gets the latest event, which
     * bindFragment needs to choose the ending event.
     */
    private final BehaviorSubject<FragmentEvent> lifecycle = BehaviorSubject.create();
    /**
     * Stays null when the subclass carries no annotation, so every use is guarded.
     */
    protected ViewModelType viewModel;

    @CallSuper
    @Override
    public void onAttach(final @NonNull Context context) {
        super.onAttach(context);
        this.lifecycle.onNext(FragmentEvent.ATTACH);
    }

    @CallSuper
    @Override
    public void onCreate(final @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.lifecycle.onNext(FragmentEvent.CREATE);
        // The view model exists only from this point on, so subclasses can use it from
        // onCreateView onward. The arguments are fed right after it is built.
        assignViewModel();
        if (this.viewModel != null) {
            this.viewModel.arguments(getArguments());
        }
    }

    @CallSuper
    @Override
    public @Nullable View onCreateView(final @NonNull LayoutInflater inflater, final @Nullable ViewGroup container,
                                       final @Nullable Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        // Emitted after super, so subscribers bound on CREATE_VIEW are ended by the later
        // DESTROY_VIEW.
        this.lifecycle.onNext(FragmentEvent.CREATE_VIEW);
        return view;
    }

    @CallSuper
    @Override
    public void onStart() {
        super.onStart();
        this.lifecycle.onNext(FragmentEvent.START);
    }

    @CallSuper
    @Override
    public void onResume() {
        super.onResume();
        this.lifecycle.onNext(FragmentEvent.RESUME);
    }

    @CallSuper
    @Override
    public void onPause() {
        // Teardown events go out before super and start-up events after it, so a subscriber sees
        // an event only while the fragment is actually in that state.
        this.lifecycle.onNext(FragmentEvent.PAUSE);
        super.onPause();
    }

    @CallSuper
    @Override
    public void onStop() {
        this.lifecycle.onNext(FragmentEvent.STOP);
        super.onStop();
    }

    @CallSuper
    @Override
    public void onDestroyView() {
        this.lifecycle.onNext(FragmentEvent.DESTROY_VIEW);
        super.onDestroyView();
    }

    @CallSuper
    @Override
    public void onDestroy() {
        // The view model's streams end before the fragment finishes being destroyed.
        this.lifecycle.onNext(FragmentEvent.DESTROY);
        if (this.viewModel != null) {
            this.viewModel.onDestroy();
        }
        super.onDestroy();
    }

    @CallSuper
    @Override
    public void onDetach() {
        this.lifecycle.onNext(FragmentEvent.DETACH);
        super.onDetach();
    }

    @Override
    public @NonNull Observable<FragmentEvent> lifecycle() {
        // hide() stops callers from casting the result back to the subject and pushing events into
        // it.
        return this.lifecycle.hide();
    }

    /**
     * Ends the stream at the lifecycle event that matches the one it was bound in (CREATE_VIEW
     * with DESTROY_VIEW, CREATE with DESTROY, and so on).
     */
    public @NonNull <T> ObservableTransformer<T, T> bindToLifecycle() {
        return RxLifecycleAndroid.bindFragment(this.lifecycle);
    }

    @SuppressWarnings("unchecked")
    private void assignViewModel() {
        // If onCreate runs again on the same instance, the model already built is kept.
        if (this.viewModel != null) return;
        final RequiresFragmentViewModel annotation = getClass().getAnnotation(RequiresFragmentViewModel.class);
        if (annotation == null) return;
        final Class<? extends FragmentViewModel> viewModelClass = annotation.value();
        // This needs a context, so it works only once the fragment is attached; onCreate always
        // comes after onAttach.
        final Environment environment = ((FaroshApplication) requireContext().getApplicationContext()).component().environment();
        try {
            // The view model class must declare a constructor that takes exactly one Environment.
            // setAccessible lets a non-public constructor be used.
            final Constructor<? extends FragmentViewModel> constructor = viewModelClass.getDeclaredConstructor(Environment.class);
            constructor.setAccessible(true);
            this.viewModel = (ViewModelType) constructor.newInstance(environment);
        } catch (ReflectiveOperationException e) {
            // A missing or failing constructor crashes onCreate rather than leaving viewModel
            // null.
            throw new RuntimeException("Cannot build " + viewModelClass.getName(), e);
        }
    }
}
