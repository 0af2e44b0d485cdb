package com.mivenix.farosh.playback;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.mivenix.farosh.R;
import com.mivenix.farosh.ui.activities.TodoActivity;
import com.mivenix.farosh.ui.activities.TodoDetailsActivity;
import com.mivenix.farosh.ui.activities.TodoNewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The month's to-dos grouped by owner, editing them, and a new one. */
@RunWith(RobolectricTestRunner.class)
public class TodoTest {
    /**
     * Holds the user, the backend and the stored data that the screens read and write.
     */
    private Playback p;

    @Before
    public void setUp() throws Exception {
        p = Playback.start();
    }

    @After
    public void tearDown() {
        // Closes the backend started in setUp, since each test starts its own.
        p.backend.close();
    }

    /**
     * Stores the to-do JSON under its id for the signed-in user, and putting an existing id
     * replaces the old entry. limitTime is the moment of seeding, which places every seeded to-do
     * in the current month.
     */
    private void todo(long id, String owner, String content) {
        final JsonObject todo = new JsonObject();
        todo.addProperty("id", id);
        todo.addProperty("userId", p.user.userId);
        todo.addProperty("owner", owner);
        todo.addProperty("content", content);
        todo.addProperty("limitTime", System.currentTimeMillis());
        p.data().todos.put(id, todo);
    }

    @Test
    public void listsTheMonthByOwnerAndSavesAnEditedGroup() {
        todo(1, "Ann", "write minutes");
        todo(2, "Bo", "book room");
        todo(3, "Ann", "send slides");
        final TodoActivity list = Robolectric.buildActivity(TodoActivity.class).setup().get();
        final RecyclerView recycler = list.findViewById(R.id.recyclerView);
        // Three to-dos with two owners (Ann twice, Bo once) fold into two groups, so a count of 2
        // shows the grouping happened. The adapter fills asynchronously, which is why the test
        // waits.
        Playback.waitUntil("two owners", () -> recycler.getAdapter().getItemCount() == 2);
        // RecyclerView creates view holders only during layout, so the list is measured and laid
        // out at a fixed 480x4000 first. Without this, findViewHolderForAdapterPosition returns
        // null.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 480, 4000);
        final View first = recycler.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Ann", ((TextView) first.findViewById(R.id.head)).getText().toString());

        first.performClick();
        Playback.waitUntil("details opened", () -> shadowOf(list).peekNextStartedActivity() != null);
        final Intent details = shadowOf(list).getNextStartedActivity();
        assertEquals(TodoDetailsActivity.class.getName(), details.getComponent().getClassName());

        final TodoDetailsActivity edit = Robolectric.buildActivity(TodoDetailsActivity.class, details).setup().get();
        final android.widget.LinearLayout rows = edit.findViewById(R.id.todo_container);
        // The Ann group holds to-dos 1 and 3, one row each. The assertions below show that row 1,
        // the edited one, is to-do 3.
        assertEquals(2, rows.getChildCount());
        ((EditText) rows.getChildAt(1).findViewById(R.id.todo_content)).setText("send slides today");
        edit.findViewById(R.id.save).performClick();
        // Saving finishes the screen, so isFinishing shows the save went through. To-do 1 is
        // checked unchanged to show that only the edited row was written.
        Playback.waitUntil("saved", edit::isFinishing);
        assertEquals("send slides today", p.data().todos.get(3L).get("content").getAsString());
        assertEquals("write minutes", p.data().todos.get(1L).get("content").getAsString());
    }

    @Test
    public void deletingOneTodoKeepsTheUnsavedEditOfAnother() {
        todo(1, "Ann", "write minutes");
        todo(2, "Ann", "send slides");
        // Converts the stored JSON with Gson into the SummaryTodo list the details screen takes as
        // its extra, so that screen can be opened without the list.
        final java.util.ArrayList<com.mivenix.farosh.models.SummaryTodo> given = new java.util.ArrayList<>();
        for (long id : new long[]{1, 2}) given.add(new com.google.gson.Gson().fromJson(p.data().todos.get(id), com.mivenix.farosh.models.SummaryTodo.class));
        final TodoDetailsActivity edit = Robolectric.buildActivity(TodoDetailsActivity.class,
                new Intent().putParcelableArrayListExtra(TodoDetailsActivity.EXTRA_TODOS, given)).setup().get();
        final android.widget.LinearLayout rows = edit.findViewById(R.id.todo_container);
        ((EditText) rows.getChildAt(0).findViewById(R.id.todo_content)).setText("write minutes today");
        // Row 0 is edited but not saved before row 1 is deleted. Once only one row is left, the
        // check shows row 0 still holds its unsaved text.
        rows.getChildAt(1).findViewById(R.id.todo_delete).performClick();
        Playback.waitUntil("deleted", () -> rows.getChildCount() == 1);
        assertEquals("write minutes today", ((EditText) rows.getChildAt(0).findViewById(R.id.todo_content)).getText().toString());
    }

    @Test
    public void aNewTodoIsStoredAndADeletedOneIsGone() {
        final TodoNewActivity create = Robolectric.buildActivity(TodoNewActivity.class).setup().get();
        ((EditText) create.findViewById(R.id.todo_content)).setText("call back");
        ((EditText) create.findViewById(R.id.todo_owner)).setText("Cy");
        create.findViewById(R.id.save).performClick();
        Playback.waitUntil("created", create::isFinishing);
        // The data held no to-dos before this save, so exactly one entry means the save added one.
        assertEquals(1, p.data().todos.size());
        final JsonObject stored = p.data().todos.values().iterator().next();
        assertEquals("Cy", stored.get("owner").getAsString());

        // Seeded after the new to-do, so the data holds two. Deleting the details screen's only
        // row finishes the screen and leaves one entry, the new to-do.
        todo(90, "Cy", "old");
        final Intent intent = new Intent().putParcelableArrayListExtra(TodoDetailsActivity.EXTRA_TODOS,
                new java.util.ArrayList<>(java.util.Collections.singletonList(new com.google.gson.Gson()
                        .fromJson(p.data().todos.get(90L), com.mivenix.farosh.models.SummaryTodo.class))));
        intent.setClass(create, TodoDetailsActivity.class);
        final TodoDetailsActivity edit = Robolectric.buildActivity(TodoDetailsActivity.class, intent).setup().get();
        ((android.widget.LinearLayout) edit.findViewById(R.id.todo_container)).getChildAt(0)
                .findViewById(R.id.todo_delete).performClick();
        Playback.waitUntil("deleted", edit::isFinishing);
        assertEquals(1, p.data().todos.size());
    }
}
