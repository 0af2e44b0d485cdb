/*
 * Backs a ViewPager of summary pages with a fragment list and a parallel envelope list that
 * supplies each page's title. Both lists are read on every call, so changes the caller makes to
 * them show up after notifyDataSetChanged. Whenever the pager sets a primary page, it reports that
 * position to an optional delegate.
 */
package com.mivenix.farosh.ui.adapters;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.mivenix.farosh.services.apiresponses.SummaryEnvelope;

import java.util.List;

/**
 * One page per summary module. The caller's lists are kept by reference: the editor removes
 * modules from its own lists and then calls notifyDataSetChanged, so every page is re-resolved.
 */
public final class SummaryPagerAdapter extends FragmentStatePagerAdapter {
  private final List<Fragment> fragments;
  private final List<SummaryEnvelope> envelopes;
  private final Delegate delegate;

  public interface Delegate {
    void mainPagerAdapterSetPrimaryPage(SummaryPagerAdapter adapter, int position);
  }

  public SummaryPagerAdapter(@NonNull FragmentManager fm,
                             @NonNull List<Fragment> fragments,
                             @NonNull List<SummaryEnvelope> envelopes,
                             Delegate delegate) {
    super(fm);
    this.fragments = fragments;
    this.envelopes = envelopes;
    this.delegate = delegate;
  }

  @Override
  public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
    // The base class runs first, so the fragment is already primary when the delegate hears the
    // position.
    super.setPrimaryItem(container, position, object);
    if (delegate != null) {
      delegate.mainPagerAdapterSetPrimaryPage(this, position);
    }
  }

  @NonNull
  @Override
  public Fragment getItem(int position) {
    return fragments.get(position);
  }

  @Override
  public int getItemPosition(@NonNull Object object) {
    // POSITION_NONE marks every page as gone, so notifyDataSetChanged tears down and rebuilds all
    // pages from the current lists instead of matching old positions.
    return POSITION_NONE;
  }

  @Override
  public int getCount() {
    return fragments.size();
  }

  @Override
  public CharSequence getPageTitle(int position) {
    // If envelopes is shorter than fragments, the extra pages get a null title instead of an index
    // error.
    return position < envelopes.size() ? envelopes.get(position).getName() : null;
  }
}
