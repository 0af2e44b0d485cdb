/*
 * Drives a pager of MainFragment pages with FragmentStatePagerAdapter: the page count and titles
 * come from the RecordSection list, and each page comes from the fragment list at the same index.
 * Each primary-page call is reported to the delegate. setData swaps both lists, and because
 * getItemPosition answers POSITION_NONE for MainFragment pages, the pager drops and recreates
 * them. takeParams pushes new RecordParams to every page that is instantiated and attached.
 */
package com.mivenix.farosh.ui.adapters;

import android.annotation.SuppressLint;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.mivenix.farosh.models.RecordSection;
import com.mivenix.farosh.services.apirequests.RecordParams;
import com.mivenix.farosh.ui.fragments.MainFragment;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

public final class MainPagerAdapter extends FragmentStatePagerAdapter {
  /**
   * Both lists are copied in and must stay the same length, since getCount uses the titles while
   * getItem and instantiateItem index the fragments.
   */
  private List<MainFragment> fragments = new ArrayList<>();
  private List<RecordSection> pageTitles = new ArrayList<>();
  private final Delegate delegate;

  public interface Delegate {
    void mainPagerAdapterSetPrimaryPage(MainPagerAdapter adapter, int position);
  }

  public MainPagerAdapter(@NonNull FragmentManager fm,
                          @NonNull List<MainFragment> fragments,
                          @NonNull List<RecordSection> pageTitles,
                          Delegate delegate) {
    super(fm);
    this.delegate = delegate;
    this.fragments.clear();
    this.fragments.addAll(fragments);
    this.pageTitles.clear();
    this.pageTitles.addAll(pageTitles);
  }

  public void setData(@NonNull List<MainFragment> fragments,
                      @NonNull List<RecordSection> pageTitles) {
    this.fragments.clear();
    this.fragments.addAll(fragments);
    this.pageTitles.clear();
    this.pageTitles.addAll(pageTitles);
    notifyDataSetChanged();
  }

  @Override
  public void setPrimaryItem(@NonNull ViewGroup container,
                             int position,
                             @NonNull Object object) {
    super.setPrimaryItem(container, position, object);
    // The delegate is called on every setPrimaryItem call, not only when the page changes.
    delegate.mainPagerAdapterSetPrimaryPage(this, position);
  }

  @NonNull
  @Override
  public Object instantiateItem(@NonNull ViewGroup container, int position) {
    MainFragment fragment = (MainFragment) super.instantiateItem(container, position);
    // The instance from super may be a restored fragment rather than the list entry, so it
    // replaces that entry and takeParams keeps reaching the live page.
    fragments.set(position, fragment);
    return fragment;
  }

  @NonNull
  @Override
  public Fragment getItem(int position) {
    return fragments.get(position);
  }

  @Override
  public int getCount() {
    return pageTitles.size();
  }

  @Override
  public CharSequence getPageTitle(int position) {
    return pageTitles.get(position).getSectionName();
  }

  @Override
  public int getItemPosition(Object object) {
    // Class names are compared, so only the exact MainFragment class matches; any other object
    // gets the default answer.
    if (object.getClass().getName().equals(MainFragment.class.getName()) || object.getClass().getName().equals(MainFragment.class.getName())) {
      return POSITION_NONE;
    }

    return super.getItemPosition(object);
  }

  @SuppressLint("CheckResult")
  public void takeParams(@NonNull RecordParams params) {
    Observable.fromIterable(fragments)
        .filter(MainFragment::isInstantiated)
        .filter(MainFragment::isAttached)
        .subscribe(frag -> frag.updateParams(params));
  }
}
