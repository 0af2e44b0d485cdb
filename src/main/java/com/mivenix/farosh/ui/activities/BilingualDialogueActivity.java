/*
 * Runs a two-way spoken translation screen driven by a recording pen. The user taps a language
 * button, recognition results arrive as bus events and fill the newest list item, and when
 * recording stops the item is sent for translation and the result is spoken aloud. The activity
 * drives its view model through inputs such as startRecognize, stopRecognize, createDialogueItem,
 * startTranslate and ttsSpeak, and reacts to its outputs on the UI thread. Shared state is the
 * item list mData, newest first, plus three uuids naming the items being recognised, translated
 * and played. In replay mode the buttons are hidden and stored dialogue pages are loaded instead.
 */
package com.mivenix.farosh.ui.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jakewharton.rxbinding2.view.RxView;
import com.michaelflisar.rxbus2.RxBusBuilder;
import com.michaelflisar.rxbus2.rx.RxBusMode;
import com.mivenix.farosh.R;
import com.mivenix.farosh.libs.BaseActivity;
import com.mivenix.farosh.libs.RedPlum;
import com.mivenix.farosh.libs.managers.BleAgentManager;
import com.mivenix.farosh.libs.qualifiers.RequiresActivityViewModel;
import com.mivenix.farosh.libs.rx.rxbus.BleAgentStatusEvent;
import com.mivenix.farosh.libs.rx.rxbus.FaroshBilinguaEvent;
import com.mivenix.farosh.libs.rx.rxbus.StopMivenixRecordEvent;
import com.mivenix.farosh.libs.rx.transformers.Transformers;
import com.mivenix.farosh.libs.utils.ToastUtils;
import com.mivenix.farosh.models.BilingualDialogueItem;
import com.mivenix.farosh.ui.adapters.BilingualDialogueAdapter;
import com.mivenix.farosh.ui.toolbars.FaroshToolbar;
import com.mivenix.farosh.ui.views.ConfirmDialog;
import com.mivenix.farosh.ui.views.WaveView;
import com.mivenix.farosh.viewmodels.BilingualDialogueViewModel;
import com.lansalix.SpsAgent;
import com.lansalix.pen_sdk.ble.data.BleDeviceState;
import com.lansalix.pen_sdk.ble.data.BtStatus;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.torsatec.penblesdk.TntAgent;
import com.torsatec.penblesdk.core.IBleAgent;
import com.torsatec.penblesdk.entity.BluetoothStatus;
import com.torsatec.penblesdk.entity.bean.blepkg.response.RecordStopRsp;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

/**
 * 双语对话
 */
@RequiresActivityViewModel(BilingualDialogueViewModel.ViewModel.class)
@SuppressLint("CheckResult")
public class BilingualDialogueActivity extends BaseActivity<BilingualDialogueViewModel.ViewModel> implements BilingualDialogueAdapter.Delegate {

    private final String TAG = "dialogue_tag";
    @BindView(R.id.iv_chinese)
    ImageView ivChinese;
    @BindView(R.id.tv_chinese)
    TextView tvChinese;
    @BindView(R.id.tv_chinese_tip)
    TextView tvChineseTip;
    @BindView(R.id.rl_chinese)
    RelativeLayout rlChinese;
    @BindView(R.id.iv_english)
    ImageView ivEnglish;
    @BindView(R.id.tv_english)
    TextView tvEnglish;
    @BindView(R.id.tv_english_tip)
    TextView tvEnglishTip;
    @BindView(R.id.rl_english)
    RelativeLayout rlEnglish;
    @BindView(R.id.rv_dialogue)
    RecyclerView rvDialogue;
    @BindView(R.id.waveView_chinese)
    WaveView waveViewChinese;
    @BindView(R.id.waveView_english)
    WaveView waveViewEnglish;
    @BindView(R.id.toolbar)
    FaroshToolbar toolbar;
    @BindView(R.id.languageLayout)
    LinearLayout languageLayout;
    @BindView(R.id.tv_network_tip)
    TextView tvNetworkTip;

    /**
     * Backs the adapter directly, so every change here must be followed by a notify call. Index 0
     * holds the newest item, because new items are inserted at the front and the layout manager is
     * reversed.
     */
    List<BilingualDialogueItem> mData = new ArrayList<>();
    private RedPlum plum;
    private BilingualDialogueAdapter mAdapter;

    /**
     * 是否开始中译英
     */
    private boolean isChinese2EnglishStart = false;
    /**
     * 是否开始英译中
     */
    private boolean isEnglish2ChineseStart = false;

