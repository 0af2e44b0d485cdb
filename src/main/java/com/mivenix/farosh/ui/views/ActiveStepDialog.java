/*
 * Shows a ViewPager whose adapter builds one page for each entry of STEPS. For each position it
 * creates an ActiveStepFragment, gives it the step number under "argument_otg_active_step", and
 * calls onCreateView directly to get a view. That view is also the pager's key object for the
 * page. Pages the pager drops are removed from the container, and instantiateItem rebuilds them
 * when they are needed again.
 */
package com.mivenix.farosh.ui.views;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialog;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.mivenix.farosh.ui.fragments.ActiveStepFragment;

/**
 * Shows the three OTG activation steps as swipeable pages; each page is the view an
 * {@link ActiveStepFragment} builds for its step number.
 */
public class ActiveStepDialog extends AppCompatDialog {
    /**
     * Sets the page order; position 0 shows ACTIVE_STEP1.
     */
    private static final int[] STEPS = {ActiveStepFragment.ACTIVE_STEP1, ActiveStepFragment.ACTIVE_STEP2, ActiveStepFragment.ACTIVE_STEP3};

    public ActiveStepDialog(final Context context) {
        super(context);
        final ViewPager pager = new ViewPager(context);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return STEPS.length;
            }

            @Override
            public boolean isViewFromObject(@NonNull final View view, @NonNull final Object object) {
                // A plain identity check works because instantiateItem returns the page view
                // itself as the key.
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull final ViewGroup container, final int position) {
                final ActiveStepFragment step = new ActiveStepFragment();
                final Bundle arguments = new Bundle();
                arguments.putInt("argument_otg_active_step", STEPS[position]);
                step.setArguments(arguments);
                // The fragment is never added to a fragment manager; only the view it inflates is
                // used, with no saved state.
                final View page = step.onCreateView(LayoutInflater.from(container.getContext()), container, null);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(@NonNull final ViewGroup container, final int position, @NonNull final Object object) {
                container.removeView((View) object);
            }
        });
        // The pager fills the dialog's width, and its height is set to wrap content.
        setContentView(pager, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
