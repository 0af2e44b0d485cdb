/*
 * An information screen with no inputs of its own. jumpActivity starts it from any activity with a
 * slide-in-from-right transition. onCreate only inflates the notice layout and sets the toolbar
 * title, and leaving slides from the left. The view model is attached through the annotation, but
 * no inputs or outputs are used here.
 */
package com.mivenix.farosh.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mivenix.farosh.R;
import com.mivenix.farosh.libs.BaseActivity;
import com.mivenix.farosh.libs.qualifiers.RequiresActivityViewModel;
import com.mivenix.farosh.libs.utils.TransitionUtils;
import com.mivenix.farosh.ui.toolbars.FaroshToolbar;
import com.mivenix.farosh.viewmodels.GetActiveCodeViewModel;

/**
 * Tells the user how to get an activation code.
 */
@RequiresActivityViewModel(GetActiveCodeViewModel.ViewModel.class)
public final class GetActiveCodeNoticeActivity extends BaseActivity<GetActiveCodeViewModel.ViewModel> {

    /**
     * Static entry point so callers need no Intent setup. The transition is applied to the caller
     * right after the start so it belongs to this launch.
     */
    public static void jumpActivity(final @NonNull Activity activity) {
        activity.startActivity(new Intent(activity, GetActiveCodeNoticeActivity.class));
        TransitionUtils.transition(activity, TransitionUtils.slideInFromRight());
    }

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_active_code_notice);
        ((FaroshToolbar) findViewById(R.id.toolbar)).setTitle(R.string.get_active_code_title);
    }

    @Override
    protected @Nullable Pair<Integer, Integer> exitTransition() {
        // Exit transition, the reverse of the slide used by jumpActivity.
        return TransitionUtils.slideInFromLeft();
    }
}
