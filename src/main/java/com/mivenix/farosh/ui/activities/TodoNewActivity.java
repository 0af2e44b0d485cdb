package com.mivenix.farosh.ui.activities;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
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
import com.mivenix.farosh.viewmodels.TodoNewViewModel;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Creates one to-do: content, owner, due date and reminder date; a picture from the gallery is
 * uploaded and added to the content.
 */
@RequiresActivityViewModel(TodoNewViewModel.ViewModel.class)
public class TodoNewActivity extends BaseActivity<TodoNewViewModel.ViewModel> {

    private EditText contentEdit;
    private EditText ownerEdit;
    private TextView limitText;
    private TextView remindText;
    /**
     * Start-of-day time in milliseconds of the chosen due date; it stays 0 until a date is picked
     * and is saved as 0 if none is.
     */
    private long limitTime;
    /**
     * Start-of-day time in milliseconds of the chosen reminder date; like `limitTime`, it is 0
     * until picked.
     */
    private long remindTime;

    @Override
    protected void onCreate(final @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_todo_new);
        final FaroshToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.todo_new_title));
        contentEdit = findViewById(R.id.todo_content);
        ownerEdit = findViewById(R.id.todo_owner);
        limitText = findViewById(R.id.todo_limit);
        remindText = findViewById(R.id.todo_remind);
        limitText.setOnClickListener(v -> pickDate(true));
        remindText.setOnClickListener(v -> pickDate(false));
        findViewById(R.id.image).setOnClickListener(v ->
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), TodoDetailsActivity.REQUEST_PICK_IMAGE));
        findViewById(R.id.save).setOnClickListener(v -> {
            // An empty content means nothing is sent; the owner and both dates may be empty or 0.
            if (TextUtils.isEmpty(contentEdit.getText())) return;
            final SummaryTodo todo = new SummaryTodo();
            todo.setContent(contentEdit.getText().toString());
            todo.setOwner(ownerEdit.getText().toString());
            todo.setLimitTime(limitTime);
            todo.setRemindTime(remindTime);
            viewModel.inputs.save(todo);
        });

        viewModel.outputs.onSaveSuccess()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(s -> {
                    Toast.makeText(this, R.string.save_success, Toast.LENGTH_SHORT).show();
                    RxBus.get().send(new TodoEvent());
                    finish();
                });
        viewModel.outputs.imageUrl()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(url -> contentEdit.append("<img src=\"" + url + "\">"));
        viewModel.outputs.error()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(e -> Toast.makeText(this, R.string.net_error, Toast.LENGTH_SHORT).show());
    }

    /**
     * `limit` chooses which date the result fills: true sets the due date and its label, false
     * sets the reminder date and its label.
     */
    private void pickDate(final boolean limit) {
        final Calendar now = Calendar.getInstance();
        // The dialog opens on today's date; its zero-based month goes straight into
        // `Calendar.set`, which also counts months from zero.
        new DatePickerDialog(this, (view, year, monthOfYear, day) -> {
            final Calendar picked = Calendar.getInstance();
            // Hours, minutes, seconds and, on the next line, milliseconds are cleared, so the
            // stored value is local midnight at the start of the picked day.
            picked.set(year, monthOfYear, day, 0, 0, 0);
            picked.set(Calendar.MILLISECOND, 0);
            // The label shows the day as yyyy-MM-dd, while the field keeps the millisecond value.
            final String shown = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(picked.getTime());
            if (limit) {
                limitTime = picked.getTimeInMillis();
                limitText.setText(shown);
            } else {
                remindTime = picked.getTimeInMillis();
                remindText.setText(shown);
            }
        }, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH)).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == TodoDetailsActivity.REQUEST_PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            final File file = TodoDetailsActivity.copyToCache(this, data.getData());
            if (file != null) viewModel.inputs.uploadImage(file);
        }
    }
}
