/*
 * Connects MoreFragment to its inflated layout. The constructor looks up the six indicator images
 * and assigns them to the fragment's fields. It then finds seven clickable layouts and attaches
 * listeners that call the matching fragment handler, keeping each layout in a field so unbind can
 * detach its listener. unbind may run only once; it clears the fragment's view fields and every
 * listener, after which the fragment must not use those views.
 */
package com.mivenix.farosh.ui.fragments;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivenix.farosh.R;

public class MoreFragment_ViewBinding implements Unbinder {
  /**
   * The bound fragment; unbind sets it to null, which also marks the binding as cleared.
   */
  private MoreFragment target;

  /**
   * Each of these fields keeps one clickable layout so that unbind can remove its listener.
   */
  private View view2131296661;

  private View view2131296659;

  private View view2131296660;

  private View view2131296647;

  private View view2131296649;

  private View view2131296650;

  private View view2131296654;

  @UiThread
  public MoreFragment_ViewBinding(final MoreFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws an exception naming the field when the id is missing from the
    // layout or the view has another type, so a layout mismatch fails at bind time.
    target.ivSortUpdateTime = Utils.findRequiredViewAsType(source, R.id.iv_sort_updatetime, "field 'ivSortUpdateTime'", ImageView.class);
    target.ivSortCreateTime = Utils.findRequiredViewAsType(source, R.id.iv_sort_createtime, "field 'ivSortCreateTime'", ImageView.class);
    target.ivSortName = Utils.findRequiredViewAsType(source, R.id.iv_sort_name, "field 'ivSortName'", ImageView.class);
    target.ivFilterAll = Utils.findRequiredViewAsType(source, R.id.iv_filter_all, "field 'ivFilterAll'", ImageView.class);
    target.ivFilterMine = Utils.findRequiredViewAsType(source, R.id.iv_filter_mine, "field 'ivFilterMine'", ImageView.class);
    target.ivFilterShare = Utils.findRequiredViewAsType(source, R.id.iv_filter_share, "field 'ivFilterShare'", ImageView.class);
    // DebouncingOnClickListener drops clicks that arrive in quick succession, so one tap runs a
    // handler once even though each handler also removes the fragment.
    view = Utils.findRequiredView(source, R.id.layout_sort_updatetime, "method 'sortByUpdateTime'");
    view2131296661 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sortByUpdateTime();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_sort_createtime, "method 'sortByCreateTime'");
    view2131296659 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sortByCreateTime();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_sort_name, "method 'sortByName'");
    view2131296660 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sortByName();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_filter_all, "method 'filterAll'");
    view2131296647 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.filterAll();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_filter_mine, "method 'filterMine'");
    view2131296649 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.filterMine();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_filter_share, "method 'filterShare'");
    view2131296650 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.filterShare();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_operate_batch, "method 'operateBatch'");
    view2131296654 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.operateBatch();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MoreFragment target = this.target;
    // A second call throws IllegalStateException because the first call already set target to
    // null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivSortUpdateTime = null;
    target.ivSortCreateTime = null;
    target.ivSortName = null;
    target.ivFilterAll = null;
    target.ivFilterMine = null;
    target.ivFilterShare = null;

    // Removing the listeners stops taps on a still-attached view from reaching a fragment whose
    // view fields are now null.
    view2131296661.setOnClickListener(null);
    view2131296661 = null;
    view2131296659.setOnClickListener(null);
    view2131296659 = null;
    view2131296660.setOnClickListener(null);
    view2131296660 = null;
    view2131296647.setOnClickListener(null);
    view2131296647 = null;
    view2131296649.setOnClickListener(null);
    view2131296649 = null;
    view2131296650.setOnClickListener(null);
    view2131296650 = null;
    view2131296654.setOnClickListener(null);
    view2131296654 = null;
  }
}
