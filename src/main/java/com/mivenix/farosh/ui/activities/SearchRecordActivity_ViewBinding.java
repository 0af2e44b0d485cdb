/*
 * Attaches the search screen's list, search field, empty view and total label to its fields. Each
 * text change in the search field is forwarded to onTextChanged, and taps on the cancel button go
 * to cancel with debouncing. unbind removes the watcher and click listener and clears every field,
 * and it can run only once.
 */
package com.mivenix.farosh.ui.activities;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivenix.farosh.R;

public class SearchRecordActivity_ViewBinding implements Unbinder {
  private SearchRecordActivity target;

  /**
   * Kept so unbind can remove the same watcher from the same view.
   */
  private View searchEditView;

  private TextWatcher searchEditTextWatcher;

  private View cancelView;

  @UiThread
  public SearchRecordActivity_ViewBinding(SearchRecordActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SearchRecordActivity_ViewBinding(final SearchRecordActivity target, View source) {
    this.target = target;

    View view;
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    // The search field is both a bound field and a listener source, so it is looked up once and
    // cast for the field.
    view = Utils.findRequiredView(source, R.id.search_edit, "field 'searchEditText' and method 'onTextChanged'");
    target.searchEditText = Utils.castView(view, R.id.search_edit, "field 'searchEditText'", EditText.class);
    searchEditView = view;
    // Only onTextChanged forwards anything, and it passes just the new text; the position and
    // count arguments are dropped, and the other two callbacks do nothing.
    searchEditTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onTextChanged(p0);
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    };
    ((TextView) view).addTextChangedListener(searchEditTextWatcher);
    // The empty view is bound as a plain View, so no cast is needed.
    target.emptyView = Utils.findRequiredView(source, R.id.record_empty_view, "field 'emptyView'");
    target.totalTextView = Utils.findRequiredViewAsType(source, R.id.total, "field 'totalTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.cancel, "method 'cancel'");
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancel();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchRecordActivity target = this.target;
    // A second unbind throws, because target is cleared on the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The activity's view fields are cleared first; the views kept here are released after their
    // listeners are removed.
    target.recyclerView = null;
    target.searchEditText = null;
    target.emptyView = null;
    target.totalTextView = null;

    ((TextView) searchEditView).removeTextChangedListener(searchEditTextWatcher);
    searchEditTextWatcher = null;
    searchEditView = null;
    // Removing the click listener stops the button from keeping the activity reachable.
    cancelView.setOnClickListener(null);
    cancelView = null;
  }
}
