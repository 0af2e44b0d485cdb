/*
 * Runs the screen for a recording in progress. It shows elapsed time and the waveform on ScaleView
 * and offers pause or resume, marking, stopping, switching the transcript's target language and
 * editing text in a local web editor. Data comes in from RecordViewModel outputs and from RxBus
 * events for MQTT, BLE status, volume and network changes, and user actions go back out as
 * view-model inputs or calls on BleAgentManager and MqttManager. setupViews fills recordDetail,
 * recordId and currentUser, which later clicks, the mark stream and the page-finished callback all
 * read. Several streams write the shared volume field, and ScaleView reads it through
 * onIntensityChange.
 */
package com.mivenix.farosh.ui.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.jakewharton.rxbinding2.view.RxView;
import com.michaelflisar.rxbus2.RxBus;
import com.michaelflisar.rxbus2.RxBusBuilder;
import com.michaelflisar.rxbus2.rx.RxBusMode;
import com.mivenix.farosh.R;
import com.mivenix.farosh.libs.BaseActivity;
import com.mivenix.farosh.libs.Config;
import com.mivenix.farosh.libs.CurrentUserType;
import com.mivenix.farosh.libs.RedPlum;
import com.mivenix.farosh.libs.managers.BleAgentManager;
import com.mivenix.farosh.libs.qualifiers.RequiresActivityViewModel;
import com.mivenix.farosh.libs.rx.rxbus.BleAgentStatusEvent;
import com.mivenix.farosh.libs.rx.rxbus.NetworkChangeEvent;
import com.mivenix.farosh.libs.rx.rxbus.RefreshRecordActivityTimeEvent;
import com.mivenix.farosh.libs.rx.rxbus.SpeechDeviceOnlineEvent;
import com.mivenix.farosh.libs.rx.rxbus.StopMivenixRecordEvent;
import com.mivenix.farosh.libs.rx.rxbus.StopRecordEvent;
import com.mivenix.farosh.libs.rx.rxbus.WaveVolumeEvent;
import com.mivenix.farosh.libs.rx.transformers.Transformers;
import com.mivenix.farosh.libs.utils.StickRxBus;
import com.mivenix.farosh.libs.utils.TransitionUtils;
import com.mivenix.farosh.models.MarkRecordParams;
import com.mivenix.farosh.models.RecordDetail;
import com.mivenix.farosh.models.StartRecordParams;
import com.mivenix.farosh.models.User;
import com.mivenix.farosh.models.UserExtension;
import com.mivenix.farosh.models.device.DeviceUtils;
import com.mivenix.farosh.services.FaroshWebViewClient;
import com.mivenix.farosh.services.asr.RtEngine;
import com.mivenix.farosh.services.mqtt.MqttManager;
import com.mivenix.farosh.services.mqtt.modles.MqttEvent;
import com.mivenix.farosh.services.mqtt.modles.RecordStatus;
import com.mivenix.farosh.ui.helper.SoftKeyBoardListener;
import com.mivenix.farosh.ui.helper.WebViewHelper;
import com.mivenix.farosh.ui.toolbars.FaroshToolbar;
import com.mivenix.farosh.ui.views.ConfirmDialog;
import com.mivenix.farosh.ui.views.FaroshWebView;
import com.mivenix.farosh.ui.views.ScaleView;
import com.mivenix.farosh.ui.views.TransferChangeLanguageBottomSheetDialog;
import com.mivenix.farosh.ui.views.WaveView;
import com.mivenix.farosh.viewmodels.RecordViewModel;
import com.lansalix.SpsAgent;
import com.lansalix.pen_sdk.ble.data.BleDeviceState;
import com.lansalix.pen_sdk.ble.data.BtStatus;
import com.torsatec.penblesdk.TntAgent;
import com.torsatec.penblesdk.core.IBleAgent;
import com.torsatec.penblesdk.entity.BluetoothStatus;
import com.torsatec.penblesdk.entity.bean.blepkg.response.RecordStopRsp;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

/**
 * The annotation pairs this screen with RecordViewModel.ViewModel. The class also acts as
 * ScaleView's intensity source and as the web view client's delegate.
 */
