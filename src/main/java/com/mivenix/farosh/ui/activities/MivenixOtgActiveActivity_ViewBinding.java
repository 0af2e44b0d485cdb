/*
 * Connects MivenixOtgActiveActivity's annotated view fields and click handlers by looking up each
 * id in a source view, and unbind undoes it. The one-argument constructor uses the window's decor
 * view as the root. Each click goes through DebouncingOnClickListener to its activity method. The
 * three clickable views are kept in fields so that unbind can clear their listeners.
 */
package com.mivenix.farosh.ui.activities;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivenix.farosh.R;
import com.mivenix.farosh.ui.widgets.MyScrollView;

public class MivenixOtgActiveActivity_ViewBinding implements Unbinder {
  private MivenixOtgActiveActivity target;

  /**
   * Holds the check button's view so that unbind can remove its listener.
   */
  private View view7f09008b;

  /**
   * Holds the top image's view for the same listener cleanup.
   */
  private View view7f090329;

  /**
   * Holds the back button's view for the same listener cleanup.
   */
  private View view7f090065;

  @UiThread
  public MivenixOtgActiveActivity_ViewBinding(MivenixOtgActiveActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MivenixOtgActiveActivity_ViewBinding(final MivenixOtgActiveActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup fails with the given description if the id is missing or the view has another
    // type, so the layout must contain all of these ids.
    target.activeScrollView = Utils.findRequiredViewAsType(source, R.id.activeScrollView, "field 'activeScrollView'", MyScrollView.class);
    target.activeEditText = Utils.findRequiredViewAsType(source, R.id.activeEditText, "field 'activeEditText'", EditText.class);
    // The check button is found once and serves as both the bound field and the click source.
    view = Utils.findRequiredView(source, R.id.checkButton, "field 'checkButton' and method 'checkClick'");
    target.checkButton = Utils.castView(view, R.id.checkButton, "field 'checkButton'", Button.class);
    view7f09008b = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.checkClick();
      }
    });
    target.avatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatar'", ImageView.class);
    target.accountText = Utils.findRequiredViewAsType(source, R.id.accountText, "field 'accountText'", TextView.class);
    target.expiredTimeText = Utils.findRequiredViewAsType(source, R.id.expiredTimeText, "field 'expiredTimeText'", TextView.class);
    target.expiredLayout = Utils.findRequiredViewAsType(source, R.id.expiredLayout, "field 'expiredLayout'", LinearLayout.class);
    target.userLayout = Utils.findRequiredViewAsType(source, R.id.userLayout, "field 'userLayout'", LinearLayout.class);
    target.backLayout = Utils.findRequiredViewAsType(source, R.id.backLayout, "field 'backLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.topImage, "method 'topClick'");
    view7f090329 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.topClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.back_button, "method 'backActivity'");
    view7f090065 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backActivity();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MivenixOtgActiveActivity target = this.target;
    // A second unbind throws, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls every bound field on the activity so that no view reference outlives the layout.
    target.activeScrollView = null;
    target.activeEditText = null;
    target.checkButton = null;
    target.avatar = null;
    target.accountText = null;
    target.expiredTimeText = null;
    target.expiredLayout = null;
    target.userLayout = null;
    target.backLayout = null;

    // Removes each click listener; the anonymous listeners hold the activity, so they would keep
    // it referenced through the views.
    view7f09008b.setOnClickListener(null);
    view7f09008b = null;
    view7f090329.setOnClickListener(null);
    view7f090329 = null;
    view7f090065.setOnClickListener(null);
    view7f090065 = null;
  }
}
