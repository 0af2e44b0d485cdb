/*
 * Plays back one recording and shows its transcript through one of two audio paths, chosen by
 * isOfflinePlay. One path plays a local mp3 through ExoPlayer. The other streams audio inside a
 * bundled web editor page: the activity drives the page with evaluateJavascript and hears back
 * through the AudioEvent and SeekEvent bridges. onCreate connects each view-model output and
 * event-bus message to a handler; setupViews fills the screen from recordDetail and loads the
 * page, and webViewOnPageFinished then sends the audio source, text and edit rights into it. The
 * position is kept in playedTime and mirrored onto the ScaleView timeline, whose marks drive the
 * previous and next jumps. Upload, transcription and correction progress all end in
 * showUploadStatus, which decides whether the editor or the upload/transfer panel is visible.
 */
package com.mivenix.farosh.ui.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.JavascriptInterface;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.arthenica.mobileffmpeg.FFmpeg;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.gson.Gson;
import com.michaelflisar.rxbus2.RxBus;
import com.michaelflisar.rxbus2.RxBusBuilder;
import com.michaelflisar.rxbus2.rx.RxBusMode;
import com.mivenix.farosh.FaroshApplication;
import com.mivenix.farosh.R;
import com.mivenix.farosh.libs.ApiEndpoint;
import okhttp3.HttpUrl;
import com.mivenix.farosh.libs.BaseActivity;
import com.mivenix.farosh.libs.Config;
import com.mivenix.farosh.libs.RedPlum;
import com.mivenix.farosh.libs.managers.BleAgentManager;
import com.mivenix.farosh.libs.qualifiers.RequiresActivityViewModel;
import com.mivenix.farosh.libs.rx.Optional;
import com.mivenix.farosh.libs.rx.rxbus.ExitCooperationSuccessEvent;
import com.mivenix.farosh.libs.rx.rxbus.RefreshMainListEvent;
import com.mivenix.farosh.libs.rx.rxbus.UpdateRecordCategoryEvent;
import com.mivenix.farosh.libs.rx.rxbus.UpdateVoiceFinishEvent;
import com.mivenix.farosh.libs.rx.transformers.Transformers;
import com.mivenix.farosh.libs.utils.FaroshUtils;
import com.mivenix.farosh.libs.utils.ShareUtils;
import com.mivenix.farosh.libs.utils.StickRxBus;
import com.mivenix.farosh.libs.utils.StringUtils;
import com.mivenix.farosh.libs.utils.TransitionUtils;
import com.mivenix.farosh.models.AudioInfo;
import com.mivenix.farosh.models.CreateRecordRes;
import com.mivenix.farosh.models.DownloadProgressMessage;
import com.mivenix.farosh.models.GlobalData;
import com.mivenix.farosh.models.Mark;
import com.mivenix.farosh.models.PlayBackSyncInfo;
import com.mivenix.farosh.models.Record;
import com.mivenix.farosh.models.RecordDetail;
import com.mivenix.farosh.models.RecordRevise;
import com.mivenix.farosh.models.StartRecordParams;
import com.mivenix.farosh.models.UpdateProgress;
import com.mivenix.farosh.models.User;
import com.mivenix.farosh.services.ApiClientType;
import com.mivenix.farosh.services.FaroshWebViewClient;
import com.mivenix.farosh.services.database.FaroshDatabase;
import com.mivenix.farosh.services.filedownload.DownloadManager;
import com.mivenix.farosh.services.filedownload.DownloadTask;
import com.mivenix.farosh.services.filedownload.DownloadTaskListener;
import com.mivenix.farosh.services.filedownload.entity.DownloadEntity;
import com.mivenix.farosh.services.mqtt.MqttManager;
import com.mivenix.farosh.services.mqtt.modles.MqttEvent;
import com.mivenix.farosh.services.mqtt.modles.RecordStatus;
import com.mivenix.farosh.services.services.UpdateFileService;
import com.mivenix.farosh.ui.adapters.BottomSheetGridAdapter;
import com.mivenix.farosh.ui.adapters.ShareBottomSheetGridAdapter;
import com.mivenix.farosh.ui.helper.SoftKeyBoardListener;
import com.mivenix.farosh.ui.helper.WebViewHelper;
import com.mivenix.farosh.ui.toolbars.FaroshToolbar;
import com.mivenix.farosh.ui.views.ConfirmDialog;
import com.mivenix.farosh.ui.views.FalconBottomSheetDialog;
import com.mivenix.farosh.ui.views.FalconShareBottomSheetDialog;
import com.mivenix.farosh.ui.views.FaroshWebView;
import com.mivenix.farosh.ui.views.LoadingDialog;
import com.mivenix.farosh.ui.views.PlaybackSettingBottomSheetDialog;
import com.mivenix.farosh.ui.views.RoundProgressBar;
import com.mivenix.farosh.ui.views.ScaleView;
import com.mivenix.farosh.ui.views.TransferCorrectModeBottomSheetDialog;
import com.mivenix.farosh.ui.views.TransferSettingDialog;
import com.mivenix.farosh.ui.views.WaveView;
import com.mivenix.farosh.viewmodels.PlaybackViewModel;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

/**
 * Acts as the FaroshWebViewClient delegate so page-load callbacks reach this activity; of the
 * three callbacks only webViewOnPageFinished does any work, sending audio, text and editing state
 * once the editor page has loaded.
 */
@RequiresActivityViewModel(PlaybackViewModel.ViewModel.class)
public final class PlaybackActivity extends BaseActivity<PlaybackViewModel.ViewModel> implements FaroshWebViewClient.Delegate {
    /**
     * Upper bound in milliseconds between ExoPlayer progress polls in updateProgress; the real
     * delay can be shorter so ticks land on whole media seconds, and it is divided by the playback
     * speed.
     */
    private static final int MAX_UPDATE_INTERVAL_MS = 500;
    // Offline ASR status values
    private static final String ASR_OFFLINE_NONE = "null";
    /**
     * Together with the value above, these strings are matched in handleAsrOfflineStatus: 1 and 4
     * show the not-recognized panel, 2 starts progress polling. The none value is the four-letter
     * text null, not a Java null or an empty string; an empty status takes a separate branch
     * before the switch and shows the finished state.
     */
    private static final String ASR_OFFLINE_UPLOADED_NOT_RECOGNIZED = "1";
    private static final String ASR_OFFLINE_BEING_RECOGNIZED = "2";
    private static final String ASR_OFFLINE_RECORDING_ERROR = "4";
    /**
     * Request codes for startActivityForResult; onActivityResult treats both alike and clears
     * needPauseInSummaryAndNote only when the screen returns RESULT_OK.
     */
    private static final int REQUEST_SUMMARY = 1;
    private static final int REQUEST_NOTE = 2;
    /**
     * Mode numbers for viewModel.onlineOffline: showAICorrectDialog passes the machine value 1 and
     * showManualCorrectDialog the manual value 3. The translate-progress handler in onCreate
     * compares its second value against the same numbers 1, 2 and 3.
     */
    private static final int MACHINE_TRANSFER_MODE = 1;
    private static final int MAN_MACHINE_TRANSFER_MODE = 2;
    private static final int MANUABLE_TRANSFER_MODE = 3;
    private static final int TOOLBAR_AND_SCALE_VIEW_HEIGHT = 108;

    /**
     * Views bound by ButterKnife.bind in onCreate; no code may touch them before that call.
     */
    @BindView(R.id.web_view)
    protected FaroshWebView webView;
    @BindView(R.id.play_pause)
    protected ImageView playPauseButton;
    @BindView(R.id.prev)
    protected ImageView prevButton;
    @BindView(R.id.next)
    protected ImageView nextButton;
    @BindView(R.id.action_mark)
    protected TextView markTextView;
    @BindView(R.id.action_continue)
    protected TextView continueButton;
    @BindView(R.id.scaleView)
    protected ScaleView scaleView;
    @BindView(R.id.save)
    protected TextView saveTextView;
    @BindView(R.id.wave_view)
    protected WaveView markWaveView;
    @BindView(R.id.progress)
    protected RoundProgressBar progressBar;
    @BindView(R.id.shareButton)
    protected ImageButton topShareButton;
    @BindView(R.id.share_button)
    protected ImageButton shareButton;
    @BindView(R.id.ic_sync)
    protected ImageView syncImageView;
    @BindView(R.id.toolbar)
    protected FaroshToolbar toolbar;
    @BindView(R.id.syncText)
    protected TextView syncText;
    @BindView(R.id.continue_asr_layout)
    protected RelativeLayout continueAsrLayout;
    @BindView(R.id.continue_asr)
    protected TextView continueAsrText;
    @BindView(R.id.blur_layout)
    protected RelativeLayout blurLayout;
    @BindView(R.id.translateProgressLayout)
    protected LinearLayout translateLayout;
    @BindView(R.id.translateProgressText)
    protected TextView translateProgressText;
    @BindView(R.id.translateFinishText)
    protected TextView translateFinishText;
    @BindView(R.id.speed_spinner)
    protected Spinner speedSpinner;
    @BindView(R.id.layout_guide)
    protected RelativeLayout layoutGuide;
    @BindView(R.id.top_layout)
    protected RelativeLayout topLayout;
    @BindView(R.id.bottom_layout)
    protected LinearLayout bottomLayout;
    @BindView(R.id.faroshHintLayout)
    protected RelativeLayout faroshHintLayout;
    @BindView(R.id.faroshHintText)
    protected TextView faroshHintText;
    @BindView(R.id.faroshUpdateText)
    protected TextView faroshUpdateText;
    @BindView(R.id.transferLayout)
    protected LinearLayout transferLayout;
    @BindView(R.id.transferButton)
    protected Button transferButton;
    @BindView(R.id.goTransferLayout)
    protected LinearLayout goTransferLayout;
    @BindView(R.id.upLoadText)
    protected TextView upLoadText;

