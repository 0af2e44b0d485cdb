/*
 * Shows the audio recordings cached on a device in four tabs (all, mine, others', visitor) and
 * lets the user sync or delete the ones they select. The view model's cache list fills cacheMap,
 * sorted by directory name in descending order, and packageData splits the same DeviceCache
 * objects into the three group maps by user id. cacheListArray and fragments hold the four maps
 * and their fragments in matching order, and both are indexed by currentTabPosition. The manage
 * button toggles edit mode, which shows the sync/delete bar; selected items are marked as waiting
 * and handed to the view model. Status updates from the view model either change an item's status
 * or remove it and shrink the used-space figure, and MQTT events from the bus are passed to the
 * view model.
 */
package com.mivenix.farosh.ui.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Pair;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.tabs.TabLayout;
import com.michaelflisar.rxbus2.RxBusBuilder;
import com.michaelflisar.rxbus2.rx.RxBusMode;
import com.mivenix.farosh.R;
import com.mivenix.farosh.libs.BaseActivity;
import com.mivenix.farosh.libs.qualifiers.RequiresActivityViewModel;
import com.mivenix.farosh.libs.rx.transformers.Transformers;
import com.mivenix.farosh.libs.utils.FaroshUtils;
import com.mivenix.farosh.libs.utils.TransitionUtils;
import com.mivenix.farosh.models.CacheInfo;
import com.mivenix.farosh.models.DeviceCache;
import com.mivenix.farosh.services.mqtt.MqttManager;
import com.mivenix.farosh.services.mqtt.modles.MqttEvent;
import com.mivenix.farosh.ui.adapters.DeviceCachePagerAdapter;
import com.mivenix.farosh.ui.fragments.DeviceCacheFragment;
import com.mivenix.farosh.ui.views.ConfirmDialog;
import com.mivenix.farosh.ui.views.LoadingDialog;
import com.mivenix.farosh.ui.views.SortTabLayout;
import com.mivenix.farosh.viewmodels.DeviceCacheViewModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 设备缓存音频界面
 */
@RequiresActivityViewModel(DeviceCacheViewModel.ViewModel.class)
public final class DeviceCacheActivity extends BaseActivity<DeviceCacheViewModel.ViewModel> implements DeviceCachePagerAdapter.Delegate, DeviceCacheFragment.SelectChangeListener {

    @BindView(R.id.catch_text)
    protected TextView catchText;
    @BindView(R.id.catch_tab_layout)
    protected SortTabLayout catchTabLayout;
    @BindView(R.id.catch_view_pager)
    protected ViewPager catchViewPager;
    @BindView(R.id.manage_layout)
    protected LinearLayout manageLayout;
    @BindView(R.id.manage_text)
    protected TextView manageText;
    @BindView(R.id.sync)
    protected TextView syncText;
    @BindView(R.id.delete)
    protected TextView deleteText;

    /**
     * Fragments for the four tabs, in the same order as cacheListArray; getTargetFragment indexes
     * both lists with currentTabPosition.
     */
    private final List<DeviceCacheFragment> fragments = new ArrayList<>();
    // 存放所有的缓存table数据
    private final List<Map<String, DeviceCache>> cacheListArray = new ArrayList<>();
    // 全部有序map
    private final Map<String, DeviceCache> cacheMap = new LinkedHashMap<>();
    // 我的有序map
    private final Map<String, DeviceCache> myCachesMap = new LinkedHashMap<>();
    // 其他有序map
    private final Map<String, DeviceCache> otherCachesMap = new LinkedHashMap<>();
    // 游客有序map
    private final Map<String, DeviceCache> visitorCachesMap = new LinkedHashMap<>();

    private DeviceCachePagerAdapter pagerAdapter;
    private DeviceCacheFragment cacheFragment;
    private DeviceCacheFragment myCacheFragment;
    private DeviceCacheFragment otherFragment;
    private DeviceCacheFragment visitorFragment;
    // 是否在编辑状态
    private boolean isEditMode;

