package com.mivenix.farosh.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.michaelflisar.rxbus2.RxBusBuilder;
import com.mivenix.farosh.R;
import com.mivenix.farosh.libs.BaseActivity;
import com.mivenix.farosh.libs.qualifiers.RequiresActivityViewModel;
import com.mivenix.farosh.libs.rx.rxbus.TodoEvent;
import com.mivenix.farosh.libs.rx.transformers.Transformers;
import com.mivenix.farosh.models.SummaryTodo;
import com.mivenix.farosh.ui.adapters.TodoShowAdapter;
import com.mivenix.farosh.ui.toolbars.FaroshToolbar;
import com.mivenix.farosh.viewmodels.TodoViewModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The to-dos of one month, one row per owner. Previous/next change the month; a row opens its
 * to-dos in TodoDetailsActivity; "new" opens TodoNewActivity. A TodoEvent reloads the month.
 */
@RequiresActivityViewModel(TodoViewModel.ViewModel.class)
public class TodoActivity extends BaseActivity<TodoViewModel.ViewModel> {

    /**
     * Starts at the current time; only its year and month matter, because refresh resets the day
     * and time.
     */
    private final Calendar month = Calendar.getInstance();
    /**
     * Given to the adapter and indexed by the click handler, so it is always refilled in place and
     * never replaced.
     */
    private final List<List<SummaryTodo>> groups = new ArrayList<>();
    private TodoShowAdapter adapter;
    private TextView monthText;

    @Override
    protected void onCreate(final @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_todo);
        final FaroshToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.todo_title));
        monthText = findViewById(R.id.todo_month);
        final RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new TodoShowAdapter(this, groups);
        // The position indexes groups, so a click hands the view model the whole owner group for
        // that row.
        adapter.setOnItemClickListener((view, position) -> viewModel.inputs.itemClick(groups.get(position)));
        recyclerView.setAdapter(adapter);
        findViewById(R.id.todo_prev_month).setOnClickListener(v -> changeMonth(-1));
        findViewById(R.id.todo_next_month).setOnClickListener(v -> changeMonth(1));
        findViewById(R.id.todo_new).setOnClickListener(v -> startActivity(new Intent(this, TodoNewActivity.class)));

        viewModel.outputs.todoMonthLists()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(list -> {
                    // Clearing and refilling keeps the same list object that the adapter was built
                    // with.
                    groups.clear();
                    groups.addAll(groupByOwner(list));
                    adapter.notifyData(groups);
                });
        viewModel.outputs.showDetails()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(list -> {
                    final Intent intent = new Intent(this, TodoDetailsActivity.class);
                    // The group is copied into an ArrayList because putParcelableArrayListExtra
                    // takes that type.
                    intent.putParcelableArrayListExtra(TodoDetailsActivity.EXTRA_TODOS, new ArrayList<>(list));
                    startActivity(intent);
                });
        viewModel.outputs.error()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(e -> Toast.makeText(this, R.string.net_error, Toast.LENGTH_SHORT).show());
        RxBusBuilder.create(TodoEvent.class)
                .withBound(this)
                .subscribe(event -> refresh());
        refresh();
    }

    private void changeMonth(final int delta) {
        // Adding months can clamp the day, for example going from the 31st into a 30-day month,
        // but refresh sets the day to 1, so only the month matters.
        month.add(Calendar.MONTH, delta);
        refresh();
    }

    /**
     * Asks for the shown month, from its first millisecond to its last.
     */
    private void refresh() {
        // The clone keeps month untouched. If month is the 15th at 10:30, begin becomes the 1st at
        // 00:00:00.000 of that month.
        final Calendar begin = (Calendar) month.clone();
        begin.set(Calendar.DAY_OF_MONTH, 1);
        begin.set(Calendar.HOUR_OF_DAY, 0);
        begin.set(Calendar.MINUTE, 0);
        begin.set(Calendar.SECOND, 0);
        begin.set(Calendar.MILLISECOND, 0);
        final Calendar end = (Calendar) begin.clone();
        // end starts as the first millisecond of the next month, so subtracting 1 below gives the
        // last millisecond of the shown month as an inclusive bound.
        end.add(Calendar.MONTH, 1);
        // The fixed locale keeps the year-month text in Western digits whatever the device
        // language is.
        monthText.setText(new SimpleDateFormat("yyyy-MM", Locale.CHINA).format(begin.getTime()));
        viewModel.inputs.refreshMonth(begin.getTimeInMillis(), end.getTimeInMillis() - 1);
    }

    /**
     * One list per owner, owners in the order they first appear.
     */
    static @NonNull List<List<SummaryTodo>> groupByOwner(final @NonNull List<SummaryTodo> todos) {
        // LinkedHashMap keeps owners in the order each is first seen. For example, owners A, B, A
        // give [[A1, A2], [B1]].
        final Map<String, List<SummaryTodo>> byOwner = new LinkedHashMap<>();
        for (SummaryTodo todo : todos) {
            // A null owner is filed under the empty string, so it shares a row with to-dos whose
            // owner is an empty string.
            final String owner = todo.getOwner() == null ? "" : todo.getOwner();
            List<SummaryTodo> list = byOwner.get(owner);
            if (list == null) {
                list = new ArrayList<>();
                byOwner.put(owner, list);
            }
            list.add(todo);
        }
        // An empty input gives an empty list.
        return new ArrayList<>(byOwner.values());
    }
}
