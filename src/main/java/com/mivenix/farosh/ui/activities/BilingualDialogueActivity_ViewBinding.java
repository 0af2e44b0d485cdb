/*
 * Binds the activity's view fields to views found by resource id under a root view, and hooks the
 * back button's clicks to the activity's backClick through a debouncing listener. The constructor
 * does every lookup, and unbind later clears each bound field and the click listener. An instance
 * serves one target, and unbind may run only once, after construction has succeeded.
 */
package com.mivenix.farosh.ui.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivenix.farosh.R;
import com.mivenix.farosh.ui.toolbars.FaroshToolbar;
import com.mivenix.farosh.ui.views.WaveView;

public class BilingualDialogueActivity_ViewBinding implements Unbinder {
    private BilingualDialogueActivity target;
    /**
     * Keeps the back button so unbind can detach the click listener set on it in the constructor.
     */
    private View view7f090063;

    @UiThread
    public BilingualDialogueActivity_ViewBinding(BilingualDialogueActivity target) {
        // Uses the window's decor view as the lookup root, so the activity's content view must
        // already be set or the required lookups below will fail.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public BilingualDialogueActivity_ViewBinding(final BilingualDialogueActivity target, View source) {
        this.target = target;

        View view;
        // Each required lookup throws if the id is absent under the root or the view is not of the
        // given class; the quoted text names the field in that error.
        target.rvDialogue = Utils.findRequiredViewAsType(source, R.id.rv_dialogue, "field 'rvDialogue'", RecyclerView.class);
        target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
        target.ivChinese = Utils.findRequiredViewAsType(source, R.id.iv_chinese, "field 'ivChinese'", ImageView.class);
        target.tvChinese = Utils.findRequiredViewAsType(source, R.id.tv_chinese, "field 'tvChinese'", TextView.class);
        target.tvChineseTip = Utils.findRequiredViewAsType(source, R.id.tv_chinese_tip, "field 'tvChineseTip'", TextView.class);
        target.rlChinese = Utils.findRequiredViewAsType(source, R.id.rl_chinese, "field 'rlChinese'", RelativeLayout.class);
        target.ivEnglish = Utils.findRequiredViewAsType(source, R.id.iv_english, "field 'ivEnglish'", ImageView.class);
        target.tvEnglish = Utils.findRequiredViewAsType(source, R.id.tv_english, "field 'tvEnglish'", TextView.class);
        target.tvEnglishTip = Utils.findRequiredViewAsType(source, R.id.tv_english_tip, "field 'tvEnglishTip'", TextView.class);
        target.rlEnglish = Utils.findRequiredViewAsType(source, R.id.rl_english, "field 'rlEnglish'", RelativeLayout.class);
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", FaroshToolbar.class);
        target.tvNetworkTip = Utils.findRequiredViewAsType(source, R.id.tv_network_tip, "field 'tvNetworkTip'", TextView.class);
        target.languageLayout = Utils.findRequiredViewAsType(source, R.id.languageLayout, "field 'languageLayout'", LinearLayout.class);
        target.waveViewChinese = Utils.findRequiredViewAsType(source, R.id.waveView_chinese, "field 'waveViewChinese'", WaveView.class);
        target.waveViewEnglish = Utils.findRequiredViewAsType(source, R.id.waveView_english, "field 'waveViewEnglish'", WaveView.class);
        // The back button is looked up as a plain View because only its click listener is needed.
        view = Utils.findRequiredView(source, R.id.backButton, "method 'backClick'");
        view7f090063 = view;
        // The debouncing listener collapses rapid repeated taps, so a double tap calls backClick
        // once instead of twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.backClick();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        BilingualDialogueActivity target = this.target;
        // A second unbind, or one after the target was cleared, fails loudly here instead of
        // silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing the target first marks this binding as spent before any field is touched.
        this.target = null;

        // Nulling the fields drops the activity's references to the views, so nothing outlives the
        // view hierarchy through them.
        target.rvDialogue = null;
        target.swipeRefreshLayout = null;
        target.ivChinese = null;
        target.tvChinese = null;
        target.tvChineseTip = null;
        target.rlChinese = null;
        target.ivEnglish = null;
        target.tvEnglish = null;
        target.tvEnglishTip = null;
        target.rlEnglish = null;
        target.toolbar = null;
        target.tvNetworkTip = null;
        target.languageLayout = null;
        target.waveViewChinese = null;
        target.waveViewEnglish = null;

        // The anonymous listener captures the activity, so detaching it keeps the button from
        // holding the activity after unbind.
        view7f090063.setOnClickListener(null);
        view7f090063 = null;
    }
}
