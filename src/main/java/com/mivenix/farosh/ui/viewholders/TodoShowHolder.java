package com.mivenix.farosh.ui.viewholders;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.mivenix.farosh.R;
import com.mivenix.farosh.models.SummaryTodo;
import com.mivenix.farosh.services.FaroshWebViewClient;
import com.mivenix.farosh.ui.views.FaroshWebView;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One owner's todos of the month: the owner as the head and the todos' contents, read-only, in the
 * plain-text web editor. A tap on the page counts as a tap on the row.
 */
public class TodoShowHolder extends RecyclerView.ViewHolder implements FaroshWebViewClient.Delegate {

    private final TextView headView;
    private final FaroshWebView contentView;
    /**
     * A copy owned by the holder. setData replaces its contents, so later changes to the caller's
     * list do not show.
     */
    private final List<SummaryTodo> todos = new ArrayList<>();
    /**
     * The touch listener reads this at touch time, so it must be updated on every bind of a
     * recycled row.
     */
    private int position;

    @SuppressLint("ClickableViewAccessibility")
    public TodoShowHolder(@NonNull View view, @NonNull FaroshWebView.WebViewClickListener listener) {
        super(view);
        headView = view.findViewById(R.id.head);
        contentView = view.findViewById(R.id.web_view);
        // Lets this holder receive the page-load callbacks below.
        contentView.client().setDelegate(this);
        contentView.setHandleFocus(false);
        contentView.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                listener.onWebViewClick(itemView, position);
            }
            // Returning false leaves the event to the web view, so it still receives the whole
            // gesture.
            return false;
        });
        contentView.loadUrl("file:///android_asset/dist/index.html?platform=android#/editor/plain_text");
    }

    public void setHeadText(String head) {
        headView.setText(head);
    }

    public void setData(List<SummaryTodo> list) {
        todos.clear();
        todos.addAll(list);
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Pushes the todos' contents, one paragraph each, to the page and makes it read-only. Called
     * again when the page has loaded.
     */
    public void setContentText() {
        final StringBuilder text = new StringBuilder();
        for (SummaryTodo todo : todos) {
            // A null content becomes an empty paragraph. For example, contents "a" and null give
            // <p>a</p><p></p>.
            text.append("<p>").append(todo.getContent() == null ? "" : todo.getContent()).append("</p>");
        }
        // JSONObject.quote turns the HTML into a quoted JavaScript string, escaping quotes and
        // backslashes, so it can be passed as setText's argument.
        contentView.evaluateJavascript(String.format("javascript:setText(%s)", JSONObject.quote(text.toString())), null);
        // Sent after setText, so the page is read-only once it shows the text.
        contentView.evaluateJavascript("javascript:enable(false)", null);
    }

    @Override
    public void webViewOnPageStarted(@NonNull FaroshWebViewClient webViewClient, @Nullable String url) {
    }

    @Override
    public void webViewOnPageFinished(@NonNull FaroshWebViewClient webViewClient, @Nullable String url) {
        setContentText();
    }

    @Override
    public void webViewPageIntercepted(@NonNull FaroshWebViewClient webViewClient, @NonNull String url) {
    }
}
