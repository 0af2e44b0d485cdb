/*
 * Supplies the device-cache screen's pages from a fixed list of fragments and a changeable list of
 * titles. Each time the pager sets the primary page, the `Delegate` is told the position so it can
 * react to the visible tab.
 */
package com.mivenix.farosh.ui.adapters;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.mivenix.farosh.ui.fragments.DeviceCacheFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The device cache screen's tabs (all / mine / others / visitor), one DeviceCacheFragment each.
 */
public final class DeviceCachePagerAdapter extends FragmentStatePagerAdapter {
  /**
   * The adapter's own copy of the list, so later changes to the caller's list do not change the
   * pages.
   */
  private final List<DeviceCacheFragment> fragments = new ArrayList<>();
  private final List<String> pageTitles = new ArrayList<>();
  /**
   * Called from `setPrimaryItem` without a null check, so a delegate must always be given.
   */
  private final Delegate delegate;

  public interface Delegate {
    void catchPagerAdapterSetPrimaryPage(DeviceCachePagerAdapter adapter, int position);
  }

  public DeviceCachePagerAdapter(@NonNull final FragmentManager fm, @NonNull final List<DeviceCacheFragment> fragments,
                                 @NonNull final List<String> pageTitles, final Delegate delegate) {
    super(fm);
    this.delegate = delegate;
    this.fragments.addAll(fragments);
    this.pageTitles.addAll(pageTitles);
  }

  /**
   * Replaces every title and notifies the adapter so tabs can show the new labels; the fragments
   * stay as they are.
   */
  public void setPageTitles(@NonNull final List<String> pageTitles) {
    this.pageTitles.clear();
    this.pageTitles.addAll(pageTitles);
    notifyDataSetChanged();
  }

  @Override
  public void setPrimaryItem(@NonNull final ViewGroup container, final int position, @NonNull final Object object) {
    super.setPrimaryItem(container, position, object);
    // The pager may call this repeatedly for the same page, so the delegate can get the same
    // position more than once.
    delegate.catchPagerAdapterSetPrimaryPage(this, position);
  }

  @NonNull
  @Override
  public Fragment getItem(final int position) {
    return fragments.get(position);
  }

  @Override
  public int getCount() {
    return fragments.size();
  }

  @Nullable
  @Override
  public CharSequence getPageTitle(final int position) {
    // Titles may be fewer than fragments; pages without a title get null.
    return position < pageTitles.size() ? pageTitles.get(position) : null;
  }
}
