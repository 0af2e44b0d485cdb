/*
 * Shows one section's recordings by merging paged server records from the view model with records
 * cached from a recording pen, and keeps that list in step with bus events for device connection,
 * live recording time, import progress, sorting, filtering and batch selection. onCreate registers
 * every bus and view-model subscription. onCreateView then builds the lists, adapter, database
 * handle and loading dialog that those handlers use. Most device and recording handlers act only
 * in the fragment whose position is 0. When a live recording stops, its cached device row is
 * loaded, the local MP3 is measured, and a finish request goes through the view model; the finish
 * result deletes the local rows and reloads the list.
 */
package com.mivenix.farosh.ui.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.michaelflisar.rxbus2.RxBus;
import com.michaelflisar.rxbus2.RxBusBuilder;
import com.michaelflisar.rxbus2.interfaces.IRxBusQueue;
import com.michaelflisar.rxbus2.rx.RxBusMode;
import com.mivenix.farosh.FaroshApplication;
import com.mivenix.farosh.R;
import com.mivenix.farosh.libs.BaseFragment;
import com.mivenix.farosh.libs.managers.BleAgentManager;
import com.mivenix.farosh.libs.managers.VoiceFileOperateManager;
import com.mivenix.farosh.libs.qualifiers.RequiresFragmentViewModel;
import com.mivenix.farosh.libs.rx.rxbus.BleAgentStatusEvent;
import com.mivenix.farosh.libs.rx.rxbus.CheckWaitingBleConnectEvent;
import com.mivenix.farosh.libs.rx.rxbus.NetworkChangeEvent;
import com.mivenix.farosh.libs.rx.rxbus.MivenixFileDeleteEvent;
import com.mivenix.farosh.libs.rx.rxbus.OperateBatchEvent;
import com.mivenix.farosh.libs.rx.rxbus.OtgMessageEvent;
import com.mivenix.farosh.libs.rx.rxbus.RecordFilterTypeChangeEvent;
import com.mivenix.farosh.libs.rx.rxbus.RecordOrderTypeChangeEvent;
import com.mivenix.farosh.libs.rx.rxbus.RefreshMainListEvent;
import com.mivenix.farosh.libs.rx.rxbus.RefreshRecordActivityTimeEvent;
import com.mivenix.farosh.libs.rx.rxbus.RefreshRecordTimeEvent;
import com.mivenix.farosh.libs.rx.rxbus.StartMivenixRecordEvent;
import com.mivenix.farosh.libs.rx.rxbus.StopMivenixRecordEvent;
import com.mivenix.farosh.libs.rx.transformers.Transformers;
import com.mivenix.farosh.libs.utils.FileUtils;
import com.mivenix.farosh.libs.utils.ToastUtils;
import com.mivenix.farosh.libs.utils.TransitionUtils;
import com.mivenix.farosh.libs.utils.ViewUtils;
import com.mivenix.farosh.models.DeviceCache;
import com.mivenix.farosh.models.OnlineFinishParams;
import com.mivenix.farosh.models.Record;
import com.mivenix.farosh.models.TransferData;
import com.mivenix.farosh.models.TransferMessage;
import com.mivenix.farosh.models.TranslateFinishParams;
import com.mivenix.farosh.models.UpdateProgress;
import com.mivenix.farosh.models.UserConfig;
import com.mivenix.farosh.models.VoiceUpdateParams;
import com.mivenix.farosh.services.apirequests.RecordParams;
import com.mivenix.farosh.services.database.FaroshDatabase;
import com.mivenix.farosh.ui.activities.BilingualDialogueActivity;
import com.mivenix.farosh.ui.activities.MainActivity;
import com.mivenix.farosh.ui.activities.MivenixCacheActivity;
import com.mivenix.farosh.ui.activities.MivenixTranslatePlaybackActivity;
import com.mivenix.farosh.ui.activities.PlaybackActivity;
import com.mivenix.farosh.ui.adapters.MainAdapter;
import com.mivenix.farosh.ui.views.ConfirmDialog;
import com.mivenix.farosh.ui.views.LoadingDialog;
import com.mivenix.farosh.viewmodels.MainFragmentViewModel;
import com.lansalix.BleAgent;
import com.lansalix.SpsAgent;
import com.lansalix.pen_sdk.ble.data.BleDeviceMessage;
import com.lansalix.pen_sdk.ble.data.BleDeviceState;
import com.lansalix.pen_sdk.ble.data.BtStatus;
import com.lansalix.pen_sdk.core.IBleAgent;
import com.lansalix.pen_sdk.entity.response.DeviceStatsAndMessageRsp;
import com.torsatec.penblesdk.Constants;
import com.torsatec.penblesdk.TntAgent;
import com.torsatec.penblesdk.core.IAgent;
import com.torsatec.penblesdk.entity.BluetoothStatus;
import com.torsatec.penblesdk.entity.bean.blepkg.response.RecordStopRsp;
import com.torsatec.penblesdk.viocedata.ICallback;
import com.torsatec.penblesdk.viocedata.ISyncVoiceDataKeepOut;
import com.torsatec.penblesdk.viocedata.IVoiceData;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

/**
 * Binds the fragment to MainFragmentViewModel.ViewModel. Paging, sort, delete, rename and upload
 * requests go in through viewModel.inputs, and the results come back through viewModel.outputs to
 * the subscriptions made in onCreate.
 */
@RequiresFragmentViewModel(MainFragmentViewModel.ViewModel.class)
public class MainFragment extends BaseFragment<MainFragmentViewModel.ViewModel> {

    private final String TAG = MainFragment.class.getSimpleName();
    /**
     * Bound by ButterKnife in onCreateView, so it stays null until the view is inflated;
     * isInstantiated relies on that.
     */
    @BindView(R.id.main_recycler_view)
    protected RecyclerView recyclerView;
    @BindView(R.id.record_empty_view)
    protected View emptyView;
    /**
     * Holds the same list object as recordList through setData, so code here edits recordList in
     * place and then calls a notify method on the adapter.
     */
    private MainAdapter adapter;
    /**
     * The next page number to request. refreshRecordList sets it to 1, and the record-list handler
     * treats page 1 as a replacement rather than an append. The handler increments it only when a
     * full page of PAGE_SIZE records arrives.
     */
    private int page = 1;
    /**
     * A page holding fewer than 20 records ends paging. For example, 13 records turn load-more off
     * and leave page unchanged.
     */
    public static final int PAGE_SIZE = 20;
    /**
     * Despite its name, the device-cache handler sets it to whether the merged list holds any
     * record, and uses it to drive the empty view.
     */
    private boolean hasMoreData = false;
    @BindView(R.id.viewswiperefresh)
    protected SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Holds a live record the user tapped while it was not recording. The
     * CheckWaitingBleConnectEvent handler opens its screen if the loading dialog is still showing,
     * and then clears it.
     */
    private Record currentRecord;
    /**
     * Taken from the activity environment in onCreateView; each asynchronous query and delete here
     * goes through it.
     */
    FaroshDatabase db;

    /**
     * Read from the arguments with -1 as the default. It is passed to every page request and to
     * the device-cache query.
     */
    private long sectionId;
    /**
     * The section index from the arguments. Only the instance at 0 passes isFirstItem, so only
     * that one acts on device, network, recording and OTG events.
     */
    private int position;
    /**
     * The list the adapter displays: server pages first, then device-cache records merged in and
     * re-sorted.
     */
    private List<Record> recordList;
    private LoadingDialog loadingDialog;
    /**
     * Milliseconds after which the swipe spinner is forced off, whether or not data has arrived.
     */
    public static final int REFRESH_TIME = 2400;
    /**
     * The folder under the application's download directory where createOnlineRecord expects each
     * live recording as <sessionId>.mp3.
     */
    private String dir;
    /**
     * Every record from the last device-cache query, including the recording one and unfinished
     * imports. While it is empty, a page result triggers a new cache query.
     */
    private List<Record> recordListFromDevice;