    private RotateAnimation rotate;
    /**
     * Created in setupUser together with updateProgressAction; the ExoPlayer branch of
     * updateProgress posts to it, so that branch depends on the user output having emitted first.
     */
    private Handler handler;
    /**
     * Playback position in milliseconds shared by both audio paths: written from ExoPlayer in
     * updateProgress or from the page's timeupdate callback, and read by calculatePosOfNearestTag
     * to find neighbouring marks.
     */
    private int playedTime;
    private Runnable updateProgressAction;
    /**
     * Millisecond time captured just before fetchShareCode is requested; getShareUrl later embeds
     * this same value, so the share-code request and the built link carry matching times.
     */
    private long timestamp;
    private LoadingDialog loadingDialog;
    /**
     * Set in setupViews when the voice is not yet uploaded and the record name contains the
     * greeting string; it keeps the bars hidden, makes both keyboard callbacks return early and
     * stops showGuide from showing.
     */
    private boolean isGreeting = false;
    /**
     * Describes the last source-audio download; deleteFile removes the file it points at when the
     * download is cancelled and in onDestroy.
     */
    private DownloadEntity downloadEntity;
    private AlertDialog downloadDialog;
    private DownloadTask downloadTask;
    private Config config;
    private SimpleExoPlayer exoPlayer;
    private PopupWindow menuPopWindow;
    /**
     * Server detail of the record, set by setupViews and replaced in showPlaybackSettingDialog.
     * Most click and event handlers return early while it is null, which it is until the
     * recordDetail output first emits.
     */
    private RecordDetail recordDetail;
    private long userId;
    /**
     * Voice object id stored in webViewOnPageFinished; downLoadFile names the downloaded mp3 after
     * it.
     */
    private String objectId;
    /**
     * Byte size of the streamed audio, taken from the Content-Length header fetched by
     * getFileInfo. It stays 0 until that reply arrives, and shareVoiceFile treats 0 as a cue to
     * share the local mp3 instead of downloading.
     */
    private long totalSize;
    private File dir;
    private RedPlum plum;
    /**
     * Record delivered by the mivenixOffline output and assigned only in onMivenixOffline. It is
     * separate from the launch intent's record returned by getRecord(), so handlers reading this
     * field see null for records that never took that path.
     */
    private Record record;
    /**
     * Selects the audio path for play, pause, seek, speed and progress: true sends every action to
     * exoPlayer, false to the web page through JavaScript. onMivenixOffline sets it true and the
     * upload-finished bus event sets it back to false.
     */
    private boolean isOfflinePlay;
    private boolean shouldShowContinueAsr = false;
    /**
     * Speed parsed from the selected spinner entry, for example 1.5 from the entry 1.5X.
     */
    private float playSpeed = 1.0F;
    /**
     * True only when the user config's back-play value is exactly 1; onStop pauses playback unless
     * this is true.
     */
    private boolean canPlayInBackground;
    /**
     * Index into the spinner's speed list; the default 1 selects 1.0X, and setupSpeedSpinner
     * restores it each time it rebuilds the adapter, so a chosen speed survives repeated setup
     * calls.
     */
    private int currentSpinnerPosition = 1;
    /**
     * True while the user drags the ScaleView; progress updates from playback then leave the
     * timeline alone so they do not fight the finger.
     */
    private boolean scrubbing;
    private PlaybackSettingBottomSheetDialog settingBottomSheetDialog;
    /**
     * Speaker setting last chosen in the playback settings dialog, handed back to the dialog the
     * next time it opens.
     */
    private boolean isDoaOpen = true;
    private RoundProgressBar downloadProgressBar;
    /**
     * Stream address built in webViewOnPageFinished; the page's audio source, getFileInfo and the
     * download task all use it.
     */
    private String voiceUrl;
    /**
     * These six values equal the status codes that showUploadStatus receives, although its callers
     * pass the bare numbers.
     */
    private final int NOT_UPLOAD = 1;
    private final int UPLOADING = 2;
    private final int UPLOAD_SUCCESS = 3;
    private final int NOT_TRANSFER = 4;
    private final int TRANSFERING = 5;
    private final int TRANSFER_SUCCESS = 6;
    private final int REQUEST_CODE = 101;
    /**
     * Set true before opening the summary or note screen so onStop pauses playback even when
     * background play is allowed; cleared only when one of those screens returns RESULT_OK.
     */
    private boolean needPauseInSummaryAndNote;
    private FalconBottomSheetDialog shareBottomDialog;
    private FalconShareBottomSheetDialog shareBottomSheetDialog;
    /**
     * Reset to false before a share sheet opens and set true when any entry is tapped; the dismiss
     * listener in chooseShareChannel logs a cancel only when it stayed false.
     */
    private boolean isShared;
    private FaroshDatabase db;
    /**
     * Running state for addWave: count and sum_volume collect one window of sample magnitudes.
     * Because count starts at 1, the first window spans 24 buffers; after each reset to 0 a window
     * spans 25.
     */
    private int count = 1;
    private double sum_volume;
    /**
     * Decibel range used to scale each window onto roughly 0 to 100. It starts at 15 to 30 and
     * widens whenever a window falls outside it; values already in waveformList keep the scale
     * they were computed with.
     */
    private double avg_max = 30;
    private double avg_min = 15;
    /**
     * Values appended by addWave during a local waveform computation; setWaveform clears it first
     * and later writes it to the device cache and the timeline.
     */
    private List<Integer> waveformList = new ArrayList<>();

    @Override
    @SuppressLint("CheckResult")
    protected void onCreate(final @Nullable Bundle savedInstanceState) {
        // The layout must be set before ButterKnife.bind so the @BindView fields resolve; every
        // later step here relies on them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playback);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        // The loading dialog stays up until setupViews, setWaveform or an already-running offline
        // upload dismisses it.
        showLoading();
        // Local recordings are looked up in this folder as the session id plus .mp3, both for
        // ExoPlayer playback and for sharing offline audio.
        dir = new File(((FaroshApplication)getApplication()).getDownloadDirectory() + "/farosh/");
        db = environment().faroshDatabase();
        progressBar.setProgress(0);
        // Reads only the launch intent and BLE state, so it can run before any record data has
        // arrived.
        trackMessage();
        // Every subscription below is bound to the activity lifecycle by bindToLifecycle and
        // delivered on the UI thread by observeForUI, so the handlers may touch views directly.
        viewModel.outputs.config()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(config -> this.config = config);
        viewModel.outputs.user()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(this::setupUser);
        viewModel.outputs.waveform()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(this::setWaveform);

        viewModel.outputs.audioInfo()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(this::setAudioInfo);

        // Main entry for record data: setupViews fills the screen and loads the editor page, which
        // in turn triggers webViewOnPageFinished.
        viewModel.outputs.recordDetail()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(this::setupViews);

        // playPauseClick hands the view model the current playing state, and this output echoes it
        // back; recordPlayPauseAction pauses when audio was playing and plays otherwise.
        viewModel.outputs.recordPlayPause()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(this::recordPlayPauseAction);

        viewModel.outputs.recordContinue()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(__ -> recordContinue());

        // nextClick and prevClick reach the view model first; these outputs then run the actual
        // seek to the neighbouring mark.
        viewModel.outputs.nextTag()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(__ -> playNextTag());
        viewModel.outputs.prevTag()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(__ -> playPrevTag());
        viewModel.outputs.imageUrl()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(this::setImageUrl);
        // The view model answers fetchShareCode with an object id and a voice status, which
        // getShareUrl turns into the shared link together with the stored timestamp.
        viewModel.outputs.shareCode()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(pair -> addAudioPlayback(pair.first, pair.second));

        // After a successful text save, shows a toast and posts UpdateRecordCategoryEvent on the
        // bus.
        viewModel.outputs.saveSuccess()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(__ -> {
                    Toast.makeText(PlaybackActivity.this, getString(R.string.save_sucess), Toast.LENGTH_LONG).show();
                    RxBus.get().send(new UpdateRecordCategoryEvent());
                });

        viewModel.outputs.deviceRecordingStatus()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(this::respondContinueRecord);

        // Once offline recognition has started, switches to status 5 (transcribing), starts
        // polling progress, hides the continue prompt and asks the main list to refresh.
        viewModel.outputs.startAsrOfflineSuccess()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(__ -> {
                    showUploadStatus(5);
                    viewModel.fetchTranslateProgress(recordDetail.getId());
                    continueAsrText.setVisibility(View.GONE);
                    shouldShowContinueAsr = false;
                    RxBus.get().send(new RefreshMainListEvent());
                });

        // The OTG start follows the same steps except for the showUploadStatus call.
        viewModel.outputs.startOtgAsrOfflineSuccess()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(__ -> {
                    viewModel.fetchTranslateProgress(recordDetail.getId());
                    continueAsrText.setVisibility(View.GONE);
                    shouldShowContinueAsr = false;
                    RxBus.get().send(new RefreshMainListEvent());
                });

        viewModel.outputs.asrOfflineStatus()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(this::handleAsrOfflineStatus);

        // An error with code 201712 polls the translate progress again instead of showing its
        // message; every other error shows its message in a long toast.
        viewModel.outputs.genericError()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(errorEnvelope -> {
                    if (TextUtils.equals(errorEnvelope.getCode(), "201712")) {
                        viewModel.fetchTranslateProgress(recordDetail.getId());
                    } else {
                        Toast.makeText(this, errorEnvelope.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });

        // An isDefault value of 1 shows a toast instead of opening anything; otherwise the content
        // is serialized to JSON with Gson and opened in SummaryPreviewActivity.
        viewModel.outputs.summarySections()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe((summaryMessage -> {
                    if (summaryMessage.getIsDefault() == 1) {
                        Toast.makeText(getApplicationContext(), "这条记录还未创建会议纪要哦", Toast.LENGTH_SHORT).show();
                    } else {
                        SummaryPreviewActivity.startActivity(this, recordDetail, new Gson().toJson(summaryMessage.getContent()));
                    }
                }));

        // Empty or null note content shows a toast; any other text opens NotePreviewActivity.
        viewModel.outputs.noteContent()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(content -> {
                    if (TextUtils.isEmpty(content)) {
                        Toast.makeText(getApplicationContext(), "这条记录还未创建笔记哦", Toast.LENGTH_SHORT).show();
                    } else {
                        NotePreviewActivity.startActivity(this, content, recordDetail);
                    }
                });

        // pair.first is a percent and pair.second a mode number. Values above 100 are ignored, and
        // 100 itself is shown as 99, so the finished state only comes from
        // translateFinishMessageResult. Example: (100, 1) on a voice-text record shows the
        // correcting text at 99 percent under status 5.
        viewModel.outputs.translateProgressResult()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(pair -> {
                    int progress = pair.first;

                    if (progress <= 100) {
                        refreshAsrRecognizingUI();
                        if (progress == 100)
                            progress = 99;

                        progressBar.setProgress(progress);
                        // Voice-text records distinguish modes: 1 or 2 show the correcting percent
                        // under status 5 and log a machine-confirm event at 0 percent; 3 shows the
                        // manual hint under status 6, which keeps the editor visible. Any other
                        // mode value leaves the labels alone. Other record types show the
                        // transcribed percent under status 5.
                        if (isVoiceSave()) {
                            if (pair.second == 1 || pair.second == 2) {
                                translateProgressText.setVisibility(View.GONE);
                                translateProgressText.setText("智能校正中" + progress + "%...");
                                if (progress == 0) {
                                    if (isOnlineRecord()) {
                                        getPlum().trackOnlineRecordMachineConfirm(recordDetail.getId());
                                    } else if (isAudioImport()) {
                                        getPlum().trackAudioImportMachineClick(recordDetail.getId());
                                    }
                                }
                                upLoadText.setText("智能校正中" + progress + "%...");
                                showUploadStatus(5);
                            } else if (pair.second == 3) {
                                translateLayout.setVisibility(View.GONE);
                                faroshHintLayout.setVisibility(View.VISIBLE);
                                faroshHintText.setText("人工精转中...");
                                faroshHintText.setVisibility(View.VISIBLE);
                                faroshUpdateText.setVisibility(View.GONE);
                                showUploadStatus(6);
                                if (progress == 0) {
                                    getPlum().trackOnlineRecordManualConfirm(recordDetail.getId());
                                }
                            }
                        } else {
                            translateProgressText.setVisibility(View.GONE);
                            translateProgressText.setText("已转写" + progress + "%");
                            upLoadText.setText("已转写" + progress + "%");
                            showUploadStatus(5);
                        }
                    }
                });

        // Only a finish message whose record id equals this detail's id stops the polling and
        // switches to the finished state; messages for other records are ignored.
        viewModel.outputs.translateFinishMessageResult()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(translateFinishMessage -> {
                    boolean result = isRecordEquals(translateFinishMessage.getRecordId());

                    if (result) {
                        viewModel.inputs.disposePolling();
                        refreshAsrRecognizedUI();
                        showUploadStatus(6);
                    }
                });

        // throttleLast passes on only the latest save result in each 500 ms window, so several
        // quick saves cause a single reacquireData call.
        viewModel.outputs.saveTextResult()
                .throttleLast(500, TimeUnit.MILLISECONDS)
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(__ -> {
                    viewModel.inputs.reacquireData();
                });

        // Records that must play from the local file arrive here and switch the screen to the
        // ExoPlayer path.
        viewModel.outputs.mivenixOffline()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(this::onMivenixOffline);

        // After a correction request succeeds, polls the translate progress when detail is loaded.
        viewModel.outputs.onlineOfflineResult()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(__ -> {
                    if (recordDetail != null) {
                        viewModel.fetchTranslateProgress(recordDetail.getId());
                    }
                });

        // The boolean says whether manual correction may be offered in the mode sheet.
        viewModel.outputs.manualCheckResult()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(this::showTransferPopWindow);

        viewModel.outputs.showPlaybackSettingDialogResult()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(this::showPlaybackSettingDialog);

        // Both create-record results, OTG here and standard below, start the same upload service
        // call.
        viewModel.outputs.createOtgOfflineRecordResult()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(this::startUpdateFile);

        // Closes this screen when leaving a cooperation succeeds.
        RxBusBuilder
                .create(ExitCooperationSuccessEvent.class)
                .withBound(this)
                .withMode(RxBusMode.Main)
                .subscribe(exitCooperationSuccessEvent -> finish());

        // Upload progress for the same session id; only values strictly between 0 and 100 update
        // the label, so 0 and 100 leave the current text. Example: 37 shows the uploading label
        // with 37 percent under status 2.
        RxBusBuilder.create(UpdateProgress.class)
                .withBound(this)
                .withMode(RxBusMode.Main)
                .subscribe(updateProgress -> {
                    if (record != null && updateProgress.record.getSessionId() == record.getSessionId() && updateProgress.progress > 0 && updateProgress.progress < 100) {
                        faroshHintLayout.setVisibility(View.GONE);
                        faroshUpdateText.setVisibility(View.GONE);
                        faroshHintText.setVisibility(View.GONE);
                        faroshHintText.setText("正在上传备份至云端" + updateProgress.progress + "%，完成后即可转写文字。");
                        showUploadStatus(2);
                        upLoadText.setText("上传中" + updateProgress.progress + "%");
                    }
                });

        // The upload for this session has finished: local playback stops, ExoPlayer is paused and
        // the timeline rewound, the record is refetched by its new id, status 5 is shown and the
        // transfer settings dialog opens.
        RxBusBuilder.create(UpdateVoiceFinishEvent.class)
                .withBound(this)
                .withMode(RxBusMode.Main)
                .subscribe(updateVoiceFinishEvent -> {
                    if (record != null && updateVoiceFinishEvent.record.getSessionId() == record.getSessionId()) {
                        dismissLoading();
                        isOfflinePlay = false;
                        if (exoPlayer != null) {
                            exoPlayer.setPlayWhenReady(false);
                            scaleView.seekTo(0);
                            scaleView.pause();
                            playedTime = 0;
                        }
                        viewModel.reacquireData(updateVoiceFinishEvent.recordId);
                        faroshHintText.setText("记录已备份");
                        faroshUpdateText.setText(getString(R.string.mivenix_go_transfer));
                        faroshHintText.setVisibility(View.GONE);
                        faroshUpdateText.setVisibility(View.GONE);
                        showUploadStatus(5);
                        showTransferSettingDialog();
                    }
                });

        viewModel.outputs.createOfflineRecordResult()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(this::startUpdateFile);

        // Unlike the other bus subscriptions, no RxBusMode is set here; each MQTT event is handed
        // straight to the view model.
        RxBusBuilder.create(MqttEvent.class).withBound(this).subscribe(mqttEvent -> {
            viewModel.inputs.mqttEvent(mqttEvent);
        });
    }

    /**
     * Starts UpdateFileService with the field record from onMivenixOffline plus the object id and
     * record id from the create call, after switching the screen to status 2 with the preparing
     * text. Progress for that session is then picked up by the UpdateProgress and
     * UpdateVoiceFinishEvent subscriptions in onCreate, which match on session id.
     */
    private void startUpdateFile(CreateRecordRes createRecordRes) {
        getPlum().trackAudioImportUpload();
        faroshUpdateText.setVisibility(View.GONE);
        faroshHintText.setText("准备上传中");
        faroshHintText.setVisibility(View.GONE);
        showUploadStatus(2);
        upLoadText.setText("准备上传中");
        Intent intent = new Intent(this, UpdateFileService.class);
        intent.putExtra("com.mivenix.farosh.intent_record", record);
        intent.putExtra("com.mivenix.farosh.device.record_objectid", createRecordRes.objectId);
        intent.putExtra("com.mivenix.farosh.intent_record_id", createRecordRes.recordId);
        startService(intent);
    }

    /**
     * The handler and progress runnable are created here, so ExoPlayer progress polling only works
     * after this output has emitted.
     */
    private void setupUser(final @NonNull User user) {
        this.userId = user.getUserId();
        this.canPlayInBackground = user.getConfig().getBack_play() == 1;

        handler = new Handler();
        updateProgressAction = this::updateProgress;
    }

    /**
     * Creates the dialog once and reuses it for later calls.
     */
    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.show();
    }

    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Fills the screen from fresh record detail. Playback controls start disabled and are enabled
     * once audio is ready, by the page's canplay callback or by setupMivenixOfflineExoPlayer.
     */
    private void setupViews(RecordDetail recordDetail) {
        this.recordDetail = recordDetail;
        dismissLoading();

        setContinueButtonStatus();
        showCorrectView();
        setTitle();
        playPauseButton.setEnabled(false);
        nextButton.setEnabled(false);
        prevButton.setEnabled(false);
        List<Integer> markTime = new ArrayList<>();
        // Mark timestamps in milliseconds go to the timeline, which draws them and serves as the
        // mark list the prev/next jumps search.
        for (Mark mark : recordDetail.getMarkList()) {
            markTime.add(mark.getTimestamps());
        }
        scaleView.setMarks(markTime);
        scaleView.drawFrame();

        // A fully uploaded voice hides the blur overlay and sets the timeline length from the
        // server duration; otherwise a mock waveform fills the timeline, and a greeting record
        // also hides its bars, save and share controls.
        if (recordDetail.getRecordVoice() != null && recordDetail.getRecordVoice().getUploadStatus() == RecordDetail.RecordVoice.UploadStatus.UPLOAD_COMPLETED) {
            blurLayout.setVisibility(View.GONE);
            Timber.i("setupNewsmyOfflineExoPlayer1=" + recordDetail.getRecordVoice().getDuration());
            scaleView.setDuration(recordDetail.getRecordVoice().getDuration());
        } else {
            recordDetail.setMockWaveform();
            scaleView.setWaveform(recordDetail.getWaveform());
            if (recordDetail.getName().contains(getResources().getString(R.string.greeting))) {
                isGreeting = true;
                topLayout.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.GONE);
                saveTextView.setVisibility(View.GONE);
                shareButton.setVisibility(View.GONE);
            }
        }
        // The delegate is set before loadUrl so webViewOnPageFinished runs for this load; the two
        // bridge objects let the page report playback time, play state and seek requests back
        // here.
        webView.client().setDelegate(this);
        String url = "file:///android_asset/dist/index.html?platform=android#/editor/index";
        webView.loadUrl(url);
        webView.addJavascriptInterface(new AudioEvent(), "AudioEvent");
        webView.addJavascriptInterface(new SeekEvent(), "SeekEvent");
        // Lets the page start audio without a user tap, since play is triggered by
        // evaluateJavascript calls.
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);

