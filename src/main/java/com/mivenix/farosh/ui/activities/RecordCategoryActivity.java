/*
 * Shows the record sections in one of two modes, chosen by the intent's CATEGORY_SORT flag.
 * onCreate splits the records it was handed into server and local lists and gives both, with the
 * mode, to the view model. It then subscribes to the view model's outputs and only after that asks
 * for the sections. Create, rename and delete results refetch the list and broadcast
 * UpdateRecordCategoryEvent. A finished drag compares the adapter's order with shownOrder and
 * sends the order only if it changed. A move result broadcasts both refresh events, shows a toast
 * and leaves the screen.
 */
package com.mivenix.farosh.ui.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.michaelflisar.rxbus2.RxBus;
import com.mivenix.farosh.R;
import com.mivenix.farosh.libs.BaseActivity;
import com.mivenix.farosh.libs.RedPlum;
import com.mivenix.farosh.libs.qualifiers.RequiresActivityViewModel;
import com.mivenix.farosh.libs.rx.rxbus.RefreshMainListEvent;
import com.mivenix.farosh.libs.rx.rxbus.UpdateRecordCategoryEvent;
import com.mivenix.farosh.libs.rx.transformers.Transformers;
import com.mivenix.farosh.libs.utils.TransitionUtils;
import com.mivenix.farosh.models.Record;
import com.mivenix.farosh.models.RecordSection;
import com.mivenix.farosh.ui.IntentKey;
import com.mivenix.farosh.ui.adapters.RecordCategoryAdapter;
import com.mivenix.farosh.ui.helper.ItemTouchHelperViewHolder;
import com.mivenix.farosh.ui.helper.OnStartDragListener;
import com.mivenix.farosh.ui.toolbars.FaroshToolbar;
import com.mivenix.farosh.ui.views.ConfirmDialog;
import com.mivenix.farosh.viewmodels.RecordCategoryViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Record categories (sections). In sort mode the sections are created, renamed, deleted and
 * reordered by dragging their handles; in move mode a tap on a section moves the records handed
 * over by home into it, on the server and in the local database.
 */
@RequiresActivityViewModel(RecordCategoryViewModel.ViewModel.class)
public final class RecordCategoryActivity extends BaseActivity<RecordCategoryViewModel.ViewModel> implements OnStartDragListener {

    /**
     * Filled in by RecordCategoryActivity_ViewBinding when ButterKnife.bind runs in onCreate, and
     * set back to null on unbind.
     */
    @BindView(R.id.toolbar)
    protected FaroshToolbar toolbar;
    @BindView(R.id.recyclerView)
    protected RecyclerView recyclerView;

    private RecordCategoryAdapter adapter;
    /**
     * Created only in sort mode; in move mode it stays null, which onStartDrag checks before
     * starting a drag.
     */
    private ItemTouchHelper itemTouchHelper;
    /**
     * Read once from the intent in onCreate and used to pick the title, the drag listener and
     * whether drag support is attached.
     */
    private boolean isSortMode;
    /** Section ids in the order last shown, to tell whether a drag changed the order. */
    private final List<Long> shownOrder = new ArrayList<>();

    /** Opens the categories to manage and reorder them. */
    public static void startSort(@NonNull Activity activity) {
        // Passing true opens sort mode; startMove passes false together with the records, so the
        // same screen serves both entry points.
        activity.startActivity(new Intent(activity, RecordCategoryActivity.class).putExtra(IntentKey.CATEGORY_SORT, true));
        TransitionUtils.transition(activity, TransitionUtils.slideInFromRight());
    }

    /** Opens the categories to move the given records into the one tapped. */
    public static void startMove(@NonNull Activity activity, @NonNull ArrayList<Record> records) {
        activity.startActivity(new Intent(activity, RecordCategoryActivity.class)
                .putExtra(IntentKey.CATEGORY_SORT, false)
                .putParcelableArrayListExtra(IntentKey.RECORDS, records));
        TransitionUtils.transition(activity, TransitionUtils.slideInFromRight());
    }