    /**
     * Holds every selected record in selection order; the move action hands this whole list to
     * MainActivity.
     */
    private ArrayList<Record> recordSelectedList;//批量管理选中的
    /**
     * The subset of the selection kept on the phone (offline or role 4). The batch delete sends
     * these through the offline delete path instead of the server one.
     */
    private List<Record> recordSelectedListOffline;//批量管理选中的
    @BindView(R.id.layout_batch_manage)
    protected RelativeLayout layoutBatchManage;
    @BindView(R.id.selectText)
    protected TextView selectText;
    /**
     * Passed to orderAndFilter as the filter argument when the order changes, and as the order
     * argument when the filter changes.
     */
    public static final int SECTION_ALL = -1;
    /**
     * Read from MainActivity in onCreateView and replaced by RecordOrderTypeChangeEvent. Each
     * record is stamped with it as a string, and both comparators switch on it.
     */
    private int orderType;
    /**
     * Read from MainActivity in onCreateView and passed with orderType to orderAndFilter.
     */
    private int filterType;

    /**
     * Stores four arguments in the bundle. onCreateView reads back the section id and position; it
     * takes the order and filter types from MainActivity instead.
     */
    public static MainFragment newInstance(int position, long sectionId, int orderType, int filterType) {
        MainFragment fragment = new MainFragment();
        Bundle args = new Bundle();
        args.putInt("argument_record_section_position", position);
        args.putLong("argument_record_section_id", sectionId);
        args.putInt("argument_record_order_type", orderType);
        args.putInt("argument_record_filter_type", filterType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Runs before onCreateView, so these subscriptions only register handlers. The lists, adapter
     * and dialog they use are created later in onCreateView.
     */
    @Override
    @SuppressLint("CheckResult")
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Bus subscriptions are created on every create, since each instance, including one
        // restored from saved state, needs its own bound subscriptions.
        {
            /**
             * 更新录音时间
             */
            RxBusBuilder.create(RefreshRecordTimeEvent.class).withBound(this).withMode(RxBusMode.Main).subscribe(__ -> {
                // Recording time is drawn only by the position-0 fragment, so other sections don't
                // also update the cache.
                if (!isFirstItem())
                    return;

                refreshRecordingTime(__);
            });
            /**
             * 下拉刷新
             */
            RxBusBuilder.create(RefreshMainListEvent.class).withBound(this).withMode(RxBusMode.Main).subscribe(event -> {
                // Only mode 0 reloads; events with any other mode are ignored by this fragment.
                if (event.getMode() == 0) {
                    refreshRecordList();
                }
            });
            //网络连接状态
            RxBusBuilder.create(NetworkChangeEvent.class).withBound(this).subscribe(event -> {
                if (!isFirstItem())
                    return;

                // Acts only on network status 1, and only in the position-0 fragment.
                if (event.getStatus() == 1) {
                    if (BleAgentManager.getInstance().isDeviceOnline()) {
                        //处理在线录音 结束录音状态
                        TntAgent.getBleAgent().getState(getStateRsp -> {
                        }, getStateRsp -> {
                            // The reply or its state can be null; either case ends the handler
                            // without finalizing anything.
                            if (getStateRsp == null) {
                                return;
                            }
                            Constants.DeviceStatus status = getStateRsp.getState();
                            if (status == null) {
                                return;
                            }
                            if (status.getCode() != 0x1003) {
                                checkCreateOnlineRecord();
                            }
                        });
                    } else {
                        // With no pen online, the handler only logs the current records.
                        for (Record record : recordList) {
                            Timber.d("record=" + record.ztoString());
                        }
                    }
                }
            });

            //蓝牙连接状态变换
            RxBusBuilder.create(BleDeviceState.class).withBound(this).withMode(RxBusMode.Main).subscribe(__ -> {
                if (!isFirstItem())
                    return;

                refreshDeviceStatus(__);
            });
            //蓝牙连接状态变换
            RxBusBuilder.create(BleAgentStatusEvent.class).withBound(this).withMode(RxBusMode.Main).subscribe(__ -> {
                if (!isFirstItem())
                    return;

                refreshDeviceStatus(__);
            });
            /**
             * 停止录音
             */
            RxBusBuilder.create(StopMivenixRecordEvent.class).withQueuing((IRxBusQueue) getActivity()).withSafetyCheck(true).withBound(this).withMode(RxBusMode.Main).subscribe(__ -> {
                if (!isFirstItem())
                    return;

                loadingDialog.insShow(1200);

                // Stops unless the pen is isDeviceXinOnline but not isVoiceRecording. For example,
                // an online pen that is not recording skips the stop, while any other pen state
                // always stops.
                if (BleAgentManager.getInstance().isDeviceXinOnline() && BleAgentManager.getInstance().isVoiceRecording()) {
                    stopRecordingStatus();
                } else if (!BleAgentManager.getInstance().isDeviceXinOnline()) {
                    stopRecordingStatus();
                }
            });
            /**
             * 开始录音
             */
            RxBusBuilder.create(StartMivenixRecordEvent.class).withBound(this).withMode(RxBusMode.Main).subscribe(__ -> {
                if (!isFirstItem())
                    return;

                // A newly started recording appears through the device-cache merge, so a full
                // reload from page 1 picks it up.
                refreshRecordList();
            });
            /**
             * 检查正在等待录音连接
             */
            RxBusBuilder.create(CheckWaitingBleConnectEvent.class).withBound(this).withMode(RxBusMode.Main).subscribe(__ -> {
                if (!isFirstItem())
                    return;

                // Goes further only if jumpNextActivity parked a record and the loading dialog is
                // still up; otherwise a later event would open a stale screen.
                if (currentRecord == null || loadingDialog == null || !loadingDialog.isShowing()) {
                    return;
                }

                loadingDialog.dismiss();

                // This check uses isDeviceOnline, while jumpNextActivity checks isAnyDeviceOnline
                // before parking the record.
                if (currentRecord.isSimultaneous()) {
                    if (!BleAgentManager.getInstance().isDeviceOnline()) {
                        Toast.makeText(getContext().getApplicationContext(), "录音笔未连接", Toast.LENGTH_SHORT).show();
                    } else {
                        ((MainActivity) getActivity()).goMivenixRecord(currentRecord);
                    }
                } else if (currentRecord.isTranslate()) {
                    if (!BleAgentManager.getInstance().isDeviceOnline()) {
                        Toast.makeText(getContext().getApplicationContext(), "录音笔未连接", Toast.LENGTH_SHORT).show();
                    } else {
                        ((MainActivity) getActivity()).goMivenixTranslate(currentRecord);
                    }
                }

                // Cleared so that a later connect event does not reopen the same record.
                currentRecord = null;
            });
            /**
             * 修改orderType
             */
            RxBusBuilder.create(RecordOrderTypeChangeEvent.class).withBound(this).withMode(RxBusMode.Main).subscribe(event -> {
                // Stores the new order on the field so both comparators and setOrder use it, sends
                // SECTION_ALL as the filter, and reloads from page 1.
                orderType = event.getOrderType();
                Timber.d("set orderType " + orderType);
                viewModel.inputs.orderAndFilter(orderType, SECTION_ALL);
                refreshRecordList();
            });
            /**
             * 修改filterType
             */
            RxBusBuilder.create(RecordFilterTypeChangeEvent.class).withBound(this).withMode(RxBusMode.Main).subscribe(event -> {
                // This local holds the new filter for the request; the filterType field keeps the
                // value read in onCreateView.
                int filterType = event.getFilterType();
                Timber.d("set filterType " + filterType);
                viewModel.inputs.orderAndFilter(SECTION_ALL,filterType);
                refreshRecordList();
            });
            /**
             * 更新导入进度
             */
            RxBusBuilder.create(UpdateProgress.class).withBound(this).withMode(RxBusMode.Main).subscribe(this::refreshUpdateProgress);
            /**
             * 批量管理
             */
            RxBusBuilder.create(OperateBatchEvent.class).withBound(this).withMode(RxBusMode.Main).subscribe(event -> operateBatch(event.isOpen));
            /**
             * otg 插入检测
             */
            RxBusBuilder.create(OtgMessageEvent.class).withBound(this).withMode(RxBusMode.Background).subscribe(event -> checkOtgErrorDisconnect(true));
        }

        /* 设置列表adapter */
        viewModel.outputs.recordList().compose(bindToLifecycle()).compose(Transformers.observeForUI())
                .subscribe(records -> {
                    // Page 1 replaces the server rows. It also clears the device list, so the
                    // check below queries the cache again and the device records are merged back
                    // after every refresh.
                    if (page == 1) {
                        //刷新数据
                        recordList.clear();
                        recordListFromDevice.clear();
                        recordList.addAll(records);

                    } else if (page > 1) {
                        //加载更多
                        recordList.addAll(records);
                    }

                    // On later pages the device list is normally already filled, so the cache is
                    // not merged a second time; appended server rows then keep the order they
                    // arrive in.
                    if (recordListFromDevice.size() == 0) {
                        viewModel.inputs.queryRecordListFromDeviceCache(Long.MIN_VALUE, Long.MAX_VALUE, sectionId);
                    }
                    //重设一下排序状态
                    for (int i = 0; i < recordList.size(); i++) {
                        // Each record is stamped again because the order type may have changed
                        // since it was loaded.
                        recordList.get(i).setOrder(orderType + "");
                    }
                    adapter.notifyDataSetChanged();

                    // A full page such as 20 records turns load-more on and advances page, for
                    // example from 2 to 3. A short page turns load-more off and leaves page as it
                    // is.
                    if (records.size() < PAGE_SIZE) {
                        adapter.setHasMore(false);
                    } else {
                        adapter.setHasMore(true);
                        page++;
                    }

                    // The spinner and the loading dialog used by delete, rename and stop close
                    // here when the refreshed page arrives.
                    swipeRefreshLayout.setRefreshing(false);
                    loadingDialog.dismiss();
                    for (int i = 0; i < recordList.size(); i++) {
                        Log.i("dfadasfadaf", ":::::::" + recordList.get(i).ztoString());
                    }

                });

        /* 获取本地存放的录音列表 */
        viewModel.outputs.recordListFromDeviceCache().compose(bindToLifecycle()).compose(Transformers.observeForUI())
                .subscribe(records -> {
                    // waitingRecords holds offline imports that are not yet complete and is kept above the
                    // sorted rest; otherRecords is merged with the server records and sorted.
                    ArrayList<Record> waitingRecords = new ArrayList<>();//需要排序的头部---在线录音和转写
                    ArrayList<Record> otherRecords = new ArrayList<>();
                    // If several cached records report recording, the loop keeps the last one.
                    Record recordingRecord = null;

                    /**
                     * 正在录音
                     * 等待转写
                     */
                    for (Record record : records) {
                        record.setOrder(orderType + "");
                        //有正在录音
                        Timber.i("recordListFromDeviceCache::isRecording=" + record.isRecording());
                        // The recording record is set aside so it can be pinned above everything
                        // else after sorting.
                        if (record.isRecording()) {
                            recordingRecord = record;
                            continue;
                        }

                        // An offline import below 100 percent goes to the head group. For example,
                        // progress 60 is a waiting row; at 100 it sorts with the rest.
                        final boolean shouldWaitTranscript = record.isMivenixOffline() && record.getProgress() < 100;//在线录音、转写
                        if (shouldWaitTranscript) {
                            waitingRecords.add(record);
                        } else {
                            otherRecords.add(record);
                        }
                    }

                    //对需要排序的头部进行排序
                    Collections.sort(waitingRecords, (o1, o2) -> {
                        if (orderType == UserConfig.SORT_TYPE_CREATETIME) {//降序 时间创建市场--录音时间
                            return Long.compare(o2.getCreateTime(), o1.getCreateTime());
                        } else if (orderType == UserConfig.SORT_TYPE_UPDATETIME) {//更新时间
                            return Long.compare(o2.getUpdateTime(), o1.getUpdateTime());
                        } else if (orderType == UserConfig.SORT_TYPE_TITLE) {//文件名称--降序
                            return o2.getName().compareTo(o1.getName());
                        } else {
                            return 0;
                        }
                    });


                    // All device records are stored here, including the recording record and
                    // waitingRecords, so the batch delete can remove them from it.
                    recordListFromDevice.addAll(records);
                    // Finished device records join the server rows, and the whole list is sorted
                    // together, so device and server records interleave by the chosen key.
                    recordList.addAll(otherRecords);
                    for (int i = 0; i < recordListFromDevice.size(); i++) {
                        Log.i("dafasffAF", "::::::::::::::::::::::::::::" + recordListFromDevice.get(i).ztoString());
                    }

                    Timber.d("MainFragment orderType " + viewModel.orderType + "  filterType " + viewModel.filterType);

                    // This comparator matches the one for the head group and is applied across
                    // every loaded page, not only the newest.
                    Collections.sort(recordList, (o1, o2) -> {
                        if (orderType == UserConfig.SORT_TYPE_CREATETIME) {//降序 时间创建市场--录音时间
                            return Long.compare(o2.getCreateTime(), o1.getCreateTime());
                        } else if (orderType == UserConfig.SORT_TYPE_UPDATETIME) {//更新时间
                            return Long.compare(o2.getUpdateTime(), o1.getUpdateTime());
                        } else if (orderType == UserConfig.SORT_TYPE_TITLE) {//文件名称--降序
                            return o2.getName().compareTo(o1.getName());
                        } else {
                            return 0;
                        }
                    });

                    //把需要排序的添加进去
                    recordList.addAll(0, waitingRecords);

                    // Inserted last at index 0, so the final order is: recording record, waiting
                    // imports, then everything else.
                    if (recordingRecord != null) {
                        recordList.add(0, recordingRecord);
                    }
                    adapter.notifyDataSetChanged();
                    // The empty view's visibility follows whether the merged list holds any row;
                    // the server page handler does not change it.
                    hasMoreData = recordList.size() > 0;
                    ViewUtils.setGone(emptyView, hasMoreData);
                });

        /* 点击某个条目 */
        viewModel.outputs.notifyRecordClicked().compose(bindToLifecycle()).compose(Transformers.observeForUI())
                .subscribe(this::jumpNextActivity);

        /* 批量管理选中某个条目 */
        viewModel.outputs.notifyRecordSelect().compose(bindToLifecycle()).compose(Transformers.observeForUI())
                .subscribe(this::recordSelected);

        /* 长按相应操作 */
        viewModel.outputs.notifyRecordLongClicked().compose(bindToLifecycle()).compose(Transformers.observeForUI())
                .subscribe(this::handleLongClickEvent);

        /* 删除record成功之后的dialog消失 */
        viewModel.outputs.notifyRecordDeleted().compose(bindToLifecycle()).compose(Transformers.observeForUI())
                .subscribe(__ -> onRecordDeleted());

        /* 重命名record成功之后刷新列表 */
        viewModel.outputs.notifyRecordRenamed().compose(bindToLifecycle()).compose(Transformers.observeForUI())
                .subscribe(__ -> onRecordRenamed());

        /**
         * 在线录音完成
         */
        viewModel.outputs.onlineFinishResult().compose(bindToLifecycle()).compose(Transformers.observeForUI())
                .subscribe(response -> {
                    // A successful finish removes the cache row (reloading the list once that
                    // completes) and the local record row. Resetting the current record id to -1
                    // makes a later stopRecordingStatus return before searching again.
                    Timber.i("onlineFinishResult==" + response.getSessionId());
                    db.mivenixCacheDao().deleteCache(String.valueOf(response.getSessionId()))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(__ -> refreshRecordList());
                    db.recordDao().delete(response).subscribeOn(Schedulers.io()).subscribe();
                    BleAgentManager.getInstance().setCurrentRecordId(-1);
                });

        /**
         * 转写完成
         */
        viewModel.outputs.translateFinishResult().compose(bindToLifecycle()).compose(Transformers.observeForUI())
                .subscribe(response -> {
                    // Same clean-up as the live-recording finish, plus deleting the stored
                    // transcript messages for the session.
                    db.mivenixCacheDao().deleteCache(String.valueOf(response.getSessionId()))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(__ -> refreshRecordList());
                    db.recordDao().delete(response).subscribeOn(Schedulers.io()).subscribe();
                    db.TransferMessageDao().deleteTransferMessage(response.getSessionId()).subscribeOn(Schedulers.io()).subscribe();
                    BleAgentManager.getInstance().setCurrentRecordId(-1);
                });

        /* 同步文件进度 */
        viewModel.outputs.notifySyncFile().compose(bindToLifecycle()).compose(Transformers.observeForUI())
                .subscribe(__ -> {
                    // Updates progress on each offline row with the same session id and redraws
                    // only those rows, passing the record as the payload.
                    for (int i = 0; i < recordList.size(); i++) {
                        if (recordList.get(i).isMivenixOffline() && recordList.get(i).getSessionId() == __.getSessionId()) {
                            recordList.get(i).setProgress(__.getProgress());
                            //刷新更新的项目
                            adapter.notifyItemChanged(i, recordList.get(i));
                        }
                    }
                });

        viewModel.outputs.apiError().compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(__ -> {
                    // Closes whichever loading dialog is open, so a failed delete, rename or
                    // finish does not leave it spinning.
                    loadingDialog.dismiss();
                    Toast.makeText(getActivity(), __.errorMessage(), Toast.LENGTH_LONG).show();
                });
    }


    @Override
    @SuppressLint({"CheckResult", "ClickableViewAccessibility"})
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Each field used by the handlers registered in onCreate is assigned in this method, so
        // those handlers must not run before it.
        super.onCreateView(inflater, container, savedInstanceState);
        final View layout = inflater.inflate(R.layout.fragment_main, container, false);
        ButterKnife.bind(this, layout);
        ((MainActivity) getActivity()).getPlum().trackHomeHomeShow();

        // The database handle and the recordings folder are both taken from the hosting activity,
        // which must be a MainActivity.
        db = ((MainActivity) getActivity()).environment().faroshDatabase();
        dir = ((FaroshApplication) getActivity().getApplication()).getDownloadDirectory() + "/farosh/";
        loadingDialog = new LoadingDialog(getContext());

        // Position must be read before checkOtgErrorDisconnect, because that method returns early
        // unless isFirstItem sees 0.
        sectionId = getArguments().getLong("argument_record_section_id", -1);
        position = getArguments().getInt("argument_record_section_position");
        // Passes false so that clearing unfinished OTG rows at startup does not also trigger a
        // reload.
        checkOtgErrorDisconnect(false);
        recordList = new ArrayList<>();
        recordListFromDevice = new ArrayList<>();
        recordSelectedList = new ArrayList<>();
        recordSelectedListOffline = new ArrayList<>();
        page = 1;
        Timber.e("MainFragment position orderType" + orderType + " filterType" + filterType);

        // Order and filter come from MainActivity rather than from the arguments, so each section
        // follows the activity's current choice.
        orderType = ((MainActivity) getActivity()).orderType;
        filterType = ((MainActivity) getActivity()).filterType;
        viewModel.inputs.orderAndFilter(orderType, filterType);
        Timber.e("MainFragment mainActivity orderType" + orderType + " filterType" + filterType);

        /* 设置列表adapter */
        adapter = new MainAdapter(viewModel.inputs, viewModel.orderType);
        adapter.setData(recordList);
        // Requests whatever page is current. The record-list handler has already advanced it after
        // a full page, so this fetches the next page.
        adapter.setOnLoadMoreListener(position -> viewModel.inputs.paramsSectionId(sectionId, page));
        new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        recyclerView.setAdapter(adapter);
        /* 加了一个listener 当recyclerview正在刷新的时候 不允许scroll */
        recyclerView.setOnTouchListener((view, event) -> {
            if (swipeRefreshLayout.isRefreshing()) {
                return true;
            }
            return false;
        });

        LinearLayoutManager manager = new LinearLayoutManager(recyclerView.getContext());
        recyclerView.setLayoutManager(manager);

        /* swipeRefresh 下拉刷新事件 */
        swipeRefreshLayout.setOnRefreshListener(() -> {
            refreshRecordList();
            // The no-argument Handler posts to the main looper here, turning the spinner off after
            // REFRESH_TIME even if no page arrives.
            new Handler().postDelayed(() -> swipeRefreshLayout.setRefreshing(false), REFRESH_TIME);
        });

        return layout;
    }