        // Sets the next button from the current playedTime: a mark more than a second ahead
        // enables it with the white icon, none disables it with the black icon.
        int pos_next = calculatePosOfNearestTag(playedTime, true);
        if (pos_next < 0) {
            nextButton.setEnabled(false);
            nextButton.setImageResource(R.drawable.ic_next_black_24dp);
        } else {
            nextButton.setEnabled(true);
            nextButton.setImageResource(R.drawable.ic_next_white_24dp);
        }

        // On release the page path sends the position in whole seconds, so 12345 ms becomes 12,
        // and moves the timeline directly; the ExoPlayer path only seeks, and the next progress
        // tick moves the timeline.
        scaleView.setOnScrollListener(new ScaleView.OnScrollListener() {
            @Override
            public void onStart(int position) {
                scrubbing = true;
            }

            @Override
            public void onMove(int position) {}

            @Override
            public void onStop(int position) {
                scrubbing = false;
                if (isOfflinePlay) {
                    if (exoPlayer != null) {
                        exoPlayer.seekTo(position);
                    }
                } else {
                    String seekToJs = String.format("javascript:audioSeek('%s')", position / 1000);
                    webView.evaluateJavascript(seekToJs, null);
                    scaleView.setPosition(position);
                }
            }
        });

        markWaveView.setDuration(2000);
        markWaveView.setSpeed(600);
        markWaveView.setStyle(Paint.Style.FILL);
        markWaveView.setColor(getResources().getColor(R.color.yellow));
        markWaveView.setInterpolator(new LinearOutSlowInInterpolator());

        // Role 1 skips the offline recognition status query.
        if (recordDetail.getRoleId() != 1) {
            viewModel.inputs.getAsrOfflineStatus(recordDetail.getId());
        }
        // Waveform and audio info are requested only when the voice has an object id; the waveform
        // reply lands in setWaveform.
        if (recordDetail.getRecordVoice() != null && recordDetail.getRecordVoice().getObjectId() != null) {
            viewModel.inputs.getWaveform(recordDetail.getRecordVoice().getObjectId());
            viewModel.inputs.getAudioInfo(recordDetail.getRecordVoice().getObjectId());
        }
        setKeyboardBehavior();
        showGuide();