    /**
     * Items are found by these uuids rather than positions, because positions shift when an item
     * is inserted at index 0 or older pages are appended. currentAsrUuid names the item receiving
     * recognition text, currentTranslationUuid the item whose translation is awaited, and
     * currentPlayUuid the item that speech status events refer to.
     */
    private String currentPlayUuid, currentAsrUuid, currentTranslationUuid;

    /**
     * Holds the committed recognition text of the current recording; it is replaced with an empty
     * buffer each time a direction starts, and handleAsrResult appends each final segment to it.
     */
    private StringBuffer originalStringBuf;

    private long lastTime; // 记录上次点击中译英或者英译中的时间

    private ConfirmDialog confirmDialog;

    @BindView(R.id.swipe_refresh)
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Read once from the launching intent; true selects the history mode in initView.
     */
    private boolean isReplay;
    /**
     * Start time in milliseconds of the tracked recording; 0 means no start is recorded, so the
     * stop branch of startRecognize skips the track call.
     */
    private long startRecordTime;

    /**
     * 是否录音结束
     */
    private boolean isFinishAudio = true;

    /**
     * 跳转到双语对话
     */
    public static void jumpActivity(Activity activity, boolean isReplay, long dialogueId) {
        // The cast requires the caller to be a FragmentActivity, or a ClassCastException is
        // thrown. The screen opens only once READ_PHONE_STATE is granted; otherwise a short toast
        // is shown.
        RxPermissions rxPermissions = new RxPermissions(((FragmentActivity) activity));
        rxPermissions.request(Manifest.permission.READ_PHONE_STATE)
                .subscribe(granted -> {
                    if (!granted) {
                        Toast.makeText(activity.getApplicationContext(), "请开启相关权限", Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent(activity, BilingualDialogueActivity.class);
                        // Extras are written under fixed keys; onCreate reads "isReplay" with a
                        // default of false.
                        intent.putExtra("isReplay", isReplay);
                        intent.putExtra("dialogueId", dialogueId);
                        activity.startActivity(intent);
                    }
                });
    }

    /**
     * 跳转到双语对话
     */
    public static void jumpActivity(Activity activity) {
        // Same permission gate as the overload above, but without extras, so onCreate falls back
        // to isReplay=false and the live recording mode.
        RxPermissions rxPermissions = new RxPermissions(((FragmentActivity) activity));
        rxPermissions.request(Manifest.permission.READ_PHONE_STATE)
                .subscribe(granted -> {
                    if (!granted) {
                        Toast.makeText(activity.getApplicationContext(), "请开启相关权限", Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent(activity, BilingualDialogueActivity.class);
                        activity.startActivity(intent);
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bilingual_dialogue);
        ButterKnife.bind(this);
        //从其他页面进入需要传递的值
        isReplay = (getIntent().getBooleanExtra("isReplay", false));


        //创建对话完成 生成对话内容列表
        viewModel.outputs.dialogueItemCreateResult()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(dialogueItem -> {
                    //当列表只有一条数据时，将新条目标记为第一条
                    if (mData.size() == 1) {
                        // Only when the list holds exactly one item (in live mode, the item
                        // created with language 2 in initView) is the incoming item flagged as
                        // first; with 0 or 2+ items it is not.
                        dialogueItem.setFirstItem(true);
                    }
                    // The new item becomes the target of recognition text; handleAsrResult ignores
                    // events while this uuid matches no item.
                    currentAsrUuid = dialogueItem.getUuid();
                    // Inserted at the front so the newest item is index 0, which the reversed
                    // layout draws at the bottom; stopRecordingStatus relies on this when it
                    // removes or refreshes index 0.
                    mData.add(0, dialogueItem);
                    mAdapter.notifyDataSetChanged();
                    rvDialogue.scrollToPosition(0);
                });


        //第一次加载历史双语对话
        viewModel.outputs.firstLoadDialogueResult()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(list -> {
                    // A null or empty first page leaves the list untouched instead of clearing it.
                    if (list == null || list.isEmpty()) {
                        return;
                    }
                    mData.clear();
                    mData.addAll(list);
                    rvDialogue.scrollToPosition(0);
                    mAdapter.notifyDataSetChanged();

                });


        //加载之前的对话
        viewModel.outputs.loadMoreDialogueResult()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(list -> {
                    if (list == null || list.isEmpty()) {
                        Toast.makeText(this, "没有更多数据了", Toast.LENGTH_SHORT).show();
                    } else {
                        // Older pages go to the end of the list, which the reversed layout shows
                        // at the top; the negative scroll moves the view 100 pixels toward the
                        // top.
                        mData.addAll(list);
                        mAdapter.notifyDataSetChanged();
                        rvDialogue.smoothScrollBy(0, -100);
                    }
                    // The spinner is stopped on both branches, including the empty "no more data"
                    // case.
                    swipeRefreshLayout.setRefreshing(false);
                });


        //录音开始进入识别
        viewModel.outputs.startRecognizeResult()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(language -> {
                    // Marks a recording as in progress; stopRecordingStatus sets it back to true,
                    // and handleAsrResult translates only while it is true.
                    isFinishAudio = false;
                    // Only "zh" and "en" start a direction; any other value leaves the buttons
                    // unchanged, though isFinishAudio has already been cleared.
                    if (TextUtils.equals(language, "zh")) {
                        startChinese2English();
                    } else if (TextUtils.equals(language, "en")) {
                        startEnglish2Chinese();
                    }
                });


        //翻译结果
        viewModel.outputs.translateResult()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(translation -> {
                    // The result is applied to the item named by currentTranslationUuid, not to
                    // anything carried in the result, so that uuid must be set before
                    // startTranslate is called; if it matches no item the result is dropped.
                    BilingualDialogueItem bilingualDialogue = getItemById(currentTranslationUuid);
                    if (bilingualDialogue == null) {
                        return;
                    }
                    bilingualDialogue.setOriginalText(translation.getOriginalText());
                    bilingualDialogue.setTranslationText(translation.getTranslationText());
                    bilingualDialogue.setTranslate(true);
                    mAdapter.notifyItemChanged(getPositionById(currentTranslationUuid));
                    // Only a result for index 0, the newest item, causes a scroll.
                    if (getPositionById(currentTranslationUuid) == 0) {
                        rvDialogue.smoothScrollToPosition(0);
                    }

                    //打断上一条播放
                    if (getItemById(currentPlayUuid) != null && getItemById(currentPlayUuid).isPlaying()) {
                        // A playback still running for another item is stopped and its playing
                        // flag cleared before the new translation is spoken.
                        viewModel.ttsShutUp();
                        getItemById(currentPlayUuid).setPlaying(false);
                        mAdapter.notifyItemChanged(getPositionById(currentPlayUuid));
                    }

                    //播放新内容
                    viewModel.ttsSpeak(translation.getTranslationText(), bilingualDialogue.getUuid());
                    // Assigned right after ttsSpeak, so later ttsPlayStatus events apply to this
                    // item.
                    currentPlayUuid = bilingualDialogue.getUuid();


                });

        //播放翻译结果
        viewModel.outputs.ttsPlayStatus()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(status -> {

                    BilingualDialogueItem dialogueEntry = getItemById(currentPlayUuid);
                    if (dialogueEntry == null) return;
                    // Status 0 marks the item playing and 1 marks it stopped; any other value
                    // changes no flag but still refreshes the row.
                    if (status == 0) {//播放开始
                        dialogueEntry.setPlaying(true);
                    } else if (1 == status) {//播放结束
                        dialogueEntry.setPlaying(false);
                    }
                    mAdapter.notifyItemChanged(getPositionById(currentPlayUuid));
                });


        //接口错误捕捉
        viewModel.outputs.apiError()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(error -> {
                    // A failure with code "error_translat" clears the item's translate flag
                    // instead of showing a toast; the item click handler checks this flag to
                    // choose between translating and playing, and retryTranslate can resend the
                    // item. Any other error shows its message as a long toast.
                    if (TextUtils.equals("error_translat", error.getCode())) {
                        BilingualDialogueItem dialogueEntry = getItemById(currentTranslationUuid);
                        if (dialogueEntry == null) return;
                        dialogueEntry.setTranslate(false);
                        mAdapter.notifyItemChanged(getPositionById(currentTranslationUuid));
                    } else {
                        Toast.makeText(this, error.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });


        //连接状态（用于处理蓝牙断开时的ui变化）
        RxBusBuilder.create(BleAgentStatusEvent.class)
                .withBound(this)
                .withQueuing(this)
                .withMode(RxBusMode.Main)
                .subscribe(BilingualDialogueActivity.this::refreshDeviceStatus);

        //RecordStopRsp  这里用于处理蓝牙断开或结束录音（命令来自设备端）时的ui变化
        RxBusBuilder.create(BleDeviceState.class)
                .withBound(this)
                .withMode(RxBusMode.Main)
                .subscribe(this::refreshDeviceStatus);


        // A stop event is handled as a normal stop, not a disconnect, so the item is translated if
        // recording was still in progress.
        RxBusBuilder.create(StopMivenixRecordEvent.class)
                .withBound(this)
                .withQueuing(this)
                .withMode(RxBusMode.Main)
                .subscribe(stopRecordEvent -> {
                    stopRecordingStatus(false);
                });

        // Carries both partial and final recognition results for the current recording.
        RxBusBuilder.create(FaroshBilinguaEvent.class)
                .withBound(this)
                .withQueuing(this)
                .withMode(RxBusMode.Main)
                .subscribe(bilinguaEvent -> {
                    Timber.i("bilinguaEvent::=" + bilinguaEvent.toString());
                    handleAsrResult(bilinguaEvent);
                });

        // initView runs after all subscriptions exist, so the createDialogueItem or firstLoad call
        // it makes already has observers.
        initView();
    }

    /**
     * 处理识别结果
     */
    private void handleAsrResult(FaroshBilinguaEvent bilinguaEvent) {
        // A failed restart shows the tip text and stops recognition; the next normal event hides
        // the tip again.
        if (bilinguaEvent.isRestartFailed) {
            tvNetworkTip.setText("识别异常，请稍后重试");
            tvNetworkTip.setVisibility(View.VISIBLE);
            viewModel.inputs.stopRecognize();
        } else {
            if (tvNetworkTip.getVisibility() == View.VISIBLE) {
                tvNetworkTip.setVisibility(View.GONE);
            }
            // Events are ignored when no item matches currentAsrUuid and once isEnd is set.
            BilingualDialogueItem bilingualDialogue = getItemById(currentAsrUuid);
            //表示当前录制未结束
            if (!bilinguaEvent.isEnd && bilingualDialogue != null) {
                if (bilinguaEvent.isRealTime){
                    // A real-time result shows the committed text plus the partial text. An empty
                    // partial result shows the committed text alone.
                    StringBuffer stringBuffer = new StringBuffer();
                    // Real-time text is never stored in the buffer: the row shows buffer plus
                    // current partial, e.g. buffer "Hello " with partial "wor" shows "Hello wor",
                    // and the next partial replaces "wor".
                    stringBuffer.append(originalStringBuf.toString());
                    if (!TextUtils.isEmpty(bilinguaEvent.realtimeResult)){
                        stringBuffer.append(bilinguaEvent.realtimeResult);
                    }
                    bilingualDialogue.setOriginalText(stringBuffer.toString());
                    // If the stop was already handled (isFinishAudio true), a late result is
                    // translated at once, with lastPosition set to the full text length.
                    if (isFinishAudio) {
                        bilingualDialogue.setLastPosition(bilingualDialogue.getOriginalText().length());
                        viewModel.inputs.startTranslate(bilingualDialogue);
                    }
                    int position = getPositionById(currentAsrUuid);
                    mAdapter.notifyItemChanged(position);
                    scrollRecycleView(rvDialogue);
                }else {
                    // A final segment is kept for good, e.g. "Hello " plus "world" gives "Hello
                    // world", and lastPosition moves to the new length, 11.
                    if (bilinguaEvent.source != null){
                        originalStringBuf.append(bilinguaEvent.source.text);
                    }
                    bilingualDialogue.setOriginalText(originalStringBuf.toString());
                    bilingualDialogue.setLastPosition(originalStringBuf.toString().length());
                    int position = getPositionById(currentAsrUuid);
                    mAdapter.notifyItemChanged(position);
                    scrollRecycleView(rvDialogue);
                    if(isFinishAudio){
                        viewModel.inputs.startTranslate(bilingualDialogue);
                    }
                }
            }
        }
    }

    /**
     * After layout, via post, scrolls so position 0 is offset by the absolute difference between
     * its height and the list height; e.g. a 300-pixel row in a 1000-pixel list gives 700, and a
     * 1400-pixel row gives 400. If the row is not laid out, nothing scrolls.
     */
    private void scrollRecycleView(RecyclerView recyclerView) {
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.post(() -> {
            View view = linearLayoutManager.findViewByPosition(0);
            if (view != null) {
                linearLayoutManager.scrollToPositionWithOffset(0, Math.abs(view.getMeasuredHeight() - recyclerView.getMeasuredHeight()));
            }
        });
    }


    private void initView() {
        // Clicks within 1.5 s of an accepted one are dropped; the lambda reads
        // isChinese2EnglishStart at click time, so the same button both starts and stops its
        // direction.
        RxView.clicks(rlChinese)
                .throttleFirst(1500, TimeUnit.MILLISECONDS)
                .subscribe(clickEvent -> {
                    startRecognize(isChinese2EnglishStart, "zh");
                });
        RxView.clicks(rlEnglish)
                .throttleFirst(1500, TimeUnit.MILLISECONDS)
                .subscribe(clickEvent -> startRecognize(isEnglish2ChineseStart, "en"));
        waveView();
        // reverseLayout=true together with stackFromEnd puts position 0, the newest item, at the
        // bottom.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, true);
        layoutManager.setStackFromEnd(true);
        rvDialogue.setLayoutManager(layoutManager);
        ((SimpleItemAnimator) rvDialogue.getItemAnimator()).setSupportsChangeAnimations(false);
        // The adapter receives this same mData list, so it sees every change made in this class.
        mAdapter = new BilingualDialogueAdapter(this, mData, this);
        rvDialogue.setAdapter(mAdapter);
        //点击事件
        mAdapter.setOnItemClickListener((view, position) -> {
            /**
             *  1.检验是否已翻译，false：触发翻译接口，true：触发播放
             *  2.播放(需要停止上一条的翻译播放)
             *
             */
            if (!mData.get(position).isTranslate()) {
                // currentTranslationUuid is set first, because translateResult applies the result
                // to the item that uuid names.
                currentTranslationUuid = mData.get(position).getUuid();
                viewModel.inputs.startTranslate(mData.get(position));
            } else {
                if (!TextUtils.isEmpty(currentPlayUuid)) {
                    // Clicking the item that is playing stops it; clicking another translated item
                    // clears the previous item's playing flag and speaks the clicked one.
                    if (getPositionById(currentPlayUuid) == position && mData.get(position).isPlaying()) {//如果播放的就是这条,就暂停
                        viewModel.inputs.ttsShutUp();
                        mData.get(position).setPlaying(false);
                        mAdapter.notifyItemChanged(position);
                    } else {
                        BilingualDialogueItem item = getItemById(currentPlayUuid);
                        if (item == null) return;
                        item.setPlaying(false);
                        mAdapter.notifyItemChanged(getPositionById(currentPlayUuid));
                        currentPlayUuid = mData.get(position).getUuid();
                        viewModel.inputs.ttsSpeak(mData.get(position).getTranslationText(), mData.get(position).getUuid());
                    }
                } else {
                    currentPlayUuid = mData.get(position).getUuid();
                    viewModel.inputs.ttsSpeak(mData.get(position).getTranslationText(), mData.get(position).getUuid());
                }
            }
        });


        //根据跳转来源加载不同的数据
        if (isReplay) {
            // Replay mode hides both recording buttons and enables pull-to-refresh paging.
            toolbar.setTitle("双语对话");
            languageLayout.setVisibility(View.GONE);
            swipeRefreshLayout.setEnabled(true);
            rlChinese.setVisibility(View.GONE);
            rlEnglish.setVisibility(View.GONE);
            //加载双语对话列表
            viewModel.inputs.firstLoad();
            // An older page is requested only when something is already loaded; with an empty list
            // the spinner is just stopped.
            swipeRefreshLayout.setOnRefreshListener(() -> {
                if (!mData.isEmpty()) {
                    viewModel.inputs.loadMoreByPage();
                } else {
                    swipeRefreshLayout.setRefreshing(false);
                }
            });
            getPlum().trackForeignDialogDialogView();

        } else {
            // Live mode has no paging; the buttons record new items instead.
            swipeRefreshLayout.setEnabled(false);
            rlChinese.setVisibility(View.VISIBLE);
            rlEnglish.setVisibility(View.VISIBLE);
            //生成初始对话列表，传入初始的language=2
            viewModel.inputs.createDialogueItem(2);
        }

    }


    /**
     * 暂停录音后
     *
     * @param isDisconnect 是否是蓝牙主动断开连接
     */
    private synchronized void stopRecordingStatus(boolean isDisconnect) {
        Timber.i("stopRecordingStatus isDisconnect=" + isDisconnect + ",isFinishAudio=" + isFinishAudio);
        // Works on the item named by currentAsrUuid, which is expected at index 0 as the newest
        // item.
        BilingualDialogueItem dialogueEntry = getItemById(currentAsrUuid);
        if (dialogueEntry != null) {
            // A recording that produced no text is removed from index 0; the full refresh and
            // scroll are deferred 500 ms after the removal notification.
            if (TextUtils.isEmpty(dialogueEntry.getOriginalText())) {
                mData.remove(0);
                mAdapter.notifyItemRemoved(0);
                rvDialogue.postDelayed(() -> {
                    mAdapter.notifyDataSetChanged();
                    rvDialogue.smoothScrollToPosition(0);
                }, 500);
            } else {
                // lastPosition is set to the full text length, e.g. 11 for "Hello world".
                dialogueEntry.setLastPosition(dialogueEntry.getOriginalText().length());
                mAdapter.notifyItemChanged(0);
                rvDialogue.smoothScrollToPosition(0);

                // Translation runs only for a normal stop while recording was in progress; a
                // disconnect, or a later call after isFinishAudio is already true, skips it.
                // currentTranslationUuid is set first so translateResult finds the item.
                if (!isDisconnect && !isFinishAudio) {
                    currentTranslationUuid = dialogueEntry.getUuid();
                    //暂停识别
                    if (!BleAgentManager.getInstance().isXLXV29(BleAgentManager.getInstance().getDeviceName()) &&
                            !BleAgentManager.getInstance().isXLXV19(BleAgentManager.getInstance().getDeviceName()) && !BleAgentManager.getInstance().isXLXI02(BleAgentManager.getInstance().getDeviceName())) {
                        // stopRecognize is skipped when BleAgentManager reports that the device
                        // name matches isXLXV29, isXLXV19 or isXLXI02.
                        viewModel.inputs.stopRecognize();
                    }
                    //开始翻译
                    viewModel.inputs.startTranslate(dialogueEntry);
                }
            }
        }

        // Set on every call, so repeated stop signals from the bus and the device handlers do not
        // translate the same item again.
        isFinishAudio = true;


        /**
         * 将中译英录音状态重置并恢复ui
         */
        if (isChinese2EnglishStart) {
            // Re-enables the English button and restores the Chinese one, undoing what
            // startChinese2English set.
            rlEnglish.setBackgroundResource(R.drawable.shape_bilingual_dialogue_btn_normal);
            rlEnglish.setClickable(true);
            tvEnglishTip.setAlpha(1.0f);
            ivEnglish.setAlpha(1.0f);
            tvChineseTip.setText("点击说话");
            ivChinese.setImageResource(R.drawable.ico_chinese);
            isChinese2EnglishStart = false;
            waveViewChinese.setVisibility(View.GONE);

        }
        /**
         * 将英译中录音状态重置并恢复ui
         */
        if (isEnglish2ChineseStart) {
            // Re-enables the Chinese button and restores the English one, undoing what
            // startEnglish2Chinese set.
            rlChinese.setBackgroundResource(R.drawable.shape_bilingual_dialogue_btn_normal);
            rlChinese.setClickable(true);
            tvChineseTip.setAlpha(1.0f);
            ivChinese.setAlpha(1.0f);
            ivEnglish.setImageResource(R.drawable.ico_english);
            tvEnglishTip.setText("点击说话");
            isEnglish2ChineseStart = false;
            waveViewEnglish.setVisibility(View.GONE);
        }
    }

    private void refreshDeviceStatus(BleAgentStatusEvent event) {
        // Handles status from the TntAgent SDK; nothing happens when the event is null or that SDK
        // has no BLE agent.
        IBleAgent mBleAgent = TntAgent.getBleAgent();
        if (event == null || mBleAgent == null) {
            return;
        }

        BluetoothStatus bluetoothStatus = event.getBluetoothStatus();
        if (bluetoothStatus != null) {
            int status = bluetoothStatus.getStatus();
            // On connect, a disconnect dialog still showing is closed and a toast is shown.
            if (status == BluetoothStatus.CONNECTED.getStatus()) {
                if (confirmDialog != null && confirmDialog.isShowing()) {
                    confirmDialog.dismiss();
                }
                ToastUtils.show(this, "录音笔已连接", Toast.LENGTH_SHORT);
            } else if (status == BluetoothStatus.DISCONNECTED.getStatus()) {
                // A disconnect ends the recording without translation, then shows a dialog whose
                // confirm button closes the screen; the return skips the record-stop check below.
                stopRecordingStatus(true);
                confirmDialog = new ConfirmDialog(this, "录音笔已断开", v -> {
                    finish();
                });
                confirmDialog.show();
                confirmDialog.setCancelText("");
                confirmDialog.setConfirmText("我知道了");
                return;
            }
        }

        RecordStopRsp recordStopRsp = event.getRecordStopRsp();
        Timber.i("refreshDeviceStatus::isVoiceRecording=%s", BleAgentManager.getInstance().isVoiceRecording());
        Timber.i("refreshDeviceStatus::BleAgentStatusEvent.recordStopRsp=" + recordStopRsp);
        Timber.i("refreshDeviceStatus::isFinishAudio=" + isFinishAudio);
        // A record-stop response ends the recording only when BleAgentManager reports voice
        // recording has stopped and this screen still has a recording in progress.
        if (recordStopRsp != null && !BleAgentManager.getInstance().isVoiceRecording() && !isFinishAudio) {
            stopRecordingStatus(false);
        }
    }


    private void refreshDeviceStatus(BleDeviceState bleDeviceState) {

        // Same flow as the BleAgentStatusEvent overload, but for the SpsAgent SDK and its BtStatus
        // values.
        com.lansalix.pen_sdk.core.IBleAgent mBleAgent = SpsAgent.getBleAgent();
        if(bleDeviceState == null || mBleAgent == null){
            return;
        }

        BtStatus btStatus = bleDeviceState.getBtStatus();
        if(btStatus != null){
            if (btStatus == BtStatus.CONNECTED) {
                if (confirmDialog != null && confirmDialog.isShowing()) {
                    confirmDialog.dismiss();
                }
                ToastUtils.show(this, "录音笔已连接", Toast.LENGTH_SHORT);
            } else if (btStatus  == BtStatus.DISCONNECTED) {
                stopRecordingStatus(true);
                confirmDialog = new ConfirmDialog(this, "录音笔已断开", v -> {
                    finish();
                });
                confirmDialog.show();
                confirmDialog.setCancelText("");
                confirmDialog.setConfirmText("我知道了");
                return;
            }
        }

        com.lansalix.pen_sdk.entity.response.RecordStopRsp recordStopRsp = bleDeviceState.getRecordStopRsp();
        Timber.i("refreshDeviceStatus::isVoiceRecording=%s", BleAgentManager.getInstance().isVoiceRecording());
        Timber.i("refreshDeviceStatus::recordStopRsp=" + recordStopRsp);
        Timber.i("refreshDeviceStatus::isFinishAudio=" + isFinishAudio);
        // Same guard as the other overload, so a stop already handled is not processed twice.
        if (recordStopRsp != null && !BleAgentManager.getInstance().isVoiceRecording() && !isFinishAudio) {
            stopRecordingStatus(false);
        }
    }

    /**
     * 开始中译英
     */
    private void startChinese2English() {
        // Does nothing when no device is online, so isChinese2EnglishStart stays false and no item
        // is created.
        if (!BleAgentManager.getInstance().isAnyDeviceOnline()) {
            return;
        }
        // Greys out and disables the other direction so only one direction records at a time.
        rlEnglish.setBackgroundResource(R.drawable.shape_bilingual_dialogue_btn_forbiden);
        rlEnglish.setClickable(false);
        tvEnglishTip.setAlpha(0.3f);
        ivEnglish.setAlpha(0.3f);
        tvChineseTip.setText("点击停止");
        ivChinese.setImageResource(R.drawable.ico_stop);
        isChinese2EnglishStart = true;
        waveViewChinese.setVisibility(View.VISIBLE);
        // A fresh buffer so text from the previous recording is not carried into the new item.
        originalStringBuf = new StringBuffer();
        // Language code 0 for this direction; startEnglish2Chinese passes 1 and initView passes 2.
        viewModel.inputs.createDialogueItem(0);
    }

    /**
     * 开始英译中
     */
    private void startEnglish2Chinese() {
        if (!BleAgentManager.getInstance().isAnyDeviceOnline()) {
            return;
        }
        rlChinese.setBackgroundResource(R.drawable.shape_bilingual_dialogue_btn_forbiden);
        rlChinese.setClickable(false);
        tvChineseTip.setAlpha(0.3f);
        ivChinese.setAlpha(0.3f);
        tvEnglishTip.setText("点击停止");
        ivEnglish.setImageResource(R.drawable.ico_stop);
        isEnglish2ChineseStart = true;
        waveViewEnglish.setVisibility(View.VISIBLE);
        originalStringBuf = new StringBuffer();
        viewModel.inputs.createDialogueItem(1);
    }

    @OnClick(R.id.back)
    public void backClick() {
        // Recognition is stopped before closing if either direction is running; onStop does the
        // same.
        if (isEnglish2ChineseStart || isChinese2EnglishStart) {
            viewModel.inputs.stopRecognize();
        }
        finish();
    }

    private void startRecognize(boolean isStart, String language) {
        // A start is refused within 3 s of the previous accepted start or stop, e.g. a stop at
        // 10000 ms and a start at 12000 ms is skipped; stop requests pass this check.
        if (System.currentTimeMillis() - lastTime < 3000 && !isStart) {
            Timber.d("startRecognize 跳过");
            return;
        }

        lastTime = System.currentTimeMillis();
        if (!isStart) {
            //打断播放内容
            viewModel.inputs.ttsShutUp();

            // Speech playback is silenced before recording starts, and the playing item's flag is
            // cleared so its row redraws.
            BilingualDialogueItem item = getItemById(currentPlayUuid);
            if (!TextUtils.isEmpty(currentPlayUuid) && item != null && item.isPlaying()) {
                item.setPlaying(false);
                mAdapter.notifyItemChanged(getPositionById(currentPlayUuid));
            }
            // The buttons switch only when startRecognizeResult emits the language back.
            viewModel.inputs.startRecognize(language);

            getPlum().trackForeignDialogStart();
            startRecordTime = System.currentTimeMillis();
        } else {
            // Only asks the view model to stop; the button state is reset in stopRecordingStatus.
            viewModel.inputs.stopRecognize();
            //结束录音
            if (startRecordTime != 0) {
                // Reports the adapter's item count and the elapsed whole seconds, e.g. a start at
                // 10000 ms and a stop at 25500 ms gives 15.
                getPlum().trackForeignDialogDialogStop(mAdapter.getItemCount(), (System.currentTimeMillis() - startRecordTime) / 1000);
                startRecordTime = 0;
            }
        }
    }


    /**
     * 点击重试
     */
    @Override
    public void retryTranslate(BilingualDialogueItem bilingualDialogueItem) {
        // Retry is allowed only when no recording is in progress; otherwise a long toast is shown.
        // Both uuids are pointed at the retried item before startTranslate.
        if (isFinishAudio) {
            //这里将 currentTranslationUuid改为当前操作的item, 翻译成功后会改变items内指定位置的值
            currentTranslationUuid = bilingualDialogueItem.getUuid();
            currentAsrUuid = bilingualDialogueItem.getUuid();
            viewModel.inputs.startTranslate(bilingualDialogueItem);
        } else {
            ToastUtils.show(this, getString(R.string.mivenix_recording_error), Toast.LENGTH_LONG);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops recognition whenever the activity stops while a direction is running.
        if (isEnglish2ChineseStart || isChinese2EnglishStart) {
            viewModel.inputs.stopRecognize();
        }
    }

    /**
     * 创建声波
     */
    private void waveView() {
        // Both wave views are configured and started once here, then hidden; starting or stopping
        // a direction only toggles their visibility.
        waveViewChinese.setDuration(2000);
        waveViewChinese.setSpeed(500);
        waveViewChinese.setStyle(Paint.Style.FILL);
        waveViewChinese.setColor(getResources().getColor(R.color.device_scan_wave));
        waveViewChinese.setInterpolator(new LinearOutSlowInInterpolator());
        waveViewChinese.start();

        waveViewEnglish.setDuration(2000);
        waveViewEnglish.setSpeed(500);
        waveViewEnglish.setStyle(Paint.Style.FILL);
        waveViewEnglish.setColor(getResources().getColor(R.color.device_scan_wave));
        waveViewEnglish.setInterpolator(new LinearOutSlowInInterpolator());
        waveViewEnglish.start();

        waveViewChinese.setVisibility(View.GONE);
        waveViewEnglish.setVisibility(View.GONE);
    }


    /**
     * 通过id获取位置
     */
    private int getPositionById(String uuid) {
        // Linear scan returning the first matching index, or -1 when no item has the uuid.
        int position = -1;
        for (int i = 0; i < mData.size(); i++) {
            if (TextUtils.equals(uuid, mData.get(i).getUuid())) {
                position = i;
                break;
            }
        }
        return position;
    }

    /**
     * 通过id获取唯一实例
     */
    private BilingualDialogueItem getItemById(String uuid) {
        // Linear scan returning the first item with the uuid, or null when none matches; callers
        // check for null before use.
        BilingualDialogueItem itemByUuid = null;
        for (BilingualDialogueItem item : mData) {
            if (TextUtils.equals(item.getUuid(), uuid)) {
                itemByUuid = item;
                break;
            }
        }
        return itemByUuid;
    }

    public RedPlum getPlum() {
        // Created lazily from environment() on first use and reused afterwards.
        if (plum == null) {
            plum = environment().redPlum();
        }
        return plum;
    }

}
