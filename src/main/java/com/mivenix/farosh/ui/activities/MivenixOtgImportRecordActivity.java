/*
 * Lists audio recordings from a USB OTG voice recorder, or from a folder in device storage, as
 * selectable DeviceCache rows and hands the checked rows to an import path. onCreate reads the
 * launch extras, binds the adapter and subscribes to bus events. With OTG support, a device event
 * delivers the USB root, which folder() walks; without it, onResume waits four seconds, then scans
 * /storage for a RECORD or A folder and falls back to a fixed local path. Every scan fills
 * cacheList, deviceCacheMap and either usbFileMap or localFileMap, all keyed by a session id in
 * seconds, so later sync events and the import button can find each row's file.
 */
package com.mivenix.farosh.ui.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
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

import com.github.mjdev.libaums.fs.UsbFile;
import com.michaelflisar.rxbus2.RxBus;
import com.michaelflisar.rxbus2.RxBusBuilder;
import com.michaelflisar.rxbus2.rx.RxBusMode;
import com.mivenix.farosh.FaroshApplication;
import com.mivenix.farosh.R;
import com.mivenix.farosh.libs.BaseActivity;
import com.mivenix.farosh.libs.RedPlum;
import com.mivenix.farosh.libs.qualifiers.RequiresActivityViewModel;
import com.mivenix.farosh.libs.rx.rxbus.MivenixSyncFileEvent;
import com.mivenix.farosh.libs.rx.rxbus.OtgDeviceEvent;
import com.mivenix.farosh.libs.rx.rxbus.OtgFileChangeEvent;
import com.mivenix.farosh.libs.rx.rxbus.OtgMessageEvent;
import com.mivenix.farosh.libs.rx.rxbus.OtgSyncEvent;
import com.mivenix.farosh.libs.rx.rxbus.SpeechDeviceOnlineEvent;
import com.mivenix.farosh.libs.rx.transformers.Transformers;
import com.mivenix.farosh.libs.utils.StickRxBus;
import com.mivenix.farosh.libs.utils.TimeUtils;
import com.mivenix.farosh.models.CacheInfo;
import com.mivenix.farosh.models.DeviceCache;
import com.mivenix.farosh.models.GlobalData;
import com.mivenix.farosh.models.device.DeviceUtils;
import com.mivenix.farosh.services.database.FaroshDatabase;
import com.mivenix.farosh.services.services.LocalFileService;
import com.mivenix.farosh.ui.adapters.DeviceCacheAdapter;
import com.mivenix.farosh.ui.toolbars.FaroshToolbar;
import com.mivenix.farosh.ui.views.ConfirmDialog;
import com.mivenix.farosh.ui.views.LoadingDialog;
import com.mivenix.farosh.viewmodels.MivenixCacheViewModel;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import timber.log.Timber;

/**
 * The annotation names the view model type that the code reaches through the viewModel field,
 * casting it in onCreate and setupViews.
 */
@RequiresActivityViewModel(MivenixCacheViewModel.ViewModel.class)
public final class MivenixOtgImportRecordActivity extends BaseActivity <MivenixCacheViewModel.ViewModel>{
    @BindView(R.id.record_category_toolbar)
    protected FaroshToolbar toolbar;
    @BindView(R.id.notEmptyLayout)
    protected LinearLayout notEmptyLayout;
    @BindView(R.id.emptyLayout)
    protected LinearLayout emptyLayout;
    @BindView(R.id.cache_message_layout)
    protected LinearLayout cacheMessageLayout;
    @BindView(2131296879)
    protected RecyclerView recyclerView;
    @BindView(R.id.catch_text)
    protected TextView catchNumber;
    @BindView(R.id.manage_text)
    protected TextView manageText;
    @BindView(R.id.selectText)
    protected TextView selectText;
    @BindView(R.id.importButton)
    protected Button importButton;
    @BindView(R.id.hintText)
    protected TextView hintText;

