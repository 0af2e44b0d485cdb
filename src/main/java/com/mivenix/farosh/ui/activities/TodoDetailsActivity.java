package com.mivenix.farosh.ui.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.michaelflisar.rxbus2.RxBus;
import com.mivenix.farosh.R;
import com.mivenix.farosh.libs.BaseActivity;
import com.mivenix.farosh.libs.qualifiers.RequiresActivityViewModel;
import com.mivenix.farosh.libs.rx.rxbus.TodoEvent;
import com.mivenix.farosh.libs.rx.transformers.Transformers;
import com.mivenix.farosh.models.SummaryTodo;
import com.mivenix.farosh.ui.toolbars.FaroshToolbar;
import com.mivenix.farosh.viewmodels.TodoDetailViewModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Edits one owner's to-dos: each content in its own field, delete per to-do, save all at once,
 * and a picture from the gallery uploaded and added to the last focused to-do.
 */
@RequiresActivityViewModel(TodoDetailViewModel.ViewModel.class)
public class TodoDetailsActivity extends BaseActivity<TodoDetailViewModel.ViewModel> {

    /**
     * Intent key for the `SummaryTodo` parcelable list read in `onCreate`; if it is absent, the
     * screen starts with no rows.
     */
    public static final String EXTRA_TODOS = "com.mivenix.farosh.todo_list";
    static final int REQUEST_PICK_IMAGE = 2605;

    /**
     * Models in display order; entry i belongs to `fields.get(i)`, so any change to one list must
     * be matched in the other.
     */
    private final ArrayList<SummaryTodo> todos = new ArrayList<>();
    private final ArrayList<EditText> fields = new ArrayList<>();
    private LinearLayout container;
    /**
     * Index of the field that last gained focus; it starts at 0 so an image goes to the first row
     * if nothing has been focused yet.
     */
    private int focused = 0;
    /**
     * Id of the to-do whose delete was last requested; the delete-success handler uses it to find
     * the row to drop.
     */
    private long deletingId;

    @Override
    protected void onCreate(final @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_todo_details);
        final FaroshToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.todo_title));
        container = findViewById(R.id.todo_container);
        final ArrayList<SummaryTodo> given = getIntent().getParcelableArrayListExtra(EXTRA_TODOS);
        if (given != null) todos.addAll(given);
        showTodos();
        // Save copies every field's current text into its model first, so the view model receives
        // the edited contents and not the ones from the intent.
        findViewById(R.id.save).setOnClickListener(v -> {
            for (int i = 0; i < todos.size(); i++) {
                todos.get(i).setContent(fields.get(i).getText().toString());
            }
            viewModel.inputs.save(todos);
        });
        findViewById(R.id.image).setOnClickListener(v ->
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PICK_IMAGE));

        viewModel.outputs.onSaveSuccess()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(s -> {
                    Toast.makeText(this, R.string.save_success, Toast.LENGTH_SHORT).show();
                    RxBus.get().send(new TodoEvent());
                    finish();
                });
        viewModel.outputs.onDeleteSuccess()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(o -> {
                    // Copies unsaved edits into the models before the rebuild below, because
                    // `showTodos` recreates each field from the model's content and would
                    // otherwise lose typed text; both bounds are checked so the loop cannot go
                    // past either list.
                    for (int i = 0; i < todos.size() && i < fields.size(); i++) {
                        todos.get(i).setContent(fields.get(i).getText().toString());
                    }
                    for (int i = 0; i < todos.size(); i++) {
                        if (todos.get(i).getId() == deletingId) {
                            todos.remove(i);
                            break;
                        }
                    }
                    showTodos();
                    RxBus.get().send(new TodoEvent());
                    // Once the last to-do is deleted there is nothing left to edit, so the screen
                    // closes.
                    if (todos.isEmpty()) finish();
                });
        viewModel.outputs.imageUrl()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(url -> {
                    // Deleting a row can leave `focused` beyond the rebuilt list, for example 2
                    // when only two fields remain; in that case the URL is dropped.
                    if (focused < fields.size()) fields.get(focused).append("<img src=\"" + url + "\">");
                });
        viewModel.outputs.error()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(e -> Toast.makeText(this, R.string.net_error, Toast.LENGTH_SHORT).show());
    }

    private void showTodos() {
        container.removeAllViews();
        fields.clear();
        for (int i = 0; i < todos.size(); i++) {
            final SummaryTodo todo = todos.get(i);
            final View row = LayoutInflater.from(this).inflate(R.layout.todo_detail_item_view, container, false);
            ((TextView) row.findViewById(R.id.todo_owner)).setText(todo.getOwner());
            final EditText field = row.findViewById(R.id.todo_content);
            field.setText(todo.getContent());
            // Copied into a final local so the focus listener records this row's index, not the
            // loop variable.
            final int index = i;
            field.setOnFocusChangeListener((v, has) -> { if (has) focused = index; });
            row.findViewById(R.id.todo_delete).setOnClickListener(v -> {
                // Recorded before the request so that the success handler can tell which row was
                // removed.
                deletingId = todo.getId();
                viewModel.inputs.delete(todo.getId());
            });
            fields.add(field);
            container.addView(row);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A picked image arrives only as a content URI, so it is first copied into a file; if the
        // copy fails, nothing is uploaded.
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            final File file = copyToCache(this, data.getData());
            if (file != null) viewModel.inputs.uploadImage(file);
        }
    }

    /**
     * Copies a picked picture into the cache directory so it can be sent as a file.
     */
    static @Nullable File copyToCache(final android.content.Context context, final Uri uri) {
        // The name comes from the current time in milliseconds and always ends in .jpg, whatever
        // type the picked content has.
        final File file = new File(context.getCacheDir(), "todo_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            // `openInputStream` may return null, so that case returns null just like a failed
            // copy.
            if (in == null) return null;
            final byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
            return file;
        } catch (Exception e) {
            return null;
        }
    }
}