    public void updateParams(@NonNull RecordParams params) {

    }

    /**
     * True once onCreateView has bound the views.
     */
    public boolean isInstantiated() {
        return recyclerView != null;
    }

    /**
     * True once the base class has supplied a view model.
     */
    public boolean isAttached() {
        return viewModel != null;
    }

    /**
     * 检查条件确象是否允许进入record详情页面、
     *
     * @param record 传入的对象
     */
    private void jumpNextActivity(@NonNull Record record) {
        // Records that are not offline open a screen right away, chosen by record type, and each
        // one is marked read.
        if (!record.isMivenixOffline()) {
            if (record.getRecordType() == Record.RecordType.TRANSLATION) { //导入的录音转写文件

                startTranslatePlaybackActivity(record);
                //设置设备缓存已读状态
                updateDeviceCacheReadStatus(record);
            } else if (record.getRecordType() == Record.RecordType.BILINGUAL_TRANSLATION) { //双语对话记录

                BilingualDialogueActivity.jumpActivity(getActivity(), true, record.getId());
                //更新已读状态
                updateBilingualReadStatus(record);
            } else { //导入的普通录音文件

                startPlaybackActivity(record);
                //设置设备缓存已读状态
                updateDeviceCacheReadStatus(record);
            }
            return;
        }

        // Live records: with no pen connected only a message is shown. A record that is not
        // recording shows a network message and is parked in currentRecord for
        // CheckWaitingBleConnectEvent. A recording one reopens its live screen.
        if (record.isSimultaneous()) {
            if (!BleAgentManager.getInstance().isAnyDeviceOnline()) {
                Toast.makeText(getContext(), "录音笔未连接", Toast.LENGTH_SHORT).show();
            } else if (!record.isRecording()) {
                Toast.makeText(getContext().getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
                currentRecord = record;
            } else {
                ((MainActivity) getActivity()).goMivenixRecord(record);
            }
        } else if (record.isTranslate()) {
            if (!BleAgentManager.getInstance().isAnyDeviceOnline()) {
                Toast.makeText(getContext(), "录音笔未连接", Toast.LENGTH_SHORT).show();
            } else if (!record.isRecording()) {
                Toast.makeText(getContext().getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
                currentRecord = record;
            } else {
                ((MainActivity) getActivity()).goMivenixTranslate(record);
            }
        } else {
            // Unfinished imports do not open. The message depends on whether the record's serial
            // number matches the connected pen, i.e. whether this pen is the one importing it.
            if (record.isMivenixOffline() && record.getProgress() < 100) {
                if (!TextUtils.equals(record.getMivenixSerialNumber(), BleAgentManager.getInstance().getSerialNumber())) {
                    Toast.makeText(getContext(), "该音频尚未完成导入", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getContext(), "当前音频正在导入", Toast.LENGTH_SHORT).show();
                }
                return;
            }

            startPlaybackActivity(record);
            //设置设备缓存已读状态
            updateDeviceCacheReadStatus(record);

        }
    }

    //设置双语对话已读状态
    private void updateBilingualReadStatus(Record record) {
        // Skips rows already marked 1. After the database update succeeds, the in-memory flag is
        // set and the whole list redraws.
        if (record.getIsReaded() != 1) {
            db.bilingualDialogueRecordDao().updateReadStatus(1, record.getId())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(integer -> {
                        Timber.e("updateBilingualReadStatus return " + integer);
                        record.setIsReaded(1);
                        adapter.notifyDataSetChanged();
                    });
        }
    }

    //设置设备缓存已读状态
    private void updateDeviceCacheReadStatus(Record record) {
        // Same as the bilingual case but keyed by session id in the device cache table.
        if (record.getIsReaded() != 1) {
            db.mivenixCacheDao().updateReadStatus(1, record.getSessionId())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(integer -> {
                        Timber.e("updateDeviceCacheReadStatus return " + integer);
                        record.setIsReaded(1);
                        adapter.notifyDataSetChanged();
                    });
        }
    }


    /**
     * 批量管理选中
     */
    private void recordSelected(@NonNull Pair<Record, Boolean> pair) {
        Record record = pair.first;
        boolean isSelect = pair.second;
        // Every selection is counted and moved; only rows kept on the phone (offline and role 4)
        // also go to the offline list, so the batch delete sends each record down one path.
        if (isSelect) {
            // The offline list holds only records that are offline or role 4; every selected
            // record also goes into recordSelectedList.
            if (record.isMivenixOffline() || record.getRole() == 4) {
                recordSelectedListOffline.add(record);
            }
            recordSelectedList.add(record);
        } else {
            // Removing from the offline list does nothing when the record was never added to it.
            recordSelectedListOffline.remove(record);
            recordSelectedList.remove(record);
        }

        /* 刷新界面 显示已选中x条 */
        String sizeText = "" + recordSelectedList.size();
        String showText = "已选中" + sizeText + "条";
        SpannableStringBuilder spannable = new SpannableStringBuilder(showText);
        // The span covers just the count, starting after the three leading characters. For
        // example, 12 selected gives the text length 8 and colours indices 3 to 5.
        spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.orange)), 3, 3 + sizeText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        selectText.setText(spannable);
    }