    private DeviceCacheAdapter deviceCacheAdapter;
    /**
     * The adapter gets this same list in setupViews; scans clear and refill it in place and then
     * notify the adapter.
     */
    private List <DeviceCache> cacheList = new ArrayList <>();
    /**
     * Filled by deviceCachesFromDB and keyed by each stored cache's directory name.
     */
    private Map <String, DeviceCache> cachesFromDB = new HashMap <>();
    private File dir;
    private FaroshDatabase db;
    private File downloadDirectory;
    private boolean isSupportOtg;
    private long userId;
    private UsbFile root;
    private UsbDevice device;
    /**
     * These three maps are keyed by session id in seconds. usbFileMap is filled only by the OTG
     * walk and localFileMap only by local scans. deviceCacheMap is filled by both and rejects
     * duplicate ids.
     */
    private Map <Long, UsbFile> usbFileMap = new HashMap <>();
    private Map <Long, File> localFileMap = new HashMap <>();
    private Map <Long, DeviceCache> deviceCacheMap = new HashMap <>();
    /**
     * Set to true only after a RECORD or A folder is found under /storage; syncFile reads it for
     * its tracking value.
     */
    private boolean isStorage;
    private File recordFile;
    private String otgDeviceType;
    /**
     * Keeps the copy notice dialog to one showing per activity instance.
     */
    private boolean hasShowCopyNoticeDialog;
    private LoadingDialog loadingDialog;
    private RedPlum plum;

    /**
     * A context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK to start an activity.
     * onCreate reads both extras back under the same keys.
     */
    public static void jumpActivity(Context context, boolean isSupportOtg, String otgDeviceType) {
        Timber.i("jumpActivity::context=" + context + ",isSupportOtg=" + isSupportOtg + ",otgDeviceType=" + otgDeviceType);
        final Intent intent = new Intent(context, MivenixOtgImportRecordActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("com.mivenix.farosh.is_support_otg", isSupportOtg);
        intent.putExtra("com.mivenix.farosh.device_otg_device_type", otgDeviceType);
        context.startActivity(intent);
    }

    /**
     * Runs the setup in a fixed order: it reads the extras, shows the loading dialog, binds the
     * views, loads DB caches, builds the adapter and then subscribes, because the bus handlers use
     * deviceCacheAdapter and the view fields.
     */
    @Override
    @SuppressLint("CheckResult")
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mivenix_import_record);
        final Intent intent = getIntent();
        if (intent != null) {
            isSupportOtg = intent.getBooleanExtra("com.mivenix.farosh.is_support_otg", false);
            otgDeviceType = intent.getStringExtra("com.mivenix.farosh.device_otg_device_type");
        }
        // Creates the shared LoadingDialog; a finished scan or onPause dismisses it.
        showLoading();
        ButterKnife.bind(this);
        // Every DeviceCache built by fillingList or folder is stamped with this user id.
        userId = environment().currentUser().getUser().getUserId();
        toolbar.setTitle("导入音频");
        manageText.setText(getString(R.string.mivenix_device_select_all));
        db = environment().faroshDatabase();
        downloadDirectory = ((FaroshApplication) getApplication()).getDownloadDirectory();
        // Needs db, which is assigned on the line above.
        deviceCachesFromDB();
        // mkdir creates only the last path level, so the download directory itself must already
        // exist.
        dir = new File(downloadDirectory + "/farosh/");
        if (!dir.exists()) {
            dir.mkdir();
        }
        // Has to run before any scan, since scans end by notifying deviceCacheAdapter.
        setupViews();
        ((MivenixCacheViewModel.ViewModel) this.viewModel).outputs.notifyCacheCheckClicked()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(this::onCacheCheckClicked);


        // Looks up the row by session id. A delete success removes the row. An upload that keeps
        // the file copies the new state and unchecks the row. Any other status only copies the
        // state and redraws the row.
        RxBusBuilder.create(MivenixSyncFileEvent.class)
                .withBound(this)
                .withQueuing(this)
                .withMode(RxBusMode.Main)
                .subscribe(event -> {
                    // Events that arrive before the adapter is attached, or while the list is
                    // empty, are dropped.
                    if (recyclerView != null  &&
                            recyclerView.getAdapter() != null && cacheList.size() > 0) {
                        if (!deviceCacheMap.containsKey(event.cache.getSessionId())) return;
                        final DeviceCache cache = deviceCacheMap.get(event.cache.getSessionId());
                        if (cache != null) {
                            if (event.cache.getStatus() == CacheInfo.Action.DELETE_SUCCESS.getValue()) {
                                // The index is taken before the removal; after remove, indexOf
                                // would return -1.
                                deviceCacheAdapter.notifyItemRemoved(cacheList.indexOf(cache));
                                cacheList.remove(cache);
                                setCatchText();
                            } else if (event.cache.getStatus() == CacheInfo.Action.UPLOAD_SUCCESS_NO_DELETE.getValue()) {
                                cache.copy(event.cache);
                                cache.setChecked(false);
                                deviceCacheAdapter.notifyItemChanged(cacheList.indexOf(cache), cache);
                            } else {
                                cache.copy(event.cache);
                                deviceCacheAdapter.notifyItemChanged(cacheList.indexOf(cache), cache);
                            }
                        }
                    }
                });