        // Roles 2 and 3 may edit: save and the top share button show, and long presses reach the
        // page. Any other role gets a non-focusable page whose long-click listener returns true,
        // consuming every long press.
        if (this.recordDetail.getRoleId() == 3 || this.recordDetail.getRoleId() == 2) {
            saveTextView.setVisibility(View.VISIBLE);
            webView.setFocusable(true);
            webView.setLongClickable(true);
            webView.setOnLongClickListener(v -> false);
            topShareButton.setVisibility(View.VISIBLE);
        } else {
            saveTextView.setVisibility(View.GONE);
            webView.setFocusable(false);
            webView.getSettings().setNeedInitialFocus(false);
            webView.setLongClickable(false);
            webView.setOnLongClickListener(v -> true);
            topShareButton.setVisibility(View.GONE);
        }
        bottomLayout.setVisibility(View.VISIBLE);
        shareButton.setVisibility(View.VISIBLE);
    }

    /**
     * Logs one detail-shown event chosen from the launch intent's record type, checked in the
     * order online record, online translate, audio import; no event is logged for other types.
     */
    private void trackMessage() {
        Record record = getRecord();
        if (record == null) return;
        if (isOnlineRecord()) {
            getPlum().trackOnlineRecordRecordOffDetailShow(record.getId());
        } else if (isOnlineTranslate()) {
            getPlum().trackOnlineTranslateDetailShow(record.getId());
        } else if (isAudioImport()) {
            getPlum().trackAudioImportDetailShow(record.getId());
        }
    }

    /**
     * The continue-recording button shows only for role 3 when the intent record is null, or is
     * not mivenix offline and has a type outside the listed set; every other case hides it.
     */
    private void setContinueButtonStatus() {
        Intent intent = getIntent();
        if (intent == null) return;
        Record record = intent.getParcelableExtra("com.mivenix.farosh.intent_record");
        Timber.i("setContinueButtonStatus::recordType=" + (record != null ? record.getRecordType() : null));
        if (recordDetail.getRoleId() == 3) {
            if (record != null && (record.getRecordType() == Record.RecordType.TRANSLATION || record.getRecordType() == Record.RecordType.VOICE_TEXT_RECORD || record.getRecordType() == Record.RecordType.IMPORTED_FILE
                    || record.getRecordType() == Record.RecordType.VOICE_OTG_RECORD || record.getRecordType() == Record.RecordType.VOICE_OTG_RECORD_WEB || record.isMivenixOffline())) {
                continueButton.setVisibility(View.GONE);
            } else
                continueButton.setVisibility(View.VISIBLE);
        } else
            continueButton.setVisibility(View.GONE);
    }

    /**
     * The correction prompt appears for a voice-text record whose role is not 1 and whose
     * canToOffline is 1; update() later matches its button text to start manualCheck.
     */
    private void showCorrectView() {
        Intent intent = getIntent();
        Record record = intent.getParcelableExtra("com.mivenix.farosh.intent_record");
        if (record == null || recordDetail == null) return;
        if (record.getRecordType() == Record.RecordType.VOICE_TEXT_RECORD
                && recordDetail.getRoleId() != 1 && recordDetail.getCanToOffline() == 1) {
            faroshHintLayout.setVisibility(View.VISIBLE);
            faroshHintText.setVisibility(View.VISIBLE);
            faroshUpdateText.setVisibility(View.VISIBLE);
            faroshHintText.setText(getString(R.string.playback_try_correct));
            faroshUpdateText.setText(getString(R.string.playback_correct));
            getPlum().trackOnlineRecordShow(String.valueOf(record.getId()), record.getObjectId());
        } else {
            faroshHintLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The detail name becomes the title when the intent has no record or its type is one of those
     * listed; other types leave the title as it is.
     */
    private void setTitle() {
        Intent intent = getIntent();
        Record record = intent.getParcelableExtra("com.mivenix.farosh.intent_record");
        if (record != null) {
            if (record.getRecordType() == Record.RecordType.NONE
                    || record.getRecordType() == Record.RecordType.VOICE_TEXT_RECORD
                    || record.getRecordType() == Record.RecordType.TRANSLATION
                    || record.getRecordType() == Record.RecordType.IMPORTED_FILE
                    || record.getRecordType() == Record.RecordType.VOICE_OTG_RECORD
                    || record.getRecordType() == Record.RecordType.VOICE_OTG_RECORD_WEB) {
                toolbar.setTitle(recordDetail.getName());
            }
        } else {
            toolbar.setTitle(recordDetail.getName());
        }
    }

    /**
     * Builds the local player for the record's mp3 in the download folder, named by session id.
     * Its own timeline listener seeks ExoPlayer and moves the timeline on release, and the length
     * comes from the record. The player is prepared but paused, and the controls and speed spinner
     * are enabled at once, because this path has no page canplay callback.
     */
    private void setupMivenixOfflineExoPlayer(Record record) {
        Timber.i("setupMivenixOfflineExoPlayer2::" + record.getDuration());
        scaleView.setDuration((int) record.getDuration());
        scaleView.setOnScrollListener(new ScaleView.OnScrollListener() {
            @Override
            public void onStart(int position) {
                scrubbing = true;
            }

            @Override
            public void onMove(int position) {}

            @Override
            public void onStop(int position) {
                scrubbing = false;
                if (exoPlayer != null) {
                    exoPlayer.seekTo(position);
                }
                scaleView.setPosition(position);
            }
        });
        File file = new File(dir, record.getSessionId() + ".mp3");
        exoPlayer = ExoPlayerFactory.newSimpleInstance(this);
        String userAgent = Util.getUserAgent(this, "app-farosh");
        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(this, userAgent);
        ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        MediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory)
                .createMediaSource(MediaItem.fromUri(Uri.parse(file.toString())));

        // Preparing with playWhenReady false loads the file without starting sound; the listener
        // added next drives progress polling and the play/pause icon on each state change.
        exoPlayer.prepare(mediaSource);
        exoPlayer.setPlayWhenReady(false);
        exoPlayer.addListener(new ComponentListener());

        playPauseButton.setEnabled(true);
        continueButton.setEnabled(true);
        nextButton.setEnabled(true);
        prevButton.setEnabled(true);
        setupSpeedSpinner();
    }

    /**
     * Each player state change refreshes progress, which restarts the polling loop while ready and
     * playing, and redraws the play/pause icon. Playback errors are only printed.
     */
    private final class ComponentListener implements Player.Listener {

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, final int playbackState) {
            updateProgress();
            updatePlayPauseButton();
        }

        @Override
        public void onPlayerError(PlaybackException e) {
            e.printStackTrace();
        }
    }

    /**
     * A buffering player with playWhenReady set counts as playing; an ended or idle player does
     * not, so a click after the end leads to playAction, which rewinds to 0.
     */
    private boolean isExoPlaying() {
        return exoPlayer != null && exoPlayer.getPlaybackState() != Player.STATE_ENDED
                && exoPlayer.getPlaybackState() != Player.STATE_IDLE
                && exoPlayer.getPlayWhenReady();
    }

    /**
     * While the soft keyboard is up the bottom bar and continue prompt are hidden to make room for
     * editing; closing it restores both bars and, while recognition is pending, re-applies status
     * 4. Greeting records keep their bars hidden in both cases.
     */
    private void setKeyboardBehavior() {
        SoftKeyBoardListener.setListener(this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {
                if (isGreeting) return;
                bottomLayout.setVisibility(View.GONE);
                continueAsrLayout.setVisibility(View.GONE);
            }

            @Override
            public void keyBoardHide(int height) {
                if (isGreeting) return;
                topLayout.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.VISIBLE);
                if (shouldShowContinueAsr) {
                    continueAsrLayout.setVisibility(View.GONE);
                    showUploadStatus(4);
                }
            }
        });
    }

    private void setAudioInfo(AudioInfo audioInfo) {
        long contentLength = audioInfo.getContentLength();
    }

    /**
     * Non-empty server data is drawn and stored on the detail. Empty data starts a local
     * computation from the intent record's mp3: FFmpeg converts it to WAV, the WAV is read through
     * addWave, the result is saved to the device cache and then drawn on the main thread.
     */
    private void setWaveform(List<Integer> data) {
        Timber.i("setWaveform::data=" + data.size());
        if (data.size() != 0) {
            scaleView.setWaveform(data);
            if (recordDetail != null) {
                recordDetail.setWaveform(data);
            }
            dismissLoading();
        } else {
            waveformList.clear();
            showLoading();
            Intent intent = getIntent();
            Record record = null;
            if (intent != null) {
                record = intent.getParcelableExtra("com.mivenix.farosh.intent_record");
            }
            if (record == null) return;
            File dir = new File(((FaroshApplication)getApplication()).getDownloadDirectory() + "/farosh/");
            if (!dir.exists() || record == null) return;
            File resourceFile = new File(dir, record.getSessionId() + ".mp3");
            if (!resourceFile.exists()) return;

            long diff = FaroshUtils.getAudioFileVoiceTime(resourceFile.getPath());
            // Ten minutes is 600000 ms; only longer audio, such as 600001 ms, gets the wait toast
            // before the computation starts.
            if (diff > 10 * 60 * 1000) {
                Toast.makeText(getApplicationContext(), "正在计算波形，请稍等", Toast.LENGTH_SHORT).show();
            }

            Record finalRecord = record;
            // The work moves to the io scheduler, where the blocking FFmpeg call and file reads
            // run; the cache entry passed to this first callback is not read.
            db.mivenixCacheDao().loadDeviceCacheByDirName(String.valueOf(record.getSessionId()))
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(deviceCache -> {
                        // Any earlier WAV is deleted so FFmpeg writes a fresh file rather than
                        // meeting an existing output.
                        File wavTargetFile = new File(dir.getPath() + "/" + finalRecord.getSessionId() + "_wav.wav");
                        if (wavTargetFile.exists())
                            wavTargetFile.delete();
                        Timber.i("addMp3Wave::exists=" + resourceFile.exists());
                        // FFmpeg.execute blocks until the command ends and returns its exit code,
                        // which is why this runs on the io scheduler and not the main thread.
                        int rc = FFmpeg.execute("-i " + resourceFile.getPath() + " -c:v wav " + wavTargetFile.getPath());
                        Timber.i("addMp3Wave::" + rc);
                        // 计算音量

                        if (rc == com.arthenica.mobileffmpeg.Config.RETURN_CODE_SUCCESS) {
                            FileInputStream fis = null;
                            try {
                                fis = new FileInputStream(wavTargetFile);
                                byte[] b = new byte[512];
                                // Each 512-byte read goes to addWave, which keeps a running sum
                                // and appends one waveform value per full window.
                                while (fis.read(b) != -1) {
                                    addWave(b);
                                }

                                // The cache entry is loaded again and its waveform replaced with
                                // waveformList; the update's result is observed on the main thread
                                // because the callback touches the timeline and the loading
                                // dialog.
                                db.mivenixCacheDao().loadDeviceCacheByDirName(String.valueOf(finalRecord.getSessionId()))
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(Schedulers.io())
                                        .subscribe(deviceCache1 -> {
                                            deviceCache1.setWaveform(waveformList);
                                            db.mivenixCacheDao().updateDeviceCache(deviceCache1)
                                                    .observeOn(AndroidSchedulers.mainThread())
                                                    .subscribe(integer -> {
                                                        Timber.i("[room] update device cache volume" + deviceCache1);
                                                        wavTargetFile.delete();

                                                        Timber.i("setupMivenixOfflineExoPlayer3::" + finalRecord.getDuration());
                                                        scaleView.setWaveform(waveformList);
                                                        scaleView.setDuration((int) finalRecord.getDuration());
                                                        if (recordDetail != null) {
                                                            recordDetail.setWaveform(waveformList);
                                                        }
                                                        dismissLoading();
                                                        Timber.i("scaleView.setWaveform::" + waveformList.size());
                                                    });
                                        });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (rc == com.arthenica.mobileffmpeg.Config.RETURN_CODE_CANCEL) {
                            wavTargetFile.delete();
                            Timber.i("addMp3Wave::Command execution cancelled by user.");
                        } else {
                            wavTargetFile.delete();
                            Timber.i("addMp3Wave::" + String.format("Command execution failed with rc=%d and the output below.", rc));
                            com.arthenica.mobileffmpeg.Config.printLastCommandOutput(Log.INFO);
                        }
                    });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Pauses when background play is off, or when the summary or note screen was opened from here,
     * whatever the background setting.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!canPlayInBackground || needPauseInSummaryAndNote) {
            pauseAction();
        }
    }

    /**
     * Pauses first while the web view and player still exist, then removes the web view, releases
     * ExoPlayer and deletes any downloaded share file.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        pauseAction();
        WebViewHelper.remove(webView);
        if (exoPlayer != null) {
            exoPlayer.release();
            exoPlayer = null;
        }
        deleteFile();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posting defers the redraw until the timeline has been laid out.
        scaleView.post(() -> scaleView.drawFrame());
    }

    /**
     * Reads whether audio is playing, from the page or ExoPlayer, and passes it to the view model,
     * which answers through recordPlayPause. On the page path the JavaScript result arrives as the
     * text true or false, and any other text reads as false.
     */
    @OnClick(R.id.play_pause)
    public void playPauseClick() {
        if (!isOfflinePlay) {
            webView.evaluateJavascript("javascript:audioIsPlaying()", value -> {
                boolean isPlaying = Boolean.valueOf(value);
                if (isPlaying) {
                    if (recordDetail != null) {
                        if (isOnlineRecord()) {
                            getPlum().trackOnlineRecordAudioPlay(recordDetail.getId());
                        } else if (isOnlineTranslate()) {
                            getPlum().trackOnlineTranslateAudioPlay(recordDetail.getId());
                        }
                    }
                } else {
                    if (isOnlineRecord()) {
                        getPlum().trackOnlineRecordAudioPause(recordDetail.getId());
                    } else if (isOnlineTranslate()) {
                        getPlum().trackOnlineTranslateAudioPause(recordDetail.getId());
                    }
                }
                viewModel.inputs.playPauseClick(isPlaying);
            });
        } else {
            viewModel.inputs.playPauseClick(isExoPlaying());
        }
    }

    @OnClick(R.id.share_button)
    public void share() {
        showShareBottomDialog();
    }

    /**
     * Continue recording needs a primary device; isOnline only checks that MqttManager reports a
     * non-empty device id.
     */
    @OnClick(R.id.action_continue)
    public void continueClick() {
        if (recordDetail == null) return;
        if (isOnline()) {
            viewModel.inputs.continueClick();
        } else {
            Toast.makeText(this, getString(R.string.no_device_online), Toast.LENGTH_SHORT).show();
        }
    }

    private boolean isOnline() {
        return !TextUtils.isEmpty(MqttManager.getInstance().getPrimaryDevice());
    }

    /**
     * Logs a tracking event for online records, then hands the click to the view model, whose
     * nextTag output performs the seek.
     */
    @OnClick(R.id.next)
    public void nextClick() {
        if (recordDetail == null) return;
        if (isOnlineRecord()) {
            getPlum().trackOnlineRecordRecordOffNextmark(String.valueOf(getRecord().getId()));
        }
        viewModel.inputs.nextClick();
    }

    @OnClick(R.id.prev)
    public void prevClick() {
        if (recordDetail == null) return;
        if (isOnlineRecord()) {
            getPlum().trackOnlineRecordRecordOffPreviousmark(String.valueOf(getRecord().getId()));
        }
        viewModel.inputs.prevClick();
    }

    /**
     * Reads the record from the launch intent on every call; this may differ from the record
     * field, which only onMivenixOffline sets.
     */
    private Record getRecord() {
        Intent intent = getIntent();
        if (intent == null) return null;
        return intent.getParcelableExtra("com.mivenix.farosh.intent_record");
    }

    /**
     * A voice-text record counts as an online record only while the BLE agent is not recording;
     * isOnlineTranslate likewise requires the agent not to be translating.
     */
    private boolean isOnlineRecord() {
        Record record = getRecord();
        return record != null && record.getRecordType() == Record.RecordType.VOICE_TEXT_RECORD
                && !BleAgentManager.getInstance().isRecording();
    }

    private boolean isOnlineTranslate() {
        Record record = getRecord();
        return record != null && record.getRecordType() == Record.RecordType.TRANSLATION
                && !BleAgentManager.getInstance().isTranslating();
    }

    private boolean isAudioImport() {
        Record record = getRecord();
        return record != null && record.getRecordType() == Record.RecordType.IMPORTED_FILE;
    }

    /**
     * Role 1 fetches the summary from the server and shows a read-only preview through
     * summarySections. Other roles open SummaryActivity for a result, with the detail posted as a
     * sticky bus event and the record type added only when the record field is set.
     */
    @OnClick(R.id.summary)
    public void startSummaryActivity() {
        if (recordDetail == null) return;
        if (recordDetail.getRoleId() == 1) {
            viewModel.inputs.fetchRecordDetail(recordDetail.getId());
        } else {
            StickRxBus.getInstance().postSticky(recordDetail);
            Intent intent = new Intent(this, SummaryActivity.class);
            intent.putExtra("com.mivenix.farosh.intent_recording", false);
            if (record != null) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("com.mivenix.farosh.intent_record_type", record.getRecordType());
                intent.putExtras(bundle);
            }
            // A visible blur overlay is passed as cache sync not complete (false); a hidden one as
            // complete (true).
            if (blurLayout.getVisibility() == View.VISIBLE) {
                intent.putExtra("com.mivenix.farosh.intent_cache_sync_complete", false);
            } else {
                intent.putExtra("com.mivenix.farosh.intent_cache_sync_complete", true);
            }
            needPauseInSummaryAndNote = true;
            startActivityForResult(intent, REQUEST_SUMMARY);
            TransitionUtils.transition(this, TransitionUtils.slideInFromRight());
        }
    }

    /**
     * Mirrors startSummaryActivity: role 1 fetches the note for preview through noteContent, other
     * roles open NoteActivity with the detail in the intent.
     */
    @OnClick(R.id.chat)
    public void startNoteActivity() {
        if (recordDetail == null) return;
        if (recordDetail.getRoleId() == 1) {
            viewModel.inputs.fetchNote(recordDetail.getId());
        } else {
            Intent intent = new Intent(this, NoteActivity.class);
            intent.putExtra("com.mivenix.farosh.intent_record_detail", recordDetail);
            intent.putExtra("com.mivenix.farosh.intent_recording", false);
            if (blurLayout.getVisibility() == View.VISIBLE) {
                intent.putExtra("com.mivenix.farosh.intent_cache_sync_complete", false);
            } else {
                intent.putExtra("com.mivenix.farosh.intent_cache_sync_complete", true);
            }
            needPauseInSummaryAndNote = true;
            startActivityForResult(intent, REQUEST_NOTE);
            TransitionUtils.transition(this, TransitionUtils.slideInFromRight());
        }
    }

    /**
     * Only the first status entry is used; an absent or empty list does nothing. Its device id is
     * stored on the detail, and when its record id matches this record the screen hands over to
     * RecordActivity with status RECORDING and closes.
     */
    public void respondContinueRecord(Pair<Optional<List<RecordStatus>>, Long> statusListPair) {
        if (recordDetail == null) return;
        Optional<List<RecordStatus>> listOptional = statusListPair.first;
        if (listOptional.isPresent()) {
            List<RecordStatus> statusList = listOptional.get();
            if (!(statusList.size() > 0)) return;
            RecordStatus recordStatus = statusList.get(0);
            recordDetail.setDeviceId(recordStatus.getDeviceId());
            if (isRecordEquals(recordStatus.getRecordId())) {
                Intent intent = new Intent(this, RecordActivity.class);
                recordDetail.setRecordStatus(RecordStatus.Status.RECORDING);
                intent.putExtra("com.mivenix.farosh.intent_record_detail", recordDetail);
                startActivity(intent);

                TransitionUtils.transition(this, TransitionUtils.slideInFromRight());
                finish();
            }
        }
    }

    @OnClick(R.id.save)
    public void saveContent() {
        if (recordDetail == null) return;
        // evaluateJavascript hands back the result JSON-encoded. It is decoded here before
        // the text is stored and sent to the server.
        webView.evaluateJavascript("javascript:getText()", value -> {
            String content = new Gson().fromJson(value, String.class);
            // A JavaScript null or undefined result decodes to a Java null, which is stored as
            // empty text.
            if (content == null) content = "";
            RecordRevise recordRevise = new RecordRevise(content);
            // The local detail gets the new text before the request is sent, so later reads here
            // see the edited content.
            recordDetail.setContent(content);
            viewModel.inputs.saveClick(recordDetail.getId(), recordRevise);
            getPlum().trackOnlineRecordTxtModiSave(recordDetail.getId());
        });
    }

    /**
     * The top share button does not share directly: it asks the view model, whose
     * showPlaybackSettingDialogResult output opens the settings sheet.
     */
    @OnClick(R.id.shareButton)
    public void shareRecord() {
        viewModel.inputs.showPlaybackSettingDialog();
    }

    @OnClick(R.id.action_mark)
    public void markClick() {
        recordMarkActions();
    }

    /**
     * Checks run in order: a device online, detail loaded, role 3; a failed device or role check
     * shows a toast. It then publishes one MQTT playback-cache sync message holding a single entry
     * for this user and record with isDelete set to 1.
     */
    @OnClick(R.id.ic_sync)
    public void syncAudioFile() {
        if (!isOnline()) {
            Toast.makeText(this, getString(R.string.no_device_online), Toast.LENGTH_SHORT).show();
            return;
        }
        if (recordDetail == null) return;
        if (recordDetail.getRoleId() != 3) {
            Toast.makeText(this, getString(R.string.no_sync_hint), Toast.LENGTH_SHORT).show();
            return;
        }
        syncText.setText(getString(R.string.waiting));
        rotate = new RotateAnimation(360, 0,
                Animation.RELATIVE_TO_SELF, 0.5F,
                Animation.RELATIVE_TO_SELF, 0.5F);
        rotate.setDuration(1500);
        rotate.setInterpolator(new LinearInterpolator());
        rotate.setRepeatCount(Animation.INFINITE);

        MqttEvent mqttEvent = new MqttEvent();
        List<PlayBackSyncInfo> playBackSyncInfos = new ArrayList<>();
        PlayBackSyncInfo info = new PlayBackSyncInfo();
        info.setUserId(userId);
        info.setRecordId(recordDetail.getId());
        info.setIsDelete(1);
        playBackSyncInfos.add(info);
        mqttEvent.assemblePlaybackCacheSync(playBackSyncInfos);

        MqttManager.getInstance().publishMessage(mqttEvent.toJson());
    }

    @OnClick(R.id.continue_asr)
    public void continueAsr() {
        // The continue-recognition prompt opens the same transfer settings dialog used after an
        // upload finishes.
        showTransferSettingDialog();
    }

    private void handleAsrOfflineStatus(String status) {
        if (recordDetail == null) return;
        // An empty status takes the finished state, status 6; values outside the four constants
        // fall through the switch and change nothing.
        if (TextUtils.isEmpty(status)) {
            showUploadStatus(6);
        } else {
            switch (status) {
                case ASR_OFFLINE_NONE:
                    break;
                case ASR_OFFLINE_UPLOADED_NOT_RECOGNIZED:
                case ASR_OFFLINE_RECORDING_ERROR:
                    refreshAsrNotRecognizedUI();
                    shouldShowContinueAsr = true;
                    break;
                case ASR_OFFLINE_BEING_RECOGNIZED:
                    viewModel.fetchTranslateProgress(recordDetail.getId());
                    break;
            }
        }
    }

    /**
     * Switches the screen to local playback: stores the record, builds ExoPlayer, hides the editor
     * controls and panels, and shows status 1, the upload prompt. faroshUpdateText gets the
     * upload-now text, which update() later matches.
     */
    private void onMivenixOffline(Record record) {
        if (record == null) return;
        this.record = record;
        isOfflinePlay = true;
        setupMivenixOfflineExoPlayer(record);
        toolbar.setTitle(record.getName());
        faroshHintText.setText("这条记录还未备份至云端哦。");
        faroshUpdateText.setText(getString(R.string.mivenix_update_now));
        faroshHintText.setVisibility(View.GONE);
        faroshUpdateText.setVisibility(View.GONE);
        showUploadStatus(1);
        blurLayout.setVisibility(View.GONE);
        continueAsrLayout.setVisibility(View.GONE);
        continueAsrText.setVisibility(View.GONE);
        faroshHintLayout.setVisibility(View.GONE);

        continueButton.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);
        shareButton.setVisibility(View.GONE);
        saveTextView.setVisibility(View.GONE);

        // A non-negative upload progress means an upload is already running: status 2 replaces
        // status 1, 0 shows the preparing text and any other value the percent.
        if (record.getUpdateProgress() >= 0) {
            faroshUpdateText.setVisibility(View.GONE);
            faroshHintText.setVisibility(View.GONE);

            showUploadStatus(2);
            upLoadText.setText(record.getUpdateProgress() == 0 ? "准备上传中" : "上传中" + record.getUpdateProgress() + "%");

            dismissLoading();
        }
    }

    /**
     * Called whenever audio becomes ready on either path. The selection listener applies the
     * chosen speed to ExoPlayer or the page, logs it and tells the timeline, whose scroll speed
     * follows playback.
     */
    private void setupSpeedSpinner() {
        speedSpinner.setVisibility(View.VISIBLE);
        String[] items = new String[]{"0.5X", "1.0X", "1.5X", "2.0X"};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_play_speed, items);
        speedSpinner.setAdapter(adapter);
        speedSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                currentSpinnerPosition = position;
                TextView textView = (TextView) view.findViewById(R.id.speedText);
                textView.setTextColor(getResources().getColor(R.color.white));
                String selectedItem = parent.getItemAtPosition(position).toString();
                // The first three characters hold the number, so 1.5X parses to 1.5.
                playSpeed = Float.valueOf(selectedItem.substring(0, 3));
                if (isOfflinePlay) {
                    final PlaybackParameters param = new PlaybackParameters(playSpeed);
                    if (exoPlayer != null) {
                        exoPlayer.setPlaybackParameters(param);
                    }
                } else {
                    String audioRateJs = String.format("javascript:audioRate(%s)", playSpeed);
                    webView.evaluateJavascript(audioRateJs, null);
                }
                // The logged speed is cast to int, so 0.5 is sent as 0 and 1.5 as 1.
                if (isOnlineRecord()) {
                    getPlum().trackOnlineRecordAccePlay((int) playSpeed);
                } else if (isAudioImport()) {
                    getPlum().trackAudioImportAccePlay((int) playSpeed);
                }
                scaleView.setSpeed(playSpeed);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Restores the remembered speed index without animation, then lets the view model decide
        // on showing the guide.
        speedSpinner.setSelection(currentSpinnerPosition, false);
        if (viewModel != null) {
            viewModel.inputs.showGuide();
        }
    }

    /**
     * Passes the share code's object id and voice status to chooseShareChannel whichever way the
     * blur overlay is set.
     */
    private void addAudioPlayback(String objectId, int voiceStatus) {
        if (blurLayout.getVisibility() == View.VISIBLE) {
            chooseShareChannel(objectId, voiceStatus);
        } else {
            chooseShareChannel(objectId, voiceStatus);
        }
    }

    /**
     * Grid positions 0 to 2 each log a share event and send the link through a different
     * ShareUtils channel; position 3 copies the link. Each entry reads the sheet's voice switch
     * when tapped, so the link's audio flag reflects the switch at that moment.
     */
    private void chooseShareChannel(final String objectId, final int voiceStatus) {
        if (recordDetail == null) return;
        BottomSheetGridAdapter adapter = new BottomSheetGridAdapter(this, ShareUtils.getInstance().getNames(), ShareUtils.getInstance().getIcons());
        isShared = false;
        shareBottomSheetDialog = new FalconShareBottomSheetDialog(this, adapter, (adapterView, view, i, l) -> {
            isShared = true;
            switch (i) {
                case 0:
                    SwitchCompat switchCompat0 = shareBottomSheetDialog.findViewById(R.id.voiceSwitch);
                    getPlum().trackShare(getAudio(switchCompat0), "txt", "WeChat", getShareUrl(objectId, voiceStatus, switchCompat0));
                    ShareUtils.getInstance().shareToWeixin(this, getShareUrl(objectId, voiceStatus, switchCompat0), recordDetail.getName(), true);
                    break;
                case 1:
                    SwitchCompat switchCompat1 = shareBottomSheetDialog.findViewById(R.id.voiceSwitch);
                    getPlum().trackShare(getAudio(switchCompat1), "txt", "DingDing", getShareUrl(objectId, voiceStatus, switchCompat1));
                    ShareUtils.getInstance().shareToDing(this, getShareUrl(objectId, voiceStatus, switchCompat1), recordDetail.getName(), false);
                    break;
                case 2:
                    SwitchCompat switchCompat2 = shareBottomSheetDialog.findViewById(R.id.voiceSwitch);
                    getPlum().trackShare(getAudio(switchCompat2), "txt", "QQ", getShareUrl(objectId, voiceStatus, switchCompat2));
                    ShareUtils.getInstance().shareToQQ(this, getShareUrl(objectId, voiceStatus, switchCompat2), recordDetail.getName());
                    break;
                case 3:
                    SwitchCompat switchCompat3 = shareBottomSheetDialog.findViewById(R.id.voiceSwitch);
                    ShareUtils.getInstance().copy(this, getShareUrl(objectId, voiceStatus, switchCompat3));
                    break;
            }
        });
        shareBottomSheetDialog.show();
        shareBottomSheetDialog.setOnDismissListener(dialog1 -> {
            if (!isShared) {
                getPlum().trackShare(0, "txt", "cancel", "");
            }
        });
    }

    /**
     * Link fields in order: domain, object id, voice status, the stored timestamp and the audio
     * flag. Example: object id abc, status 1, timestamp 123456 and audio 1 give a path ending in
     * /#/abc/1/123456/1/sharing.
     */
    private String getShareUrl(String objectId, int voiceStatus, SwitchCompat switchCompat) {
        String shareDomain = "https://media.example";
        int audio = getAudio(switchCompat);
        Timber.i("chooseShareChannel::audio=" + audio);
        return String.format(Locale.CHINA, "%s/#/%s/%d/%d/%d/sharing", shareDomain, objectId, voiceStatus, timestamp, audio);
    }

    private int getAudio(SwitchCompat switchCompat) {
        Timber.i("getAudio::switchCompat=" + switchCompat.isChecked());
        // Gives 1 when the voice switch is checked and 0 otherwise.
        return switchCompat == null ? 0 : switchCompat.isChecked() ? 1 : 0;
    }

    /**
     * Adds a mark at the current timeline position and plays the wave animation; the mark button
     * stays disabled for 500 ms until the timer stops the animation, so a tap inside that window
     * adds no second mark.
     */
    @SuppressLint("CheckResult")
    private void recordMarkActions() {
        markTextView.setEnabled(false);
        scaleView.makeTag();
        markWaveView.start();

        Observable.timer(500, TimeUnit.MILLISECONDS)
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(__ -> {
                    markWaveView.stop();
                    markTextView.setEnabled(true);
                });
    }

    private void recordPlayPauseAction(boolean isPlaying) {
        if (isPlaying) {
            pauseAction();
        } else {
            playAction();
        }
    }

    private void playAction() {
        // An ended ExoPlayer is rewound to 0 before playing, so pressing play after the end starts
        // over.
        if (isOfflinePlay) {
            if (exoPlayer != null) {
                if (exoPlayer.getPlaybackState() == Player.STATE_ENDED) {
                    exoPlayer.seekTo(0);
                }
                exoPlayer.setPlayWhenReady(true);
            }
        } else {
            webView.evaluateJavascript("javascript:audioPlay()", null);
        }
    }

    private void pauseAction() {
        if (isOfflinePlay) {
            if (exoPlayer != null) {
                exoPlayer.setPlayWhenReady(false);
            }
        } else {
            webView.evaluateJavascript("javascript:audioPause()", null);
        }
    }

    /**
     * Asks the server to restart recording on the primary device with this client's id; the
     * deviceRecordingStatus subscription in onCreate passes device status to
     * respondContinueRecord.
     */
    private void recordContinue() {
        if (recordDetail == null) return;
        viewModel.inputs.restartRecord(recordDetail.getId(), StartRecordParams.create(MqttManager.getInstance().getPrimaryDevice(), MqttManager.getInstance().getClientId()));
    }

    /**
     * Only a positive position seeks, so the -1 for no mark does nothing. The page path takes
     * whole seconds, and the timeline is moved directly on both paths.
     */
    private void playNextTag() {
        int pos = calculatePosOfNearestTag(playedTime, true);
        if (pos > 0) {
            if (isOfflinePlay) {
                if (exoPlayer != null) {
                    exoPlayer.seekTo(pos);
                }
            } else {
                String seekToJs = String.format("javascript:audioSeek('%s')", pos / 1000);
                webView.evaluateJavascript(seekToJs, null);
            }
            scaleView.setPosition(pos);
        }
    }

    private void playPrevTag() {
        int pos = calculatePosOfNearestTag(playedTime, false);
        if (pos > 0) {
            if (isOfflinePlay) {
                if (exoPlayer != null) {
                    exoPlayer.seekTo(pos);
                }
            } else {
                String seekToJs = String.format("javascript:audioSeek('%s')", pos / 1000);
                webView.evaluateJavascript(seekToJs, null);
            }
            scaleView.setPosition(pos);
        }
    }

    /**
     * Finds the nearest mark more than 1000 ms away, assuming the list is in ascending time order;
     * -1 means none or no detail. Example: marks 5000, 12000, 20000 and pos 11500: forward skips
     * 12000 (only 500 ahead) and returns 20000; backward skips 12000 and returns 5000. The 1000 ms
     * margin stops a jump from landing on the mark just reached.
     */
    private int calculatePosOfNearestTag(int pos, boolean _next) {
        if (recordDetail == null) return -1;
        List<Mark> tags = recordDetail.getMarkList();
        if (_next) {
            for (int i = 0; i < tags.size(); i++) {
                if (tags.get(i).getTimestamps() - pos > 1000) {
                    return tags.get(i).getTimestamps();
                }
            }
        } else {
            for (int i = tags.size() - 1; i >= 0; i--) {
                if (pos - tags.get(i).getTimestamps() > 1000) {
                    return tags.get(i).getTimestamps();
                }
            }
        }
        return -1;
    }

    @Override
    public void webViewOnPageStarted(final @NonNull FaroshWebViewClient webViewClient, final @Nullable String url) {

    }

    /**
     * Runs after the editor page loads, since the page functions called here exist only then. It
     * sets the stream as audio source and starts the size request, loads the stored text, and
     * enables editing for roles 2 and 3 only. The speaker flag is on only when the voice's speaker
     * value is present and non-zero.
     */
    @Override
    public void webViewOnPageFinished(final @NonNull FaroshWebViewClient webViewClient, final @Nullable String url) {
        if (recordDetail != null) {
            objectId = recordDetail.getRecordVoice() != null ? recordDetail.getRecordVoice().getObjectId() : null;
            if (objectId != null) {
                String id = ApiEndpoint.PRODUCTION.local(HttpUrl.get("https://media.example/audio/stream/v1?objectId=" + objectId)).toString();
                voiceUrl = id;
                String audioSrcJs = String.format("javascript:addAudio(%s)", toJsString(voiceUrl));
                webView.evaluateJavascript(audioSrcJs, null);
                getFileInfo(voiceUrl);
            }
            if (recordDetail.getContent() != null) {
                String content = recordDetail.getContent().replaceAll("is-active=\"true\"", "");
                // Content passes through toJsString, so quotes and line breaks inside it cannot
                // end the JavaScript string early.
                String contentJs = String.format("javascript:setText(%s)", toJsString(content));
                webView.evaluateJavascript(contentJs, null);
            }

            String editableJs;
            if (this.recordDetail.getRoleId() == 3 || this.recordDetail.getRoleId() == 2) {
                editableJs = String.format("javascript:enable(%s)", true);
            } else {
                editableJs = String.format("javascript:enable(%s)", false);
            }
            webView.evaluateJavascript(editableJs, null);
        }

        boolean isOpen = recordDetail != null && recordDetail.getRecordVoice() != null && recordDetail.getRecordVoice().getSpeaker() != null && recordDetail.getRecordVoice().getSpeaker() != 0;
        webView.evaluateJavascript(String.format("javascript:setSpeakerOn(%s)", isOpen), null);
    }

    @Override
    public void webViewPageIntercepted(final @NonNull FaroshWebViewClient webViewClient, final @NonNull String url) {

    }

    /**
     * Receives the imageUrl output and hands it to the page as a quoted string.
     */
    public void setImageUrl(String imageUrl) {
        String addImageJs = String.format("javascript:addImage(%s)", toJsString(imageUrl));
        webView.evaluateJavascript(addImageJs, v -> { });
    }

    /**
     * Gson turns the value into a quoted, escaped JSON string that is also a valid JavaScript
     * literal, for example a"b becomes "a\"b"; null becomes the empty literal "".
     */
    private static String toJsString(String value) {
        return new Gson().toJson(value == null ? "" : value);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK keep the flag set, so onStop still pauses playback.
        if ((requestCode == REQUEST_SUMMARY || requestCode == REQUEST_NOTE) && resultCode == RESULT_OK) {
            needPauseInSummaryAndNote = false;
        }
    }

    class SeekEvent {
        @JavascriptInterface
        public void seek(final String time) {
            runOnUiThread(() -> {
                int position = Integer.valueOf(time);
                String seekToJs = String.format("javascript:audioSeek('%s')", position / 1000);
                webView.evaluateJavascript(seekToJs, null);
                String lightJs = String.format("javascript:highlight(%s)", position);
                webView.evaluateJavascript(lightJs, null);
                if (!scrubbing) {
                    scaleView.setPosition(position);
                }
            });
        }
    }

    /**
     * Page bridge for playback events, each handed to the UI thread. timeupdate gets seconds and
     * stores milliseconds, so 12.345 becomes 12345; play and pause refresh the icon; canplay
     * enables the controls and speed spinner once the stream can play.
     */
    class AudioEvent {
        @JavascriptInterface
        public void timeupdate(final float time) {
            runOnUiThread(() -> {
                playedTime = (int) (time * 1000);
                updateProgress();
            });
        }

        @JavascriptInterface
        public void pause() {
            runOnUiThread(() -> updatePlayPauseButton());
        }

        @JavascriptInterface
        public void play() {
            runOnUiThread(() -> updatePlayPauseButton());
        }

        @JavascriptInterface
        public void canplay() {
            runOnUiThread(() -> {
                playPauseButton.setEnabled(true);
                continueButton.setEnabled(true);
                nextButton.setEnabled(true);
                prevButton.setEnabled(true);
                setupSpeedSpinner();
            });
        }
    }

    @Override
    protected Pair<Integer, Integer> exitTransition() {
        return TransitionUtils.slideInFromLeft();
    }

    /**
     * Fetches the tracking helper from the environment on first use and caches it.
     */
    public RedPlum getPlum() {
        if (plum == null) {
            plum = environment().redPlum();
        }
        return plum;
    }

    @OnClick(R.id.layout_guide)
    protected void guideClick() {
        // Any tap on the visible guide overlay dismisses it.
        if (layoutGuide.getVisibility() == View.VISIBLE) {
            layoutGuide.setVisibility(View.GONE);
        }
    }

    /**
     * Dispatches on the current label text, which other methods set: the upload-now text starts
     * creating the offline record, the go-transfer text opens the transfer dialog, and the correct
     * text runs manualCheck. Other text does nothing.
     */
    @OnClick(R.id.faroshUpdateText)
    protected void update() {
        String text = faroshUpdateText.getText().toString();
        if (TextUtils.equals(text, getString(R.string.mivenix_update_now))) {
            if (record != null && record.isMivenixOffline()) {
                viewModel.inputs.createOfflineRecord(1, record);
            }
        } else if (TextUtils.equals(text, getString(R.string.mivenix_go_transfer))) {
            showTransferSettingDialog();
        } else if (TextUtils.equals(text, getString(R.string.playback_correct))) {
            if (recordDetail != null) {
                viewModel.inputs.manualCheck(recordDetail.getId());
            }
        }
    }

    /**
     * A local-only record shows the upload dialog and logs 0; any other record opens the transfer
     * dialog and logs 1.
     */
    @OnClick({R.id.upLoadText, R.id.transferButton})
    protected void upload() {
        if (isOffline()) {
            showUpLoadDialog();
            getPlum().trackAudioImportMachineClick(0);
        } else {
            showTransferSettingDialog();
            getPlum().trackAudioImportMachineClick(1);
        }
    }

    /**
     * A one-time guide: the flag is cleared and saved before the overlay shows, so it appears
     * once. Nothing shows if the config output has not yet emitted.
     */
    private void showGuide() {
        if (config != null
                && config.isIfShowPlaybackGuide()
                && !isGreeting) {
            config.setIfShowPlaybackGuide(false);
            environment().currentConfig().refresh(config);
            layoutGuide.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The popup is built on first use and reused, so the share entry's role-based visibility
     * reflects the detail at the time it was first built.
     */
    private void showMenuPopWindow(View view) {
        if (recordDetail == null) return;
        if (menuPopWindow == null) {
            View viewLayout = LayoutInflater.from(this).inflate(R.layout.playback_top_more, null);
            viewLayout.findViewById(R.id.cooperation_layout).setOnClickListener(l -> {
                Intent intent = new Intent();
                intent.putExtra("com.mivenix.farosh.intent_record", (Record) getIntent().getParcelableExtra("com.mivenix.farosh.intent_record"));
                intent.putExtra("com.mivenix.farosh.intent_record_detail", recordDetail);
                menuPopWindow.dismiss();
                CooperationActivity.Companion.startActivity(this, intent);
            });

            viewLayout.findViewById(R.id.share_layout).setOnClickListener(l -> {
                if (record != null) {
                    if (isOnlineRecord()) {
                        getPlum().trackOnlineRecordShare(record.getId());
                    } else if (isOnlineTranslate()) {
                        getPlum().trackOnlineTranslateShare(record.getId());
                    }
                }
                timestamp = System.currentTimeMillis();
                menuPopWindow.dismiss();
                viewModel.inputs.fetchShareCode(timestamp, recordDetail.getId(), 2);
            });

            if (recordDetail.getRoleId() == 1) {
                viewLayout.findViewById(R.id.share_layout).setVisibility(View.GONE);
                viewLayout.findViewById(R.id.view_divider).setVisibility(View.GONE);
            } else {
                viewLayout.findViewById(R.id.share_layout).setVisibility(View.VISIBLE);
                viewLayout.findViewById(R.id.view_divider).setVisibility(View.VISIBLE);
            }

            menuPopWindow = new PopupWindow(viewLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            menuPopWindow.setOutsideTouchable(true);
        }
        menuPopWindow.showAsDropDown(view);
    }

    /**
     * Syncs the timeline and mark buttons with the position. On the ExoPlayer path it reschedules
     * itself: the delay is the smaller of 500 ms and the time to the next whole second, divided by
     * speed. Example: position 2300 at speed 1.5 gives min(500, 700) = 500, then 333 ms; position
     * 2800 at speed 0.5 gives 200, then 400 ms.
     */
    private void updateProgress() {
        if (isOfflinePlay) {
            if (exoPlayer == null) return;
            long position = exoPlayer.getContentPosition();
            Timber.i("updateProgress::" + position);
            // A position of 0 does not move the timeline, which keeps the spot it was set to.
            if (!scrubbing && position != 0) {
                scaleView.setPosition(position);
            }
            playedTime = (int) exoPlayer.getContentPosition();
            handler.removeCallbacks(updateProgressAction);
            int playbackState = exoPlayer == null ? Player.STATE_IDLE : exoPlayer.getPlaybackState();
            if (playbackState == Player.STATE_READY && exoPlayer.getPlayWhenReady()) {
                long mediaTimeDelayMs = MAX_UPDATE_INTERVAL_MS;

                // Limit delay to the start of the next full second.
                long mediaTimeUntilNextFullSecondMs = 1000 - (position % 1000);
                mediaTimeDelayMs = Math.min(mediaTimeDelayMs, mediaTimeUntilNextFullSecondMs);

                // Calculate the delay until the next update in real time, taking playback speed into
                // account.
                float playbackSpeed = exoPlayer.getPlaybackParameters().speed;
                long delayMs = (playbackSpeed > 0) ? (long) (mediaTimeDelayMs / playbackSpeed) : MAX_UPDATE_INTERVAL_MS;

                handler.postDelayed(updateProgressAction, delayMs);
            } else if (playbackState != Player.STATE_ENDED && playbackState != Player.STATE_IDLE) {
                handler.postDelayed(updateProgressAction, MAX_UPDATE_INTERVAL_MS);
            }
        } else {
            // On the page path this is driven by timeupdate, so it only highlights the current
            // position and moves the timeline.
            String lightJs = String.format("javascript:highlight(%s)", playedTime);
            webView.evaluateJavascript(lightJs, null);

            if (!scrubbing) {
                scaleView.setPosition(playedTime);
            }
        }
        // Each button is enabled, with the white icon, only when a mark exists more than a second
        // away in its direction.
        int pos_next = calculatePosOfNearestTag(playedTime, true);
        if (pos_next < 0) {
            nextButton.setEnabled(false);
            nextButton.setImageResource(R.drawable.ic_next_black_24dp);
        } else {
            nextButton.setEnabled(true);
            nextButton.setImageResource(R.drawable.ic_next_white_24dp);
        }

        int pos_prev = calculatePosOfNearestTag(playedTime, false);
        if (pos_prev < 0) {
            prevButton.setEnabled(false);
            prevButton.setImageResource(R.drawable.ic_prev_black_24dp);
        } else {
            prevButton.setEnabled(true);
            prevButton.setImageResource(R.drawable.ic_prev_white_24dp);
        }
    }

    /**
     * Reads the state the same way as playPauseClick and shows the pause icon while playing, the
     * play icon otherwise.
     */
    private void updatePlayPauseButton() {
        if (!isOfflinePlay) {
            webView.evaluateJavascript("javascript:audioIsPlaying()", value -> {
                boolean isPlaying = Boolean.valueOf(value);
                if (isPlaying) {
                    playPauseButton.setImageResource(R.drawable.ic_pause_white_24dp);
                } else {
                    playPauseButton.setImageResource(R.drawable.ic_play_arrow_white_24dp);
                }
            });
        } else {
            if (isExoPlaying()) {
                playPauseButton.setImageResource(R.drawable.ic_pause_white_24dp);
            } else {
                playPauseButton.setImageResource(R.drawable.ic_play_arrow_white_24dp);
            }
        }
    }

    /**
     * Status 4 shows the transfer panel with its button, inviting the user to start recognition.
     */
    private void refreshAsrNotRecognizedUI() {
        continueAsrLayout.setVisibility(View.GONE);
        continueAsrText.setVisibility(View.GONE);
        translateLayout.setVisibility(View.GONE);
        translateFinishText.setVisibility(View.GONE);
        faroshHintLayout.setVisibility(View.GONE);
        showUploadStatus(4);
    }

    /**
     * Status 5 shows the transcribing image and label while progress is polled.
     */
    private void refreshAsrRecognizingUI() {
        continueAsrLayout.setVisibility(View.GONE);
        continueAsrText.setVisibility(View.GONE);
        translateLayout.setVisibility(View.GONE);
        translateFinishText.setVisibility(View.GONE);
        faroshHintLayout.setVisibility(View.GONE);
        showUploadStatus(5);
    }

    /**
     * Picks the finished text by record type, asks the main list to refresh and shows status 6,
     * which brings the editor back.
     */
    @SuppressLint("CheckResult")
    private void refreshAsrRecognizedUI() {
        if (!isVoiceSave()) {
            translateFinishText.setText("转写完成");
        } else {
            translateFinishText.setText("校正完成");
        }
        translateFinishText.setVisibility(View.GONE);

        RxBus.get().send(new RefreshMainListEvent());
        continueAsrLayout.setVisibility(View.GONE);
        continueAsrText.setVisibility(View.GONE);
        showUploadStatus(6);
        translateFinishText.setVisibility(View.GONE);
        translateLayout.setVisibility(View.GONE);
        faroshHintLayout.setVisibility(View.GONE);
    }

    /**
     * False while no detail is loaded, so events arriving before it are ignored.
     */
    private boolean isRecordEquals(long recordId) {
        if (recordDetail == null) return false;
        boolean result = false;
        if (recordId == recordDetail.getId()) {
            result = true;
        }
        return result;
    }

    /**
     * Only a voice-text record in the launch intent counts; other types or a missing record give
     * false.
     */
    private boolean isVoiceSave() {
        Intent intent = getIntent();
        if (intent == null) return false;
        Record record = intent.getParcelableExtra("com.mivenix.farosh.intent_record");
        if (record == null) return false;

        boolean voiceSave = false;
        if (record.getRecordType() == Record.RecordType.VOICE_TEXT_RECORD) {
            voiceSave = true;
        }
        return voiceSave;
    }

    /**
     * Offers AI or manual correction, the latter only when canMan is true. The AI time hint is
     * five minutes per started hour: 5400000 ms is 1.5 hours, rounded up to 2, so the hint starts
     * with 10.
     */
    private void showTransferPopWindow(boolean canMan) {
        TransferCorrectModeBottomSheetDialog transferCorrectModeBottomSheetDialog = new TransferCorrectModeBottomSheetDialog(this, new TransferCorrectModeBottomSheetDialog.OperationListener() {
            @Override
            public void AICorrect() {
                showAICorrectDialog();
            }

            @Override
            public void manualCorrect() {
                showManualCorrectDialog();
            }
        }, canMan);
        transferCorrectModeBottomSheetDialog.show();
        if (recordDetail != null && recordDetail.getRecordVoice() != null) {
            long duration = recordDetail.getRecordVoice().getDuration();
            int hour = (int) Math.ceil((double) duration / 3600 / 1000);
            transferCorrectModeBottomSheetDialog.setAiCorrectTimeText(hour * 5 + "分钟内快速AI校正");
        }
    }

    /**
     * The chosen speaker setting starts OTG recognition when the record is OTG and standard
     * recognition otherwise, preferring the record field and falling back to the intent record.
     */
    private void showTransferSettingDialog() {
        TransferSettingDialog transferSettingDialog = new TransferSettingDialog(this, personNumBean -> {
            if (recordDetail != null) {
                getPlum().trackAudioImportAsrConfirm(personNumBean);
                Record currentRecord = record != null ? record : getRecord();
                if (currentRecord != null && currentRecord.isOtg()) {
                    viewModel.inputs.startOtgAsrOffline(recordDetail.getId(), personNumBean);
                } else {
                    viewModel.inputs.startAsrOffline(recordDetail.getId(), personNumBean);
                }
            }
        });
        transferSettingDialog.show();
    }

    /**
     * After confirmation requests machine correction, mode 1; progress then comes through
     * onlineOfflineResult polling.
     */
    private void showAICorrectDialog() {
        ConfirmDialog confirmDialog = new ConfirmDialog(this, "确认现在开始智能校正？", "智能校正可能需要您等待几分钟。", view -> {
            if (recordDetail != null) {
                viewModel.inputs.onlineOffline(recordDetail.getId(), "android", MACHINE_TRANSFER_MODE);
                if (record != null) {
                    getPlum().trackOnlineRecordMachineClick(recordDetail.getId(), record.getObjectId());
                }
            }
        });
        confirmDialog.show();
    }

    /**
     * After confirmation requests manual correction, mode 3.
     */
    private void showManualCorrectDialog() {
        ConfirmDialog confirmDialog = new ConfirmDialog(this, "确认现在开始人工精转？", "人工精转会在1个工作日内完成，精转结果将覆盖您之前对转写文本对编辑。", view -> {
            if (recordDetail != null) {
                viewModel.inputs.onlineOffline(recordDetail.getId(), "android", MANUABLE_TRANSFER_MODE);
                if (record != null) {
                    getPlum().trackOnlineRecordManualClick(recordDetail.getId());
                }
            }
        });
        confirmDialog.show();
    }

    /**
     * Stores the emitted detail, replacing the field. Inside the listener recordDetail is this
     * parameter, not the field. Speaker changes go to both the page and the server as 1 or 0, and
     * isDoaOpen remembers the choice for the next opening.
     */
    private void showPlaybackSettingDialog(RecordDetail recordDetail) {
        this.recordDetail = recordDetail;
        settingBottomSheetDialog = new PlaybackSettingBottomSheetDialog(this, new PlaybackSettingBottomSheetDialog.OperationListener() {
            @Override
            public void cooperate() {
                if (recordDetail == null) return;
                if (PlaybackActivity.this.isOnlineRecord()) {
                    PlaybackActivity.this.getPlum().trackOnlineRecordCooperate(recordDetail.getId());
                }
                Intent intent = new Intent();
                intent.putExtra("com.mivenix.farosh.intent_record", (Record) PlaybackActivity.this.getIntent().getParcelableExtra("com.mivenix.farosh.intent_record"));
                intent.putExtra("com.mivenix.farosh.intent_record_detail", recordDetail);
                CooperationActivity.Companion.startActivity(PlaybackActivity.this, intent);
                settingBottomSheetDialog.dismiss();
            }

            @Override
            public void share() {
                settingBottomSheetDialog.dismiss();
                showShareBottomDialog();
            }

            @Override
            public void doa(boolean open) {
                if (recordDetail == null) return;
                PlaybackActivity.this.isDoaOpen = open;
                webView.evaluateJavascript(String.format("javascript:setSpeakerOn(%s)", open), null);
                viewModel.inputs.changeSpeaker(recordDetail.getId(), open ? 1 : 0);
            }
        });
        settingBottomSheetDialog.show();
        settingBottomSheetDialog.setShareVisibility(recordDetail.getRoleId() != 1);
        settingBottomSheetDialog.setDoaState(recordDetail, isDoaOpen);
    }

    /**
     * Below API 23 the permission is granted at install, so sharing goes ahead at once; on a
     * denial the request result continues in onRequestPermissionsResult.
     */
    private void checkPermission() {
        // 检查该权限是否已经获取
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int i = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // 权限是否已经 授权 GRANTED---授权  DENIED---拒绝
            if (i == PackageManager.PERMISSION_DENIED) {
                // 如果没有授予该权限，就去提示用户请求
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE);
                return;
            }
        }
        shareVoiceFile();
    }

    /**
     * 分享源音频
     */
    private void shareVoiceFile() {
        // A local-only record, or one whose size is still unknown (0), shares the local mp3 named
        // by session id; otherwise the stream is downloaded first.
        if (record != null && (record.isMivenixOffline() || totalSize == 0)) {
            String filePath = ((FaroshApplication)getApplication()).getDownloadDirectory() + "/farosh/" + record.getSessionId() + ".mp3";
            ShareUtils.getInstance().shareVoiceFile(filePath, this);
        } else {
            downLoadFile(totalSize);
        }
    }

    /**
     * Reuses an existing download whose length equals totalSize; otherwise queues a DownloadTask
     * whose progress drives the download dialog and whose finish shares the file. Files are named
     * by object id in the derive folder.
     */
    private void downLoadFile(long totalSize) {
        File file = new File(GlobalData.MIVENIX_DERIVE_FILE_PATH);
        if (!file.exists()) {
            file.mkdirs();
        }
        Timber.i("downLoadFile::file.exists=" + file.exists());
        downloadEntity = new DownloadEntity();
        downloadEntity.setUrl(voiceUrl);
        downloadEntity.setTotalSize(totalSize);
        downloadEntity.setFilePath(file.getPath());
        downloadEntity.setFileName(objectId + ".mp3");
        String filePath = downloadEntity.filePath + "/" + downloadEntity.fileName;
        File targetFile = new File(filePath);
        if (targetFile.exists() && targetFile.length() == totalSize) {
            ShareUtils.getInstance().shareVoiceFile(filePath, this);
        } else {
            downloadTask = new DownloadTask(downloadEntity);
            downloadTask.setListener(new DownloadTaskListener() {
                @Override
                public void onStart(DownloadTask task) {
                }

                @Override
                public void onFinish(DownloadTask task) {
                    if (downloadDialog != null) {
                        downloadDialog.dismiss();
                    }
                    ShareUtils.getInstance().shareVoiceFile(filePath, PlaybackActivity.this);
                }

                @Override
                public void onProgress(DownloadTask task, DownloadProgressMessage message) {
                    Timber.i("onProgress::message=" + message);
                    updateDownloadProgress(message);
                }
            });
            DownloadManager.getInstance().addTask(downloadTask);
        }
    }

    /**
     * Only the Content-Length header is read; a missing header or a failed call leaves totalSize
     * unchanged.
     */
    private void getFileInfo(String url) {
        ApiClientType client = environment().apiClient();
        Call<Void> fileInfo = client.getFileInfo(url);
        fileInfo.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(@NonNull Call<Void> call, @NonNull Response<Void> response) {
                String contentLength = response.headers().get("Content-Length");
                if (!TextUtils.isEmpty(contentLength)) {
                    totalSize = Long.parseLong(contentLength);
                }
            }

            @Override
            public void onFailure(@NonNull Call<Void> call, Throwable t) {

            }
        });
    }

    /**
     * Removes the downloaded share file, if any download was set up.
     */
    private void deleteFile() {
        if (downloadEntity == null) return;
        new File(downloadEntity.filePath, downloadEntity.fileName).delete();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Continues the share only when the storage permission is granted; a denial ends silently.
        if (requestCode == REQUEST_CODE && grantResults.length > 0) {
            if (permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                shareVoiceFile();
            }
        }
    }

    /**
     * Returns early while a dialog is already showing, so repeated progress messages do not stack
     * dialogs. Cancel deletes the partial file and cancels the task.
     */
    private void showDownLoadDialog() {
        if (downloadDialog != null && downloadDialog.isShowing()) return;
        downloadDialog = new AlertDialog.Builder(this).create();
        View inflate = View.inflate(this, R.layout.dialog_download_progress, null);
        downloadProgressBar = inflate.findViewById(R.id.progressBar);
        downloadProgressBar.setRoundColor(Color.parseColor("#F0F0F0"));
        downloadProgressBar.setRoundProgressColor(getResources().getColor(R.color.primary));
        downloadDialog.setView(inflate);
        downloadDialog.show();
        inflate.findViewById(R.id.cancelText).setOnClickListener(v -> {
            if (downloadDialog != null) {
                downloadDialog.dismiss();
            }
            deleteFile();
            DownloadManager.getInstance().cancelTask(downloadTask);
        });
    }

    /**
     * The percent comes from a float ratio truncated to int: 150 KB of 10000 KB gives 1.5, then 1.
     * The dialog opens only on a message whose percent truncates to exactly 1; later messages
     * update its text and bar.
     */
    private void updateDownloadProgress(DownloadProgressMessage message) {
        if (message == null) return;
        int progress = (int) ((float) message.completeSize / message.totalSize * 100);
        Timber.i("updateDownloadProgress::progress=" + progress);
        if (progress == 1) {
            showDownLoadDialog();
        }
        if (downloadDialog != null) {
            TextView progressText = downloadDialog.findViewById(R.id.progressText);
            progressText.setText("下载中" + FaroshUtils.getFormatSizeFromByteToMB(message.completeSize) + "/" + FaroshUtils.getFormatSizeFromByteToMB(message.totalSize, 1));
        }
        if (downloadProgressBar != null) {
            downloadProgressBar.setProgress(progress);
        }
    }

    /**
     * Offline is true only for an offline-only record whose share button is hidden.
     * onMivenixOffline hides that button.
     */
    private boolean isOffline() {
        return record != null && (record.isMivenixOffline()) && shareButton.getVisibility() == View.GONE;
    }

    /**
     * The link entry is left out for local-only records, which shifts indexes: online, 0 is the
     * link and 1 the voice file; offline, 0 is the voice file. Case 0 checks isOffline again to
     * tell these apart.
     */
    private void showShareBottomDialog() {
        ArrayList<String> names = new ArrayList<>();
        if (!isOffline()) {
            names.add("链接分享");
        }
        names.add(getString(R.string.share_voice));

        ArrayList<Drawable> icons = new ArrayList<>();
        if (!isOffline()) {
            icons.add(getDrawable(R.drawable.ico_link));
        }
        icons.add(getDrawable(R.drawable.ico_download));

        ShareBottomSheetGridAdapter adapter = new ShareBottomSheetGridAdapter(this, names, icons);
        shareBottomDialog = new FalconBottomSheetDialog(this, adapter, (adapterView, view, i, l) -> {
            isShared = true;
            switch (i) {
                case 0:
                    if (!isOffline()) {
                        if (recordDetail == null) return;
                        getPlum().trackOnlineRecordShare(recordDetail.getId());
                        timestamp = System.currentTimeMillis();
                        viewModel.inputs.fetchShareCode(timestamp, recordDetail.getId(), 2);
                    } else {
                        checkPermission();
                    }
                    shareBottomDialog.dismiss();
                    break;
                case 1:
                    checkPermission();
                    shareBottomDialog.dismiss();
                    break;
            }
        });
        shareBottomDialog.show();
        shareBottomDialog.findViewById(R.id.grid_layout).setBackgroundColor(getColor(R.color.gray_f7f7f7));
        shareBottomDialog.findViewById(R.id.share_cancel).setBackgroundColor(getColor(R.color.white));
    }

    /**
     * Reads 16-bit little-endian samples, turning values at or above 0x8000 into magnitudes with
     * 0xFFFF minus the value, and adds them to sum_volume. Each full window yields one value:
     * volume = sum/16000*2*0.02, dB = 10*log10(1+volume), scaled to the running range. Example:
     * sum 39600000 gives volume 99, 20 dB, k = 100/15 and value 33.
     */
    private void addWave(byte[] buffer) {
        for (int i = 0; i < buffer.length; i += 2) {
            int low = buffer[i] & 0xFF;
            int high = buffer[i + 1] & 0xFF;
            int value = (high << 8) + low;
            if(value >= 0x8000){
                value = 0xFFFF - value;
            }
            sum_volume += Math.abs(value);
        }
        count++;
        if (count == 25){
            // 平均音量
            double avg_volume = sum_volume / 16000 * 2 * 0.02;
            // 分贝值
            double avg_double = 10 * Math.log10(1 + avg_volume);
            if (avg_double > avg_max) {
                avg_max = avg_double;
            }
            if (avg_double < avg_min) {
                avg_min = avg_double;
            }
            double k = 100 / (avg_max - avg_min);
            double avg = 0 + k * (avg_double - avg_min);
            waveformList.add((int) avg);

            count = 0;
            sum_volume = 0;
        }
    }

    /**
     * Upload confirms by creating the offline record from the record field, which then flows into
     * startUpdateFile.
     */
    private void showUpLoadDialog() {
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        View inflate = View.inflate(this, R.layout.dialog_no_upload, null);
        inflate.findViewById(R.id.uploadButton).setOnClickListener(v -> {
            dialog.dismiss();
            viewModel.inputs.createOfflineRecord(1, record);
        });
        inflate.findViewById(R.id.closeImage).setOnClickListener(v -> dialog.dismiss());
        dialog.setView(inflate);
        dialog.show();
    }

    /**
     * Maps a status to the label image and to visibility. Status 6 shows only the editor. Statuses
     * 1 and 4 hide editor and label and show the transfer panel. Statuses 2, 3 and 5 hide editor
     * and transfer panel and show the label. Any other number acts like 2 with the default image.
     */
    private void showUploadStatus(int status) {
        int resId = R.drawable.img_uploading;
        switch (status) {
            case 1:
                resId = R.drawable.img_uploading;
                break;
            case 2:
                resId = R.drawable.img_uploading;
                break;
            case 3:
                resId = R.drawable.img_upload_success;
                break;
            case 4:
                resId = R.drawable.img_uploading;
                break;
            case 5:
                resId = R.drawable.img_transforming;
                break;
            case 6:
                resId = R.drawable.img_transform_success;
                break;
        }
        webView.setVisibility(status == 6 ? View.VISIBLE : View.GONE);
        setViewDrawable(upLoadText, resId);
        goTransferLayout.setVisibility(status == 6 ? View.GONE : View.VISIBLE);
        transferLayout.setVisibility(status == 1 || status == 4 ? View.VISIBLE : View.GONE);
        upLoadText.setVisibility(status == 1 || status == 4 || status == 6 ? View.GONE : View.VISIBLE);
    }

    /**
     * setCompoundDrawables draws a drawable within its bounds, so the bounds are set first from
     * its minimum size; the image sits above the label text.
     */
    private void setViewDrawable(TextView upLoadText, int resId) {
        Drawable drawable = getResources().getDrawable(resId, null);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        upLoadText.setCompoundDrawables(null, drawable, null, null);
    }
}