    /**
     * 跳转到转写播放页面
     *
     * @param record 传进来的record对象
     */
    private void startTranslatePlaybackActivity(@NonNull Record record) {
        // The record is passed under the same extra key used for PlaybackActivity.
        final Intent intent = new Intent(getActivity(), MivenixTranslatePlaybackActivity.class)
                .putExtra("com.mivenix.farosh.intent_record", record);

        startActivity(intent);
        TransitionUtils.transition(Objects.requireNonNull(getActivity()), TransitionUtils.slideInFromRight());
    }

    /**
     * 跳转到播放页面
     *
     * @param record 传进来的record对象
     */
    private void startPlaybackActivity(@NonNull Record record) {
        ((MainActivity) getActivity()).getPlum().trackHomeListView(record.getId());
        final Intent intent = new Intent(getActivity(), PlaybackActivity.class)
                .putExtra("com.mivenix.farosh.intent_record", record);

        startActivity(intent);
        TransitionUtils.transition(Objects.requireNonNull(getActivity()), TransitionUtils.slideInFromRight());
    }

    /**
     * 离线记录长按事件
     */
    private void handleOffLineLongClickEvent(@NonNull Record record) {
        // Only offline or role 4 records get this menu. A recording record is offered rename only,
        // so it cannot be deleted from here.
        if (!record.isMivenixOffline() && record.getRole() != 4) {
            return;
        }

        String[] arrays;
        if (record.isRecording()) {
            arrays = new String[]{"重命名"};
        } else {
            arrays = new String[]{"重命名", "删除记录"};
        }
        AlertDialog alertDialog = new AlertDialog.Builder(getContext())
                .setItems(arrays, (dialog, which) -> {
                    switch (which) {
                        case 0:
                            showRenameDialog(record);
                            break;
                        case 1:
                            // The confirm dialog is built only while the activity is alive;
                            // otherwise the delete choice does nothing.
                            final Activity activity = getActivity();
                            if (activity == null || activity.isFinishing() || activity.isDestroyed())
                                return;

                            ConfirmDialog confirmDialog = new ConfirmDialog(getContext(), "确认删除该记录？", v -> {
                                        loadingDialog.insShow(1200);
                                        viewModel.inputs.deleteOfflineRecordClick(record);
                                    }
                            );
                            confirmDialog.show();
                            break;
                        default:
                            break;
                    }
                }
                ).create();

        alertDialog.show();
    }

