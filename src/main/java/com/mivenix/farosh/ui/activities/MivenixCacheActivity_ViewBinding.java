/*
 * Attaches MivenixCacheActivity's view fields and click handlers to the views under a given root,
 * and detaches them on unbind. Each clickable view is found once, cast into its field, and kept in
 * a local view field so unbind can remove its listener. It is also given a debouncing listener
 * that calls the matching activity method.
 */
package com.mivenix.farosh.ui.activities;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivenix.farosh.R;

/**
 * Connects the annotated fields and click handlers of MivenixCacheActivity to the views in its
 * layout.
 */
public final class MivenixCacheActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind is detected.
   */
  private MivenixCacheActivity target;

  /**
   * This and the next two fields hold the clickable views only so unbind can clear their
   * listeners.
   */
  private View view7f0902e7;

  private View view7f0900bb;

  private View view7f0901c1;

  @UiThread
  public MivenixCacheActivity_ViewBinding(MivenixCacheActivity target) {
    // Binds against the window's decor view, so setContentView must already have run, as it does
    // in onCreate.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MivenixCacheActivity_ViewBinding(final MivenixCacheActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails with a message naming the field and method when the id is missing
    // from the layout.
    view = Utils.findRequiredView(source, R.id.sync, "field 'syncText' and method 'syncFile'");
    target.syncText = Utils.castView(view, R.id.sync, "field 'syncText'", TextView.class);
    view7f0902e7 = view;
    // DebouncingOnClickListener suppresses a second click that follows too quickly, so a double
    // tap does not call syncFile twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.syncFile();
      }
    });
    view = Utils.findRequiredView(source, R.id.delete, "field 'deleteText' and method 'showCheckDeleteDialog'");
    target.deleteText = Utils.castView(view, R.id.delete, "field 'deleteText'", TextView.class);
    view7f0900bb = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showCheckDeleteDialog();
      }
    });
    view = Utils.findRequiredView(source, R.id.manage_text, "field 'manageButton' and method 'manageButtonClick'");
    target.manageButton = Utils.castView(view, R.id.manage_text, "field 'manageButton'", TextView.class);
    view7f0901c1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.manageButtonClick();
      }
    });
    // Views without click handlers are found and cast in one step.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.main_content_recyclerview, "field 'recyclerView'", RecyclerView.class);
    target.catchNumber = Utils.findRequiredViewAsType(source, R.id.catch_text, "field 'catchNumber'", TextView.class);
    target.manageLayout = Utils.findRequiredViewAsType(source, R.id.manage_layout, "field 'manageLayout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    MivenixCacheActivity target = this.target;
    // A second call fails here instead of clearing already null fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields stops the activity from holding its views once unbound.
    target.syncText = null;
    target.deleteText = null;
    target.manageButton = null;
    target.recyclerView = null;
    target.catchNumber = null;
    target.manageLayout = null;

    view7f0902e7.setOnClickListener(null);
    view7f0902e7 = null;
    view7f0900bb.setOnClickListener(null);
    view7f0900bb = null;
    view7f0901c1.setOnClickListener(null);
    view7f0901c1 = null;
  }
}
