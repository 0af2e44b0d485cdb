/*
 * Connects NoteActivity's fields to the views of its layout and routes six clicks to its methods:
 * play/pause, next, previous, getting the original text, saving and sharing. Every view except
 * save is also bound as a field under the same id, so those views are looked up twice. Every
 * lookup is required, so a missing id throws during binding. unbind undoes all of it, and the
 * click views are kept only so their listeners can be removed there.
 */
package com.mivenix.farosh.ui.activities;

import android.view.View;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.drawerlayout.widget.DrawerLayout;
import com.mivenix.farosh.ui.toolbars.FaroshToolbar;
import com.mivenix.farosh.ui.views.FaroshWebView;
import com.mivenix.farosh.ui.views.ScaleView;
import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivenix.farosh.R;
public class NoteActivity_ViewBinding implements Unbinder {
  private NoteActivity target;
  /**
   * One stored view per click handler, used only by unbind.
   */
  private View view_playPauseClick;
  private View view_nextClick;
  private View view_prevClick;
  private View view_obtainText;
  private View view_saveNote;
  private View view_shareClick;

  @UiThread
  public NoteActivity_ViewBinding(NoteActivity target) {
    // Binds against the window's decor view, so setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public NoteActivity_ViewBinding(final NoteActivity target, View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", FaroshToolbar.class);
    target.drawerLayout = Utils.findRequiredViewAsType(source, R.id.note_layout, "field 'drawerLayout'", DrawerLayout.class);
    target.drawerLinearLayout = Utils.findRequiredViewAsType(source, R.id.drawer, "field 'drawerLinearLayout'", LinearLayout.class);
    target.webView = Utils.findRequiredViewAsType(source, R.id.web_view, "field 'webView'", FaroshWebView.class);
    target.articleText = Utils.findRequiredViewAsType(source, R.id.text_article, "field 'articleText'", TextView.class);
    target.obtainOriginalText = Utils.findRequiredViewAsType(source, R.id.obtain_text, "field 'obtainOriginalText'", TextView.class);
    target.topLayout = Utils.findRequiredViewAsType(source, R.id.top_layout, "field 'topLayout'", LinearLayout.class);
    target.obtainTextDivider = Utils.findRequiredViewAsType(source, R.id.divider, "field 'obtainTextDivider'", LinearLayout.class);
    target.scaleView = Utils.findRequiredViewAsType(source, R.id.scaleView, "field 'scaleView'", ScaleView.class);
    target.speedSpinner = Utils.findRequiredViewAsType(source, R.id.speed_spinner, "field 'speedSpinner'", Spinner.class);
    target.playPauseButton = Utils.findRequiredViewAsType(source, R.id.play_pause, "field 'playPauseButton'", ImageView.class);
    target.nextButton = Utils.findRequiredViewAsType(source, R.id.next, "field 'nextButton'", ImageView.class);
    target.prevButton = Utils.findRequiredViewAsType(source, R.id.prev, "field 'prevButton'", ImageView.class);
    target.shareImageButton = Utils.findRequiredViewAsType(source, R.id.note_share, "field 'shareImageButton'", ImageButton.class);
    target.drawerWebView = Utils.findRequiredViewAsType(source, R.id.drawer_web_view, "field 'drawerWebView'", FaroshWebView.class);
    // The same id as playPauseButton, found again. The description names only the method, so a
    // missing view is reported against playPauseClick.
    view = Utils.findRequiredView(source, R.id.play_pause, "method 'playPauseClick'");
    view_playPauseClick = view;
    // The debouncing listener ignores a click that arrives while an earlier one is still being
    // handled, so a double tap reaches each handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.playPauseClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.next, "method 'nextClick'");
    view_nextClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.nextClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.prev, "method 'prevClick'");
    view_prevClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.prevClick();
      }
    });
    // The same view as obtainOriginalText; tapping the text starts obtainText.
    view = Utils.findRequiredView(source, R.id.obtain_text, "method 'obtainText'");
    view_obtainText = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.obtainText();
      }
    });
    // The save view is found here only for its click; NoteActivity has no field for it.
    view = Utils.findRequiredView(source, R.id.save, "method 'saveNote'");
    view_saveNote = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.saveNote();
      }
    });
    // The same view as shareImageButton, so the field and the handler point at one button.
    view = Utils.findRequiredView(source, R.id.note_share, "method 'shareClick'");
    view_shareClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.shareClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    NoteActivity target = this.target;
    // A second unbind throws instead of clearing everything twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The fields are cleared before the listeners, so NoteActivity does not keep any bound view
    // after unbind.
    target.toolbar = null;
    target.drawerLayout = null;
    target.drawerLinearLayout = null;
    target.webView = null;
    target.articleText = null;
    target.obtainOriginalText = null;
    target.topLayout = null;
    target.obtainTextDivider = null;
    target.scaleView = null;
    target.speedSpinner = null;
    target.playPauseButton = null;
    target.nextButton = null;
    target.prevButton = null;
    target.shareImageButton = null;
    target.drawerWebView = null;

    // Removing each listener drops the reference its view held to NoteActivity through the click
    // handler.
    view_playPauseClick.setOnClickListener(null);
    view_playPauseClick = null;
    view_nextClick.setOnClickListener(null);
    view_nextClick = null;
    view_prevClick.setOnClickListener(null);
    view_prevClick = null;
    view_obtainText.setOnClickListener(null);
    view_obtainText = null;
    view_saveNote.setOnClickListener(null);
    view_saveNote = null;
    view_shareClick.setOnClickListener(null);
    view_shareClick = null;
  }
}