@RequiresActivityViewModel(RecordViewModel.ViewModel.class)
public final class RecordActivity extends BaseActivity<RecordViewModel.ViewModel> implements
        ScaleView.OnIntensityChangeListener, FaroshWebViewClient.Delegate {

    @BindView(R.id.play_pause)
    protected ImageView playPauseButton;
    @BindView(R.id.scaleView)
    protected ScaleView scaleView;
    @BindView(R.id.web_view)
    protected FaroshWebView webView;
    @BindView(R.id.toolbar)
    protected FaroshToolbar toolbar;
    @BindView(R.id.action_mark)
    protected TextView markTextView;
    @BindView(R.id.action_stop)
    protected TextView stopTextView;
    @BindView(R.id.wave_view)
    protected WaveView waveView;
    @BindView(R.id.top_layout)
    protected LinearLayout topLayout;
    @BindView(R.id.bottom_layout)
    protected LinearLayout bottomLayout;
    @BindView(R.id.share_button)
    protected ImageButton shareButton;
    @BindView(R.id.languageImage)
    protected ImageButton languageImage;
    @BindView(R.id.operationLayout)
    protected LinearLayout operationLayout;

    /**
     * Created on first use by getPlum, so read it through getPlum rather than directly.
     */
    private RedPlum plum;
    private long userId;
    /**
     * Set by setupViews. The summary and note handlers substitute an empty RecordDetail if it is
     * still null; onStopRecord and webViewOnPageFinished read it as is.
     */
    private RecordDetail recordDetail;

    /**
     * Latest value from the config() output. showGuidePopWindow returns early while this is null,
     * so a guide event that arrives before any config is dropped.
     */
    private Config config;

    private CurrentUserType currentUser;
    private String deviceId;
    /**
     * Holds the last text pulled from the web editor through its getText() function, already
     * decoded from JSON.
     */
    private String quillText;
    private long recordId;
    /**
     * Duration taken from the record's voice data and handed to scaleView.setDuration.
     */
    private int recordTime;
    private String location;
    private PopupWindow menuPopWindow;
    private PopupWindow guidePop;
    /**
     * Written by the volume() output (truncated to a whole number), by WaveVolumeEvent, and reset
     * to 0 when recording goes offline. ScaleView reads it through onIntensityChange.
     */
    private float volume;
    /**
     * Set when recordOffline emits 0, and cleared by any other value or by a network status of 1.
     * The 60-second timer in startOfflineCheck rechecks it before showing the dialog.
     */
    private boolean isRecordOffline;

    private PopupWindow netErrorPopWindow;
    /**
     * After setTransferLanguage this is always "zh" or "en", because any other input falls back to
     * "zh".
     */
    private String currentLanguage;
    private TransferChangeLanguageBottomSheetDialog changeLanguagePopWindow;
    private ConfirmDialog netErrorDialog;
    private ConfirmDialog bleDisconnectDialog;

    @Override
    @SuppressLint("CheckResult")
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record);
        // bind must follow setContentView, since it looks up the bound views in the inflated
        // layout.
        ButterKnife.bind(this);

        // Each view-model stream below uses bindToLifecycle, so its subscription ends with this
        // activity. Each also uses observeForUI, because the subscribers touch views and fields
        // shared with UI callbacks.
        viewModel.outputs.config()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(__ -> config = __);

        // The 60 ms delay gives markTextView time to be laid out before the guide popup anchors to
        // it.
        viewModel.outputs.guide()
                .delay(60, TimeUnit.MILLISECONDS)
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(__ -> showGuidePopWindow(markTextView));

        viewModel.outputs.user()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(this::setupUser);

        viewModel.outputs.recordDetail()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(this::setupViews);

        viewModel.outputs.recordPlayPause()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(this::onPlayPause);

        viewModel.outputs.recordMark()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(__ -> onRecordMark());

        viewModel.outputs.recordStop()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(__ -> onStopRecord());

        // intValue drops the fraction before the value is stored back into the float field. For
        // example, 37.8 becomes 37.0.
        viewModel.outputs.volume()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(__ -> volume = __.intValue());

        viewModel.outputs.recordOffline()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(__ -> {
                    // An emission of 0 means offline. volume is set to 0 so the waveform flattens
                    // through onIntensityChange, and the offline check starts. Any other value
                    // clears the flag and hides the banner.
                    if (__ == 0) {
                        volume = 0;
                        isRecordOffline = true;
                        startOfflineCheck();
                    } else {
                        isRecordOffline = false;
                        dismissErrorPopWindow();
                    }
                });

        viewModel.outputs.apiError()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(error -> Toast.makeText(this, error.getMessage(), Toast.LENGTH_SHORT).show());

        // MQTT events are handed to the view model on the main thread, and it decides which
        // outputs fire in response.
        RxBusBuilder.create(MqttEvent.class)
                .withBound(this)
                .withMode(RxBusMode.Main)
                .subscribe(__ -> viewModel.inputs.deliverRecordEvent(__));

        // This subscription sets no RxBusMode, so it runs on the sender's thread. Besides storing
        // the volume, it feeds false into recordPlayPause each time a sample arrives.
        RxBusBuilder.create(WaveVolumeEvent.class)
                .withBound(this)
                .subscribe(__ -> {
                    volume = __.volume;
                    viewModel.inputs.recordPlayPause(false);
                });

        // This event and BleDeviceState below come from two different BLE SDKs, and each is
        // handled by its own refreshDeviceStatus overload.
        RxBusBuilder.create(BleAgentStatusEvent.class)
                .withBound(this)
                .withMode(RxBusMode.Main)
                .subscribe(__ -> refreshDeviceStatus(__));

        RxBusBuilder.create(SpeechDeviceOnlineEvent.class)
                .withBound(this)
                .withMode(RxBusMode.Main)
                .subscribe(this::goMainActivity);

        RxBusBuilder.create(BleDeviceState.class)
                .withBound(this)
                .withMode(RxBusMode.Main)
                .subscribe(__ -> refreshDeviceStatus(__));

        RxBusBuilder.create(RefreshRecordActivityTimeEvent.class)
                .withBound(this)
                .withMode(RxBusMode.Main)
                .subscribe(__ -> scaleView.refreshTimeView(__.time));

        //监听网络变化
        RxBusBuilder.create(NetworkChangeEvent.class)
                .withBound(this)
                .subscribe(__ -> {
                    // Status 0 shows the network dialog at once. Status 1 marks BleAgentManager as
                    // recording and clears the offline flag, so a pending 60-second timer later
                    // finds it false and stays silent. Any other status is ignored.
                    if (__.getStatus() == 0) {
                        showNetErrorDialog();
                    } else if (__.getStatus() == 1) {
                        BleAgentManager.getInstance().setRecording(true);
                        isRecordOffline = false;
                    }
                });
    }

    /**
     * Shows the banner right away, then escalates to the modal dialog after 60 seconds only if
     * still offline. Each call starts its own timer, and every timer rechecks the flag when it
     * fires.
     */
    private void startOfflineCheck() {

        if (!isRecordOffline) {
            return;
        }
        showNetErrorPopWindow();

        Observable.timer(60, TimeUnit.SECONDS)
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(__ -> {
                    if (isRecordOffline) {
                        showNetErrorDialog();
                    }
                });

    }

    private void setupUser(final @NonNull User user) {
        // userId is embedded in the editor URL by setUpWebView. If user() has not emitted before
        // recordDetail, the URL carries 0.
        userId = user.getUserId();
        if (user.getExtension() != null && user.getExtension().getCity() != null) {
            location = user.getExtension().getCity();
        }
        if (user.getExtension() != null && user.getExtension().getStreet() != null) {
            location += " " + user.getExtension().getStreet();
        }
    }

    private void setupViews(final RecordDetail recordDetail) {
        this.recordDetail = recordDetail;
        recordId = recordDetail.getId();
        deviceId = recordDetail.getDeviceId();
        recordTime = recordDetail.getRecordVoice().getDuration();
        // location is reset to the unknown-location text on every record-detail emission.
        location = getString(R.string.unkown_location);

        // Only one analytics event fires, with recording checked before translating. If neither
        // state holds, nothing is tracked.
        if (BleAgentManager.getInstance().isRecording()) {
            getPlum().trackOnlineRecordDetailShow(recordId);
        } else if (BleAgentManager.getInstance().isTranslating()) {
            getPlum().trackOnlineTranslateDetailShow(recordId);
        }

        // currentUser is also read later by setTransferLanguage, which is called on the next line,
        // so this assignment must come first.
        currentUser = environment().currentUser();

        // Assumes the current user is non-null when the record detail arrives; a user without
        // extension gets the fallback language.
        UserExtension extension = currentUser.getUser().getExtension();
        setTransferLanguage(extension != null ? extension.getTransferTo() : null);

        // Record type 1 hides play/pause. onStopRecord likewise ignores stop requests for type 1.
        if (recordDetail.getRecordType() == 1) {
            playPauseButton.setVisibility(View.GONE);
        } else {
            playPauseButton.setVisibility(View.VISIBLE);
        }

        toolbar.setTitle(recordDetail.getName());

        scaleView.setDuration(recordTime);
        // Only PAUSED shows the play icon and pauses the scale. Every other status shows the pause
        // icon and resumes it.
        if (recordDetail.getRecordStatus() == RecordStatus.Status.PAUSED) {
            playPauseButton.setImageResource(R.drawable.ic_play_arrow_white_24dp);
            scaleView.pause();
        } else {
            playPauseButton.setImageResource(R.drawable.ic_pause_white_24dp);
            scaleView.resume();
        }

        scaleView.setOnIntensityChangeListener(this);

        // While the keyboard is up, both bars are hidden to give the editor room. On hide, the
        // bottom bar returns after 60 ms, and the editor is told to blur through its blur()
        // function.
        SoftKeyBoardListener.setListener(this,
                new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
                    @Override
                    public void keyBoardShow(final int height) {
                        bottomLayout.setVisibility(View.GONE);
                        topLayout.setVisibility(View.GONE);
                        getPlum().trackOnlineRecordTxtModify(recordId);
                    }

                    @Override
                    public void keyBoardHide(final int height) {
                        bottomLayout.postDelayed(() ->
                                bottomLayout.setVisibility(View.VISIBLE), 60);
                        topLayout.setVisibility(View.VISIBLE);
                        webView.evaluateJavascript("javascript:blur()",
                                value -> {
                                });
                    }
                });

        // This asks the view model for the guide, which comes back through the guide()
        // subscription in onCreate.
        viewModel.inputs.showGuide();

        // throttleFirst lets the first tap through and drops any others within 1.5 s. For example,
        // taps at 0, 0.4, 1.2 and 1.6 s pass only at 0 and 1.6. The mark timestamp is the scale
        // view's current duration.
        RxView.clicks(markTextView)
                .throttleFirst(1500, TimeUnit.MILLISECONDS)
                .subscribe(__ -> {
                    MarkRecordParams params = new MarkRecordParams();
                    getPlum().trackOnlineRecordRecMark(String.valueOf(recordId));
                    params.setDeviceId(recordDetail.getDeviceId());
                    params.setFrom(MqttManager.getInstance().getClientId());
                    params.setTimestamps(scaleView.getDuration());
                    viewModel.inputs.markRecord(recordId, params);
                });
        // These settings configure the short ripple played by onRecordMark.
        waveView.setDuration(2000);
        waveView.setSpeed(600);
        waveView.setStyle(Paint.Style.FILL);
        waveView.setColor(getResources().getColor(R.color.yellow));
        waveView.setInterpolator(new LinearOutSlowInInterpolator());

        // The web view is set up last because its URL needs recordId, which is assigned above.
        setUpWebView();
    }

    private void setUpWebView() {
        webView.client().setDelegate(this);
        String token = environment().currentUser().getRefreshToken();
        // The query carries userId, recordId and the refresh token for the bundled editor page.
        // The fragment selects its record-editor route.
        String url = String.format(
                "file:///android_asset/dist/index.html?platform=android&ws=%s&userId=%s&recordId=%s&token=%s#/editor/record",
                "wss://speech-gateway.example", userId, recordId, token);
        webView.loadUrl(url);
    }

    @Override
    protected void onResume() {
        super.onResume();

        //MQTT
        if ((MqttManager.getInstance().getRecordId() == recordId) && MqttManager.getInstance().getWaveformList().size() > 0) {
            List<Integer> waveformList = new ArrayList<>(MqttManager.getInstance().getWaveformList());
            Collections.reverse(waveformList);
            scaleView.setWaveform(waveformList);
        }

        if (BleAgentManager.getInstance().isAnyDeviceOnline() &&
                BleAgentManager.getInstance().getWaveformList().size() > 0) {
            List<Integer> waveformList = new ArrayList<>();
            waveformList.addAll(BleAgentManager.getInstance().getWaveformList());
            Collections.reverse(waveformList);
            scaleView.setWaveform(waveformList);
        }

        // Marks come only from MqttManager. drawFrame then redraws with whatever waveform and
        // marks were set.
        if (MqttManager.getInstance().getMarkList().size() > 0) {
            scaleView.setMarks(MqttManager.getInstance().getMarkList());
        }
        scaleView.drawFrame();
    }

    @OnClick(R.id.action_stop)
    public void stopButtonClick() {
        // The finish event is tracked only while BLE reports recording. Stop goes to BLE if any
        // device is online; otherwise the MQTT data is cleared. The scale view is destroyed before
        // the activity finishes.
        if (BleAgentManager.getInstance().isRecording()) {
            getPlum().trackOnlineRecordRecFinish(String.valueOf(recordId));
        }
        if (isMivenixDeviceOnline()) {
            BleAgentManager.getInstance().stopRecord();
        } else if (BleAgentManager.getInstance().isAnyDeviceOnline()) {
            BleAgentManager.getInstance().stopRecord();
        } else {
            MqttManager.getInstance().clearData();
        }
        scaleView.destroy();
        finish();
    }

    private boolean isDeviceOnline() {
        // Treats an MQTT primary device as online when its id is non-empty.
        return !TextUtils.isEmpty(MqttManager.getInstance().getPrimaryDevice());
    }

    private boolean isMivenixDeviceOnline() {
        return BleAgentManager.getInstance().isDeviceOnline();
    }

    @OnClick(R.id.play_pause)
    public void playPause() {
        // The action is chosen from ScaleView's running state. The icon and scale change only once
        // recordPlayPause emits back into onPlayPause.
        boolean isRunning = scaleView.isRunning();
        if (isRunning) {
            viewModel.inputs.pauseRecord(recordId,
                    StartRecordParams.create(recordDetail.getDeviceId(),
                            MqttManager.getInstance().getClientId()));
        } else {
            viewModel.inputs.playRecord(recordId,
                    StartRecordParams.create(recordDetail.getDeviceId(),
                            MqttManager.getInstance().getClientId()));
        }
    }

    private void onPlayPause(final boolean isPause) {
        // true means paused.
        if (isPause) {
            pauseAction();
        } else {
            playAction();
        }
    }

    @OnClick(2131296985)
    public void startSummaryActivity() {
        getPlum().trackOnlineRecordMinsAdd(String.valueOf(recordId));
        // A placeholder RecordDetail lets the editor text be forwarded even before setupViews has
        // run.
        if (recordDetail == null) {
            recordDetail = new RecordDetail();
        }
        String js = "javascript:getText()";
        // The text is read asynchronously, so the next screen starts only from inside this
        // callback, once the content is known.
        webView.evaluateJavascript(js, value -> {
            // The callback value arrives as a JSON-encoded string literal, decoded here.
            quillText = new Gson().fromJson(value, String.class);
            recordDetail.setContent(quillText);
            // The detail is posted as sticky so SummaryActivity can still receive it after it
            // starts and subscribes.
            StickRxBus.getInstance().postSticky(recordDetail);
            Intent intent = new Intent(this, SummaryActivity.class);
            intent.putExtra("com.mivenix.farosh.intent_recording", true);
            startActivity(intent);
            TransitionUtils.transition(this, TransitionUtils.slideInFromRight());
        });
    }

    @OnClick(2131296782)
    public void startNoteActivity() {
        getPlum().trackOnlineRecordNotesAdd(String.valueOf(recordId));
        // Same placeholder rule as startSummaryActivity.
        if (recordDetail == null) {
            recordDetail = new RecordDetail();
        }
        String js = "javascript:getText()";
        webView.evaluateJavascript(js, value -> {
            // Same decoding as in startSummaryActivity; here the record travels in the intent
            // extra instead of the sticky bus.
            quillText = new Gson().fromJson(value, String.class);
            recordDetail.setContent(quillText);
            Intent intent = new Intent(this, NoteActivity.class);
            intent.putExtra("com.mivenix.farosh.intent_record_detail", recordDetail);
            intent.putExtra("com.mivenix.farosh.intent_recording", true);
            startActivity(intent);
            TransitionUtils.transition(this, TransitionUtils.slideInFromRight());
        });
    }

    @OnClick(R.id.share_button)
    public void showCooperationPopWindow() {
        showMenuPopWindow(shareButton);
    }

    @OnClick(R.id.languageImage)
    public void changeLanguage() {
        String to;
        // Toggles the target: "zh" becomes "en", and anything else becomes "zh". The change is
        // applied only after confirmation in the bottom sheet.
        if (TextUtils.equals(currentLanguage, "zh")) {
            to = "en";
        } else {
            to = "zh";
        }
        showChangeLanguagePopWindow(to);
    }

    private void showMenuPopWindow(final View view) {
        // The menu is built once and reused. Only the cooperation entry stays visible, with the
        // divider and the share and doa entries hidden.
        if (menuPopWindow == null) {
            final View contentView = LayoutInflater.from(this)
                    .inflate(R.layout.playback_top_more, null);

            contentView.findViewById(R.id.cooperation_layout)
                    .setOnClickListener(__ -> {
                        Intent intent = new Intent();
                        intent.putExtra("com.mivenix.farosh.intent_record_detail", recordDetail);
                        // The popup is dismissed before CooperationActivity starts, so it does not
                        // stay attached to this window.
                        menuPopWindow.dismiss();
                        CooperationActivity.Companion.startActivity(this, intent);
                    });

            contentView.findViewById(R.id.view_divider).setVisibility(View.GONE);
            contentView.findViewById(R.id.share_layout).setVisibility(View.GONE);
            contentView.findViewById(R.id.doa_layout).setVisibility(View.GONE);

            menuPopWindow = new PopupWindow(contentView,
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            // A touch outside the popup dismisses it.
            menuPopWindow.setOutsideTouchable(true);
        }
        menuPopWindow.showAsDropDown(view);
    }

    private void playAction() {
        scaleView.resume();
        playPauseButton.setImageResource(R.drawable.ic_pause_white_24dp);
    }

    private void pauseAction() {
        scaleView.pause();
        playPauseButton.setImageResource(R.drawable.ic_play_arrow_white_24dp);
    }

    @SuppressLint("CheckResult")
    private void onRecordMark() {
        // The mark button stays disabled for the 500 ms ripple, on top of the 1.5 s throttle on
        // its clicks.
        markTextView.setEnabled(false);
        scaleView.makeTag();
        waveView.start();
        Observable.just("")
                .delay(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> {
                    waveView.stop();
                    markTextView.setEnabled(true);
                });
    }

    private void onStopRecord() {
        // Type 1 records ignore the stop request. Other types pause the scale, broadcast
        // StopRecordEvent and navigate back.
        if (recordDetail.getRecordType() != 1) {
            scaleView.pause();
            RxBus.get().send(new StopRecordEvent());
            back();
        }
    }

    /**
     * ScaleView pulls the current volume through this callback rather than having it pushed.
     */
    @Override
    public float onIntensityChange() {
        return volume;
    }

    @Override
    public void webViewOnPageStarted(@NonNull FaroshWebViewClient webViewClient,
                                     @Nullable String url) {
    }

    @Override
    public void webViewOnPageFinished(@NonNull FaroshWebViewClient webViewClient,
                                      @Nullable String url) {
        // set text
        if (!TextUtils.isEmpty(recordDetail.getContent())) {
            // escape the content so it stays inside the single-quoted JS string
            String content = recordDetail.getContent()
                    .replace("\\", "\\\\")
                    .replace("'", "\\'")
                    .replace("\n", "\\n")
                    .replace("\r", "\\r");
            String text = String.format("javascript:setText('%s')", content);
            webView.evaluateJavascript(text, value -> {

            });
        }
    }

    @Override
    public void webViewPageIntercepted(@NonNull FaroshWebViewClient webViewClient,
                                       @NonNull String url) {

    }

    @Override
    protected Pair<Integer, Integer> exitTransition() {
        return TransitionUtils.slideInFromLeft();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The web view is handed to WebViewHelper for removal after the base class has finished
        // its teardown.
        WebViewHelper.remove(webView);
    }

    public RedPlum getPlum() {
        // The analytics object is fetched from the environment once and cached.
        if (plum == null) {
            plum = environment().redPlum();
        }
        return plum;
    }

    private void showGuidePopWindow(View anchor) {
        // The guide is one-shot: the flag is cleared and saved before the popup shows, so later
        // guide events return early.
        if (config == null || !config.isIfShowRecordGuide()) {
            return;
        }
        config.setIfShowRecordGuide(false);
        environment().currentConfig().refresh(config);
        if (guidePop == null) {
            View contentView = LayoutInflater.from(this)
                    .inflate(R.layout.guide_record, null, false);
            contentView.findViewById(R.id.button).setOnClickListener(__ -> guidePop.dismiss());
            guidePop = new PopupWindow(contentView,
                    DeviceUtils.dip2px(this, 250),
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            // The popup neither takes focus nor closes on outside touches. Together with
            // dispatchTouchEvent, only its own button dismisses it, which also restores full
            // background alpha.
            guidePop.setFocusable(false);
            guidePop.setOutsideTouchable(false);
            guidePop.setOnDismissListener(() ->
                    DeviceUtils.setBackgroundAlpha(this, 1.0f));
        }

        guidePop.showAsDropDown(anchor, 0, 0, 5);
        DeviceUtils.setBackgroundAlpha(this, 0.5f);
    }

    @Override
    public boolean dispatchTouchEvent(final MotionEvent ev) {
        // While the guide is showing, every touch to this activity's views is swallowed by
        // returning false.
        if (guidePop != null && guidePop.isShowing()) {
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void showNetErrorDialog() {
        // The dialog is created once and reused. Its cancel text is cleared after each show, so
        // only the confirm button remains.
        if (netErrorDialog == null) {
            netErrorDialog = new ConfirmDialog(this,
                    getString(R.string.net_error),
                    view -> {
                        netErrorDialog.dismiss();
                    });
            netErrorDialog.setConfirmText("知道了");
            netErrorDialog.setOnDismissListener(dialog -> {
            });
        }
        netErrorDialog.show();
        netErrorDialog.setCancelText("");
    }

    private void showBleDisconnectDialog() {
        if (bleDisconnectDialog == null) {
            // Confirming finishes the activity. Showing the dialog also switches the UI to paused.
            bleDisconnectDialog = new ConfirmDialog(this,
                    getString(R.string.record_ble_connect_error),
                    view -> {
                        finish();
                    });
        }
        bleDisconnectDialog.show();
        bleDisconnectDialog.setCancelText("");
        bleDisconnectDialog.setConfirmText("我知道了");
        pauseAction();
    }

    private void dismissBleDisConnectDialog() {
        if (bleDisconnectDialog != null) {
            bleDisconnectDialog.dismiss();
        }
    }

    private void showNetErrorPopWindow() {
        // The banner is built once and drops below operationLayout. Tapping it dismisses it.
        if (netErrorPopWindow == null) {
            View contentView = LayoutInflater.from(this).inflate(R.layout.popwindow_recording_net_error, null, false);
            contentView.findViewById(R.id.netErrorLayout).setOnClickListener(view -> {
                netErrorPopWindow.dismiss();
            });
            netErrorPopWindow = new PopupWindow(contentView,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            netErrorPopWindow.setFocusable(false);
            netErrorPopWindow.setOutsideTouchable(false);
        }
        netErrorPopWindow.showAsDropDown(operationLayout);
    }

    private void setTransferLanguage(String language) {
        currentLanguage = language;
        // The icon shows the language to switch to: "zh" shows the English icon and "en" the
        // Chinese one. null or any other value falls back to "zh".
        if (TextUtils.equals(language, "zh")) {
            languageImage.setImageResource(R.drawable.top_english);
        } else if (TextUtils.equals(language, "en")) {
            languageImage.setImageResource(R.drawable.top_chinese);
        } else {
            // 兜底
            currentLanguage = "zh";
            languageImage.setImageResource(R.drawable.top_english);
        }

        // 更新用户信息
        currentUser.observable().take(1).compose(bindToLifecycle())
                .subscribe(__ -> {
                    if (__.getExtension() != null) {
                        __.getExtension().setTransferTo(currentLanguage);
                    }
                    currentUser.refresh(__);
                });
    }

    private void showChangeLanguagePopWindow(String to) {
        // A new bottom sheet is made on every call. On confirm, the language is applied and passed
        // to the engine if one exists.
        changeLanguagePopWindow = new TransferChangeLanguageBottomSheetDialog(this, (confirmText) -> {
            Timber.i("confirmText1-------" + confirmText);
            if (confirmText) {
                setTransferLanguage(to);
                RtEngine engine = BleAgentManager.getInstance().getEngine();
                if (engine != null) {
                    engine.changeTransferLanguage(currentLanguage);
                    Timber.d("isRunning=" + scaleView.isRunning());
                    Timber.d("mode=" + scaleView.getMode());
                }
            }
        });

        changeLanguagePopWindow.show();
        String changeText = null;
        // Hint text is set only for "zh" or "en". Any other target leaves the sheet's default
        // text.
        if (TextUtils.equals(to, "zh")) {
            changeText = getResources().getString(R.string.transfer_change_language_zh);
        } else if (TextUtils.equals(to, "en")) {
            changeText = getResources().getString(R.string.transfer_change_language_en);
        }

        if (!TextUtils.isEmpty(changeText)) {
            TextView textView = changeLanguagePopWindow.findViewById(R.id.hintText);
            textView.setText(changeText);
        }

    }

    private void dismissErrorPopWindow() {
        if (netErrorPopWindow != null) {
            netErrorPopWindow.dismiss();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen hides the banner, but a pending offline timer can still show the
        // dialog.
        if (netErrorPopWindow != null) {
            netErrorPopWindow.dismiss();
        }
    }

    private void refreshDeviceStatus(final BleAgentStatusEvent event) {

        IBleAgent bleAgent = TntAgent.getBleAgent();
        // Without a TntAgent BLE agent, the event is ignored. CONNECTED closes the disconnect
        // dialog, while DISCONNECTED or OFF opens it.
        if (event == null || bleAgent == null) {
            return;
        }
        BluetoothStatus bluetoothStatus = event.getBluetoothStatus();

        //设备连接状态
        if (bluetoothStatus != null) {
            int status = bluetoothStatus.getStatus();
            if (status == BluetoothStatus.CONNECTED.getStatus()) {
                dismissBleDisConnectDialog();

            } else if (status == BluetoothStatus.DISCONNECTED.getStatus() ||
                    status == BluetoothStatus.OFF.getStatus()) {
                showBleDisconnectDialog();
            }
        }

        //设备停止
        RecordStopRsp recordStopRsp = event.getRecordStopRsp();
        // A record-stop response finishes the activity whatever the connection status.
        if (recordStopRsp != null) {
            finish();
        }
    }

    private void refreshDeviceStatus(final BleDeviceState bleDeviceState) {
        com.lansalix.pen_sdk.core.IBleAgent bleAgent = SpsAgent.getBleAgent();
        // Uses the SpsAgent agent. Unlike the other overload, only DISCONNECTED counts as lost,
        // and it also broadcasts a stop event and clears the BLE waveform and MQTT data.
        if (bleDeviceState == null || bleAgent == null) {
            return;
        }
        BtStatus bluetoothStatus = bleDeviceState.getBtStatus();

        //设备连接状态
        if (bluetoothStatus != null) {
            if (bluetoothStatus == BtStatus.CONNECTED) {
                dismissBleDisConnectDialog();

            } else if (bluetoothStatus == BtStatus.DISCONNECTED) {
                showBleDisconnectDialog();
                RxBus.get().send(new StopMivenixRecordEvent());
                BleAgentManager.getInstance().clearWaveform();
                MqttManager.getInstance().clearData();
            }
        }

        //设备停止
        com.lansalix.pen_sdk.entity.response.RecordStopRsp recordStopRsp = bleDeviceState.getRecordStopRsp();
        Timber.i("refreshDeviceStatus::isVoiceRecording=%s", BleAgentManager.getInstance().isVoiceRecording());
        // As in the other overload, a record-stop response finishes the activity.
        if (recordStopRsp != null) {
            finish();
        }
    }

    private void goMainActivity(SpeechDeviceOnlineEvent event) {
        // A null event is ignored. Otherwise MainActivity opens on top without finishing this
        // activity.
        if (event == null) {
            return;
        }
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }
}
