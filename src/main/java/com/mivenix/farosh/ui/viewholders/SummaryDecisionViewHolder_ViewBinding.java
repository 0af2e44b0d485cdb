/*
 * Sets a SummaryDecisionViewHolder's webView field from the row on construction and nulls it on
 * unbind; a second unbind throws.
 */
package com.mivenix.farosh.ui.viewholders;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mivenix.farosh.R;
import com.mivenix.farosh.ui.views.FaroshWebView;

/**
 * Binds the module's editor web view.
 */
public class SummaryDecisionViewHolder_ViewBinding implements Unbinder {
  private SummaryDecisionViewHolder target;

  @UiThread
  public SummaryDecisionViewHolder_ViewBinding(SummaryDecisionViewHolder target, View source) {
    this.target = target;

    // Throws if the row lacks web_view or if that view is not a FaroshWebView.
    target.webView = Utils.findRequiredViewAsType(source, R.id.web_view, "field 'webView'", FaroshWebView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SummaryDecisionViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target first makes a repeat call fail at the check above.
    this.target = null;

    target.webView = null;
  }
}