    // 已占用内存大小（MB）
    private long usedNumber;
    // 总内存大小（MB）
    private long totalNumber;
    /**
     * Formatted used/total text shown in the header; it is first read from the launching intent
     * and rebuilt after each removal.
     */
    private String catchNumber;
    // 当前页卡位置
    private int currentTabPosition;
    /**
     * Each dialog is created on first use and reused after that.
     */
    private ConfirmDialog confirmDialog;
    private ConfirmDialog checkDeleteDialog;
    private ConfirmDialog checkNoDeleteDialog;
    private LoadingDialog loadingDialog;


    @SuppressLint("CheckResult")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_device_cache);
        ButterKnife.bind(this);

        // initData must run before setupViews: setupViews ends in checkManage, which needs the
        // current tab's fragment, and getTargetFragment returns null while cacheListArray is still
        // empty.
        initData();
        setupViews();
        // 主动发起设备缓存音频信息查询
        viewModel.inputs.inquiryCache();
        // 监听返回的设备数据
        viewModel.outputs.cacheListObtained().compose(bindToLifecycle()).compose(Transformers.observeForUI()).subscribe(caches -> {
            // 数列重排，从大到小
            Collections.sort(caches, (o1, o2) -> {
                // Compares o2 to o1 so directory names sort in descending string order, e.g. "b"
                // before "a"; the sign of compareTo is mapped to 1, -1 or 0.
                long res = o2.getDirName().compareTo(o1.getDirName());
                if (res > 0) {
                    return 1;
                } else if (res < 0) {
                    return -1;
                } else {
                    return 0;
                }
            });

            // Cleared first so directories the device no longer reports drop out; reinserting in
            // sorted order keeps the LinkedHashMap in that order.
            cacheMap.clear();
            // 存入全部数据
            for (DeviceCache deviceCache : caches) {
                cacheMap.put(deviceCache.getDirName(), deviceCache);
            }

            setCatchText();
            // Re-splits the list into the group maps using the current edit mode, so a list that
            // arrives during editing also unchecks every item.
            packageData(cacheMap, isEditMode);

            // Titles are rebuilt so the tab counts match the new maps, then only the visible tab
            // is refreshed.
            pagerAdapter.setPageTitles(getPageTitles());
            refreshTargetData();
        });

        // 通知对应缓存item变更选中状态
        viewModel.outputs.notifyDelegateOfCheck().compose(bindToLifecycle()).compose(Transformers.observeForUI()).subscribe(this::setCacheItemChecked);

        // 当缓存状态数据变更，同步数据到列表
        viewModel.outputs.notifyDataChanged().compose(bindToLifecycle()).compose(Transformers.observeForUI()).subscribe(cacheInfo -> {
            // Updates for directories that are not in the current list are ignored.
            if (!cacheMap.containsKey(cacheInfo.getDirName())) {
                return;
            }
            DeviceCache d = cacheMap.get(cacheInfo.getDirName());
            // Whatever the new status is, the item is unchecked and leaves the selection of the
            // current tab's fragment.
            d.setChecked(false);
            getTargetFragment().getSelectList().remove(d);

            // A finished upload-and-delete or a delete means the item is gone from the device, so
            // it is dropped from the all-map and from its group map; the group is chosen from
            // cacheInfo's user id the same way packageData chooses it.
            if (cacheInfo.getStatus() == CacheInfo.Action.UPLOAD_SUCCESS_DELETED.getValue() || cacheInfo.getStatus() == CacheInfo.Action.DELETE_SUCCESS.getValue()) {
                // 按文件长度粗略扣减已占用容量（MB）
                usedNumber = (usedNumber * 1024 * 1024 - d.getTotalFileLength()) / 1024 / 1024;

                // Example: usedNumber 10 and a file length of 3,145,728 give (10,485,760 −
                // 3,145,728) / 1,048,576 = 7. Integer division drops any fraction, and a result
                // below zero is clamped to 0.
                if (usedNumber < 0) {
                    usedNumber = 0;
                }
                // Rebuilt here, and the header picks it up in refreshWithDataChange at the end of
                // this handler.
                catchNumber = FaroshUtils.getFormatSizeFromMB(usedNumber) + "/" + FaroshUtils.getFormatSizeFromMB(totalNumber);

                cacheMap.remove(cacheInfo.getDirName());
                cacheFragment.refresh(cacheMap);
                if (isVisitor(cacheInfo.getUserId())) {
                    visitorCachesMap.remove(cacheInfo.getDirName());
                    visitorFragment.refresh(visitorCachesMap);
                } else {
                    if (isMine(cacheInfo.getUserId())) {
                        myCachesMap.remove(cacheInfo.getDirName());
                        myCacheFragment.refresh(myCachesMap);
                    } else {
                        otherCachesMap.remove(cacheInfo.getDirName());
                        otherFragment.refresh(otherCachesMap);
                    }
                }

            } else {
                // Any other status is stored on the shared object, so refreshing the all-map and
                // the group map shows it in both tabs.
                d.setStatus(cacheInfo.getStatus());
                cacheFragment.refresh(cacheMap);
                if (isVisitor(cacheInfo.getUserId())) {
                    visitorFragment.refresh(visitorCachesMap);
                } else {
                    if (isMine(cacheInfo.getUserId())) {
                        myCacheFragment.refresh(myCachesMap);
                    } else {
                        otherFragment.refresh(otherCachesMap);
                    }
                }
            }

            // Runs for both branches, updating the tab counts and the header.
            refreshWithDataChange();
        });
        // 监听mqtt返回的事件
        RxBusBuilder.create(MqttEvent.class).withBound(this).withQueuing(this).withMode(RxBusMode.Main).subscribe(mqttEvent -> {
            // Events arrive on the main thread, are bound to this activity, and are passed
            // unchanged to the view model.
            viewModel.inputs.deliverRecordEvent(mqttEvent);
        });
    }

    private void refreshWithDataChange() {
        // 修改当前页卡数
        pagerAdapter.setPageTitles(getPageTitles());
        // 修改使用内存量
        setCatchText();
    }

    /**
     * 通知对应缓存item变更选中状态
     */
    private void setCacheItemChecked(Pair<DeviceCache, Boolean> cacheBooleanPair) {

        // 修改全部列表里的对应值
        for (DeviceCache cache : cacheMap.values()) {
            // Items are matched by directory name. The group maps hold the same instances, so the
            // new check state shows in every tab.
            if (cacheBooleanPair.first.getDirName().equals(cache.getDirName())) {
                cache.setChecked(cacheBooleanPair.second);
            }
        }
    }

    /**
     * True if any given item has user id 0; syncAction uses this to ask whether visitor audio
     * should be deleted after the sync.
     */
    private boolean isHasVisitor(List<DeviceCache> list) {
        for (DeviceCache deviceCache : list) {
            if (isVisitor(deviceCache)) {
                return true;
            }
        }
        return false;
    }

    private void refreshTargetData() {
        DeviceCacheFragment deviceCacheFragment = getTargetFragment();
        // The fragment is null when currentTabPosition is beyond the four entries, and then
        // nothing is refreshed.
        if (deviceCacheFragment != null) {
            deviceCacheFragment.refresh(getTargetMap());
        }
    }

    private Map<String, DeviceCache> getTargetMap() {
        // An out-of-range position yields a fresh empty map, so callers iterate over nothing
        // instead of failing.
        if (currentTabPosition > cacheListArray.size() - 1) {
            return new LinkedHashMap<>();
        }
        return cacheListArray.get(currentTabPosition);
    }

    private DeviceCacheFragment getTargetFragment() {
        // The bounds are checked against cacheListArray while fragments is indexed, which relies
        // on both lists holding four entries in matching order.
        if (currentTabPosition > cacheListArray.size() - 1) {
            return null;
        }
        return fragments.get(currentTabPosition);
    }

    /**
     * Builds the sync list from the current tab. Every item in the tab, checked or not, gets its
     * delete flag: visitor items take the caller's choice and all others get 1. Checked items that
     * are not already operating are marked waiting-upload if they belong to a visitor or to the
     * current user, and are returned. Other users' items are marked no-sync-limit and left out.
     * Example: checked items from user 0, from the current user and from another user yield a list
     * of two.
     */
    private List<DeviceCache> collectSyncCheckedCacheItem(boolean delete) {
        List<DeviceCache> cacheList = new ArrayList<>();
        Map<String, DeviceCache> map = getTargetMap();
        for (DeviceCache cache : map.values()) {
            // 是否删除游客音频
            if (isVisitor(cache)) {
                if (delete) {
                    cache.setDelete(1);
                } else {
                    cache.setDelete(0);
                }
            } else {
                cache.setDelete(1);
            }

            if (cache.isChecked() && !DeviceCache.isOperating(cache)) {
                if (isVisitor(cache)) {
                    cache.setStatus(CacheInfo.Action.WAITING_UPLOAD.getValue());
                } else {
                    if (isMine(cache)) {
                        cache.setStatus(CacheInfo.Action.WAITING_UPLOAD.getValue());
                    } else {
                        cache.setStatus(CacheInfo.Action.NO_SYNC_LIMIT.getValue());
                        continue;
                    }
                }
                cacheList.add(cache);
            }
        }
        return cacheList;
    }

    /**
     * Every checked item in the current tab that is not already operating is marked waiting-delete
     * and returned, whoever owns it.
     */
    private List<DeviceCache> collectDeleteCheckedCacheItem() {
        List<DeviceCache> cacheList = new ArrayList<>();
        Map<String, DeviceCache> map = getTargetMap();
        for (DeviceCache cache : map.values()) {
            if (cache.isChecked() && !DeviceCache.isOperating(cache)) {
                cache.setStatus(CacheInfo.Action.WAITING_DELETE.getValue());
                cacheList.add(cache);
            }
        }
        return cacheList;
    }

    private void setupViews() {
        initFragments();

        Intent intent = getIntent();
        if (intent != null) {
            // Cache sizes come from the launching intent; the used and total figures default to 0
            // when the extras are absent.
            catchNumber = intent.getStringExtra("com.anewsmy.farosh.intent_cache_number");
            usedNumber = intent.getLongExtra("com.mivenix.farosh.intent_cache_used_number", 0);
            totalNumber = intent.getLongExtra("com.mivenix.farosh.intent_cache_total_number", 0);
        }

        loadingDialog = new LoadingDialog(this);
        loadingDialog.insShow();

        // The first titles all show (0), because the maps are still empty at this point.
        pagerAdapter = new DeviceCachePagerAdapter(getSupportFragmentManager(), fragments, getPageTitles(), this);
        catchViewPager.setAdapter(pagerAdapter);
        catchTabLayout.setupWithViewPager(catchViewPager);

        catchTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The position is stored first, because getTargetFragment and refreshTargetData
                // both read it. The bar buttons then reflect that tab's own selection.
                currentTabPosition = tab.getPosition();
                selectChange(getTargetFragment().getSelectList());
                refreshTargetData();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // Sets the bar for the starting state; outside edit mode the bar is hidden.
        checkManage();
    }

    private void checkManage() {
        selectChange(getTargetFragment().getSelectList());
    }

    @Override
    public void selectChange(List<DeviceCache> selectList) {
        // Fragments call this when their selection changes, and it is also called after tab or
        // mode switches; each setter hides the bar outside edit mode.
        setDeleteText(selectList);
        setSyncText(selectList);
        setManageText(selectList);
    }

    @OnClick(R.id.delete)
    public void deleteAction() {
        // The device counts as online only when MqttManager has a non-empty primary device;
        // otherwise only a toast is shown.
        if (!isDeviceOnline()) {
            Toast.makeText(this, getString(R.string.no_device_online), Toast.LENGTH_LONG).show();
            return;
        }
        showCheckDeleteDialog();
    }

    @OnClick(R.id.sync)
    public void syncAction() {
        if (!isDeviceOnline()) {
            Toast.makeText(this, getString(R.string.no_device_online), Toast.LENGTH_LONG).show();
            return;
        }
        // If any selected item belongs to a visitor, the user chooses whether to delete visitor
        // audio after the sync. Otherwise syncFile(false) runs, which still flags non-visitor
        // items with delete 1.
        if (isHasVisitor(getTargetFragment().getSelectList())) {
            showCheckNoDeleteDialog();
        } else {
            syncFile(false);
        }
    }

    @OnClick(R.id.manage_text)
    public void changeToManage() {
        // Every item's manage flag changed, so all four fragments are refreshed, not just the
        // visible one.
        changeManage();
        refreshAllData();
    }

    private void changeManage() {
        // The mode is flipped before packageData so items get the new manage flag; entering edit
        // mode also clears all checks.
        changeEditMode();
        packageData(cacheMap, isEditMode);
        checkManage();
    }

    private void changeEditMode() {
        isEditMode = !this.isEditMode;
    }

    private void syncFile(boolean delete) {
        // Items are collected before changeManage flips edit mode and re-splits the maps; then the
        // current tab is refreshed and the view model starts the sync.
        List<DeviceCache> cacheList = collectSyncCheckedCacheItem(delete);
        changeManage();
        refreshTargetData();

        loadingDialog.insShow();
        viewModel.inputs.startSync(cacheList);
    }

    private void deleteFile() {
        // Follows the same order as syncFile: collect first, then leave edit mode, refresh, and
        // hand the list to the view model.
        List<DeviceCache> cacheList = collectDeleteCheckedCacheItem();
        changeManage();
        refreshTargetData();

        loadingDialog.insShow();
        viewModel.inputs.startDelete(cacheList);
    }

    @OnClick(R.id.cache_message_layout)
    public void showHintDialog() {
        if (confirmDialog == null) {
            // The only button of this dialog just dismisses it.
            confirmDialog = new ConfirmDialog(this, "他人账号音频可手动删除，不可同步", v -> {
                confirmDialog.dismiss();
            });
        }
        confirmDialog.show();
        confirmDialog.setCancelText("");
    }

    @Override
    protected Pair<Integer, Integer> exitTransition() {
        return TransitionUtils.slideInFromLeft();
    }

    private void setCatchText() {
        int length = cacheMap.size();
        // With 12 items the pattern is "12", and its first match is the count itself because the
        // text before it contains no digits; that span is colored.
        String text = "设备共" + length + "条音频，已占用容量" + catchNumber;
        SpannableString s = new SpannableString(text);
        Pattern p = Pattern.compile(String.valueOf(length));
        Matcher m = p.matcher(s);
        if (m.find()) {
            int start = m.start();
            int end = m.end();
            s.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.primary)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        catchText.setText(s);
    }

    private void initFragments() {
        // Guarded so the fragments are built only once; their order must match initData.
        if (fragments.size() == 0) {
            cacheFragment = DeviceCacheFragment.newInstance(cacheMap, this);
            myCacheFragment = DeviceCacheFragment.newInstance(myCachesMap, this);
            otherFragment = DeviceCacheFragment.newInstance(otherCachesMap, this);
            visitorFragment = DeviceCacheFragment.newInstance(visitorCachesMap, this);

            fragments.add(cacheFragment);
            fragments.add(myCacheFragment);
            fragments.add(otherFragment);
            fragments.add(visitorFragment);
        }
    }

    private void initData() {
        // Guarded so repeated calls do not append duplicates; the order fixes tab indexes 0 to 3
        // as all, mine, others and visitor.
        if (cacheListArray.size() == 0) {
            cacheListArray.add(cacheMap);
            cacheListArray.add(myCachesMap);
            cacheListArray.add(otherCachesMap);
            cacheListArray.add(visitorCachesMap);
        }
    }

    private List<String> getPageTitles() {
        List<String> titles = new ArrayList<>();
        // Titles carry live counts, e.g. "全部(5)" when cacheMap holds five items.
        titles.add("全部(" + cacheMap.size() + ")");
        titles.add("我的(" + myCachesMap.size() + ")");
        titles.add("他人(" + otherCachesMap.size() + ")");
        titles.add("游客(" + visitorCachesMap.size() + ")");
        return titles;
    }

    @Override
    public void catchPagerAdapterSetPrimaryPage(DeviceCachePagerAdapter adapter, int position) {
    }

    private void packageData(Map<String, DeviceCache> caches, boolean isEditMode) {
        // The three group maps are cleared and refilled in the iteration order of caches, so they
        // keep its sort; the same DeviceCache objects end up in both the all-map and a group map.
        myCachesMap.clear();
        otherCachesMap.clear();
        visitorCachesMap.clear();

        for (DeviceCache deviceCache : caches.values()) {
            // Every item gets the current manage flag; entering edit mode also unchecks
            // everything.
            deviceCache.setIsManage(isEditMode);

            if (isEditMode) {
                deviceCache.setChecked(false);
            }

            // The visitor check comes first, so user id 0 is never counted as mine. The current
            // user's id goes to mine and any other id goes to others.
            if (isVisitor(deviceCache)) {
                visitorCachesMap.put(deviceCache.getDirName(), deviceCache);
            } else {
                if (isMine(deviceCache)) {
                    myCachesMap.put(deviceCache.getDirName(), deviceCache);
                } else {
                    otherCachesMap.put(deviceCache.getDirName(), deviceCache);
                }
            }
        }
    }

    private void showCheckNoDeleteDialog() {
        if (checkNoDeleteDialog == null) {
            // Confirming (labelled keep) syncs without deleting visitor audio. The cancel button
            // is relabelled delete and rewired on each show to sync with deletion and then
            // dismiss.
            checkNoDeleteDialog = new ConfirmDialog(this, "正在为您同步至您的个人空间。同步后是否从设备中删除游客音频？", v -> syncFile(false));
        }

        checkNoDeleteDialog.show();
        checkNoDeleteDialog.setCancelText("删除");
        checkNoDeleteDialog.setConfirmText("保留");
        checkNoDeleteDialog.findViewById(R.id.cancel).setOnClickListener(view -> {
            syncFile(true);
            checkNoDeleteDialog.dismiss();
        });
    }

    private void showCheckDeleteDialog() {
        if (checkDeleteDialog == null) {
            // Confirming starts deleteFile; the labels are set again on every show.
            checkDeleteDialog = new ConfirmDialog(this, "确认删除音频？删除后将无法再次找回", v -> deleteFile());
        }
        checkDeleteDialog.show();
        checkDeleteDialog.setConfirmText("确认删除");
        checkDeleteDialog.setCancelText("取消");
    }

    private boolean isVisitor(long cacheUserId) {
        // User id 0 marks a visitor's recording.
        return cacheUserId == 0;
    }

    private boolean isMine(long cacheUserId) {
        // Compared with the logged-in user's id taken from the environment.
        return environment().currentUser().getUser().getUserId() == cacheUserId;
    }

    private boolean isVisitor(DeviceCache cache) {
        return isVisitor(cache.getUserId());
    }

    private boolean isMine(DeviceCache cache) {
        return isMine(cache.getUserId());
    }

    private void refreshAllData() {
        cacheFragment.refresh(cacheMap);
        otherFragment.refresh(otherCachesMap);
        myCacheFragment.refresh(myCachesMap);
        visitorFragment.refresh(visitorCachesMap);
    }

    private void setSyncText(List<DeviceCache> selectList) {
        // Outside edit mode the whole bar is hidden; setDeleteText and setManageText make the same
        // check.
        if (!isEditMode) {
            manageLayout.setVisibility(View.GONE);
            return;
        }

        manageLayout.setVisibility(View.VISIBLE);
        // Sync is highlighted and clickable only while at least one item is selected.
        if (selectList.size() > 0) {
            syncText.setTextColor(getResources().getColor(R.color.primary));
            syncText.setClickable(true);
        } else {
            syncText.setTextColor(getResources().getColor(R.color.grey));
            syncText.setClickable(false);
        }
    }

    private void setManageText(List<DeviceCache> selectList) {
        if (!isEditMode) {
            manageLayout.setVisibility(View.GONE);
            manageText.setText("管理");
            return;
        }

        manageLayout.setVisibility(View.VISIBLE);
        // Example: three selected items show "取消(3)".
        if (selectList.size() > 0) {
            manageText.setText("取消" + "(" + selectList.size() + ")");
        } else {
            manageText.setText("取消");
        }
    }

    private void setDeleteText(List<DeviceCache> selectList) {
        if (!isEditMode) {
            manageLayout.setVisibility(View.GONE);
            return;
        }

        manageLayout.setVisibility(View.VISIBLE);
        // Delete turns red and becomes clickable only while at least one item is selected.
        if (selectList.size() > 0) {
            deleteText.setTextColor(getResources().getColor(R.color.red));
            deleteText.setClickable(true);
        } else {
            deleteText.setTextColor(getResources().getColor(R.color.grey));
            deleteText.setClickable(false);
        }
    }

    private boolean isDeviceOnline() {
        // A null or empty primary device means offline.
        return !TextUtils.isEmpty(MqttManager.getInstance().getPrimaryDevice());
    }
}
