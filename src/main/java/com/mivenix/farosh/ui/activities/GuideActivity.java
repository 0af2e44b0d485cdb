/*
 * Pages through the guide_pages string array in a ViewPager, one TextView per entry. A single
 * button advances one page, or on the last page ends the guide. The adapter, the page listener,
 * updateButton and next all read the same pages array and the pager's current item, so the button
 * label always matches the page shown. Ending the guide tells the view model the pages were
 * viewed, starts LoginActivity and finishes this screen.
 */
package com.mivenix.farosh.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.mivenix.farosh.R;
import com.mivenix.farosh.libs.BaseActivity;
import com.mivenix.farosh.libs.qualifiers.RequiresActivityViewModel;
import com.mivenix.farosh.viewmodels.GuideViewModel;

/**
 * Shows the intro pages once; finishing them marks the guide as seen and goes on to login.
 */
@RequiresActivityViewModel(GuideViewModel.ViewModel.class)
public final class GuideActivity extends BaseActivity<GuideViewModel.ViewModel> {
    private ViewPager pager;
    private Button nextButton;
    private String[] pages;

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        // Loaded before the adapter is set, because getCount reads its length as soon as the
        // adapter is attached.
        pages = getResources().getStringArray(R.array.guide_pages);
        pager = findViewById(R.id.guide_pager);
        nextButton = findViewById(R.id.guide_next);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public boolean isViewFromObject(@NonNull final View view, @NonNull final Object object) {
                // Each page's key is its own inflated TextView, which instantiateItem returns, so
                // identity comparison is enough.
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull final ViewGroup container, final int position) {
                // Inflated without attaching so it can be added explicitly and returned as the
                // page key.
                final TextView page = (TextView) getLayoutInflater().inflate(R.layout.guide_page, container, false);
                page.setText(pages[position]);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(@NonNull final ViewGroup container, final int position, @NonNull final Object object) {
                container.removeView((View) object);
            }
        });
        // Swipes change the page without going through next, so the label is refreshed here too.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(final int position) {
                updateButton();
            }
        });
        nextButton.setOnClickListener(v -> next());
        // Sets the label for the first page. With a single entry, page 0 is already the last one
        // and shows guide_start.
        updateButton();
    }

    private void updateButton() {
        // Example: with 3 pages, items 0 and 1 show guide_next and item 2 shows guide_start.
        nextButton.setText(pager.getCurrentItem() == pages.length - 1 ? R.string.guide_start : R.string.guide_next);
    }

    private void next() {
        // Advances while not on the last page. With an empty array, 0 < -1 is false, so the first
        // click ends the guide.
        if (pager.getCurrentItem() < pages.length - 1) {
            pager.setCurrentItem(pager.getCurrentItem() + 1);
            return;
        }
        // Reported before LoginActivity starts; finish then drops the guide from the back stack.
        viewModel.inputs.guidePagesHaveBeenViewed();
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }
}
