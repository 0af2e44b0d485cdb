/*
 * Renders one record section as a list row with optional drag-to-reorder support. The constructor
 * builds a per-holder view model and subscribes its outputs to the name, time and count views and
 * to the delegate callbacks. Later, bindData pushes a section into the view model, and clicks and
 * long clicks are passed to it as inputs. The view model turns those inputs back into delegate
 * notifications. The optional drag listener and the ItemTouchHelper callbacks only affect the drag
 * handle and the row background.
 */
package com.mivenix.farosh.ui.viewholders;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mivenix.farosh.R;
import com.mivenix.farosh.libs.rx.transformers.Transformers;
import com.mivenix.farosh.libs.utils.ObjectUtils;
import com.mivenix.farosh.models.RecordSection;
import com.mivenix.farosh.ui.helper.ItemTouchHelperViewHolder;
import com.mivenix.farosh.ui.helper.OnStartDragListener;
import com.mivenix.farosh.viewmodels.RecordCategoryHolderViewModel;

import io.reactivex.disposables.CompositeDisposable;

public class RecordCategoryViewHolder extends FaroshViewHolder implements ItemTouchHelperViewHolder {

    /**
     * Collects every subscription made in the constructor; each one is also composed with
     * bindToLifecycle.
     */
    private CompositeDisposable disposable = new CompositeDisposable();
    /**
     * One view model per holder: bindData and the click handlers feed its inputs, and the
     * constructor consumes its outputs.
     */
    private final RecordCategoryHolderViewModel.ViewModel viewModel;


    @BindView(R.id.name)
    protected TextView name;

    @BindView(R.id.time)
    protected TextView time;

    @BindView(R.id.count)
    protected TextView count;

    @BindView(R.id.drag)
    protected ImageView drag;


    /**
     * Implemented by the owner of the list; the long-click callback also receives the adapter
     * position captured when the press happened.
     */
    public interface Delegate {
        void recordViewHolderClicked(RecordSection section);

        void recordViewHolderLongClicked(RecordSection section, int position);
    }

    public RecordCategoryViewHolder(@NonNull final View view,
                                    @NonNull final Delegate delegate,
                                    final OnStartDragListener onStartDragListener

                                    ) {
        super(view);

        ButterKnife.bind(this, view);
        // Created after ButterKnife.bind because the method references below, such as
        // name::setText, read the view fields when they are created, so those fields must already
        // be bound.
        this.viewModel = new RecordCategoryHolderViewModel.ViewModel(environment());
        this.disposable.add(this.viewModel.outputs.nameTextViewText()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(name::setText)
        );

        this.disposable.add(this.viewModel.outputs.timeTextViewText()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(time::setText));

        // The count is passed through String.valueOf so it is always shown as text; an int passed
        // straight to TextView.setText would select the resource-id overload instead.
        this.disposable.add(this.viewModel.outputs.countTextViewText()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(count -> this.count.setText(String.valueOf(count))));


        // Emits the section paired with the position that onLongClick handed to the view model.
        this.disposable.add(this.viewModel.outputs.notifyDelegateOfSectionLongClick()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(p->delegate.recordViewHolderLongClicked(p.first, p.second)));

        this.disposable.add(this.viewModel.outputs.notifyDelegateOfSectionClick()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(delegate::recordViewHolderClicked));


        // Without a drag listener the handle is removed from the layout. With one, touching the
        // handle starts a drag at once, with no long press needed.
        if (onStartDragListener == null) {
            drag.setVisibility(View.GONE);
        } else {

            drag.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        onStartDragListener.onStartDrag(RecordCategoryViewHolder.this);
                    }
                    // Returning false leaves the touch event unconsumed, so the view's other touch
                    // handling still runs.
                    return false;
                }
            });

        }


    }

    @Override
    public void bindData(@Nullable Object data) {
        // The cast fails for anything that is not a RecordSection.
        final RecordSection section = ObjectUtils.requireNonNull((RecordSection) data);
        this.viewModel.inputs.configureWith(section);
    }

    @Override
    public void onBind() {
        this.context();
    }

    @Override
    public boolean onLongClick(@NonNull final View view) {
        // getAdapterPosition is read at press time and can be RecyclerView.NO_POSITION (-1) while
        // the holder is not bound to a laid-out position.
        this.viewModel.inputs.recordLongClicked(getAdapterPosition());
        // Returning true consumes the long press, so a normal click is not also delivered for the
        // same gesture.
        return true;
    }

    @Override
    public void onClick(@NonNull final View view) {
        this.viewModel.inputs.recordClicked();
    }


    @Override
    public void onItemSelected() {
        // Called while the row is being dragged; onItemClear restores the background by setting
        // color value 0.
        itemView.setBackgroundColor(Color.parseColor("#1f000000"));

    }

    @Override
    public void onItemClear() {
        itemView.setBackgroundColor(0);

    }
}
