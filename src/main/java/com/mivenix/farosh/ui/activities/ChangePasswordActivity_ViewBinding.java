/*
 * Butterknife-style binding for the password change screen. The constructor looks up required
 * views, assigns toolbar and submitButton to the activity, and attaches one debounced click
 * listener and three text watchers. It keeps each view and watcher, because the password fields
 * are not stored on the activity and unbind needs them to detach the listeners. Create it on the
 * UI thread after the layout is set, and call unbind once.
 */
package com.mivenix.farosh.ui.activities;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivenix.farosh.R;
import com.mivenix.farosh.ui.toolbars.FaroshToolbar;

/**
 * Binds ChangePasswordActivity's fields and listeners to views and releases them in unbind(); each
 * listener forwards to the activity method of the same name.
 */
public final class ChangePasswordActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; that null is how a second unbind is detected.
   */
  private ChangePasswordActivity target;

  private View submitButtonView;
  private View currentPasswordView;
  private TextWatcher currentPasswordTextWatcher;
  private View newPasswordView;
  private TextWatcher newPasswordTextWatcher;
  private View confirmNewPasswordView;
  private TextWatcher confirmNewPasswordTextWatcher;

  @UiThread
  public ChangePasswordActivity_ViewBinding(ChangePasswordActivity target) {
    // Uses the window's decor view as the source, so any id in the activity's layout can be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ChangePasswordActivity_ViewBinding(final ChangePasswordActivity target, View source) {
    this.target = target;

    View view;
    // The findRequired helpers throw if the id is missing, naming the field or method in the
    // message, so a layout without one of these views fails here rather than later.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", FaroshToolbar.class);
    view = Utils.findRequiredView(source, R.id.submit_button, "field 'submitButton' and method 'submit'");
    target.submitButton = Utils.castView(view, R.id.submit_button, "field 'submitButton'", Button.class);
    submitButtonView = view;
    // The debouncing listener filters out repeated clicks that arrive together, so a quick double
    // tap does not call submit twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submit();
      }
    });
    // The view is later cast to TextView to add the watcher, so this id must be a TextView or a
    // subclass such as EditText.
    view = Utils.findRequiredView(source, R.id.current_password, "method 'currentPassword'");
    currentPasswordView = view;
    currentPasswordTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        // Called on every edit with the whole current text, not just the changed part; the other
        // two callbacks do nothing.
        target.currentPassword(p0);
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    };
    ((TextView) view).addTextChangedListener(currentPasswordTextWatcher);
    view = Utils.findRequiredView(source, R.id.new_password, "method 'newPassword'");
    newPasswordView = view;
    newPasswordTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.newPassword(p0);
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    };
    ((TextView) view).addTextChangedListener(newPasswordTextWatcher);
    view = Utils.findRequiredView(source, R.id.confirm_new_password, "method 'confirmPassword'");
    confirmNewPasswordView = view;
    confirmNewPasswordTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.confirmPassword(p0);
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    };
    ((TextView) view).addTextChangedListener(confirmNewPasswordTextWatcher);
  }

  @Override
  public void unbind() {
    ChangePasswordActivity target = this.target;
    // A second call throws, because target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.submitButton = null;

    // Listeners are removed using the same instances that were added, and then dropped, so neither
    // the views nor the activity stay reachable from here.
    submitButtonView.setOnClickListener(null);
    submitButtonView = null;
    ((TextView) currentPasswordView).removeTextChangedListener(currentPasswordTextWatcher);
    currentPasswordTextWatcher = null;
    currentPasswordView = null;
    ((TextView) newPasswordView).removeTextChangedListener(newPasswordTextWatcher);
    newPasswordTextWatcher = null;
    newPasswordView = null;
    ((TextView) confirmNewPasswordView).removeTextChangedListener(confirmNewPasswordTextWatcher);
    confirmNewPasswordTextWatcher = null;
    confirmNewPasswordView = null;
  }
}