        // Opens MainActivity when the online event arrives; this activity keeps running.
        RxBusBuilder.create(SpeechDeviceOnlineEvent.class)
                .withBound(this)
                .withQueuing(this)
                .withMode(RxBusMode.Main)
                .subscribe(this::goMainActivity);

        // Rescans the path carried by the event. getFileFromLocal clears the earlier rows first,
        // so the result replaces them.
        RxBusBuilder.create(OtgFileChangeEvent.class)
                .withBound(this)
                .withQueuing(this)
                .withMode(RxBusMode.Main)
                .subscribe(changeEvent -> {
                    getFileFromLocal(new File(changeEvent.path));
                    disMissLoading();
                });

        // A detach shows a toast and finishes the activity. The flag and device type are still
        // stored afterwards, and later scans use them to build the device model.
        RxBusBuilder.create(OtgMessageEvent.class)
                .withBound(this)
                .withQueuing(this)
                .subscribe(event -> {
                    if (!event.isDeviceAttached) {
                        Toast.makeText(this, "录音笔断开", Toast.LENGTH_SHORT).show();
                        this.finish();
                    }
                    isSupportOtg = event.isSupportOtg;
                    otgDeviceType = event.otgDeviceType;
                });


        // Only in OTG mode: the event brings the USB root and device that folder() and the serial
        // number lookup use.
        if (isSupportOtg) {
            StickRxBus.getInstance().toObservableSticky(this, OtgDeviceEvent.class)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(deviceEvent -> {
                        root = deviceEvent.file;
                        device = deviceEvent.device;
                        setCatchText();
                        try {
                            // Runs the walk on the main thread because of the observeOn above. An
                            // IOException is only logged, and the loading dialog is dismissed in
                            // both cases.
                            getFilesByOtg(root);
                        } catch (IOException e) {
                            Timber.e(e, "getFilesByOtg failed");
                        }
                        disMissLoading();
                    });
        }
    }

    /**
     * In storage mode every resume shows loading and rescans after four seconds. bindToLifecycle
     * drops the pending timer if the lifecycle ends first.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!isSupportOtg) {
            showLoading();
            Observable.just("").delay(4, TimeUnit.SECONDS)
                    .compose(bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(s -> getFileFromStorage());
        }
    }

    private void getFileFromStorage() {
        // listFiles returns null when /storage cannot be listed; checkRecordFile returns at once
        // on null.
        final File[] files = new File("/storage").listFiles();
        checkRecordFile(files);
        Timber.i("getFileFromStorage=" + recordFile);
        // With no recorder folder found, the code shows the path notice, loads the fixed local
        // folder if it has entries, and otherwise shows the empty view.
        if (recordFile == null) {
            cacheMessageLayout.setVisibility(View.VISIBLE);
            final String text = "正在访问手机/ai_mivenix_otg_record路径文件夹。如需导入录音笔音频，请拷贝至上述路径下。";
            SpannableString s = new SpannableString(text);
            catchNumber.setText(feedSpan(s, "/ai_mivenix_otg_record"));
            final File file = new File(GlobalData.MIVENIX_OTG_FILE_PATH);
            if (file.exists() && file.listFiles().length > 0) {
                getFileFromLocal(file);
            } else {
                setEmptyView();
            }
            disMissLoading();
            showCopyNoticeDialog();
            return;
        }
        // A recorder folder was found, so the scan reads it directly and marks storage mode for
        // syncFile.
        setCatchText();
        isStorage = true;
        getFileFromLocal(recordFile);
        disMissLoading();
    }

    private void setEmptyView() {
        final String hint = "请打开手机文件管理器，将音频拷贝至/ai_mivenix_otg_record文件夹下再来进行转写。";
        final SpannableString hintS = new SpannableString(hint);
        hintText.setText(feedSpan(hintS, "/ai_mivenix_otg_record"));
        notEmptyLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The flag is set before the dialog is built, so repeated scans do not stack dialogs.
     */
    private void showCopyNoticeDialog() {
        if (hasShowCopyNoticeDialog) return;
        hasShowCopyNoticeDialog = true;
        disMissLoading();
        final String device = "(" + otgDeviceType + ")";
        String content = "本款录音笔" + device + "需要您自行通过系统文件管理器将音频文件拷贝至指定/ai_mivenix_otg_record专用目录下才可访问。";
        SpannableString s = new SpannableString(content);
        // feedSpan changes and returns the same SpannableString, so the nested calls color both
        // the device text and the path in s. The dialog first gets the plain text, then the
        // spanned version after show().
        final ConfirmDialog confirmDialog = new ConfirmDialog(this, feedSpan(feedSpan(s, device), "/ai_mivenix_otg_record").toString(), v -> disMissLoading());
        confirmDialog.show();
        confirmDialog.setContentSpannableText(feedSpan(feedSpan(s, device), "/ai_mivenix_otg_record"));
        confirmDialog.setCancelText("");
    }

    private void showWmaNoticeDialog() {
        final ConfirmDialog confirmDialog = new ConfirmDialog(this, "语音转文字格式支持mp3及wav，不支持wma格式。", v -> disMissLoading());
        confirmDialog.show();
        confirmDialog.setCancelText("");
    }

    /**
     * Compiles target as a regex and colors only its first match. For a device string "(X1)" the
     * pattern is a group that matches X1, so the span covers X1 without the parentheses. In
     * setSelectText a count of 3 colors the first "3" in the label.
     */
    private SpannableString feedSpan(SpannableString s, String target) {
        final Pattern p1 = Pattern.compile(target);
        final Matcher m1 = p1.matcher(s);
        if (m1.find()) {
            int start = m1.start();
            int end = m1.end();
            s.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.primary)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return s;
    }

    /**
     * Searches depth first. A match stops the loop at its own level, but the parent loop keeps
     * going, so a later match elsewhere replaces recordFile. recordFile is not cleared before the
     * search, so a value from an earlier resume stays.
     */
    private void checkRecordFile(File[] files) {
        if (files == null) return;
        for (final File file : files) {
            Timber.i("checkRecordFile=" + file.getName());
            if (TextUtils.equals(file.getName(), "RECORD") ||
                    TextUtils.equals(file.getName(), "A")) {
                recordFile = file;
                break;
            } else if (file.isDirectory()) {
                checkRecordFile(file.listFiles());
            }
        }
    }

    /**
     * Empties the list and all three id maps together; stale ids would otherwise make the
     * duplicate check skip new files.
     */
    private void clearData() {
        cacheList.clear();
        localFileMap.clear();
        usbFileMap.clear();
        deviceCacheMap.clear();
    }


    /**
     * Handles two layouts. A plain file in the folder finds its time from its own name. A
     * subfolder is treated as a date folder, and its name is passed as the time for every file
     * inside it.
     */
    private void getFileFromLocal(File file) {
        clearData();
        Timber.i("getFileFromLocal=" + file.getPath());
        if (file.exists() && file.isDirectory()) {
            for (final File timeFile : file.listFiles()) {
                if (timeFile != null) {
                    // This local isStorage shadows the field and only picks which session id
                    // parser fillingList uses.
                    boolean isStorage = !timeFile.isDirectory();
                    final String time = timeFile.getName();
                    if (isStorage) {
                        fillingList(timeFile, time, true);
                    } else {
                        for (final File itemFile : timeFile.listFiles()) {
                            fillingList(itemFile, time, false);
                        }
                    }
                }
            }
            // Reverses insertion order. listFiles promises no order, so the final order depends on
            // the file system.
            Collections.reverse(cacheList);
            Timber.i("getFileFromLocal=" + cacheList.size());
            runOnUiThread(() -> {
                checkUI(cacheList);
                deviceCacheAdapter.notifyDataSetChanged();
                // isContainWma was set by isFileValid during this scan; the dialog shows once and
                // the flag is reset for the next scan.
                if (isContainWma) {
                    showWmaNoticeDialog();
                    isContainWma = false;
                }
            });
        } else {
            Timber.e(file.getPath() + "file not exist or not directory");
        }
    }


    /**
     * Derives the session id in steps. A storage file name such as yyyy-MM-dd-hh-mm-ss.WAV is
     * parsed directly. A file hh_mm_ss.WAV in a folder yyyyMMdd becomes "yyyy-MM-dd hh:mm:ss".
     * Both give epoch seconds, and any failure yields 0.
     */
    private void fillingList(File file, String time, boolean isStorage) {
        final String fileName = file.getName();
        if (file == null || !file.exists()) return;
        if (!isFileValid(fileName)) return;
        final long length = file.length();
        if (length == 0) return;
        long sessionId;
        if (isStorage) {
            sessionId = getStorageSessionId(file.getName());
        } else {
            sessionId = getSessionId(time, file.getName());
        }
        // Falls back to the modification time in seconds. For REC0007.WAV the stripped name
        // REC0007 gives 7, which is added, so numbered recordings saved in the same second still
        // get distinct ids.
        if (sessionId == 0L) {
            sessionId = file.lastModified() / 1000;
            final String name = formatTimeFile(file.getName());
            final String recTag = "REC";
            if (name.contains(recTag)) {
                try {
                    sessionId += Integer.parseInt(name.replace(recTag, ""));
                } catch (Exception e) {
                    // not a numbered recording, keep the modification time
                }
            }
        }
        if (deviceCacheMap != null) {
            // With a duplicate id the first file wins and later ones are skipped.
            if (deviceCacheMap.containsKey(sessionId)) return;
        }
        if (sessionId == 0L) return;
        final DeviceCache cache = new DeviceCache();
        cache.setTotalFileLength(length);
        Timber.i("sessionId---=" + sessionId);
        cache.setDirName(String.valueOf(sessionId));
        cache.setSessionId(sessionId);
        // The id is in seconds, so it is multiplied by 1000 to get the milliseconds the formatter
        // takes.
        cache.setName(TimeUtils.getDateAndTimeFromMillisecond(sessionId * 1000L) + "_导入音频");
        cache.setIsManage(true);
        cache.setUserId(userId);
        cache.setOfflineImport(true);
        cache.setOtg(true);
        cache.setDeviceModel("nm_" + otgDeviceType);
        if (device != null) {
            if (!TextUtils.isEmpty(device.getSerialNumber())) {
                cache.setSerialNumber(device.getSerialNumber());
            }
        }
        // All three structures are updated together; sync events and startLocalFileService find a
        // row's file through its session id.
        cacheList.add(cache);
        deviceCacheMap.put(cache.getSessionId(), cache);
        localFileMap.put(cache.getSessionId(), file);
    }

    /**
     * Returns before touching the layouts when the root is empty. No clearData runs here, so a
     * second device event adds to the current rows, and the id check filters out repeats.
     */
    private void getFilesByOtg(UsbFile root) throws IOException {
        if (root == null) return;
        final UsbFile[] list = root.listFiles();
        if (list == null || list.length <= 0) {
            return;
        }
        folder(root);
        checkUI(cacheList);
        Collections.reverse(cacheList);
        runOnUiThread(() -> {
            deviceCacheAdapter.notifyDataSetChanged();
            if (isContainWma) {
                showWmaNoticeDialog();
                isContainWma = false;
            }
        });
    }


    /**
     * Recurses into every directory except one named music. That one goes to the file branch,
     * where isFileValid checks its name like any other file.
     */
    private void folder(UsbFile root) throws IOException {
        final UsbFile[] list = root.listFiles();
        for (final UsbFile usbFile : list) {
            if (usbFile.isDirectory() && !TextUtils.equals(usbFile.getName(), "music")) {
                folder(usbFile);
            } else {
                if (!isFileValid(usbFile.getName())) continue;
                final long length = usbFile.getLength();
                if (length == 0) continue;
                Timber.i("folder::createdAt=" + usbFile.getName() + "--" + TimeUtils.formatMillisecond(usbFile.createdAt()));
                // The id is the creation time in whole seconds, so of two recordings created in
                // the same second only the first is kept.
                final long sessionId = usbFile.createdAt() / 1000L;
                if (deviceCacheMap != null) {
                    if (deviceCacheMap.containsKey(sessionId)) continue;
                }
                if (sessionId == 0L) continue;
                final DeviceCache cache = new DeviceCache();
                cache.setTotalFileLength(length);
                Timber.i("getFilesByOtg::sessionId=" + sessionId);
                cache.setDirName(String.valueOf(sessionId));
                // getDuration always returns "0", so parseLong gets a valid number here.
                cache.setDuration(Long.parseLong(getDuration(usbFile)));
                cache.setSessionId(sessionId);
                cache.setName(TimeUtils.getDateAndTimeFromMillisecond(sessionId * 1000L) + "_导入音频");
                cache.setIsManage(true);
                cache.setUserId(userId);
                cache.setOfflineImport(true);
                cache.setOtg(true);
                cache.setDeviceModel("nm_" + otgDeviceType);
                if (device != null) {
                    cache.setSerialNumber(device.getSerialNumber());
                }
                cacheList.add(cache);
                deviceCacheMap.put(cache.getSessionId(), cache);
                usbFileMap.put(cache.getSessionId(), usbFile);
            }
        }

    }

    /**
     * A null list leaves both layouts as they are.
     */
    private void checkUI(List <DeviceCache> list) {
        if (list == null) return;
        if (list.size() <= 0) {
            setEmptyView();
        } else {
            notEmptyLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Checks only the direct children of root and returns the first one named RECORD or A; returns
     * null on an IOException or when nothing matches.
     */
    private UsbFile getRecord(UsbFile root) {
        if (root == null) return null;
        try {
            final UsbFile[] list = root.listFiles();
            if (list != null && list.length > 0) {
                for (final UsbFile file : list) {
                    if (TextUtils.equals(file.getName(), "RECORD") ||
                            TextUtils.equals(file.getName(), "A")) {
                        return file;
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A name containing REC returns createdAt() as it is, in milliseconds, unlike the other
     * parsers, which return seconds.
     */
    private long getOtgSessionId(String time, UsbFile usbFile) {
        final String name = usbFile.getName();
        if (!TextUtils.isEmpty(name) && name.contains("REC")) {
            return usbFile.createdAt();
        }
        return getSessionId(time, usbFile.getName());
    }

    /**
     * Needs the folder name as time. An underscore name needs three parts and an 8-character
     * folder. Without underscores the folder must hold all 14 digits, and the file name only has
     * to pass isFileValid. A negative timestamp counts as no id.
     */
    private long getSessionId(String time, String fileName) {
        Timber.i("getSessionId::fileName=" + fileName);
        if (!isFileValid(fileName)) return 0L;
        if (TextUtils.isEmpty(time)) return 0L;
        final String s = formatTimeFile(fileName);
        if (TextUtils.isEmpty(s)) return 0L;
        String targetTime = null;
        if (s.contains("_")) {
            final String[] parts = s.split("_");
            if (parts.length == 3 && time.length() == 8) {
                targetTime = time.substring(0, 4) + "-" + time.substring(4, 6) + "-" + time.substring(6, 8) + " " + parts[0] + ":" + parts[1] + ":" + parts[2];
            }
        } else {
            if (time.length() == 14) {
                targetTime = time.substring(0, 4) + "-" + time.substring(4, 6) + "-" + time.substring(6, 8) + " " + time.substring(8, 10) + ":" + time.substring(10, 12) + ":" + time.substring(12, 14);
            }
        }
        if (TextUtils.isEmpty(targetTime)) {
            return 0L;
        }
        final long sessionId = TimeUtils.dateToTimeStamp(targetTime);
        if (sessionId < 0L) return 0L;
        return sessionId / 1000;
    }

    /**
     * Checks the extensions in a fixed order and removes every copy of the first match from the
     * name; returns null when none match, and callers treat that as empty.
     */
    private String formatTimeFile(String fileName) {
        String result = null;
        if (fileName.contains(oggForm)) {
            result = fileName.replace(oggForm, "");
        } else if (fileName.contains(wavForm)) {
            result = fileName.replace(wavForm, "");
        } else if (fileName.contains(mp3Form)) {
            result = fileName.replace(mp3Form, "");
        } else if (fileName.contains(lowMP3Form)) {
            result = fileName.replace(lowMP3Form, "");
        } else if (fileName.contains(lowWavForm)) {
            result = fileName.replace(lowWavForm, "");
        }
        return result;
    }

    /**
     * Accepts yyyy-MM-dd-hh-mm-ss (exactly six dash parts) or 14 digits yyyyMMddhhmmss and returns
     * epoch seconds. Any other form gives 0.
     */
    private long getStorageSessionId(String fileName) {
        if (!isFileValid(fileName)) return 0L;
        final String s = formatTimeFile(fileName);
        if (TextUtils.isEmpty(s)) return 0L;
        String targetTime = null;
        if (s.contains("-")) {
            final String[] parts = s.split("-");
            if (parts.length != 6) return 0L;
            targetTime = parts[0] + "-" + parts[1] + "-" + parts[2] + " " + parts[3] + ":" + parts[4] + ":" + parts[5];
        } else {
            if (s.length() == 14) {
                targetTime = s.substring(0, 4) + "-" + s.substring(4, 6) + "-" + s.substring(6, 8) + " " + s.substring(8, 10) + ":" + s.substring(10, 12) + ":" + s.substring(12, 14);
            }
        }
        long sessionId = 0L;
        if (!TextUtils.isEmpty(targetTime)) {
            sessionId = TimeUtils.dateToTimeStamp(targetTime);
        }
        if (sessionId < 0L) return 0L;
        return sessionId / 1000;
    }

    /**
     * Toggles the row in place and recounts. The adapter is not notified here.
     */
    private void onCacheCheckClicked(final DeviceCache cache) {
        cache.setChecked(!cache.isChecked());
        setSelectText();
    }

    /**
     * The adapter gets the view model inputs, and the view model's notifyCacheCheckClicked output,
     * subscribed in onCreate, drives onCacheCheckClicked.
     */
    private void setupViews() {
        toolbar.setTitle("OTG导入音频");
        cacheMessageLayout.setVisibility(View.VISIBLE);
        catchNumber.setVisibility(View.VISIBLE);
        importButton.setText("OTG导入至手机");
        deviceCacheAdapter = new DeviceCacheAdapter(this, ((MivenixCacheViewModel.ViewModel) this.viewModel).inputs, true);
        deviceCacheAdapter.setData(cacheList);
        recyclerView.setAdapter(deviceCacheAdapter);
        final DividerItemDecoration decoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        decoration.setDrawable(getDrawable(R.drawable.divider));
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.addItemDecoration(decoration);
        recyclerView.setLayoutManager(layoutManager);
        // Nothing is checked yet, so this disables the import button.
        setSelectText();
    }

    private List <DeviceCache> getSelectList() {
        List <DeviceCache> list = new ArrayList <>();
        for (final DeviceCache cache : cacheList) {
            if (cache.isChecked()) {
                list.add(cache);
            }
        }
        return list;
    }

    /**
     * Marks the checked rows as waiting for upload, sends them to the OTG sync event or to
     * LocalFileService, and finishes after one second. In storage mode both branches start the
     * local service.
     */
    @OnClick(2131296607)
    public void syncFile() {
        final List <DeviceCache> list = getSelectList();
        if (list.size() <= 0) {
            Toast.makeText(getApplicationContext(), "未选择文件", Toast.LENGTH_SHORT).show();
            return;
        }
        getPlum().trackOtgImportOtgUpload((isStorage || isSupportOtg) ? 1 : 0);
        checkWaiting(false);
        if (isSupportOtg) {
            startSyncFileService(list);
        } else {
            if (isStorage) {
                startLocalFileService(list);
            } else {
                startLocalFileService(list);
            }
        }
        // loadingDialog is not null here, because onCreate's showLoading created it.
        loadingDialog.show();
        Observable.timer(1000, TimeUnit.MILLISECONDS)
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(tick -> {
                    loadingDialog.dismiss();
                    this.finish();
                });
    }


    /**
     * Decides which way to toggle by comparing the label text with the two string resources, then
     * swaps the label.
     */
    @OnClick(R.id.manage_text)
    public void selectAll() {
        if (TextUtils.equals(manageText.getText().toString(), getString(R.string.mivenix_device_select_all))) {
            manageText.setText(getString(R.string.mivenix_device_cancel_all));
            checkSelect(true);
        } else if (TextUtils.equals(manageText.getText().toString(), getString(R.string.mivenix_device_cancel_all))) {
            manageText.setText(getString(R.string.mivenix_device_select_all));
            checkSelect(false);
        }
    }

    private void checkSelect(boolean select) {
        for (final DeviceCache cache : cacheList) {
            cache.setChecked(select);
        }
        setSelectText();
        deviceCacheAdapter.notifyDataSetChanged();
    }

    /**
     * Only checked rows get a new status; this class always passes false.
     */
    private void checkWaiting(boolean isDelete) {
        for (final DeviceCache cache : cacheList) {
            if (cache.isChecked()) {
                if (isDelete) {
                    cache.setStatus(CacheInfo.Action.WAITING_DELETE.getValue());
                } else {
                    cache.setStatus(CacheInfo.Action.WAITING_UPLOAD.getValue());
                }
            }
            deviceCacheAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Clears the map and refills it from the DAO result.
     */
    private void deviceCachesFromDB() {
        cachesFromDB.clear();
        db.mivenixCacheDao().getAll().subscribe(cachesList -> {
            for (final DeviceCache cache : cachesList) {
                cachesFromDB.put(cache.getDirName(), cache);
            }
        });
    }

    private void setCatchText() {
        catchNumber.setText("录音笔" + otgDeviceType + "已和OTG连接成功");
    }

    /**
     * The import button stays enabled only while at least one row is checked.
     */
    private void setSelectText() {
        int size = getSelectList().size();
        final String text = "已选中" + size + "条音频";
        SpannableString s = new SpannableString(text);
        selectText.setText(feedSpan(s, String.valueOf(size)));
        if (size == 0) {
            importButton.setEnabled(false);
        } else {
            importButton.setEnabled(true);
        }
    }

    /**
     * Returns silently when the activity is not in the foreground. The event carries only the
     * files found in usbFileMap, next to the full selected list.
     */
    private void startSyncFileService(List <DeviceCache> list) {
        if (list == null) return;
        if (!DeviceUtils.isOnForground(this)) return;
        List <UsbFile> usbFiles = new ArrayList <>();
        for (final DeviceCache cache : list) {
            long sessionId = cache.getSessionId();
            if (usbFileMap.containsKey(sessionId)) {
                usbFiles.add(usbFileMap.get(sessionId));
            }
        }
        RxBus.get().send(OtgSyncEvent.create(usbFiles, list));
    }

    /**
     * Also returns silently when the list is empty or the app is in the background. The casts hold
     * because both lists are built as ArrayList here and in getSelectList.
     */
    private void startLocalFileService(List <DeviceCache> list) {
        if (list == null || list.size() == 0) return;
        if (!DeviceUtils.isOnForground(this)) return;
        List <File> files = new ArrayList <>();
        for (final DeviceCache cache : list) {
            long sessionId = cache.getSessionId();
            if (localFileMap.containsKey(sessionId)) {
                files.add(localFileMap.get(sessionId));
            }
        }
        Intent serviceIntent = new Intent(this, LocalFileService.class);
        final Bundle bundle = new Bundle();
        bundle.putSerializable("com.mivenix.farosh.local_file", (Serializable) files);
        bundle.putParcelableArrayList("com.mivenix.farosh.local_file_cache", (ArrayList) list);
        serviceIntent.putExtras(bundle);
        startService(serviceIntent);
    }

    /**
     * Creates the dialog on first use and reuses it afterwards.
     */
    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.show();
    }

    private void disMissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    private void goMainActivity(final SpeechDeviceOnlineEvent event) {
        if (event == null) return;
        goMainActivity();
    }

    private void goMainActivity() {
        final Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

    /**
     * 音频时长（单位s），目前不从文件读取，固定为0
     */
    private String getDuration(final UsbFile file) {
        return "0";
    }

    /**
     * Set as a side effect of isFileValid and cleared after the notice dialog is shown.
     */
    private boolean isContainWma;


    /**
     * Accepts names that contain an accepted extension anywhere, not only at the end. A name
     * ending in wma or WMA sets isContainWma before the check.
     */
    private boolean isFileValid(String fileName) {
        if (fileName.endsWith("wma") || fileName.endsWith("WMA")) {
            isContainWma = true;
        }
        return !TextUtils.isEmpty(fileName) && (fileName.contains(oggForm) || fileName.contains(wavForm)) || (fileName.contains(lowWavForm) || fileName.contains(mp3Form) || fileName.contains(lowMP3Form));
    }


    /**
     * The match is case sensitive, so a mixed-case extension such as .Mp3 matches none of these.
     */
    private final String oggForm = ".OGG";
    private final String wavForm = ".WAV";
    private final String lowWavForm = ".wav";
    private final String mp3Form = ".MP3";
    private final String lowMP3Form = ".mp3";

    /**
     * Fetches the tracker from the environment on first use and caches it.
     */
    public RedPlum getPlum() {
        if (plum == null) {
            plum = environment().redPlum();
        }
        return plum;
    }

    /**
     * Dismisses loading so the dialog does not outlive the visible screen; in storage mode
     * onResume shows it again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        disMissLoading();
    }

}
