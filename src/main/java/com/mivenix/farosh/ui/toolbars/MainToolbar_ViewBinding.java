/*
 * Binds a MainToolbar by first letting the base binding attach the title and the back and close
 * buttons, then adding the menu and help buttons. Unlike the base, these two buttons are required:
 * findRequiredView throws if either id is absent, which is why unbind can clear their listeners
 * without null checks. Each button gets a debounced listener that forwards to the toolbar's
 * matching click method.
 */
package com.mivenix.farosh.ui.toolbars;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivenix.farosh.R;

public final class MainToolbar_ViewBinding extends FaroshToolbar_ViewBinding {
  private MainToolbar target;

  private View view7f0901c8;

  private View view7f090147;

  @UiThread
  public MainToolbar_ViewBinding(MainToolbar target) {
    this(target, target);
  }

  @UiThread
  public MainToolbar_ViewBinding(final MainToolbar target, View source) {
    super(target, source);

    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.menu_button, "field 'menuButton' and method 'menuButtonClick'");
    // castView also checks that the found view really is a TextView and fails, naming the field,
    // if it is not.
    target.menuButton = Utils.castView(view, R.id.menu_button, "field 'menuButton'", TextView.class);
    view7f0901c8 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.menuButtonClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.help_button, "field 'helpButton' and method 'helpButtonClick'");
    target.helpButton = Utils.castView(view, R.id.help_button, "field 'helpButton'", ImageButton.class);
    view7f090147 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.helpButtonClick();
      }
    });
  }

  @Override
  public void unbind() {
    MainToolbar target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.menuButton = null;
    target.helpButton = null;

    view7f0901c8.setOnClickListener(null);
    view7f0901c8 = null;
    view7f090147.setOnClickListener(null);
    view7f090147 = null;

    // The base unbind runs last; a second unbind throws above before reaching it, and the base
    // keeps its own target check.
    super.unbind();
  }
}