    /**
     * 当长按了某一条record的时候
     */
    private void handleLongClickEvent(@NonNull Record record) {
        // Chooses the menu by role. A role outside 0 to 4 leaves arrays null and no menu is shown.
        String arrays[] = null;
        int role = record.getRole();
        switch (role) {
            case 0:
                arrays = new String[]{"重命名", "删除记录"};
                break;
            case 1:
                arrays = new String[]{"移动至分类"};
                break;
            case 2:
                arrays = new String[]{"移动至分类", "重命名"};
                break;
            case 3:
            case 4:
                arrays = new String[]{"移动至分类", "重命名", "删除记录"};
                break;
        }
        if (arrays == null) {
            return;
        }

        AlertDialog alertDialog = new AlertDialog.Builder(getContext())
                .setItems(arrays, (dialog, which) -> {
                    // Role 0 lists rename first, so its indices differ from the other roles, where
                    // 0 is move, 1 is rename and 2 is delete. Role 1 has only the move entry.
                    if (record.getRole() == 0) {
                        switch (which) {
                            case 0:
                                showRenameDialog(record);
                                break;
                            case 1:
                                remove(record);
                                break;
                            default:
                                break;
                        }
                    } else {
                        switch (which) {
                            case 0:
                                if (record.getRole() != 0)
                                    ((MainActivity) getActivity()).moveRecordToFolder(record);
                                break;
                            case 1:
                                showRenameDialog(record);
                                break;
                            case 2:
                                remove(record);
                                break;
                            default:
                                break;
                        }
                    }
                }
                ).create();

        alertDialog.show();
    }

    private void remove(Record record) {
        final Activity activity = getActivity();
        if (activity == null || activity.isFinishing() || activity.isDestroyed())
            return;

        // On confirm, MivenixFileDeleteEvent is broadcast first. The record is then deleted by the
        // offline or the server path, using the same offline-or-role-4 test as batch selection.
        ConfirmDialog confirmDialog = new ConfirmDialog(activity, "确认删除该记录？", v -> {
                    loadingDialog.insShow(1200);
                    RxBus.get().send(new MivenixFileDeleteEvent(record));
                    if (record.isMivenixOffline() || record.getRole() == 4) {
                        viewModel.inputs.deleteOfflineRecordClick(record);
                    } else {
                        viewModel.inputs.deleteRecordClick(record);
                    }
                }
        );
        confirmDialog.show();
    }

