/*
 * Attaches the summary editor's toolbar, pager, tabs, playback controls, drawer, web view and
 * speed spinner to the activity's fields. Seven views also get debounced click listeners that call
 * the matching handler methods. Each of those views is kept in a field of its own so unbind can
 * remove its listener. unbind clears the fields first and then the listeners, and it may run only
 * once.
 */
package com.mivenix.farosh.ui.activities;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivenix.farosh.R;
import com.mivenix.farosh.ui.toolbars.FaroshToolbar;
import com.mivenix.farosh.ui.views.FaroshWebView;
import com.mivenix.farosh.ui.views.ScaleView;
import com.mivenix.farosh.ui.views.SortTabLayout;

/**
 * Binds the summary editor's views and wires its buttons, with clicks debounced.
 */
public class SummaryActivity_ViewBinding implements Unbinder {
  private SummaryActivity target;

  /**
   * These hold the clickable views, including save and preview, which have no field in the
   * activity.
   */
  private View viewAdd;
  private View viewPlayPause;
  private View viewNext;
  private View viewPrev;
  private View viewShare;
  private View viewSave;
  private View viewPreview;

  @UiThread
  public SummaryActivity_ViewBinding(SummaryActivity target) {
    // Without a source view, the whole window's decor view is used as the root for finding the
    // views.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SummaryActivity_ViewBinding(final SummaryActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails if the id is missing from the layout or the view has a
    // different type, so a layout change surfaces here at bind time.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", FaroshToolbar.class);
    target.sortViewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'sortViewPager'", ViewPager.class);
    target.sortTabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'sortTabLayout'", SortTabLayout.class);
    // add, play/pause, next, prev and share are each looked up once and used both as a field and
    // as a click source.
    view = Utils.findRequiredView(source, R.id.add, "field 'addSummaryImageView' and method 'addClick'");
    target.addSummaryImageView = Utils.castView(view, R.id.add, "field 'addSummaryImageView'", ImageView.class);
    viewAdd = view;
    // DebouncingOnClickListener lets a quick repeated tap run its handler only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addClick();
      }
    });
    // The scale view, layout containers, drawer parts and speed spinner are bound as fields only,
    // with no listeners.
    target.scaleView = Utils.findRequiredViewAsType(source, R.id.scaleView, "field 'scaleView'", ScaleView.class);
    view = Utils.findRequiredView(source, R.id.play_pause, "field 'playPauseButton' and method 'playPauseClick'");
    target.playPauseButton = Utils.castView(view, R.id.play_pause, "field 'playPauseButton'", ImageView.class);
    viewPlayPause = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.playPauseClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.next, "field 'nextButton' and method 'nextClick'");
    target.nextButton = Utils.castView(view, R.id.next, "field 'nextButton'", ImageView.class);
    viewNext = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.nextClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.prev, "field 'prevButton' and method 'prevClick'");
    target.prevButton = Utils.castView(view, R.id.prev, "field 'prevButton'", ImageView.class);
    viewPrev = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.prevClick();
      }
    });
    target.topLayout = Utils.findRequiredViewAsType(source, R.id.top_layout, "field 'topLayout'", LinearLayout.class);
    target.drawerWebView = Utils.findRequiredViewAsType(source, R.id.drawer_web_view, "field 'drawerWebView'", FaroshWebView.class);
    target.drawer = Utils.findRequiredViewAsType(source, R.id.drawer, "field 'drawer'", LinearLayout.class);
    target.drawerLayout = Utils.findRequiredViewAsType(source, R.id.summary_layout, "field 'drawerLayout'", DrawerLayout.class);
    target.speedSpinner = Utils.findRequiredViewAsType(source, R.id.speed_spinner, "field 'speedSpinner'", Spinner.class);
    view = Utils.findRequiredView(source, R.id.summary_share, "field 'shareImageButton' and method 'share'");
    target.shareImageButton = Utils.castView(view, R.id.summary_share, "field 'shareImageButton'", ImageButton.class);
    viewShare = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.share();
      }
    });
    // Save and preview are bound for clicks only, so the activity has no field for them.
    view = Utils.findRequiredView(source, R.id.save_summary, "method 'saveSummary'");
    viewSave = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.saveSummary();
      }
    });
    view = Utils.findRequiredView(source, R.id.preview, "method 'previewClick'");
    viewPreview = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.previewClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SummaryActivity target = this.target;
    // A second unbind throws, because target is cleared on the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every view field the constructor set is cleared here, in the same order it was set.
    target.toolbar = null;
    target.sortViewPager = null;
    target.sortTabLayout = null;
    target.addSummaryImageView = null;
    target.scaleView = null;
    target.playPauseButton = null;
    target.nextButton = null;
    target.prevButton = null;
    target.topLayout = null;
    target.drawerWebView = null;
    target.drawer = null;
    target.drawerLayout = null;
    target.speedSpinner = null;
    target.shareImageButton = null;

    // Each stored view has its listener removed and its reference dropped, so no button keeps the
    // activity reachable.
    viewAdd.setOnClickListener(null);
    viewAdd = null;
    viewPlayPause.setOnClickListener(null);
    viewPlayPause = null;
    viewNext.setOnClickListener(null);
    viewNext = null;
    viewPrev.setOnClickListener(null);
    viewPrev = null;
    viewShare.setOnClickListener(null);
    viewShare = null;
    viewSave.setOnClickListener(null);
    viewSave = null;
    viewPreview.setOnClickListener(null);
    viewPreview = null;
  }
}
