/*
 * Search screen for records. Each edit of the search box resets paging, clears the shown list and
 * asks the view model for page one of matches for the typed keyword; reaching the adapter's
 * load-more footer asks for the next page. The view model's recordList output delivers a pair of
 * total match count and one page of records, which is appended to the list the adapter shows. A
 * startPlaybackActivity output opens the matching playback screen and closes this one. The text
 * handler, the load-more listener and the result subscriber all share params, page and recordList.
 */
package com.mivenix.farosh.ui.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.mivenix.farosh.R;
import com.mivenix.farosh.libs.BaseActivity;
import com.mivenix.farosh.libs.RedPlum;
import com.mivenix.farosh.libs.qualifiers.RequiresActivityViewModel;
import com.mivenix.farosh.libs.rx.transformers.Transformers;
import com.mivenix.farosh.libs.utils.TransitionUtils;
import com.mivenix.farosh.libs.utils.ViewUtils;
import com.mivenix.farosh.models.Record;
import com.mivenix.farosh.services.apirequests.RecordParams;
import com.mivenix.farosh.ui.adapters.SearchRecordAdapter;
import com.mivenix.farosh.viewmodels.SearchRecordViewModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

@RequiresActivityViewModel(SearchRecordViewModel.ViewModel.class)
public final class SearchRecordActivity extends BaseActivity<SearchRecordViewModel.ViewModel> {

    /**
     * One instance for the whole screen; its keyword is overwritten on each edit and sent with
     * every page request.
     */
    private RecordParams params;
    /**
     * Next page to request: reset to 1 on each edit, raised only when a non-empty page arrives.
     * After page one lands it is 2, so the next load-more asks for page 2.
     */
    private int page = 1;
    private SearchRecordAdapter adapter;
    /**
     * The adapter is handed this same list, so the code only clears or appends to it and then
     * notifies the adapter.
     */
    private List<Record> recordList = new ArrayList<>();
    /**
     * Filled lazily by getPlum.
     */
    private RedPlum plum;

    @BindView(R.id.recyclerView)
    protected RecyclerView recyclerView;
    @BindView(R.id.search_edit)
    protected EditText searchEditText;
    @BindView(R.id.record_empty_view)
    protected View emptyView;
    @BindView(R.id.total)
    protected TextView totalTextView;

    @Override
    @SuppressLint("CheckResult")
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search_record);
        ButterKnife.bind(this);

        params = new RecordParams();
        adapter = new SearchRecordAdapter(this.viewModel.inputs);
        // Load-more is ignored while there is no keyword, so an empty search never pages, and while
        // the list is empty: the footer then shows only because the first page is on its way, and
        // asking for it again would list that page twice.
        adapter.setOnLoadMoreListener(position -> {
            if (TextUtils.isEmpty(params.getKeywords()) || recordList.isEmpty()) {
                return;
            }
            this.viewModel.inputs.paramsFromActivity(params, page);
        });
        adapter.setData(recordList);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(dividerItemDecoration);
        LinearLayoutManager layoutManager = new LinearLayoutManager(recyclerView.getContext());
        recyclerView.setLayoutManager(layoutManager);
        // Stays hidden until the first edit of the search box shows it.
        recyclerView.setVisibility(View.GONE);

        // The search box gets focus and the keyboard as soon as the screen opens.
        showSoftInputFromWindow(searchEditText);

        this.viewModel.outputs.recordList()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(n -> {
                    // Every response is tracked with the current text and total, including an
                    // empty page returned by a load-more.
                    getPlum().trackHomeListSearchGo(searchEditText.getText().toString(), n.first.intValue());
                    if (n.first > 0) {
                        totalTextView.setVisibility(View.VISIBLE);
                        // The total is shown as the count followed by a localized suffix, e.g. 12
                        // plus the suffix text.
                        totalTextView.setText(String.valueOf(n.first) + getString(R.string.suffix_search_num));
                    } else {
                        totalTextView.setVisibility(View.GONE);
                    }
                    // An empty page ends paging: the footer is turned off and page is left
                    // unchanged, so nothing more is requested for this keyword.
                    if (n.second.size() == 0) {
                        adapter.setHasMore(false);
                    } else {
                        page ++;
                        recordList.addAll(n.second);
                    }
                    adapter.notifyDataSetChanged();
                    // The empty view's visibility follows whether the accumulated list holds any
                    // records.
                    ViewUtils.setGone(emptyView, recordList.size() != 0);
                });

        this.viewModel.outputs.startPlaybackActivity()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(this::startPlaybackActivity);
    }

    @OnTextChanged(R.id.search_edit)
    protected void onTextChanged(final CharSequence text) {
        String content = text.toString();
        recyclerView.setVisibility(View.VISIBLE);
        // A non-empty keyword starts a fresh search: paging restarts at 1, the adapter gets the
        // keyword and re-enables load-more, and the old results are cleared before page one is
        // requested.
        if (content.length() > 0) {
            page = 1;
            params.setKeywords(content);
            adapter.setKeyword(content);
            adapter.setHasMore(true);
            recordList.clear();
            adapter.notifyDataSetChanged();
            viewModel.inputs.paramsFromActivity(params, page);
            getPlum().trackOnlineRecordWhoSearch();
        } else {
            // Clearing the box stops paging and empties the list and total without sending a
            // request; the recycler view stays visible.
            page = 1;
            adapter.setHasMore(false);
            recordList.clear();
            totalTextView.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
            ViewUtils.setGone(emptyView, false);
        }
    }

    @OnClick(R.id.cancel)
    protected void cancel() {
        getPlum().trackHomeListSearchCancel();
        back();
    }

    /**
     * Either branch ends with finish, so this search screen leaves the back stack once a record is
     * opened.
     */
    private void startPlaybackActivity(@NonNull Record record) {
        if (record.getRecordType() == Record.RecordType.TRANSLATION) {
            startTranslatePlaybackActivity(record);
        } else {
            final Intent intent = new Intent(this, PlaybackActivity.class)
                    .putExtra("com.mivenix.farosh.intent_record", record);
            startActivity(intent);
            TransitionUtils.transition(this, TransitionUtils.slideInFromRight());
        }
        finish();

    }

    /**
     * Leaving this screen plays the slide-in-from-left transition.
     */
    @Override
    protected Pair<Integer, Integer> exitTransition() {
        return TransitionUtils.slideInFromLeft();
    }

    /**
     * Fetched from the environment on first use and reused afterwards.
     */
    public RedPlum getPlum() {
        if (this.plum == null) {
            this.plum = environment().redPlum();
        }
        return this.plum;
    }

    public void showSoftInputFromWindow(final EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();

        // The keyboard request runs 500 ms later on the edit text rather than at once, since in
        // onCreate the view is not yet on screen.
        editText.postDelayed(() -> {
            InputMethodManager imm = (InputMethodManager) editText.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(editText, 0);
        }, 500);
    }

    /**
     * Starts the translation playback screen only; finishing this activity is left to the caller.
     */
    private void startTranslatePlaybackActivity(@NonNull Record record) {
        final Intent intent = new Intent(this, MivenixTranslatePlaybackActivity.class)
                .putExtra("com.mivenix.farosh.intent_record", record);
        startActivity(intent);
        TransitionUtils.transition(Objects.requireNonNull(this), TransitionUtils.slideInFromRight());
    }
}
