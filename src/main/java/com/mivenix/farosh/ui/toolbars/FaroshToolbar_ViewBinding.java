/*
 * Wires a FaroshToolbar to its child views with Butterknife. The title text and the back and close
 * buttons are all optional, so each is looked up and skipped if the layout lacks it. Each button
 * that is present gets a debounced click listener that calls the toolbar's backButtonClick. The
 * button references are kept so unbind can detach those listeners and drop every reference; unbind
 * works once and throws on a second call.
 */
package com.mivenix.farosh.ui.toolbars;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivenix.farosh.R;

public class FaroshToolbar_ViewBinding implements Unbinder {
  private FaroshToolbar target;

  private View view7f090065;

  private View view7f09009a;

  @UiThread
  public FaroshToolbar_ViewBinding(FaroshToolbar target) {
    // The toolbar itself is the view tree its children are searched in.
    this(target, target);
  }

  @UiThread
  public FaroshToolbar_ViewBinding(final FaroshToolbar target, View source) {
    this.target = target;

    View view;
    target.titleTextView = Utils.findOptionalViewAsType(source, R.id.toolbar_title, "field 'titleTextView'", TextView.class);
    view = source.findViewById(R.id.back_button);
    if (view != null) {
      view7f090065 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.backButtonClick();
        }
      });
    }
    view = source.findViewById(R.id.close_button);
    if (view != null) {
      view7f09009a = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.backButtonClick();
        }
      });
    }
  }

  @Override
  @CallSuper
  public void unbind() {
    FaroshToolbar target = this.target;
    // Clearing target first marks the binding as spent, so a repeated unbind fails here instead of
    // touching stale views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleTextView = null;

    if (view7f090065 != null) {
      view7f090065.setOnClickListener(null);
      view7f090065 = null;
    }
    if (view7f09009a != null) {
      view7f09009a.setOnClickListener(null);
      view7f09009a = null;
    }
  }
}
