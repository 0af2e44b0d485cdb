/*
 * Shows a menu for choosing how records are sorted and filtered, plus a batch-operation entry, and
 * marks the current sort and filter with a visible icon. On creation it asks the view model for
 * user info and subscribes to three outputs, and the fetched user decides which icons are shown.
 * Choosing an option sends an event on RxBus, writes the choice into the cached user's config,
 * refreshes the shared current user and hands the config to the view model. The view model's
 * success output triggers another fetch, so the icons follow the saved state. Every option then
 * removes the fragment.
 */
package com.mivenix.farosh.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.michaelflisar.rxbus2.RxBus;
import com.mivenix.farosh.R;
import com.mivenix.farosh.libs.BaseFragment;
import com.mivenix.farosh.libs.CurrentUserType;
import com.mivenix.farosh.libs.qualifiers.RequiresFragmentViewModel;
import com.mivenix.farosh.libs.rx.rxbus.RecordFilterTypeChangeEvent;
import com.mivenix.farosh.libs.rx.rxbus.RecordOrderTypeChangeEvent;
import com.mivenix.farosh.libs.rx.transformers.Transformers;
import com.mivenix.farosh.models.User;
import com.mivenix.farosh.models.UserConfig;
import com.mivenix.farosh.ui.activities.MainActivity;
import com.mivenix.farosh.viewmodels.MoreFragmentViewModel;

@RequiresFragmentViewModel(MoreFragmentViewModel.ViewModel.class)
public class MoreFragment extends BaseFragment<MoreFragmentViewModel.ViewModel> {

    /**
     * Last user delivered by fetchUserInfoSuccess; it stays null until the first fetch, and
     * setSortType and setFilterType do nothing while it is null.
     */
    private User user;
    private CurrentUserType currentUser;

    public static MoreFragment newInstance() {
        return new MoreFragment();
    }

    @BindView(R.id.iv_sort_updatetime)
    protected ImageView ivSortUpdateTime;

    @BindView(R.id.iv_sort_createtime)
    protected ImageView ivSortCreateTime;

    @BindView(R.id.iv_sort_name)
    protected ImageView ivSortName;

    @BindView(R.id.iv_filter_all)
    protected ImageView ivFilterAll;

    @BindView(R.id.iv_filter_mine)
    protected ImageView ivFilterMine;

