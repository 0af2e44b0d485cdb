/*
 * Looks up SettingActivity's toolbar, two switches, cache row and cache-size label in a view tree
 * and assigns them to the activity's fields. Clicks on the two switches and the cache row are
 * routed to playBackgroundClick, autoUploadCacheClick and clearCache. unbind nulls those fields
 * and removes the three click listeners, and may run only once per binding.
 */
package com.mivenix.farosh.ui.activities;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.appcompat.widget.SwitchCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivenix.farosh.R;
import com.mivenix.farosh.ui.toolbars.FaroshToolbar;

public final class SettingActivity_ViewBinding implements Unbinder {
  private SettingActivity target;

  /**
   * The three clickable views are kept here so unbind can remove their listeners after the
   * activity's fields are nulled.
   */
  private View view2131296996;

  private View view2131296993;

  private View view2131296405;

  @UiThread
  public SettingActivity_ViewBinding(SettingActivity target) {
    // Uses the activity window's decor view as the tree to search.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SettingActivity_ViewBinding(final SettingActivity target, View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", FaroshToolbar.class);
    // A required view that is missing makes ButterKnife throw; the text names the field and method
    // in that error.
    view = Utils.findRequiredView(source, R.id.switch_play_background, "field 'playBackground' and method 'playBackgroundClick'");
    target.playBackground = Utils.castView(view, R.id.switch_play_background, "field 'playBackground'", SwitchCompat.class);
    view2131296996 = view;
    // The debouncing listener drops a click that follows another too closely.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.playBackgroundClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.switch_auto_update, "field 'autoUpdateBackup' and method 'autoUploadCacheClick'");
    target.autoUpdateBackup = Utils.castView(view, R.id.switch_auto_update, "field 'autoUpdateBackup'", SwitchCompat.class);
    view2131296993 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.autoUploadCacheClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.clear_cache, "field 'clearCache' and method 'clearCache'");
    target.clearCache = Utils.castView(view, R.id.clear_cache, "field 'clearCache'", LinearLayout.class);
    view2131296405 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clearCache();
      }
    });
    // The label has no listener, so it is not kept for unbind.
    target.cacheSize = Utils.findRequiredViewAsType(source, R.id.cache_size, "field 'cacheSize'", TextView.class);
  }

  @Override
  public void unbind() {
    SettingActivity target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.playBackground = null;
    target.autoUpdateBackup = null;
    target.clearCache = null;
    target.cacheSize = null;

    // Each listener is removed before its view reference is dropped.
    view2131296996.setOnClickListener(null);
    view2131296996 = null;
    view2131296993.setOnClickListener(null);
    view2131296993 = null;
    view2131296405.setOnClickListener(null);
    view2131296405 = null;
  }
}
