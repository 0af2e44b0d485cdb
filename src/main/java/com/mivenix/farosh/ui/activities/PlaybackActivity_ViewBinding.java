/*
 * Connects a PlaybackActivity to its layout. The constructor looks up each required view under a
 * root view, stores it in the activity's fields, and attaches click listeners that forward taps to
 * activity methods. Because every lookup happens in the constructor, the layout must already be in
 * place; a missing view, or one of the wrong class, stops construction with an error. The clicked
 * views are also kept in this object's own fields, so unbind can later detach their listeners and
 * drop every reference. Between construction and unbind, all the activity's bound view fields are
 * non-null.
 */
package com.mivenix.farosh.ui.activities;

import android.view.View;

import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import com.mivenix.farosh.ui.toolbars.FaroshToolbar;
import com.mivenix.farosh.ui.views.FaroshWebView;
import com.mivenix.farosh.ui.views.RoundProgressBar;
import com.mivenix.farosh.ui.views.ScaleView;
import com.mivenix.farosh.ui.views.WaveView;
import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivenix.farosh.R;
/**
 * Only one unbind call is allowed per instance, because the first call clears target and later
 * calls check it.
 */
public class PlaybackActivity_ViewBinding implements Unbinder {
  /**
   * Cleared at the start of unbind and then used as the already-unbound marker.
   */
  private PlaybackActivity target;
  /**
   * Each view_ field keeps the one view that received a listener, so unbind can set that listener
   * back to null. view_upload and view_upload_transfer lead to the same activity method.
   */
  private View view_playPauseClick;
  private View view_share;
  private View view_continueClick;
  private View view_nextClick;
  private View view_prevClick;
  private View view_startSummaryActivity;
  private View view_startNoteActivity;
  private View view_saveContent;
  private View view_shareRecord;
  private View view_markClick;
  private View view_syncAudioFile;
  private View view_continueAsr;
  private View view_guideClick;
  private View view_update;
  private View view_upload;
  private View view_upload_transfer;

