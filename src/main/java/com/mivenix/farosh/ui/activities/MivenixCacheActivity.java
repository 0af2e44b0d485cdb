/*
 * Shows the recordings held on the connected pen and lets the user import or delete a chosen
 * subset. onCreate asks the device agent that applies for the recording list. It turns each entry
 * into a DeviceCache kept both in cacheList, the adapter's rows, and in deviceCacheMap, keyed by
 * session id, then fills the storage summary line. Manage mode shows checkboxes; sync and delete
 * pass the checked rows to the sync service with an operation code and move those rows to a
 * waiting state. Progress events from the service come back over the RxBus and are matched to rows
 * through deviceCacheMap.
 */
package com.mivenix.farosh.ui.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.michaelflisar.rxbus2.RxBusBuilder;
import com.michaelflisar.rxbus2.rx.RxBusMode;
import com.mivenix.farosh.FaroshApplication;
import com.mivenix.farosh.R;
import com.mivenix.farosh.libs.BaseActivity;
import com.mivenix.farosh.libs.managers.BleAgentManager;
import com.mivenix.farosh.libs.managers.FaroshErrorManager;
import com.mivenix.farosh.libs.qualifiers.RequiresActivityViewModel;
import com.mivenix.farosh.libs.rx.rxbus.BleAgentStatusEvent;
import com.mivenix.farosh.libs.rx.rxbus.MivenixSyncFileEvent;
import com.mivenix.farosh.libs.rx.rxbus.SpeechDeviceOnlineEvent;
import com.mivenix.farosh.libs.rx.transformers.Transformers;
import com.mivenix.farosh.libs.utils.FaroshUtils;
import com.mivenix.farosh.libs.utils.TimeUtils;
import com.mivenix.farosh.models.CacheInfo;
import com.mivenix.farosh.models.DeviceCache;
import com.mivenix.farosh.models.Record;
import com.mivenix.farosh.models.VoiceUpdateParams;
import com.mivenix.farosh.models.device.DeviceUtils;
import com.mivenix.farosh.services.ApiClient;
import com.mivenix.farosh.services.database.FaroshDatabase;
import com.mivenix.farosh.services.services.MivenixSyncFileService;
import com.mivenix.farosh.ui.adapters.DeviceCacheAdapter;
import com.mivenix.farosh.ui.views.ConfirmDialog;
import com.mivenix.farosh.ui.views.LoadingDialog;
import com.mivenix.farosh.viewmodels.MivenixCacheViewModel;
import com.lansalix.BleAgent;
import com.lansalix.SpsAgent;
import com.lansalix.pen_sdk.entity.response.RecordFileRsp;
import com.torsatec.penblesdk.TntAgent;
import com.torsatec.penblesdk.core.IBleAgent;
import com.torsatec.penblesdk.entity.BleFile;
import com.torsatec.penblesdk.entity.bean.blepkg.response.GetRecSessionsRsp;
import com.torsatec.penblesdk.entity.bean.blepkg.response.StorageRsp;

import io.reactivex.Observable;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Lists the recordings stored on the connected pen device, lets the user select some in manage
 * mode, and hands them to MivenixSyncFileService for import (1) or delete (2). Progress arrives
 * back over the RxBus and is mapped onto rows by session id.
 */
@RequiresActivityViewModel(MivenixCacheViewModel.ViewModel.class)
public final class MivenixCacheActivity extends BaseActivity<MivenixCacheViewModel.ViewModel> {

    @BindView(R.id.sync)
    protected TextView syncText;
    @BindView(R.id.delete)
    protected TextView deleteText;
    @BindView(R.id.manage_text)
    protected TextView manageButton;
    @BindView(R.id.main_content_recyclerview)
    protected RecyclerView recyclerView;
    @BindView(R.id.catch_text)
    protected TextView catchNumber;
    @BindView(R.id.manage_layout)
    protected LinearLayout manageLayout;
    /**
     * Owner id stamped on every DeviceCache built from the device list.
     */
    private long userId;
    /**
     * True while rows show checkboxes; flipped by the manage button and forced false by
     * resetManage.
     */
    private boolean isManage;
    private DeviceCacheAdapter deviceCacheAdapter;
    /**
     * Rows handed to deviceCacheAdapter through setData; the code changes this list in place and
     * then calls the adapter's notify methods.
     */
    private List<DeviceCache> cacheList = new ArrayList<>();
    private File dir;
    private FaroshDatabase db;
    private ConfirmDialog checkDeleteDialog;
    /**
     * Recordings already in the local database, keyed by dir name (the session id as a string);
     * filled by deviceCachesFromDB and consulted only in the non-SpsAgent listing.
     */
    private Map<String, DeviceCache> cachesFromDB = new HashMap<>();
    private IBleAgent bleAgent;
    /**
     * Session id to row, so an event's copy can be matched to the DeviceCache object actually
     * displayed; entries stay after a delete, so a looked-up row may no longer be in cacheList.
     */
    private Map<Long, DeviceCache> deviceCacheMap = new HashMap<>();
    /**
     * Created by showLoading at the end of onCreate; syncFile calls show on it without a null
     * check.
     */
    private LoadingDialog loadingDialog;
    private File downloadDirectory;