    /* 显示重命名dialog */
    @SuppressLint("CheckResult")
    public void showRenameDialog(Record record) {
        // The dialog's edit view is cast to EditText so the cursor can be put after the current
        // name.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        View view = View.inflate(getContext(), R.layout.dialog_rename_section, null);
        builder.setView(view);
        final AlertDialog alertDialog = builder.create();

        TextView edit = view.findViewById(R.id.edit);
        edit.setText(record.getName());
        ((EditText) edit).setSelection(edit.getText().length());
        TextView cancel = view.findViewById(R.id.cancel);
        TextView confirm = view.findViewById(R.id.confirm);

        cancel.setOnClickListener(v -> alertDialog.dismiss());
        confirm.setOnClickListener(v -> {
            // Rejects an empty name or one starting with a space. For example " a" is refused,
            // while "a " and a name with other leading whitespace are accepted.
            if (edit.getEditableText().toString().length() == 0 || edit.getEditableText().toString().startsWith(" ")) {
                ToastUtils.makeText(getContext(), "文件名格式不正确", Toast.LENGTH_LONG);
                return;
            }
            // The dialog stays up until the reload sent by onRecordRenamed delivers page 1, or
            // until an API error arrives.
            loadingDialog.show();
            viewModel.inputs.renameRecordClick(Pair.create(record, edit.getEditableText().toString()));

            alertDialog.dismiss();
        });
        // After 200 ms the floating button is hidden, the field is focused and the keyboard is
        // toggled. The delay lets the dialog finish showing first.
        alertDialog.setOnShowListener(__ ->
                Observable.timer(200, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(aLong -> {
                            ((MainActivity) getActivity()).hideFloatingActionButton(true);
                            //弹出键盘
                            edit.requestFocus();
                            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            if (inputManager != null) {
                                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                            }
                        }));

        // After 200 ms the floating button is restored and the keyboard is hidden using the
        // activity window's token.
        alertDialog.setOnDismissListener(__ ->
                Observable.timer(200, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(aLong -> {
                            ((MainActivity) getActivity()).hideFloatingActionButton(false);

                            //关闭键盘
                            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            if (imm != null) {
                                imm.hideSoftInputFromWindow(
                                        getActivity().getWindow().getDecorView().getWindowToken(), 0);
                            }
                        }));

        alertDialog.show();
    }

    private void onRecordDeleted() {
        // RefreshMainListEvent reaches every subscribed instance, so every section reloads, not
        // only this one.
        loadingDialog.dismiss();
        RxBus.get().send(new RefreshMainListEvent());
    }

    private void onRecordRenamed() {
        // 重新获取list，然后刷新
        RxBus.get().send(new RefreshMainListEvent());
    }

    /**
     * Can be called before the view exists; in that case it returns without changing the page.
     */
    public void triggerRefresh() {
        Timber.e(" swipeRefreshLayout triggerRefresh");
        if (swipeRefreshLayout == null) {
            Timber.e(" swipeRefreshLayout=null,跳过刷新");
            return;
        }
        swipeRefreshLayout.setRefreshing(true);
        refreshRecordList();
        new Handler().postDelayed(() -> swipeRefreshLayout.setRefreshing(false), REFRESH_TIME);
    }

    public void refreshRecordList() {
        Timber.e("ghb refreshRecordLis");
        // Page 1 makes the record-list handler replace the list and query the device cache again.
        this.page = 1;
        if (viewModel != null) {
            viewModel.inputs.paramsSectionId(sectionId, page);
        }
    }


    @SuppressLint("CheckResult")
    private void checkRecording() {
        Timber.i("checkRecording=" + BleAgentManager.getInstance().isDeviceXinOnline());
        // After a 500 ms delay on the main thread, a TntAgent pen is checked first. An
        // isDeviceXinOnline pen is checked only when no TntAgent pen is online.
        Observable.just("").delay(500, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(s -> {
            //处理在线录音 设备
            if (BleAgentManager.getInstance().isDeviceOnline()) {
                //处理在线录音 结束录音状态
                TntAgent.getBleAgent().getState(getStateRsp -> {
                }, getStateRsp -> {
                    if (getStateRsp == null) {
                        return;
                    }
                    Constants.DeviceStatus status = getStateRsp.getState();
                    if (status == null) {
                        return;
                    }

                    //正在录音
                    if (status.getCode() == 0x1003) {
                        TntAgent.getBleAgent().startSyncRecord(b -> {
                        }, recordStartRsp -> db.mivenixCacheDao().getDeviceCachesByUserId(((MainActivity) getActivity()).environment().currentUser().getUser().getUserId()).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(__ -> {
                            List<Record> records = viewModel.convertRecords(__);
                            for (Record record : records) {
                                if (record.getSessionId() == recordStartRsp.getSessionId()) {
                                    ((MainActivity) getActivity()).continueMivenixRecord(record);
                                    break;
                                }
                            }
                        }), new ISyncVoiceDataKeepOut() {
                            @Override
                            public void receiveVoiceData(Object o, long l) {

                            }

                            @Override
                            public Object setOriginalDataCallBack(IVoiceData iVoiceData) {
                                return null;
                            }

                            @Override
                            public Object setFinishCallBack(ICallback.FinishCallback finishCallback) {
                                return null;
                            }

                            @Override
                            public void finish(int i) {

                            }
                        });
                    } else {
                        checkCreateOnlineRecord();
                    }
                });
            } else if (BleAgentManager.getInstance().isDeviceXinOnline()) {
                // Uses the stats SpsAgent already holds and sends no request. Recording equal to 1
                // restarts recording, and the reply's session id picks the record to resume.
                DeviceStatsAndMessageRsp deviceStatsAndMessageRsp = SpsAgent.getBleAgent().getDeviceStatsAndMessageRsp();
                DeviceStatsAndMessageRsp.Data data = deviceStatsAndMessageRsp != null ? deviceStatsAndMessageRsp.data : null;
                if (data != null && data.getRecording() == 1) {
                    SpsAgent.getBleAgent().startRecord(new BleAgent.StartRecordCallBack() {
                        @Override
                        public void startRecordStatusRep(boolean isSuccess, long sessionId) {
                            Timber.i("startRecordStatusRep::" + sessionId);
                            db.mivenixCacheDao().getDeviceCachesByUserId(((MainActivity) getActivity()).environment().currentUser().getUser().getUserId()).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(__ -> {
                                List<Record> records = viewModel.convertRecords(__);
                                for (Record record : records) {
                                    if (record.getSessionId() == sessionId) {
                                        ((MainActivity) getActivity()).continueMivenixRecord(record);
                                        break;
                                    }
                                }
                            });
                        }

                        @Override
                        public void startRecordRep(byte[] data, long total) {

                        }

                        @Override
                        public void startRecordPcmRep(short[] data, long total) {

                        }
                    });
                }
            }

        });
    }

    /**
     * 检查创建在线录音
     */
    @SuppressLint("CheckResult")
    private void checkCreateOnlineRecord() {
        // Returns when the activity is gone, because the user id for the cache query comes from
        // the activity's environment.
        MainActivity activity = (MainActivity) getActivity();
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        db.mivenixCacheDao().getDeviceCachesByUserId(activity.environment().currentUser().getUser().getUserId()).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(__ -> {
            // The query finishes later on an io thread, so the view model is checked again before
            // converting rows.
            if (viewModel == null) {
                return;
            }

            List<Record> records = viewModel.convertRecords(__);
            for (Record record : records) {
                // Every cached simultaneous or translate record is finalized. createOnlineRecord
                // drops those whose cache row has already been removed.
                if (record.isSimultaneous() || record.isTranslate()) {
                    createOnlineRecord(record);
                }
            }
        });
    }

    /**
     * 检查otg故障断开
     */
    private void checkOtgErrorDisconnect(boolean isNeedRefresh) {
        // Shared by onCreateView and the OTG event. It works only in the position-0 fragment while
        // the activity is alive.
        MainActivity activity = (MainActivity) getActivity();
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }

        if (!isFirstItem()) {
            return;
        }

        Timber.i("checkOtgErrorDisconnect-----");
        db.mivenixCacheDao().getDeviceCachesByUserId(activity.environment().currentUser().getUser().getUserId()).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(__ -> {
            if (viewModel == null) {
                return;
            }

            List<Record> records = viewModel.convertRecords(__);
            for (Record record : records) {
                Timber.i("checkOtgErrorDisconnect::record=" + record.isOtg() + "--" + record.getProgress());
                // Deletes each OTG cache row that has not reached 100. For example, progress 60 is
                // deleted and 100 is kept. Each completed delete reloads the list only when
                // isNeedRefresh is true.
                if (record.isOtg() && record.getProgress() != 100) {
                    db.mivenixCacheDao().deleteCache(String.valueOf(record.getSessionId())).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(r -> {
                        if (isNeedRefresh) {
                            refreshRecordList();
                        }
                    });
                }
            }

        });
    }

    /**
     * 设置蓝牙连接状态发生变换
     */
    private void refreshDeviceStatus(BleAgentStatusEvent event) {
        // The TntAgent overload. Connected reloads the list. Disconnected or off stops the
        // recording state, redraws and returns. Otherwise a stop reply in the event also stops it.
        IAgent bleAgent = TntAgent.getBleAgent();
        if (event == null || bleAgent == null)
            return;

        BluetoothStatus bluetoothStatus = event.getBluetoothStatus();
        if (bluetoothStatus != null) {
            int status = bluetoothStatus.getStatus();
            if (status == BluetoothStatus.CONNECTED.getStatus()) {
                refreshRecordList();
            } else if (status == BluetoothStatus.DISCONNECTED.getStatus()
                    || status == BluetoothStatus.OFF.getStatus()) {
                stopRecordingStatus();
                adapter.notifyDataSetChanged();
                return;
            }
        }

        RecordStopRsp recordStopRsp = event.getRecordStopRsp();
        if (recordStopRsp != null) {
            stopRecordingStatus();
            return;
        }
    }

    /**
     * 设置蓝牙连接状态发生变换
     */
    private void refreshDeviceStatus(BleDeviceState state) {
        // The SpsAgent overload. Unlike the TntAgent one, a stop reply takes effect only while
        // isVoiceRecording is true.
        IBleAgent bleAgent = SpsAgent.getBleAgent();
        if (state == null || bleAgent == null)
            return;

        BleDeviceMessage bleDeviceMessage = state.getBleDeviceMessage();
        if (bleDeviceMessage != null) {
            bleDeviceMessage.isFromBind();
        }

        BtStatus btStatus = state.getBtStatus();
        if (btStatus != null) {
            if (btStatus == BtStatus.CONNECTED) {
                refreshRecordList();
            } else if (btStatus == BtStatus.DISCONNECTED) {
                stopRecordingStatus();
                adapter.notifyDataSetChanged();
                return;
            }
        }

        com.lansalix.pen_sdk.entity.response.RecordStopRsp recordStopRsp = state.getRecordStopRsp();
        if (recordStopRsp != null && BleAgentManager.getInstance().isVoiceRecording()) {
            Timber.i("stopRecordingStatus2--------------");
            stopRecordingStatus();
            return;
        }
    }

    /**
     * 结束录音状态
     */
    private void stopRecordingStatus() {
        Timber.i("stopRecordingStatus::-------------=" + position);
        MainActivity activity = (MainActivity) getActivity();
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }

        // Auto sync and the activity's stop run before the id check, so they happen even when
        // there is no live record to finalize.
        VoiceFileOperateManager.startAutoSync(activity.environment().faroshDatabase(), activity);
        activity.stopRecording();

        // An id of 0 or below, such as the -1 set after a finish result, means there is no live
        // record left to finalize.
        if (BleAgentManager.getInstance().getCurrentRecordId() <= 0) {
            return;
        }

        db.mivenixCacheDao().getDeviceCachesByUserId(activity.environment().currentUser().getUser().getUserId()).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(__ -> {
            List<Record> records = viewModel.convertRecords(__);
            for (Record record : records) {
                // Matches by record id, not session id, and finalizes only the first match.
                if (record.getId() == BleAgentManager.getInstance().getCurrentRecordId()) {
                    createOnlineRecord(record);
                    break;
                }
            }
        });
    }

    /**
     * 查询数据库 获取DeviceCache对象 -- 根据 SessionId
     * 查询本地文件MP3、
     * 结束录音后调用接口
     * 保存录音笔UI
     *
     * @param record
     */
    @SuppressLint("CheckResult")
    private void createOnlineRecord(Record record) {
        if (record == null)
            return;

        final Activity activity = getActivity();
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }

        // The row is marked not recording at once and redrawn on the UI thread, before the cache
        // lookup finishes.
        Record recordFromList = getRecordFromListBySessionId(record.getSessionId());
        Timber.i("createOnlineRecord::recordFromList=" + recordFromList);
        if (recordFromList != null) {
            recordFromList.setRecording(false);
            activity.runOnUiThread(() -> {
                adapter.notifyItemChanged(recordList.indexOf(recordFromList));
            });
        }

        //更新 设备 录音状态
        db.mivenixCacheDao().loadDeviceCacheByDirName(String.valueOf(record.getSessionId()))
                .switchIfEmpty(Single.defer(() -> Single.just(DeviceCache.EMPTY)))
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(deviceCache -> {
                    Timber.i("createOnlineRecord::mivenixCacheDao-----------");
                    // Both stop paths (the stop event and the pen's stop reply) finalize the
                    // recording; once one has finished it, its cache row is gone and there is
                    // nothing left to send.
                    if (deviceCache.equals(DeviceCache.EMPTY)) return;
                    deviceCache.setRecording(false);
                    // The file name comes from the session id; for example session 42 is read as
                    // 42.mp3 in dir. If the file is missing, only a message is shown and nothing
                    // is sent.
                    File file = new File(new File(dir), record.getSessionId() + ".mp3");
                    if (!file.exists()) {
                        getActivity().runOnUiThread(() -> {
                            Toast.makeText(getActivity().getApplicationContext(), "本地音频文件不存在", Toast.LENGTH_SHORT).show();
                        });
                        return;
                    }
                    deviceCache.getDuration();
                    // The duration measured from the file replaces the cached one before the row
                    // is saved and the finish request is built.
                    long audioTime = FileUtils.getAudioFileVoiceTime(file.getPath());
                    deviceCache.setDuration(audioTime);
                    db.mivenixCacheDao().updateDeviceCache(deviceCache).subscribe();

                    if (record.isSimultaneous()) {
                        onlineFinish(record, file.length(), deviceCache.getDuration(), deviceCache.getObjectId());
                    } else if (record.isTranslate()) {
                        // Read without a Flowable because this already runs on an io thread.
                        List<TransferMessage> list = db.TransferMessageDao().loadAllNoFlow(record.getSessionId());
                        // Messages are ordered by start time so the transcript reads in order.
                        Collections.sort(list, (o1, o2) -> Long.compare(o1.getBegin(), o2.getBegin()));
                        List<TransferData> transferResultList = new ArrayList<>();
                        List<TransferData> transferSourceList = new ArrayList<>();
                        StringBuilder stringBuilder = new StringBuilder();
                        for (TransferMessage message : list) {
                            // Each message yields a source entry and a result entry with the same
                            // timing. The plain text joins the sources with no separator; for
                            // example "Hi" and "there" become "Hithere".
                            transferSourceList.add(TransferData.create(message.getBegin(), message.getBegin(), message.getEnd(), message.getSource()));
                            transferResultList.add(TransferData.create(message.getBegin(), message.getBegin(), message.getEnd(), message.getResult()));
                            stringBuilder.append(message.getSource());
                        }
                        Gson gson = new Gson();
                        // The result entries become the translated content and the source entries
                        // become the content, each as a JSON array.
                        String translateContent = gson.toJson(transferResultList);
                        String content = gson.toJson(transferSourceList);
                        translateFinish(record, file.length(), deviceCache.getDuration(), deviceCache.getObjectId(), translateContent, content, stringBuilder.toString());
                    }

                });


    }


