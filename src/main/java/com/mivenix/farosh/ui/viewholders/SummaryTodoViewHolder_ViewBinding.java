/*
 * Connects SummaryTodoViewHolder's annotated fields and methods to views in its item layout.
 * ButterKnife.bind in the holder's constructor creates this binding. The constructor looks up each
 * required view and assigns the web_view, time and head fields. It attaches debounced click
 * listeners that call showDatePicker and deleteTodo, and a TextWatcher that forwards
 * onTextChanged. The views and watcher are kept so unbind can detach the listeners and null the
 * holder's fields; a second unbind throws IllegalStateException.
 */
package com.mivenix.farosh.ui.viewholders;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivenix.farosh.R;
import com.mivenix.farosh.ui.views.FaroshWebView;

public class SummaryTodoViewHolder_ViewBinding implements Unbinder {
    private SummaryTodoViewHolder target;

    private View view7f09030a;
    private View view7f090143;
    private TextWatcher view7f090143TextWatcher;
    private View view7f0900bb;

    @UiThread
    public SummaryTodoViewHolder_ViewBinding(final SummaryTodoViewHolder target, View source) {
        this.target = target;

        View view;
        // The description string names the field or method in the error raised if the view is
        // missing from the layout.
        target.webView = Utils.findRequiredViewAsType(source, R.id.web_view, "field 'webView'", FaroshWebView.class);
        view = Utils.findRequiredView(source, R.id.time, "field 'timeTextView' and method 'showDatePicker'");
        target.timeTextView = Utils.castView(view, R.id.time, "field 'timeTextView'", TextView.class);
        view7f09030a = view;
        // DebouncingOnClickListener drops clicks that follow too closely after one already
        // handled, so the picker is not opened twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.showDatePicker();
            }
        });
        view = Utils.findRequiredView(source, R.id.head, "field 'headTextView' and method 'onTextChanged'");
        target.headTextView = Utils.castView(view, R.id.head, "field 'headTextView'", EditText.class);
        view7f090143 = view;
        // Only onTextChanged is forwarded, with just the new text; the other two callbacks do
        // nothing.
        view7f090143TextWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
                target.onTextChanged(p0);
            }

            @Override
            public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        ((TextView) view).addTextChangedListener(view7f090143TextWatcher);
        view = Utils.findRequiredView(source, R.id.delete, "method 'deleteTodo'");
        view7f0900bb = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.deleteTodo();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        SummaryTodoViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target first makes any later unbind fail fast instead of detaching listeners
        // twice.
        this.target = null;

        target.webView = null;
        target.timeTextView = null;
        target.headTextView = null;

        view7f09030a.setOnClickListener(null);
        view7f09030a = null;
        ((TextView) view7f090143).removeTextChangedListener(view7f090143TextWatcher);
        view7f090143TextWatcher = null;
        view7f090143 = null;
        view7f0900bb.setOnClickListener(null);
        view7f0900bb = null;
    }
}