    @SuppressLint("CheckResult")
    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mivenix_cache);
        ButterKnife.bind(this);
        userId = environment().currentUser().getUser().getUserId();
        db = environment().faroshDatabase();
        downloadDirectory = ((FaroshApplication) getApplication()).getDownloadDirectory();
        // Starts the database read; nothing waits for it, so cachesFromDB may still be empty when
        // a device list arrives.
        deviceCachesFromDB();
        //创建下载目录
        dir = new File(downloadDirectory + "/farosh/");
        // mkdir creates only the last path segment, so this needs downloadDirectory to exist; its
        // result is not checked.
        if (!dir.exists()) {
            dir.mkdir();
        }
        // The adapter must exist before the agent callbacks below call notifyDataSetChanged on it.
        setupViews();
        // Row checkbox clicks reach this subscription through the view model and are delivered on
        // the UI thread for as long as the activity lives.
        this.viewModel.outputs.notifyCacheCheckClicked()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(this::onCacheCheckClicked);

        bleAgent = TntAgent.getBleAgent();
        // Two device models are listed through SpsAgent; every other device goes through the
        // IBleAgent taken from TntAgent.
        if (BleAgentManager.getInstance().isDeviceCXRV100Online() || BleAgentManager.getInstance().isDeviceXLXI03Online()) {
            SpsAgent.getBleAgent().getRecordFiles(i -> {
                for (RecordFileRsp.Data data : i) {
                    Log.i(BleAgent.TAG, "GET_RECORD_LIST_FLAG::recordFileRsp:size=" + data.getSize());
                    DeviceCache cache = new DeviceCache();
                    cache.setTotalFileLength(data.getSize());
                    cache.setDirName(String.valueOf(data.getId()));
                    cache.setDuration(data.getDuration());
                    cache.setSessionId(data.getId());
                    // The id is read as seconds and scaled to milliseconds for the name, e.g. id
                    // 100 becomes 100000 ms; no time-zone offset is applied in this branch.
                    cache.setName(TimeUtils.getDateAndTimeFromMillisecond(Long.valueOf(cache.getDirName()) * 1000) + "_导入音频");
                    cache.setFileName(data.getName());
                    cache.setUserId(userId);
                    cache.setOfflineImport(true);
                    cache.setDeviceModel(BleAgentManager.getInstance().getDeviceModel());
                    cache.setSerialNumber(BleAgentManager.getInstance().getSerialNumber());
                    cacheList.add(cache);
                    deviceCacheMap.put(cache.getSessionId(), cache);
                }
                // Rows appear in the reverse of the device's order; this branch does not compare
                // against cachesFromDB.
                Collections.reverse(cacheList);
                // The dialog and adapter are touched through runOnUiThread because the agent
                // callback is not assumed to run on the main thread.
                runOnUiThread(() -> {
                    disMissLoading();
                    deviceCacheAdapter.notifyDataSetChanged();
                });
                // Storage is requested only after the rows are added, so the summary uses the
                // final count.
                SpsAgent.getBleAgent().getStorage((free, total) -> {
                    setSpsCacheText(cacheList.size(), total, free);
                });
            });
        } else {
            if (bleAgent != null)
                bleAgent.getRecSessions(0, error -> {
                    runOnUiThread(this::disMissLoading);
                },
                        (GetRecSessionsRsp rsp) -> {
                            List<DeviceCache> caches = new ArrayList<>();
                            for (BleFile file : rsp.getFileList()) {
                                DeviceCache cache = new DeviceCache();
                                cache.setTotalFileLength(file.getFileSize());
                                cache.setDirName(String.valueOf(file.getSessionId()));
                                cache.setDuration(file.getOpusFileTimeMillis());
                                cache.setSessionId(file.getSessionId());
                                // Unlike the other branch, the device's time-zone offset in hours
                                // is subtracted: with offset 8, id 100 gives 100000 − 28,800,000
                                // ms.
                                cache.setName(TimeUtils.getDateAndTimeFromMillisecond(Long.valueOf(cache.getDirName()) * 1000 - (BleAgentManager.getInstance().getTimeZone() * 3600 * 1000)) + "_导入音频");
                                cache.setUserId(userId);
                                cache.setOfflineImport(true);
                                cache.setDeviceModel(BleAgentManager.getInstance().getDeviceModel());
                                cache.setSerialNumber(BleAgentManager.getInstance().getSerialNumber());
                                cacheList.add(cache);
                                deviceCacheMap.put(cache.getSessionId(), cache);
                                if (!cachesFromDB.containsKey(cache.getDirName())) {
                                    caches.add(cache);
                                }
                            }
                            Collections.reverse(cacheList);
                            // setCatchText reads cacheList.size() later, so it is called after
                            // every row has been added.
                            setCatchText();
                            runOnUiThread(() -> {
                                disMissLoading();
                                deviceCacheAdapter.notifyDataSetChanged();
                            });
                        });
        }
        // Sync service progress, bound to and queued by this activity and delivered on the main
        // thread.
        RxBusBuilder.create(MivenixSyncFileEvent.class)
                .withBound(this)
                .withQueuing(this)
                .withMode(RxBusMode.Main)
                .subscribe(mivenixSyncFileEvent -> {
                    // Events that arrive before any rows exist, or once all are gone, are ignored.
                    if (recyclerView == null || recyclerView.getAdapter() == null || cacheList.size() <= 0) {
                        return;
                    }
                    if (!deviceCacheMap.containsKey(mivenixSyncFileEvent.cache.getSessionId())) {
                        return;
                    }
                    DeviceCache cache = deviceCacheMap.get(mivenixSyncFileEvent.cache.getSessionId());
                    if (cache != null) {
                        if (mivenixSyncFileEvent.cache.getStatus() == CacheInfo.Action.DELETE_SUCCESS.getValue()) {
                            // A deleted row stays in the map, so a repeated delete event yields -1
                            // here and the bounds check skips the removal.
                            int position = cacheList.indexOf(cache);
                            if (position >= 0 && position < deviceCacheAdapter.getItemCount()) {
                                deviceCacheAdapter.notifyItemRemoved(position);
                                cacheList.remove(cache);
                            }
                            // The summary is refreshed through the storage API that matches the
                            // connected device.
                            if (BleAgentManager.getInstance().isDeviceCXRV100Online() || BleAgentManager.getInstance().isDeviceXLXI03Online()) {
                                SpsAgent.getBleAgent().getStorage((free, total) -> {
                                    setSpsCacheText(cacheList.size(), total, free);
                                });
                            } else {
                                setCatchText();
                            }
                        } else {
                            // Any other status updates the displayed object from the event through
                            // copy, keeping the same instance in the map and the list, and then
                            // that single row is redrawn.
                            cache.copy(mivenixSyncFileEvent.cache);
                            int position = cacheList.indexOf(cache);
                            if (position >= 0 && position < deviceCacheAdapter.getItemCount()) {
                                deviceCacheAdapter.notifyItemChanged(position);
                            }
                        }
                    }
                });
        // Device status changes are handed to FaroshErrorManager with this activity as context.
        RxBusBuilder.create(BleAgentStatusEvent.class)
                .withBound(this)
                .withQueuing(this)
                .withMode(RxBusMode.Main)
                .subscribe(this::refreshDeviceStatus);

        // A speech device coming online opens MainActivity.
        RxBusBuilder.create(SpeechDeviceOnlineEvent.class)
                .withBound(this)
                .withQueuing(this)
                .withMode(RxBusMode.Main)
                .subscribe(this::goMainActivity);
        // The dialog stays up until a list callback dismisses it.
        showLoading();
    }

    /**
     * Flips the row's check, then recounts from cacheList: three checked rows give 取消(3), and none
     * gives plain 取消.
     */
    private void onCacheCheckClicked(DeviceCache cache) {
        cache.setChecked(!cache.isChecked());
        List<DeviceCache> list = getSelectList();
        manageButton.setText("取消" + (list.size() <= 0 ? "" : "(" + list.size() + ")"));

    }

    private void setSpsCacheText(int cachelistNumber, long total, long free) {
        setCacheText(cachelistNumber, total, free);
    }

    /**
     * SpsAgent sizes are divided once by 1024 before formatting as MB: total 2,097,152 and free
     * 1,048,576 give used 1024 and total 2048. The used value is divided as a float, while total /
     * 1024 is integer division on a long.
     */
    private void setCacheText(int cachelistNumber, long total, long free) {
        float usedSize = total - free;
        String text = "设备共" + cachelistNumber + "条音频，已占用容量" +
                FaroshUtils.getFormatSizeFromMB(usedSize / 1024f) +
                "/" + FaroshUtils.getFormatSizeFromMB(total / 1024);
        SpannableString s = new SpannableString(text);
        // The count is the first number in the text because the prefix has no digits, so the first
        // match colours it: with 12 rows the span covers characters 3 to 5.
        Pattern p = Pattern.compile(String.valueOf(cachelistNumber));
        Matcher m = p.matcher(s);
        if (m.find()) {
            int start = m.start();
            int end = m.end();
            s.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.primary)), start, end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        catchNumber.setText(s);
    }

    private void setupViews() {
        // The adapter gets viewModel.inputs, the input side whose notifyCacheCheckClicked output
        // onCreate subscribes to.
        deviceCacheAdapter = new DeviceCacheAdapter(this, viewModel.inputs, true);
        deviceCacheAdapter.setData(cacheList);
        recyclerView.setAdapter(deviceCacheAdapter);

        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(getDrawable(R.drawable.divider));
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setLayoutManager(layoutManager);
    }

    @OnClick(R.id.manage_text)
    public void manageButtonClick() {
        // Every check is cleared in both directions, so entering manage mode starts with nothing
        // selected and leaving it drops the selection.
        isManage = !isManage;
        for (DeviceCache cache : cacheList) {
            cache.setChecked(false);
            cache.setIsManage(isManage);
        }
        deviceCacheAdapter.notifyDataSetChanged();
        checkManage(isManage);
    }

    private void checkManage(boolean isManage) {
        // Leaving manage mode restores the 管理 label and hides the action bar; entering shows it
        // with the current selection count.
        if (!isManage) {
            manageButton.setText("管理");
            manageLayout.setVisibility(View.GONE);
        } else {
            List<DeviceCache> list = getSelectList();
            manageButton.setText("取消" + (list.size() <= 0 ? "" : "(" + list.size() + ")"));
            manageLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fresh list of checked rows in display order; it is empty when none are checked.
     */
    private List<DeviceCache> getSelectList() {
        List<DeviceCache> list = new ArrayList<>();
        for (DeviceCache cache : cacheList) {
            if (cache.isChecked()) {
                list.add(cache);
            }
        }
        return list;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @OnClick(R.id.sync)
    public void syncFile() {
        // getSelectList is rebuilt on each call; the service receives copies of the selected
        // DeviceCache objects.
        if (getSelectList().size() <= 0) {
            Toast.makeText(getApplicationContext(), "尚未选中音频", Toast.LENGTH_SHORT).show();
            return;
        }
        startSyncFileService(1, getSelectList());
        // Runs after the service start: checked rows become waiting-to-upload unless already
        // uploading, and manage mode ends.
        resetManage(1);
        loadingDialog.show();
        // The loading dialog is shown for one second as feedback; the timer is bound to the
        // lifecycle, so it does not fire after the activity is destroyed.
        Observable.timer(1000, TimeUnit.MILLISECONDS)
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(i -> {
                    loadingDialog.dismiss();
                });
    }

    // operation type: 1 = import, 2 = delete
    private void resetManage(int importOperation) {
        // Manage mode is left first; the loop then sets a status only on rows that are still
        // checked.
        isManage = false;
        checkManage(false);
        for (DeviceCache cache : cacheList) {
            System.out.println("resetManage cache=" + cache.isChecked());
            if (cache.isChecked()) {//  判断当前状态是否正在 上传或者删除
                // A row already uploading keeps its status on an import, and a row already
                // deleting keeps it on a delete; any other code only clears the check.
                if (cache.getStatus() != CacheInfo.Action.UPLOADING.getValue() && importOperation == 1) {
                    cache.setStatus(CacheInfo.Action.WAITING_UPLOAD.getValue());
                }
                if (cache.getStatus() != CacheInfo.Action.DELETING.getValue() && importOperation == 2) {
                    cache.setStatus(CacheInfo.Action.WAITING_DELETE.getValue());
                }
                cache.setChecked(false);
            }
            cache.setIsManage(false);
        }
        deviceCacheAdapter.notifyDataSetChanged();
    }

    @OnClick(R.id.delete)
    protected void showCheckDeleteDialog() {
        if (getSelectList().size() <= 0) {
            Toast.makeText(getApplicationContext(), "尚未选中音频", Toast.LENGTH_SHORT).show();
            return;
        }
        // The dialog is built once and reused; its confirm action calls deleteFile, which reads
        // the selection at confirm time, not when the dialog opened.
        if (checkDeleteDialog == null)
            checkDeleteDialog = new ConfirmDialog(this, "确认删除音频？删除后将无法再次找回", view -> deleteFile());
        checkDeleteDialog.show();
        checkDeleteDialog.setConfirmText("确认删除");
        checkDeleteDialog.setCancelText("取消");

    }

    private void deleteFile() {
        // Same order as syncFile: the service receives the checked rows first, then they are reset
        // to waiting-to-delete; no timed loading dialog here.
        startSyncFileService(2, getSelectList());
        resetManage(2);
    }

    private void deviceCachesFromDB() {
        // Clears the map, then fills it from each list the DAO's getAll emits, keyed by dir name;
        // a later emission overwrites matching keys and keeps the others.
        cachesFromDB.clear();
        db.mivenixCacheDao().getAll().subscribe(deviceCaches -> {
            for (DeviceCache cache : deviceCaches) {
                cachesFromDB.put(cache.getDirName(), cache);
            }
        });
    }

    private void setCatchText() {
        // The storage error is ignored and the line left as it was; sizes here are divided by 1024
        // twice before formatting as MB, e.g. total 4,294,967,296 gives 4096.
        if (bleAgent != null)
            bleAgent.getStorage(error -> {
            }, (StorageRsp rsp) -> runOnUiThread(() -> {
                // The count is read when the runnable runs, so rows removed in the meantime are
                // reflected.
                int cachelistNumber = cacheList.size();
                float usedSize = rsp.getTotal() - rsp.getFree();
                String text = "设备共" + cachelistNumber + "条音频，已占用容量" +
                        FaroshUtils.getFormatSizeFromMB(usedSize / 1024f / 1024) +
                        "/" + FaroshUtils.getFormatSizeFromMB(rsp.getTotal() / 1024 / 1024);
                SpannableString s = new SpannableString(text);
                Pattern p = Pattern.compile(String.valueOf(cachelistNumber));
                Matcher m = p.matcher(s);
                if (m.find()) {
                    int start = m.start();
                    int end = m.end();
                    s.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.primary)), start, end,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                catchNumber.setText(s);
            }));
    }

    private void startSyncFileService(int operationType, List<DeviceCache> caches) {
        // A null or empty selection only shows the toast.
        if (caches == null || caches.size() <= 0) {
            Toast.makeText(getApplicationContext(), "尚未选中音频", Toast.LENGTH_SHORT).show();
            return;
        }

        // When the activity is not in the foreground the call returns silently and no service
        // starts.
        if (!DeviceUtils.isOnForground(this)) {
            return;
        }
        Intent intent = new Intent(this, MivenixSyncFileService.class);
        // The service gets parcelled copies, as the platform hands over extras, so the selection
        // it reads stays as it is now: resetManage unchecks these rows right after.
        ArrayList<DeviceCache> copies = new ArrayList<>();
        for (DeviceCache cache : caches) {
            Parcel parcel = Parcel.obtain();
            cache.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            copies.add(DeviceCache.CREATOR.createFromParcel(parcel));
            parcel.recycle();
        }
        intent.putParcelableArrayListExtra("SyncFileList", copies);
        // The extras SyncFileList and OperationType carry the copies and the operation code, 1 for
        // import and 2 for delete.
        intent.putExtra("OperationType", operationType);
        startService(intent);
    }

    private void writeString(DataOutputStream output, String s) throws IOException {
        for (int i = 0; i < s.length(); i++) {
            output.write(s.charAt(i));
        }
    }

    private void refreshDeviceStatus(BleAgentStatusEvent bleAgentStatusEvent) {
        FaroshErrorManager.handleError(MivenixCacheActivity.this, bleAgentStatusEvent);
    }

    private void showLoading() {
        // One dialog instance serves both the initial load and syncFile's one-second display.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.show();
    }

    private void disMissLoading() {
        // The null check covers a list callback arriving before showLoading has created the
        // dialog.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    public static class UpdateParam {
        public VoiceUpdateParams params;
        public String objectId;
        public Record record;
        public File file;
        public long recordId;
        public ApiClient.ProgressListener listener;
    }

    private void goMainActivity(SpeechDeviceOnlineEvent event) {
        // Null events are dropped; any other event opens MainActivity without finishing this one.
        if (event == null) {
            return;
        }
        goMainActivity();

    }

    private void goMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

}
