/*
 * Connects MivenixOtgImportRecordActivity's view fields to the views in its layout and wires two
 * clicks: the manage text calls selectAll and the import button calls syncFile. Every lookup is
 * required, so a missing view throws while binding. unbind clears all fields and both listeners so
 * the views stop pointing back at the activity. The two clicked views are kept in fields only so
 * unbind can reach them.
 */
package com.mivenix.farosh.ui.activities;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivenix.farosh.R;
import com.mivenix.farosh.ui.toolbars.FaroshToolbar;

public class MivenixOtgImportRecordActivity_ViewBinding implements Unbinder {
  private MivenixOtgImportRecordActivity target;

  /**
   * The manage text view, kept so unbind can remove its click listener.
   */
  private View view7f0901c1;

  /**
   * The import button, kept so unbind can remove its click listener.
   */
  private View view7f09015f;

  @UiThread
  public MivenixOtgImportRecordActivity_ViewBinding(MivenixOtgImportRecordActivity target) {
    // Binds against the window's decor view, so the activity's layout must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MivenixOtgImportRecordActivity_ViewBinding(final MivenixOtgImportRecordActivity target, View source) {
    this.target = target;

    View view;
    // Each call throws with the quoted field name when the id is missing or the view has the wrong
    // type.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.record_category_toolbar, "field 'toolbar'", FaroshToolbar.class);
    target.notEmptyLayout = Utils.findRequiredViewAsType(source, R.id.notEmptyLayout, "field 'notEmptyLayout'", LinearLayout.class);
    target.emptyLayout = Utils.findRequiredViewAsType(source, R.id.emptyLayout, "field 'emptyLayout'", LinearLayout.class);
    target.cacheMessageLayout = Utils.findRequiredViewAsType(source, R.id.cache_message_layout, "field 'cacheMessageLayout'", LinearLayout.class);
    // This view and the import button are looked up by a numeric id rather than an R constant, so
    // changes to the R entries do not reach these two lookups.
    target.recyclerView = Utils.findRequiredViewAsType(source, 2131296879, "field 'recyclerView'", RecyclerView.class);
    target.catchNumber = Utils.findRequiredViewAsType(source, R.id.catch_text, "field 'catchNumber'", TextView.class);
    // The description names both the field and the click method, so a missing view is reported
    // against both.
    view = Utils.findRequiredView(source, R.id.manage_text, "field 'manageText' and method 'selectAll'");
    target.manageText = Utils.castView(view, R.id.manage_text, "field 'manageText'", TextView.class);
    view7f0901c1 = view;
    // The debouncing listener ignores a click that arrives while an earlier one is still being
    // handled, so a double tap runs selectAll once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectAll();
      }
    });
    target.selectText = Utils.findRequiredViewAsType(source, R.id.selectText, "field 'selectText'", TextView.class);
    view = Utils.findRequiredView(source, 2131296607, "field 'importButton' and method 'syncFile'");
    target.importButton = Utils.castView(view, 2131296607, "field 'importButton'", Button.class);
    view7f09015f = view;
    // Guards syncFile the same way, so one quick double tap starts one import.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.syncFile();
      }
    });
    target.hintText = Utils.findRequiredViewAsType(source, R.id.hintText, "field 'hintText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MivenixOtgImportRecordActivity target = this.target;
    // A second unbind throws instead of clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The fields are cleared first, then the listeners, so after unbind no field refers to a view.
    target.toolbar = null;
    target.notEmptyLayout = null;
    target.emptyLayout = null;
    target.cacheMessageLayout = null;
    target.recyclerView = null;
    target.catchNumber = null;
    target.manageText = null;
    target.selectText = null;
    target.importButton = null;
    target.hintText = null;

    // Removing the listeners drops the references the views held to the activity through their
    // click handlers.
    view7f0901c1.setOnClickListener(null);
    view7f0901c1 = null;
    view7f09015f.setOnClickListener(null);
    view7f09015f = null;
  }
}