    @Override
    @SuppressLint("CheckResult")
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_category);
        ButterKnife.bind(this);

        // If the extra is absent, the default of true opens sort mode.
        isSortMode = getIntent().getBooleanExtra(IntentKey.CATEGORY_SORT, true);
        toolbar.setTitle(isSortMode ? R.string.category_title : R.string.category_move_title);

        // Server records move through the batch endpoint; rows kept only on the phone (pen
        // recordings and bilingual dialogues) move in the local database.
        final List<Record> netRecords = new ArrayList<>();
        final List<Record> localRecords = new ArrayList<>();
        // Without a RECORDS extra (sort mode) this is null, the loop is skipped and the view model
        // gets two empty lists.
        final ArrayList<Record> records = getIntent().getParcelableArrayListExtra(IntentKey.RECORDS);
        if (records != null) {
            for (Record record : records) {
                // A record that is offline or has role 4 goes to the local list; every other
                // record goes to the server list. For example, three records where only the second
                // is offline give netRecords [first, third] and localRecords [second].
                if (record.isMivenixOffline() || record.getRole() == 4) {
                    localRecords.add(record);
                } else {
                    netRecords.add(record);
                }
            }
        }
        // Must run before the adapter is built and before fetchSections, because both the
        // adapter's callbacks and the fetch go through these inputs.
        viewModel.inputs.configureWith(isSortMode, netRecords, localRecords);

        // The drag listener is passed only in sort mode, so in move mode a row handle has no
        // listener to start a drag through.
        adapter = new RecordCategoryAdapter(viewModel.inputs, isSortMode ? this : null);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        if (isSortMode) {
            // Only sort mode attaches drag support; DragCallback allows vertical moves driven from
            // the handles.
            itemTouchHelper = new ItemTouchHelper(new DragCallback());
            itemTouchHelper.attachToRecyclerView(recyclerView);
        }

        // Each section list from the view model replaces the adapter data and resets the baseline
        // order that dragEnded compares against.
        viewModel.outputs.recordSections()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(this::showSections);

        // Create, rename and delete all end the same way: reload the list and tell other screens
        // the categories changed.
        viewModel.outputs.createSection()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(__ -> sectionsChanged());

        viewModel.outputs.renameSection()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(__ -> sectionsChanged());

        viewModel.outputs.deleteSection()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(__ -> sectionsChanged());

        // After a reorder is saved, nothing is refetched because the adapter already shows the
        // dragged order; other screens are only told to update.
        viewModel.outputs.updateOrder()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(__ -> RxBus.get().send(new UpdateRecordCategoryEvent()));

        // A finished move affects both the categories and the home list, so both events are sent.
        // The toast uses the application context because this screen leaves right away through
        // back().
        viewModel.outputs.moveToSection()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(__ -> {
                    RxBus.get().send(new UpdateRecordCategoryEvent());
                    RxBus.get().send(new RefreshMainListEvent());
                    Toast.makeText(getApplicationContext(), R.string.category_moved, Toast.LENGTH_SHORT).show();
                    back();
                });

        // The long-click output carries a pair; only its first element, the section, is used to
        // open the rename/delete menu.
        viewModel.outputs.handleLongClickEvent()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(pair -> showSectionMenu(pair.first));

        viewModel.outputs.genericApiError()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(message -> Toast.makeText(this, message, Toast.LENGTH_SHORT).show());

        // Requested last, so every output subscription above is already in place when the first
        // result arrives.
        viewModel.inputs.fetchSections();
    }

    /**
     * Rebuilds shownOrder from the section ids in the order received. The adapter gets a copy of
     * the list, so rows it reorders while dragging never change the list passed in here.
     */
    private void showSections(@NonNull List<RecordSection> sections) {
        shownOrder.clear();
        for (RecordSection section : sections) {
            shownOrder.add(section.getSectionId());
        }
        adapter.takeData(new ArrayList<>(sections));
    }

    /**
     * Refetching brings this screen up to date, and the event covers other screens that show the
     * sections.
     */
    private void sectionsChanged() {
        viewModel.inputs.fetchSections();
        RxBus.get().send(new UpdateRecordCategoryEvent());
    }

    @OnClick(R.id.create)
    protected void createClick() {
        // A null section makes the name dialog create a new section instead of renaming one.
        showNameDialog(null);
    }

    private void showSectionMenu(@NonNull RecordSection section) {
        // The item index decides the action: 0 is rename, and any other index is delete.
        final String[] items = {getString(R.string.category_rename), getString(R.string.category_delete)};
        new AlertDialog.Builder(this)
                .setItems(items, (dialog, which) -> {
                    if (which == 0) {
                        showNameDialog(section);
                    } else {
                        // Delete is not sent directly; it goes to the view model only when the
                        // confirmation's click listener fires.
                        new ConfirmDialog(this, getString(R.string.category_delete_confirm),
                                v -> viewModel.inputs.deleteSectionClick(section)).show();
                    }
                })
                .create()
                .show();
    }

    /** Asks for a section name: a new section when section is null, else its new name. */
    private void showNameDialog(@Nullable RecordSection section) {
        // The dialog uses a custom layout, so its buttons are wired by hand below rather than
        // through the builder.
        final View view = View.inflate(this, R.layout.dialog_rename_section, null);
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(view).create();
        final EditText edit = view.findViewById(R.id.edit);
        if (section != null) {
            edit.setText(section.getSectionName());
            // The cursor is placed after the existing name so typing extends it.
            edit.setSelection(edit.getText().length());
        }
        view.findViewById(R.id.cancel).setOnClickListener(v -> dialog.dismiss());
        view.findViewById(R.id.confirm).setOnClickListener(v -> {
            final String name = edit.getText().toString();
            // A name that is blank or starts with a space is rejected, while trailing spaces are
            // kept. For example, "   " and " Work" are refused, and "Work " is accepted as typed.
            if (name.trim().isEmpty() || name.startsWith(" ")) {
                Toast.makeText(this, R.string.category_name_invalid, Toast.LENGTH_SHORT).show();
                // Returning here keeps the dialog open so the name can be corrected.
                return;
            }
            if (section == null) {
                // Only creating a section is tracked; a rename goes straight to the view model.
                getPlum().trackHomeListCategoryAdd(name);
                viewModel.inputs.createSection(name);
            } else {
                viewModel.inputs.renameSectionClick(Pair.create(section, name));
            }
            // Reached only after valid input has been handed on.
            dialog.dismiss();
        });
        dialog.show();
    }

    private RedPlum getPlum() {
        return environment().redPlum();
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // Called by adapter rows in sort mode; the null check covers move mode, where no helper
        // exists.
        if (itemTouchHelper != null) {
            itemTouchHelper.startDrag(viewHolder);
        }
    }

    /** Sends the new order once a drag has ended and changed it. */
    private void dragEnded() {
        // Called from clearView when a drag or selection ends. It turns the adapter's current rows
        // into their id order and compares it with shownOrder. For example, shown [7, 3, 9]
        // dragged to [9, 7, 3] differs, so the new order is stored and sent. A row dragged away
        // and back gives [7, 3, 9] again, and nothing is sent.
        final List<RecordSection> data = adapter.getData();
        if (data == null) {
            return;
        }
        final List<Long> order = new ArrayList<>();
        for (RecordSection section : data) {
            order.add(section.getSectionId());
        }
        // Updating shownOrder before sending means a second clearView with the same order does not
        // send it again.
        if (!order.equals(shownOrder)) {
            shownOrder.clear();
            shownOrder.addAll(order);
            viewModel.inputs.orderChanged(order);
        }
    }

    @Override
    protected Pair<Integer, Integer> exitTransition() {
        return TransitionUtils.slideInFromLeft();
    }

    /** Drags start from a row's handle only; rows are not swiped away. */
    private final class DragCallback extends ItemTouchHelper.Callback {
        @Override
        public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
            // Rows may move up and down only; the swipe flags are 0.
            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
        }

        @Override
        public boolean isLongPressDragEnabled() {
            // With long-press dragging off, a drag starts only when a row calls onStartDrag, which
            // calls startDrag.
            return false;
        }

        @Override
        public boolean isItemViewSwipeEnabled() {
            return false;
        }

        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder source, @NonNull RecyclerView.ViewHolder target) {
            // The adapter's return value tells ItemTouchHelper whether the row really moved, and
            // the adapter's list order is what dragEnded later reads.
            return adapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        }

        @Override
        public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        }

        @Override
        public void onSelectedChanged(@Nullable RecyclerView.ViewHolder viewHolder, int actionState) {
            // The row is highlighted when it becomes active; for the idle state the highlight is
            // cleared in clearView instead.
            if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder instanceof ItemTouchHelperViewHolder) {
                ((ItemTouchHelperViewHolder) viewHolder).onItemSelected();
            }
            super.onSelectedChanged(viewHolder, actionState);
        }

        @Override
        public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
            // clearView runs after the row settles, so the highlight is removed first and the
            // final order is checked afterwards.
            super.clearView(recyclerView, viewHolder);
            if (viewHolder instanceof ItemTouchHelperViewHolder) {
                ((ItemTouchHelperViewHolder) viewHolder).onItemClear();
            }
            dragEnded();
        }
    }
}
