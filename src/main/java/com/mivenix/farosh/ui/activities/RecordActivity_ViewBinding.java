/*
 * Connects a RecordActivity to its layout. The constructor finds each required view under a root
 * view, stores it in the activity's fields, and sets click listeners that forward taps to activity
 * methods. A view that is both a field and a click target is looked up once and then type-checked
 * with castView. The clicked views are kept in this object's own fields so that unbind can reverse
 * every step. unbind may run only once.
 */
package com.mivenix.farosh.ui.activities;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivenix.farosh.R;
import com.mivenix.farosh.ui.toolbars.FaroshToolbar;
import com.mivenix.farosh.ui.views.FaroshWebView;
import com.mivenix.farosh.ui.views.ScaleView;
import com.mivenix.farosh.ui.views.WaveView;

/**
 * Binds the live recording screen's view fields and its clicks: stop, play/pause, summary, note,
 * share and language.
 */
public class RecordActivity_ViewBinding implements Unbinder {
    /**
     * Cleared first in unbind, which then treats null as already unbound.
     */
    private RecordActivity target;
    /**
     * view7f09000a, view7f09000b, view7f0902d9, view7f09020e, view7f09000c and view7f09000d each
     * keep one clicked view so that unbind can remove its listener. view7f09000a holds action_stop
     * and view7f09000b holds play_pause.
     */
    private View view7f09000a;
    private View view7f09000b;
    private View view7f0902d9;
    private View view7f09020e;
    private View view7f09000c;
    private View view7f09000d;

    /**
     * Uses the window's decor view as the root, so the content view must already be set.
     */
    @UiThread
    public RecordActivity_ViewBinding(RecordActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public RecordActivity_ViewBinding(final RecordActivity target, View source) {
        this.target = target;

        View view;
        // One lookup serves both the field and the listener. castView then fails with the field's
        // name if the view is not an ImageView.
        view = Utils.findRequiredView(source, R.id.play_pause, "field 'playPauseButton' and method 'playPause'");
        target.playPauseButton = Utils.castView(view, R.id.play_pause, "field 'playPauseButton'", ImageView.class);
        view7f09000b = view;
        // The debouncing listener collapses rapid repeated taps into a single playPause call.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.playPause();
            }
        });
        target.scaleView = Utils.findRequiredViewAsType(source, R.id.scaleView, "field 'scaleView'", ScaleView.class);
        target.webView = Utils.findRequiredViewAsType(source, R.id.web_view, "field 'webView'", FaroshWebView.class);
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", FaroshToolbar.class);
        target.markTextView = Utils.findRequiredViewAsType(source, R.id.action_mark, "field 'markTextView'", TextView.class);
        // action_stop is both the stop text field and the trigger for stopButtonClick.
        view = Utils.findRequiredView(source, R.id.action_stop, "field 'stopTextView' and method 'stopButtonClick'");
        target.stopTextView = Utils.castView(view, R.id.action_stop, "field 'stopTextView'", TextView.class);
        view7f09000a = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.stopButtonClick();
            }
        });
        target.waveView = Utils.findRequiredViewAsType(source, R.id.wave_view, "field 'waveView'", WaveView.class);
        target.topLayout = Utils.findRequiredViewAsType(source, R.id.top_layout, "field 'topLayout'", LinearLayout.class);
        target.bottomLayout = Utils.findRequiredViewAsType(source, R.id.bottom_layout, "field 'bottomLayout'", LinearLayout.class);
        // Taps on the share button go to showCooperationPopWindow, and the same view is kept in
        // shareButton.
        view = Utils.findRequiredView(source, R.id.share_button, "field 'shareButton' and method 'showCooperationPopWindow'");
        target.shareButton = Utils.castView(view, R.id.share_button, "field 'shareButton'", ImageButton.class);
        view7f09000c = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.showCooperationPopWindow();
            }
        });
        // The language button is also the field languageImage; its taps call changeLanguage.
        view = Utils.findRequiredView(source, R.id.languageImage, "field 'languageImage' and method 'changeLanguage'");
        target.languageImage = Utils.castView(view, R.id.languageImage, "field 'languageImage'", ImageButton.class);
        view7f09000d = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.changeLanguage();
            }
        });
        target.operationLayout = Utils.findRequiredViewAsType(source, R.id.operationLayout, "field 'operationLayout'", LinearLayout.class);
        // This view and the next are looked up by numeric id and are bound only for clicks, with
        // no activity field.
        view = Utils.findRequiredView(source, 2131296985, "method 'startSummaryActivity'");
        view7f0902d9 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.startSummaryActivity();
            }
        });
        view = Utils.findRequiredView(source, 2131296782, "method 'startNoteActivity'");
        view7f09020e = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.startNoteActivity();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        // Takes the target before clearing it, so the releases below still reach the activity's
        // fields.
        RecordActivity target = this.target;
        // A second call finds target null and throws, rather than touching views that were already
        // released.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // After these assignments, the activity no longer holds its views through these fields.
        target.playPauseButton = null;
        target.scaleView = null;
        target.webView = null;
        target.toolbar = null;
        target.markTextView = null;
        target.stopTextView = null;
        target.waveView = null;
        target.topLayout = null;
        target.bottomLayout = null;
        target.shareButton = null;
        target.languageImage = null;
        target.operationLayout = null;

        // Each listener holds target, so clearing it stops the view from keeping the activity
        // reachable.
        view7f09000b.setOnClickListener(null);
        view7f09000b = null;
        view7f09000a.setOnClickListener(null);
        view7f09000a = null;
        view7f09000c.setOnClickListener(null);
        view7f09000c = null;
        view7f09000d.setOnClickListener(null);
        view7f09000d = null;
        view7f0902d9.setOnClickListener(null);
        view7f0902d9 = null;
        view7f09020e.setOnClickListener(null);
        view7f09020e = null;
    }
}
