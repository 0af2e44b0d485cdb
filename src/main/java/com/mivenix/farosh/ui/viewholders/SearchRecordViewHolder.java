/*
 * Renders one search result as a list row, with the adapter's current keyword highlighted in the
 * name, description and duration. bindData passes the record to a per-holder view model. The
 * constructor's subscriptions apply the highlight to each text the view model emits. Clicks and
 * long clicks go to the view model as inputs and come back as delegate notifications carrying the
 * record.
 */
package com.mivenix.farosh.ui.viewholders;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mivenix.farosh.R;
import com.mivenix.farosh.libs.rx.transformers.Transformers;
import com.mivenix.farosh.libs.utils.ObjectUtils;
import com.mivenix.farosh.libs.utils.StringUtils;
import com.mivenix.farosh.models.Record;
import com.mivenix.farosh.ui.adapters.SearchRecordAdapter;
import com.mivenix.farosh.viewmodels.SearchRecordHolderViewModel;

import io.reactivex.disposables.CompositeDisposable;

public class SearchRecordViewHolder extends FaroshViewHolder {

    /**
     * Collects the constructor's subscriptions, each of which is also bound to the lifecycle.
     */
    private CompositeDisposable disposable = new CompositeDisposable();
    private final SearchRecordHolderViewModel.ViewModel viewModel;

    public interface Delegate {
        void recordViewHolderClicked(Record record);
        void recordViewHolderLongClicked(Record record);
    }

    @BindView(R.id.name)
    protected TextView name;

    @BindView(R.id.text)
    protected TextView text;

    @BindView(R.id.duration)
    protected TextView duration;

    /**
     * The adapter is used only for its keyword, which is read each time a text emits. A keyword
     * change therefore appears only on the next emission, not on text already shown.
     */
    public SearchRecordViewHolder(final @NonNull SearchRecordAdapter adapter,
                                  final @NonNull View view,
                                  final @NonNull Delegate delegate) {
        super(view);
        ButterKnife.bind(this, view);
        this.viewModel = new SearchRecordHolderViewModel.ViewModel(environment());

        // The highlight color is read from resources on every emission. Each text is wrapped by
        // highlightKeyword before it is shown.
        this.disposable.add(this.viewModel.outputs.descTextViewText()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(localText -> text.setText(StringUtils.highlightKeyword(view.getContext().getResources().getColor(R.color.yellow), localText, adapter.getKeyword()))));

        this.disposable.add(this.viewModel.outputs.nameTextViewText()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(localText -> name.setText(StringUtils.highlightKeyword(view.getContext().getResources().getColor(R.color.yellow), localText, adapter.getKeyword()))));

        this.disposable.add(this.viewModel.outputs.durationTextViewText()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(localText -> duration.setText(StringUtils.highlightKeyword(view.getContext().getResources().getColor(R.color.yellow), localText, adapter.getKeyword()))));


        // Unlike the main record row, clicks here are neither throttled nor filtered by select
        // mode.
        this.disposable.add(this.viewModel.outputs.notifyDelegateOfRecordClick()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(delegate::recordViewHolderClicked));

        this.disposable.add(this.viewModel.outputs.notifyDelegateOfRecordLongClick()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(delegate::recordViewHolderLongClicked));

    }

    @Override
    public void bindData(@Nullable Object data) {
        // The cast fails for anything that is not a Record.
        final Record record = ObjectUtils.requireNonNull((Record) data);
        this.viewModel.inputs.configureWith(record);
    }


    @Override
    public void onClick(@NonNull final View view) {
        this.viewModel.inputs.recordClicked();
    }

    @Override
    public boolean onLongClick(@NonNull final View view) {
        // Returning true consumes the long press, so no click is also delivered.
        this.viewModel.inputs.recordLongClicked();
        return true;
    }
}