    @BindView(R.id.iv_filter_share)
    protected ImageView ivFilterShare;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_more, container, false);
        ButterKnife.bind(this, view);
        // The host must be MainActivity; any other activity makes this cast throw
        // ClassCastException.
        currentUser = ((MainActivity)getActivity()).environment().currentUser();

        viewModel.inputs.fetchUserInfo();
        // Each subscription here is bound to the fragment lifecycle and delivered on the UI
        // thread, so the handlers can touch views directly.
        viewModel.outputs.fetchUserInfoSuccess()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(user -> onFetchUserInfoSuccess(user));

        viewModel.outputs.successSortSet()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(__ -> onSortSetSuccess());

        viewModel.outputs.successFilterSet()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(__ -> onFilterSetSuccess());

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void back() {
        // Removes this fragment from its manager; every click handler calls this right after
        // starting its change.
        getFragmentManager().beginTransaction().remove(this).commit();
    }

    /**
     * The event is sent first, so listeners react at once. The current user is then read once
     * through take(1) and given the cached user's config with the new sort type. It is refreshed
     * before the view model stores the change. For example, sortByName passes SORT_TYPE_TITLE
     * through every one of these steps.
     */
    private void setSortType(int order) {
        if (user == null) {
            return;
        }
        RxBus.get().send(new RecordOrderTypeChangeEvent(order));
        currentUser.observable()
                .take(1)
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(u -> {
                    // The config comes from the fetched user, not from u, and u.setConfig makes
                    // that object u's config.
                    UserConfig config = user.getConfig();
                    config.setSort_type(order);
                    u.setConfig(config);
                    currentUser.refresh(u);
                    viewModel.inputs.setSortType(order, config);
                });
    }

    /**
     * Works like setSortType but sets the filter field, and sends a RecordFilterTypeChangeEvent
     * first.
     */
    private void setFilterType(int filterType) {
        if (user == null) {
            return;
        }
        RxBus.get().send(new RecordFilterTypeChangeEvent(filterType));
        currentUser.observable()
                .take(1)
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(u -> {
                    UserConfig config = user.getConfig();
                    config.setFilter_type(filterType);
                    u.setConfig(config);
                    currentUser.refresh(u);
                    viewModel.inputs.setFilterType(filterType, config);
                });
    }

    @OnClick(R.id.layout_sort_updatetime)
    public void sortByUpdateTime() {
        setSortType(UserConfig.SORT_TYPE_UPDATETIME);
        back();
    }

    @OnClick(R.id.layout_sort_createtime)
    public void sortByCreateTime() {
        setSortType(UserConfig.SORT_TYPE_CREATETIME);
        back();
    }

    @OnClick(R.id.layout_sort_name)
    public void sortByName() {
        setSortType(UserConfig.SORT_TYPE_TITLE);
        back();
    }

    @OnClick(R.id.layout_filter_all)
    public void filterAll() {
        setFilterType(UserConfig.FILTER_TYPE_ALL);
        back();
    }

    @OnClick(R.id.layout_filter_mine)
    public void filterMine() {
        setFilterType(UserConfig.FILTER_TYPE_MINE);
        back();
    }

    @OnClick(R.id.layout_filter_share)
    public void filterShare() {
        setFilterType(UserConfig.FILTER_TYPE_SHARE);
        back();
    }

    /**
     * Hides all three sort icons, so exactly one is visible after a matched case sets its own.
     */
    private void resetSortType() {
        ivSortUpdateTime.setVisibility(View.INVISIBLE);
        ivSortCreateTime.setVisibility(View.INVISIBLE);
        ivSortName.setVisibility(View.INVISIBLE);
    }

    private void resetFilterType() {
        ivFilterAll.setVisibility(View.INVISIBLE);
        ivFilterMine.setVisibility(View.INVISIBLE);
        ivFilterShare.setVisibility(View.INVISIBLE);
    }

    @OnClick(R.id.layout_operate_batch)
    public void operateBatch() {
        viewModel.inputs.operateBatchButtonClick();
        back();
    }

    /**
     * A null user is ignored and keeps the earlier state. Each switch resets its group only when
     * the value matches a known constant, so an unrecognized sort or filter type leaves that
     * group's icons as they were.
     */
    private void onFetchUserInfoSuccess(User user) {
        if (user == null) {
            return;
        }
        this.user = user;
        switch (user.getConfig().getSort_type()) {
            case UserConfig.SORT_TYPE_CREATETIME:
                resetSortType();
                ivSortCreateTime.setVisibility(View.VISIBLE);
                break;
            case UserConfig.SORT_TYPE_UPDATETIME:
                resetSortType();
                ivSortUpdateTime.setVisibility(View.VISIBLE);
                break;
            case UserConfig.SORT_TYPE_TITLE:
                resetSortType();
                ivSortName.setVisibility(View.VISIBLE);
                break;
        }
        switch (user.getConfig().getFilter_type()) {
            case UserConfig.FILTER_TYPE_ALL:
                resetFilterType();
                ivFilterAll.setVisibility(View.VISIBLE);
                break;
            case UserConfig.FILTER_TYPE_MINE:
                resetFilterType();
                ivFilterMine.setVisibility(View.VISIBLE);
                break;
            case UserConfig.FILTER_TYPE_SHARE:
                resetFilterType();
                ivFilterShare.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Refetching after a successful save lets onFetchUserInfoSuccess redraw the icons from the
     * stored config.
     */
    private void onSortSetSuccess() {
        viewModel.inputs.fetchUserInfo();
    }

    private void onFilterSetSuccess() {
        viewModel.inputs.fetchUserInfo();
    }
}
