/*
 * Binds NoteFragment's editor view, divider and obtain-text button from the layout, and routes
 * taps on the button to obtainText through a debouncing listener. unbind clears those fields and
 * removes the listener, and it throws if called a second time.
 */
package com.mivenix.farosh.ui.fragments;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivenix.farosh.R;
import com.mivenix.farosh.ui.views.FaroshWebView;

public class NoteFragment_ViewBinding implements Unbinder {
  private NoteFragment target;

  private View view2131296789;

  @UiThread
  public NoteFragment_ViewBinding(final NoteFragment target, View source) {
    this.target = target;

    View view;
    // This view is both a field and a click target, so it is found once, cast to TextView, and
    // kept so unbind can remove its listener.
    view = Utils.findRequiredView(source, R.id.obtain_text, "field 'obtain_text' and method 'obtainText'");
    target.obtain_text = Utils.castView(view, R.id.obtain_text, "field 'obtain_text'", TextView.class);
    view2131296789 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.obtainText();
      }
    });
    target.web_view = Utils.findRequiredViewAsType(source, R.id.web_view, "field 'web_view'", FaroshWebView.class);
    target.divider = Utils.findRequiredViewAsType(source, R.id.divider, "field 'divider'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NoteFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.obtain_text = null;
    target.web_view = null;
    target.divider = null;

    view2131296789.setOnClickListener(null);
    view2131296789 = null;
  }
}
