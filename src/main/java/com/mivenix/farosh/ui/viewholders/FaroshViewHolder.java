/*
 * Base holder for list rows. Every row's view sends its clicks and long clicks to the holder, and
 * subclasses override only the empty hooks they need. For each row the adapter calls bindData and
 * then onBind, and it feeds lifecycle events into a subject; streams composed with bindToLifecycle
 * end when the matching event arrives. context() and environment() give subclasses the row's
 * context and the app-wide Environment without passing them in.
 */
package com.mivenix.farosh.ui.viewholders;

import android.content.Context;
import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.mivenix.farosh.FaroshApplication;
import com.mivenix.farosh.libs.ActivityLifecycleType;
import com.mivenix.farosh.libs.Environment;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.trello.rxlifecycle2.android.RxLifecycleAndroid;

import io.reactivex.Observable;
import io.reactivex.ObservableTransformer;
import io.reactivex.subjects.PublishSubject;

/**
 * Base of the list rows. The row view's clicks and long clicks come to onClick / onLongClick; the
 * adapter passes the row's lifecycle (CREATE when built, START / STOP on attach / detach, DESTROY
 * when the list lets go) through lifecycleEvent.
 */
public abstract class FaroshViewHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener, View.OnLongClickListener, ActivityLifecycleType {

    /**
     * A PublishSubject keeps no history, so a stream sees only the events sent after it
     * subscribes.
     */
    private final PublishSubject<ActivityEvent> lifecycleEvents = PublishSubject.create();

    public FaroshViewHolder(final @NonNull View view) {
        super(view);
        view.setOnClickListener(this);
        view.setOnLongClickListener(this);
    }

    /**
     * Shows the row's data; called for each bind.
     */
    public abstract void bindData(final @Nullable Object data) throws Exception;

    /**
     * Called after bindData.
     */
    public void onBind() {
    }

    @Override
    public void onClick(final @NonNull View view) {
    }

    @Override
    public boolean onLongClick(final @NonNull View view) {
        // Returning false leaves the long click unconsumed; a subclass returns true to stop
        // further handling.
        return false;
    }

    public void setSelectMode(final boolean selectMode) {
    }

    public void setSelected(final boolean selected) {
    }

    @CallSuper
    public void lifecycleEvent(final @NonNull ActivityEvent event) {
        // A subclass that overrides this must call super, or the lifecycle streams never get the
        // event.
        this.lifecycleEvents.onNext(event);
    }

    @Override
    public @NonNull Observable<ActivityEvent> lifecycle() {
        // hide() keeps callers from casting back to the subject and pushing events themselves.
        return this.lifecycleEvents.hide();
    }

    /**
     * Ends the stream at the event matching the first one seen after subscribing: a stream bound
     * in the constructor ends at DESTROY.
     */
    public final @NonNull <T> ObservableTransformer<T, T> bindToLifecycle() {
        // For example, a stream bound while the row is attached sees STOP first, so it runs until
        // DESTROY.
        return RxLifecycleAndroid.bindActivity(this.lifecycleEvents);
    }

    protected @NonNull Context context() {
        return this.itemView.getContext();
    }

    protected @NonNull Environment environment() {
        // Throws ClassCastException if the application is not a FaroshApplication. It works inside
        // subclass constructors because super(view) has already set itemView.
        return ((FaroshApplication) context().getApplicationContext()).component().environment();
    }
}
