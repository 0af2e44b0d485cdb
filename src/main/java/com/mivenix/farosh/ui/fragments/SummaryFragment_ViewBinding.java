/*
 * Butter Knife binding for SummaryFragment: the constructor finds the tab strip and pager in the
 * inflated view and assigns them to the fragment's fields, and unbind clears them again.
 */
package com.mivenix.farosh.ui.fragments;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mivenix.farosh.R;
import com.mivenix.farosh.ui.views.SortTabLayout;

public class SummaryFragment_ViewBinding implements Unbinder {
  private SummaryFragment target;

  @UiThread
  public SummaryFragment_ViewBinding(SummaryFragment target, View source) {
    this.target = target;

    target.sortTabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'sortTabLayout'", SortTabLayout.class);
    target.sortViewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'sortViewPager'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SummaryFragment target = this.target;
    // A second unbind throws, because the first call nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.sortTabLayout = null;
    target.sortViewPager = null;
  }
}