    /**
     * Builds upload parameters with a fixed audio descriptor and uploads the file under the
     * record's object id. When the file is missing, only a message is shown.
     */
    private void updateFile(Record record, File file) {
        VoiceUpdateParams params = new VoiceUpdateParams();
        params.request = new VoiceUpdateParams.Request();
        params.request.audio = new VoiceUpdateParams.Audio("audio/mp3;", 16000, 1, 2);
        MivenixCacheActivity.UpdateParam param = new MivenixCacheActivity.UpdateParam();
        param.file = file;
        if (param.file.exists()) {
            param.objectId = String.valueOf(record.getObjectId());
            param.params = params;
            viewModel.inputs.updateVoiceFile(param);
        } else {
            Toast.makeText(getContext().getApplicationContext(), "本地无此文件", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * 在线录音 录音成功
     *
     * @param record
     * @param fileLength
     * @param duration
     * @param objectId
     */
    private void onlineFinish(Record record, long fileLength, long duration, String objectId) {
        Timber.i("onlineFinish=" + record.getId() + "--" + fileLength + "--" + duration + "--" + objectId);

        // A zero-length file or zero duration is discarded rather than sent: the cache row is
        // deleted, the list reloads, and the local record row is deleted.
        if (fileLength == 0 || duration == 0) {
            db.mivenixCacheDao().deleteCache(String.valueOf(record.getSessionId())).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(__ -> refreshRecordList());
            db.recordDao().delete(record).subscribeOn(Schedulers.io()).subscribe();
            return;
        }

        OnlineFinishParams params = new OnlineFinishParams(objectId, "mp3", fileLength, duration);
        // The server reply arrives through onlineFinishResult, which removes the local rows.
        viewModel.onlineFinish(record, params);
    }


    /**
     * 实时转写录音 录音成功
     *
     * @param record
     * @param fileLength    文件总长度
     * @param duration      录音时长
     * @param objectId
     * @param translateContent 转写内容
     */
    private void translateFinish(Record record, long fileLength, long duration, String objectId, String translateContent, String content, String originContent) {
        Timber.i("translateFinish=" + record.getName() + "--" + fileLength + "--" + duration + "--" + objectId);
        if (record == null)
            return;
        //录音时间为0的时候
        if (fileLength == 0 || duration == 0) {
            db.mivenixCacheDao().deleteCache(String.valueOf(record.getSessionId()))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(__ -> refreshRecordList());

            db.recordDao().delete(record).subscribeOn(Schedulers.io()).subscribe();
            db.TransferMessageDao().deleteTransferMessage(record.getSessionId()).subscribeOn(Schedulers.io()).subscribe();
            return;
        }
        // The reply arrives through translateFinishResult, which removes the cache, record and
        // transcript rows.
        viewModel.translateFinish(record, TranslateFinishParams.create(fileLength, "mp3", duration, objectId, translateContent, content, originContent));
    }


    private void refreshRecordingTime(RefreshRecordTimeEvent event) {

        // Ignored unless the pen reports recording or translating; the first record whose id
        // matches the event is updated.
        if (BleAgentManager.getInstance().isRecording() || BleAgentManager.getInstance().isTranslating()) {//录音和转写记时
            Activity activity = getActivity();
            if (activity != null)
                ((MainActivity) activity).checkDialogStatus();
            for (Record record : recordList) {
                if (record.getId() == event.recordId) {
                    long time = event.time;
                    //更新录音记录
                    if (activity != null) {
                        record.setRecording(true);
                        // An isDeviceXinOnline pen sends an increment that is added to the stored
                        // duration, for example 30 plus 1 gives 31. A TntAgent pen sends the full
                        // time, which replaces it.
                        if (BleAgentManager.getInstance().isDeviceXinOnline()) {
                            time = record.getDuration() + time;
                            record.setDuration(time);
                        } else if (BleAgentManager.getInstance().isDeviceOnline()) {
                            record.setDuration(time);
                        }
                        // The recording screen receives the updated duration, and only this row
                        // redraws, with the record as payload.
                        RxBus.get().send(RefreshRecordActivityTimeEvent.create(record.getId(), record.getDuration()));
                        adapter.notifyItemChanged(recordList.indexOf(record), record);
                    }
                    //更新录音缓存
                    db.mivenixCacheDao().updateDeviceCache(record.getSessionId(), time)
                            .subscribeOn(Schedulers.io())
                            .subscribe();
                    // The cache gets the summed time while the activity exists; without one it
                    // gets the raw event time.
                    break;
                }
            }
        }
    }


    /**
     * A linear search returning the first row with the session id, or null when nothing matches or
     * the list has not been created yet.
     */
    public Record getRecordFromListBySessionId(long sessionId) {
        if (recordList == null)
            return null;

        for (Record record : recordList) {
            Timber.i("getRecord=" + record.getId() + "--" + sessionId);
            if (record.getSessionId() == sessionId) {
                return record;
            }
        }
        return null;
    }

    /**
     * 刷新导入进度
     */
    private void refreshUpdateProgress(UpdateProgress progress) {
        if (progress == null || progress.record == null)
            return;

        // Only a row already in the list is updated, and only that row redraws, with the record as
        // payload.
        Record recordFromList = getRecordFromListBySessionId(progress.record.getSessionId());
        if (recordFromList != null) {
            Timber.i("getRecord=progress.progress=" + progress.progress);
            //更新录音记录
            recordFromList.setUpdateProgress(progress.progress);
            int indexOf = recordList.indexOf(recordFromList);
            adapter.notifyItemChanged(indexOf, recordFromList);
        }
    }

    @OnClick(R.id.moveRecords)
    public void sectionBatchRecord() {
        ((MainActivity) getActivity()).moveRecordsToFolder(recordSelectedList);
    }

    @OnClick(R.id.deleteRecords)
    public void deleteBatchRecord() {
        // The confirm dialog is shown only while the activity is alive.
        final Activity activity = getActivity();
        if (activity == null || activity.isFinishing() || activity.isDestroyed())
            return;

        ConfirmDialog confirmDialog = new ConfirmDialog(activity, "确认删除该记录？", v -> {
                    //批量删除
                    loadingDialog.insShow(1200);
                    // Each selected record is sent exactly once: those in the offline subset
                    // through the offline delete, the rest through the server delete.
                    for (Record record : recordSelectedList) {
                        if (!recordSelectedListOffline.contains(record)) {
                            viewModel.inputs.deleteRecordClick(record);
                        }
                    }
                    for (Record record : recordSelectedListOffline) {
                        viewModel.inputs.deleteOfflineRecordClick(record);
                    }
                    // The rows leave the list and both selections clear right after the requests
                    // are sent, without waiting for the results.
                    recordList.removeAll(recordSelectedList);
                    recordListFromDevice.removeAll(recordSelectedListOffline);
                    recordSelectedList.clear();
                    recordSelectedListOffline.clear();
                    adapter.setData(recordList);
                }
        );
        confirmDialog.show();
    }

    /**
     * 批量管理
     */
    private void operateBatch(boolean isOpen) {
        // Clearing on both open and close means a new batch session starts with nothing selected.
        if (recordSelectedList != null) {
            recordSelectedList.clear();
            recordSelectedListOffline.clear();
        }
        adapter.setSelectMode(isOpen);
        if (isOpen) {
            layoutBatchManage.setVisibility(View.VISIBLE);
        } else {
            layoutBatchManage.setVisibility(View.GONE);
        }
    }

    /**
     * Position 0 is the one instance that handles device, network, recording and OTG events.
     */
    private boolean isFirstItem() {
        return position == 0;
    }

}
