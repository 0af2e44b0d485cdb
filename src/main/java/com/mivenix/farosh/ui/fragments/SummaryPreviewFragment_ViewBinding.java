/*
 * Binds the views of the summary preview layout into the fields of a SummaryPreviewFragment and
 * releases them again. The constructor looks up each view in the source hierarchy by resource ID
 * and assigns it to the matching fragment field. unbind() later nulls those same fields. The two
 * must pair up: binding happens once per view hierarchy, and a second unbind() on the same object
 * throws instead of silently doing nothing.
 */
package com.mivenix.farosh.ui.fragments;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mivenix.farosh.R;
import com.mivenix.farosh.ui.views.FaroshWebView;

public class SummaryPreviewFragment_ViewBinding implements Unbinder {
  /**
   * The fragment being bound; it stays non-null from construction until unbind(), and null
   * afterwards marks the bindings as cleared.
   */
  private SummaryPreviewFragment target;

  @UiThread
  public SummaryPreviewFragment_ViewBinding(SummaryPreviewFragment target, View source) {
    this.target = target;

    // Each required lookup throws if the ID is absent from source or the view is not of the
    // requested class; the quoted string names the field in that error message.
    target.timeLinearLayout = Utils.findRequiredViewAsType(source, R.id.preview_time_ll, "field 'timeLinearLayout'", LinearLayout.class);
    target.addressLinearLayout = Utils.findRequiredViewAsType(source, R.id.preview_address_ll, "field 'addressLinearLayout'", LinearLayout.class);
    target.ownerLinearLayout = Utils.findRequiredViewAsType(source, R.id.preview_owner_ll, "field 'ownerLinearLayout'", LinearLayout.class);
    target.recorderLinearLayout = Utils.findRequiredViewAsType(source, R.id.preview_recorder_ll, "field 'recorderLinearLayout'", LinearLayout.class);
    // The resource IDs preview_parters_ll and preview_parters are spelled as they are in the
    // layout, so the layout must use the same spelling.
    target.partnersLinearLayout = Utils.findRequiredViewAsType(source, R.id.preview_parters_ll, "field 'partnersLinearLayout'", LinearLayout.class);
    target.titleLinearLayout = Utils.findRequiredViewAsType(source, R.id.preview_title_ll, "field 'titleLinearLayout'", LinearLayout.class);
    target.decisionLinearLayout = Utils.findRequiredViewAsType(source, R.id.preview_decision_ll, "field 'decisionLinearLayout'", LinearLayout.class);
    target.todosLinearLayout = Utils.findRequiredViewAsType(source, R.id.preview_todos_ll, "field 'todosLinearLayout'", LinearLayout.class);
    target.linearLayout = Utils.findRequiredViewAsType(source, R.id.preview_layout, "field 'linearLayout'", LinearLayout.class);
    target.timeText = Utils.findRequiredViewAsType(source, R.id.preview_time, "field 'timeText'", TextView.class);
    target.addressText = Utils.findRequiredViewAsType(source, R.id.preview_address, "field 'addressText'", TextView.class);
    target.ownerText = Utils.findRequiredViewAsType(source, R.id.preview_owner, "field 'ownerText'", TextView.class);
    target.recorderText = Utils.findRequiredViewAsType(source, R.id.preview_recorder, "field 'recorderText'", TextView.class);
    target.partnersText = Utils.findRequiredViewAsType(source, R.id.preview_parters, "field 'partnersText'", TextView.class);
    // titleText is bound as a FaroshWebView, not a TextView, so the view with preview_title must
    // be that class or the lookup fails.
    target.titleText = Utils.findRequiredViewAsType(source, R.id.preview_title, "field 'titleText'", FaroshWebView.class);
    target.decisionWebView = Utils.findRequiredViewAsType(source, R.id.preview_decision, "field 'decisionWebView'", FaroshWebView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.preview_todos, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is copied to a local before this.target is cleared, so the fields below can still
    // be nulled through it.
    SummaryPreviewFragment target = this.target;
    // A second call finds target already null and throws, so each binding can be released exactly
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every bound field leaves the fragment with no references into the released view
    // hierarchy.
    target.timeLinearLayout = null;
    target.addressLinearLayout = null;
    target.ownerLinearLayout = null;
    target.recorderLinearLayout = null;
    target.partnersLinearLayout = null;
    target.titleLinearLayout = null;
    target.decisionLinearLayout = null;
    target.todosLinearLayout = null;
    target.linearLayout = null;
    target.timeText = null;
    target.addressText = null;
    target.ownerText = null;
    target.recorderText = null;
    target.partnersText = null;
    target.titleText = null;
    target.decisionWebView = null;
    target.recyclerView = null;
  }
}