  /**
   * Searches the whole window's decor view, so the activity must have set its content view before
   * this runs; otherwise the required lookups fail.
   */
  @UiThread
  public PlaybackActivity_ViewBinding(PlaybackActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Binds against any given root view. All fields are filled first and then the listeners are
   * attached. The listeners reach target methods only when clicked, which is after construction
   * has finished.
   */
  @UiThread
  public PlaybackActivity_ViewBinding(final PlaybackActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is absent under source or the view is not of the given class.
    // The quoted text names the field in that error.
    target.webView = Utils.findRequiredViewAsType(source, R.id.web_view, "field 'webView'", FaroshWebView.class);
    target.playPauseButton = Utils.findRequiredViewAsType(source, R.id.play_pause, "field 'playPauseButton'", ImageView.class);
    target.prevButton = Utils.findRequiredViewAsType(source, R.id.prev, "field 'prevButton'", ImageView.class);
    target.nextButton = Utils.findRequiredViewAsType(source, R.id.next, "field 'nextButton'", ImageView.class);
    target.markTextView = Utils.findRequiredViewAsType(source, R.id.action_mark, "field 'markTextView'", TextView.class);
    target.continueButton = Utils.findRequiredViewAsType(source, R.id.action_continue, "field 'continueButton'", TextView.class);
    target.scaleView = Utils.findRequiredViewAsType(source, R.id.scaleView, "field 'scaleView'", ScaleView.class);
    target.saveTextView = Utils.findRequiredViewAsType(source, R.id.save, "field 'saveTextView'", TextView.class);
    target.markWaveView = Utils.findRequiredViewAsType(source, R.id.wave_view, "field 'markWaveView'", WaveView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progressBar'", RoundProgressBar.class);
    // topShareButton and shareButton are two different views, with ids shareButton and
    // share_button. Each has its own click handler further down.
    target.topShareButton = Utils.findRequiredViewAsType(source, R.id.shareButton, "field 'topShareButton'", ImageButton.class);
    target.shareButton = Utils.findRequiredViewAsType(source, R.id.share_button, "field 'shareButton'", ImageButton.class);
    target.syncImageView = Utils.findRequiredViewAsType(source, R.id.ic_sync, "field 'syncImageView'", ImageView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", FaroshToolbar.class);
    target.syncText = Utils.findRequiredViewAsType(source, R.id.syncText, "field 'syncText'", TextView.class);
    target.continueAsrLayout = Utils.findRequiredViewAsType(source, R.id.continue_asr_layout, "field 'continueAsrLayout'", RelativeLayout.class);
    target.continueAsrText = Utils.findRequiredViewAsType(source, R.id.continue_asr, "field 'continueAsrText'", TextView.class);
    target.blurLayout = Utils.findRequiredViewAsType(source, R.id.blur_layout, "field 'blurLayout'", RelativeLayout.class);
    target.translateLayout = Utils.findRequiredViewAsType(source, R.id.translateProgressLayout, "field 'translateLayout'", LinearLayout.class);
    target.translateProgressText = Utils.findRequiredViewAsType(source, R.id.translateProgressText, "field 'translateProgressText'", TextView.class);
    target.translateFinishText = Utils.findRequiredViewAsType(source, R.id.translateFinishText, "field 'translateFinishText'", TextView.class);
    target.speedSpinner = Utils.findRequiredViewAsType(source, R.id.speed_spinner, "field 'speedSpinner'", Spinner.class);
    target.layoutGuide = Utils.findRequiredViewAsType(source, R.id.layout_guide, "field 'layoutGuide'", RelativeLayout.class);
    target.topLayout = Utils.findRequiredViewAsType(source, R.id.top_layout, "field 'topLayout'", RelativeLayout.class);
    target.bottomLayout = Utils.findRequiredViewAsType(source, R.id.bottom_layout, "field 'bottomLayout'", LinearLayout.class);
    target.faroshHintLayout = Utils.findRequiredViewAsType(source, R.id.faroshHintLayout, "field 'faroshHintLayout'", RelativeLayout.class);
    target.faroshHintText = Utils.findRequiredViewAsType(source, R.id.faroshHintText, "field 'faroshHintText'", TextView.class);
    target.faroshUpdateText = Utils.findRequiredViewAsType(source, R.id.faroshUpdateText, "field 'faroshUpdateText'", TextView.class);
    target.transferLayout = Utils.findRequiredViewAsType(source, R.id.transferLayout, "field 'transferLayout'", LinearLayout.class);
    target.transferButton = Utils.findRequiredViewAsType(source, R.id.transferButton, "field 'transferButton'", Button.class);
    target.goTransferLayout = Utils.findRequiredViewAsType(source, R.id.goTransferLayout, "field 'goTransferLayout'", LinearLayout.class);
    target.upLoadText = Utils.findRequiredViewAsType(source, R.id.upLoadText, "field 'upLoadText'", TextView.class);
    // The play_pause view is looked up again here to attach its listener. It is the same view
    // already stored in playPauseButton.
    view = Utils.findRequiredView(source, R.id.play_pause, "method 'playPauseClick'");
    view_playPauseClick = view;
    // The debouncing listener collapses rapid repeated taps, so a double tap reaches
    // playPauseClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.playPauseClick();
      }
    });
    // share_button drives share(), while the top view with id shareButton drives shareRecord()
    // further down.
    view = Utils.findRequiredView(source, R.id.share_button, "method 'share'");
    view_share = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.share();
      }
    });
    // action_continue is the view held in continueButton, so that text acts as the continue
    // trigger.
    view = Utils.findRequiredView(source, R.id.action_continue, "method 'continueClick'");
    view_continueClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.continueClick();
      }
    });
    // next and prev are the views held in nextButton and prevButton, wired the same way.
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
    // The summary view here and the chat view below are bound only for clicks; the activity keeps
    // no field for either.
    view = Utils.findRequiredView(source, R.id.summary, "method 'startSummaryActivity'");
    view_startSummaryActivity = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.startSummaryActivity();
      }
    });
    view = Utils.findRequiredView(source, R.id.chat, "method 'startNoteActivity'");
    view_startNoteActivity = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.startNoteActivity();
      }
    });
    // save is the same view stored in saveTextView, so tapping that text saves the content.
    view = Utils.findRequiredView(source, R.id.save, "method 'saveContent'");
    view_saveContent = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.saveContent();
      }
    });
    // The top share view held in topShareButton calls shareRecord, which is separate from share()
    // above.
    view = Utils.findRequiredView(source, R.id.shareButton, "method 'shareRecord'");
    view_shareRecord = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.shareRecord();
      }
    });
    // action_mark is the view behind markTextView.
    view = Utils.findRequiredView(source, R.id.action_mark, "method 'markClick'");
    view_markClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.markClick();
      }
    });
    // ic_sync, held in syncImageView, starts syncAudioFile when tapped.
    view = Utils.findRequiredView(source, R.id.ic_sync, "method 'syncAudioFile'");
    view_syncAudioFile = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.syncAudioFile();
      }
    });
    // Only the continue_asr text reacts to taps, not the continueAsrLayout that surrounds it.
    view = Utils.findRequiredView(source, R.id.continue_asr, "method 'continueAsr'");
    view_continueAsr = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.continueAsr();
      }
    });
    // The whole guide overlay layout is the click target for guideClick.
    view = Utils.findRequiredView(source, R.id.layout_guide, "method 'guideClick'");
    view_guideClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.guideClick();
      }
    });
    // The faroshUpdateText text itself serves as the button for update().
    view = Utils.findRequiredView(source, R.id.faroshUpdateText, "method 'update'");
    view_update = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.update();
      }
    });
    // upLoadText and transferButton below both call upload(), giving two entry points for one
    // action. Each keeps its own field so that both listeners can be removed.
    view = Utils.findRequiredView(source, R.id.upLoadText, "method 'upload'");
    view_upload = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.upload();
      }
    });
    view = Utils.findRequiredView(source, R.id.transferButton, "method 'upload'");
    view_upload_transfer = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.upload();
      }
    });
  }

  /**
   * Releases the bindings. It drops the activity's view references and removes every listener, so
   * the views no longer reach the activity through them.
   */
  @Override
  @CallSuper
  public void unbind() {
    PlaybackActivity target = this.target;
    // A second call finds target null and throws, rather than touching views that were already
    // released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the remaining steps, so the guard above rejects any later call even if a step
    // below throws.
    this.target = null;

    // After these assignments, the activity holds none of its views through these fields.
    target.webView = null;
    target.playPauseButton = null;
    target.prevButton = null;
    target.nextButton = null;
    target.markTextView = null;
    target.continueButton = null;
    target.scaleView = null;
    target.saveTextView = null;
    target.markWaveView = null;
    target.progressBar = null;
    target.topShareButton = null;
    target.shareButton = null;
    target.syncImageView = null;
    target.toolbar = null;
    target.syncText = null;
    target.continueAsrLayout = null;
    target.continueAsrText = null;
    target.blurLayout = null;
    target.translateLayout = null;
    target.translateProgressText = null;
    target.translateFinishText = null;
    target.speedSpinner = null;
    target.layoutGuide = null;
    target.topLayout = null;
    target.bottomLayout = null;
    target.faroshHintLayout = null;
    target.faroshHintText = null;
    target.faroshUpdateText = null;
    target.transferLayout = null;
    target.transferButton = null;
    target.goTransferLayout = null;
    target.upLoadText = null;

    // Listeners are detached before the references are dropped. Each anonymous listener holds
    // target, so a listener left set would keep the activity reachable from its view.
    view_playPauseClick.setOnClickListener(null);
    view_playPauseClick = null;
    view_share.setOnClickListener(null);
    view_share = null;
    view_continueClick.setOnClickListener(null);
    view_continueClick = null;
    view_nextClick.setOnClickListener(null);
    view_nextClick = null;
    view_prevClick.setOnClickListener(null);
    view_prevClick = null;
    view_startSummaryActivity.setOnClickListener(null);
    view_startSummaryActivity = null;
    view_startNoteActivity.setOnClickListener(null);
    view_startNoteActivity = null;
    view_saveContent.setOnClickListener(null);
    view_saveContent = null;
    view_shareRecord.setOnClickListener(null);
    view_shareRecord = null;
    view_markClick.setOnClickListener(null);
    view_markClick = null;
    view_syncAudioFile.setOnClickListener(null);
    view_syncAudioFile = null;
    view_continueAsr.setOnClickListener(null);
    view_continueAsr = null;
    view_guideClick.setOnClickListener(null);
    view_guideClick = null;
    view_update.setOnClickListener(null);
    view_update = null;
    view_upload.setOnClickListener(null);
    view_upload = null;
    view_upload_transfer.setOnClickListener(null);
    view_upload_transfer = null;
  }
}
