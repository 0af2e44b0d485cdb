/*
 * Drives a meeting-summary screen that plays a recording and lets the user edit summary modules.
 * Record data arrives as a sticky bus event, goes through the view model, and comes back as
 * view-model outputs, all handled on the UI thread. A WebView in a side drawer holds the
 * transcript and does the actual audio playback. The native side drives that WebView through
 * JavaScript calls, and the page reports playback events back through two bridge objects. Summary
 * modules are kept in several parallel lists that are edited as tabs are added, deleted and saved.
 * Sharing either fetches a share code to build a link, or downloads the voice file and shares that
 * file.
 */
package com.mivenix.farosh.ui.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Service;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.mivenix.farosh.R;
import com.mivenix.farosh.libs.ApiEndpoint;
import com.mivenix.farosh.libs.BaseActivity;
import com.mivenix.farosh.libs.Config;
import com.mivenix.farosh.libs.RedPlum;
import com.mivenix.farosh.libs.managers.BleAgentManager;
import com.mivenix.farosh.libs.qualifiers.RequiresActivityViewModel;
import com.mivenix.farosh.libs.rx.transformers.Transformers;
import com.mivenix.farosh.libs.utils.FaroshUtils;
import com.mivenix.farosh.libs.utils.FileUtils;
import com.mivenix.farosh.libs.utils.ShareUtils;
import com.mivenix.farosh.libs.utils.StickRxBus;
import com.mivenix.farosh.libs.utils.ToastUtils;
import com.mivenix.farosh.libs.utils.TransitionUtils;
import com.mivenix.farosh.models.DownloadProgressMessage;
import com.mivenix.farosh.models.GlobalData;
import com.mivenix.farosh.models.Mark;
import com.mivenix.farosh.models.Record;
import com.mivenix.farosh.models.RecordDetail;
import com.mivenix.farosh.models.SummaryBasic;
import com.mivenix.farosh.models.SummaryDecision;
import com.mivenix.farosh.models.SummaryTodo;
import com.mivenix.farosh.models.User;
import com.mivenix.farosh.models.device.DeviceUtils;
import com.mivenix.farosh.services.ApiClientType;
import com.mivenix.farosh.services.FaroshWebViewClient;
import com.mivenix.farosh.services.apirequests.SummaryBody;
import com.mivenix.farosh.services.apiresponses.SummaryEnvelope;
import com.mivenix.farosh.services.filedownload.DownloadManager;
import com.mivenix.farosh.services.filedownload.DownloadTask;
import com.mivenix.farosh.services.filedownload.DownloadTaskListener;
import com.mivenix.farosh.services.filedownload.entity.DownloadEntity;
import com.mivenix.farosh.ui.adapters.BottomSheetGridAdapter;
import com.mivenix.farosh.ui.adapters.ShareBottomSheetGridAdapter;
import com.mivenix.farosh.ui.adapters.SummaryPagerAdapter;
import com.mivenix.farosh.ui.fragments.SummaryBasicFragment;
import com.mivenix.farosh.ui.fragments.SummaryDecisionFragment;
import com.mivenix.farosh.ui.fragments.SummaryPreviewFragment;
import com.mivenix.farosh.ui.fragments.SummaryTodoFragment;
import com.mivenix.farosh.ui.helper.DrawerHandle;
import com.mivenix.farosh.ui.helper.SoftKeyBoardListener;
import com.mivenix.farosh.ui.helper.WebViewHelper;
import com.mivenix.farosh.ui.toolbars.FaroshToolbar;
import com.mivenix.farosh.ui.views.ConfirmDialog;
import com.mivenix.farosh.ui.views.EditDialog;
import com.mivenix.farosh.ui.views.FalconBottomSheetDialog;
import com.mivenix.farosh.ui.views.FalconShareBottomSheetDialog;
import com.mivenix.farosh.ui.views.FaroshWebView;
import com.mivenix.farosh.ui.views.LoadingDialog;
import com.mivenix.farosh.ui.views.RoundProgressBar;
import com.mivenix.farosh.ui.views.ScaleView;
import com.mivenix.farosh.ui.views.SortTabLayout;
import com.mivenix.farosh.viewmodels.SummaryViewModel;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import okhttp3.HttpUrl;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

/**
 * Screen for one record's summary, bound to SummaryViewModel. It also receives page-load callbacks
 * from the drawer WebView's client through the Delegate interface, and setupViews registers it for
 * them.
 */
@RequiresActivityViewModel(SummaryViewModel.ViewModel.class)
public class SummaryActivity extends BaseActivity<SummaryViewModel.ViewModel> implements FaroshWebViewClient.Delegate {

    @BindView(R.id.toolbar)
    protected FaroshToolbar toolbar;
    @BindView(R.id.view_pager)
    protected ViewPager sortViewPager;
    @BindView(R.id.tab_layout)
    protected SortTabLayout sortTabLayout;
    @BindView(R.id.add)
    protected ImageView addSummaryImageView;
    @BindView(R.id.scaleView)
    protected ScaleView scaleView;
    @BindView(R.id.play_pause)
    protected ImageView playPauseButton;
    @BindView(R.id.next)
    protected ImageView nextButton;
    @BindView(R.id.prev)
    protected ImageView prevButton;
    @BindView(R.id.top_layout)
    protected LinearLayout topLayout;
    @BindView(R.id.drawer_web_view)
    protected FaroshWebView drawerWebView;
    @BindView(R.id.drawer)
    protected LinearLayout drawer;
    @BindView(R.id.summary_layout)
    protected DrawerLayout drawerLayout;
    @BindView(R.id.speed_spinner)
    protected Spinner speedSpinner;
    @BindView(R.id.summary_share)
    protected ImageButton shareImageButton;


    /**
     * Two-item sheet opened by the share button, offering link sharing or voice-file sharing.
     */
    private FalconBottomSheetDialog shareBottomDialog;

    /**
     * Current playback position in milliseconds, updated from the page's timeupdate events. Tag
     * navigation and button state are computed from it.
     */
    private int playedTime;
    /**
     * Rate last sent to the page's audioRate call, parsed from the spinner label. For example
     * "1.5X" gives 1.5.
     */
    private float playSpeed = 1.0f;
    /**
     * Index into the speed labels in setupSpeedSpinner. The default 1 selects "1.0X", and the
     * value is kept so the spinner can be rebuilt on the same choice.
     */
    private int currentSpinnerPosition = 1;

    private Vibrator vibrator;
    /**
     * True while the user drags the waveform. updateProgress then stops moving the waveform so
     * playback ticks don't fight the drag.
     */
    private boolean scrubbing;
    private boolean isRecording;
    /**
     * From the launching intent. When false the top playback area is hidden, and getAudio forces
     * the audio flag in share links to 0.
     */
    private boolean cacheSyncComplete;

    private boolean isTranslate;
    /**
     * Taken from the user's config. When false, onStop pauses playback.
     */
    private boolean canPlayInBackground;
    private Record.RecordType recordType;
    private RecordDetail recordDetail;
    private List<Fragment> fragments;
    private SummaryPagerAdapter summaryPagerAdapter;
    /**
     * One envelope per summary tab, in tab order. It is kept index-aligned with fragments and
     * moduleName, so any insert or removal must change all three at the same index.
     */
    private ArrayList<SummaryEnvelope> summaryList;
    /**
     * The editable data behind the type 1 tab. createFragments sets it and deletion clears it to
     * null; saveSummary and previewClick read element 0.
     */
    private ArrayList<SummaryBasic> basics;
    private ArrayList<SummaryDecision> decisions;
    private ArrayList<SummaryTodo> todos;
    /**
     * Tab titles, index-aligned with summaryList. addClick checks new names against it to reject
     * duplicates.
     */
    private ArrayList<String> moduleName;
    /**
     * Data for every custom tab, one single-element list each, in the order those tabs appear in
     * summaryList. saveSummary, previewClick and tab deletion rely on that order.
     */
    private ArrayList<ArrayList<SummaryDecision>> customs;
    private PopupWindow articalPop;
    private Config config;
    private LoadingDialog loadingDialog;
    private RedPlum plum;
    //分享
    private FalconShareBottomSheetDialog shareBottomSheetDialog;
    private boolean isShared;
    /**
     * Time in milliseconds taken when link sharing starts. It is passed to fetchShareCode and
     * later placed in the share URL, so both use the same value.
     */
    private long timestamp;
    private long userId;
    private String voiceUrl;
    /**
     * Byte size of the voice stream, read from a Content-Length header. While it is 0, voice-file
     * sharing does nothing.
     */
    private long totalSize;
    private String objectId;
    private AlertDialog downloadDialog;
    private RoundProgressBar downloadProgressBar;
    private DownloadEntity downloadEntity;
    /**
     * Request code for the storage permission, matched in onRequestPermissionsResult.
     */
    private final int REQUEST_CODE = 101;
    private DownloadTask downloadTask;

    /**
     * Reads the intent flags, then subscribes to every view-model output, bound to the lifecycle
     * and delivered on the UI thread. The sticky bus subscription comes last. It feeds the
     * RecordDetail into getDetail, and that leads back to setupViews through the recordDetail
     * output, so the other handlers are already in place by then.
     */
    @Override
    @SuppressLint("CheckResult")
    protected void onCreate(@Nullable final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_summary);
        ButterKnife.bind(this);
        toolbar.setTitle(getString(R.string.summary));

        isRecording = getIntent().getBooleanExtra("com.mivenix.farosh.intent_recording", false);
        cacheSyncComplete = getIntent().getBooleanExtra("com.mivenix.farosh.intent_cache_sync_complete", false);
        isTranslate = getIntent().getBooleanExtra("com.mivenix.farosh.device.translate.is_translate", false);
        // Casting null yields null, so recordType is null when the extra is absent. isOnlineRecord
        // then returns false, and share tracking is skipped.
        recordType = (Record.RecordType) getIntent().getSerializableExtra("com.mivenix.farosh.intent_record_type");
        //绑定data
        viewModel.outputs.user()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(this::setupUser);

        // Kept for showGuideDialog and showArticalPop, which read and update the guide flags on
        // it.
        viewModel.outputs.config()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(__ -> config = __);

        viewModel.outputs.guide()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(__ -> showGuideDialog());

        // Each emitted detail rebuilds the views through setupViews, which also creates
        // loadingDialog. Handlers such as genericApiError and updateSuccess dismiss that dialog.
        viewModel.outputs.recordDetail()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(this::setupViews);

        // The view model echoes back the playing state that playPauseClick read from the page.
        // recordPlayPauseAction then toggles it.
        viewModel.outputs.recordPlayPause()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(this::recordPlayPauseAction);

        viewModel.outputs.nextTag()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(__ -> playNextTag());

        viewModel.outputs.prevTag()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(__ -> playPrevTag());

        // Gives the module list that becomes the summary tabs through summarySections.
        viewModel.outputs.summarySections()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(this::summarySections);

        viewModel.outputs.updateSuccess()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(__ -> updateSuccess());

        viewModel.outputs.genericApiError()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(__ -> {
                    loadingDialog.dismiss();
                    Toast.makeText(this, __, Toast.LENGTH_LONG).show();
                });

        // The pair holds the share code and its type. It arrives after fetchShareCode from the
        // link-share item and opens the channel picker.
        viewModel.outputs.shareCode()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(pair -> addAudioPlayback(pair.first, pair.second));

        // The sticky observable also delivers a RecordDetail posted before this subscription,
        // which is what starts loading the screen.
        StickRxBus.getInstance().toObservableSticky(this, RecordDetail.class)
                .subscribe(e -> viewModel.inputs.getDetail(e));
    }

    /**
     * Stores the user id. It also turns background play on only when the back_play config value is
     * exactly 1; any other value keeps pause-on-stop.
     */
    private void setupUser(User user) {
        userId = user.getUserId();
        canPlayInBackground = user.getConfig().getBack_play() == 1;
    }

    /**
     * Builds the screen for one record. It hides the tag buttons in translate mode, points the
     * drawer WebView at the bundled editor page, and registers the JS bridges and the keyboard
     * listener. It then loads the waveform and marks into scaleView and wires scrubbing to audio
     * seeks. It runs again for each recordDetail emission.
     */
    private void setupViews(RecordDetail recordDetail) {
        this.recordDetail = recordDetail;
        if (isTranslate) {
            prevButton.setVisibility(View.GONE);
            nextButton.setVisibility(View.GONE);
        } else {
            prevButton.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.VISIBLE);
        }
        // Without a completed cache sync there is no playback area to show.
        if (!cacheSyncComplete)
            topLayout.setVisibility(View.GONE);
        loadingDialog = new LoadingDialog(this);
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions
                .requestEach(Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION)
                .subscribe();
        // The playback controls stay disabled until the page reports canplay through AudioEvent.
        // The next-button check below can re-enable next before that point.
        playPauseButton.setEnabled(false);
        nextButton.setEnabled(false);
        prevButton.setEnabled(false);

        vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);

        // Makes webViewOnPageFinished fire for this page. That is where the audio source and the
        // transcript text are pushed in.
        drawerWebView.client().setDelegate(this);
        String url;
        if (isTranslate) {
            url = "file:///android_asset/dist/index.html?platform=android#/editor/translate";
        } else {
            url = "file:///android_asset/dist/index.html?platform=android#/editor/text_field";
        }
        drawerWebView.loadUrl(url);
        // Both bridges are added before the page loads far enough to call them. The page reaches
        // native code through the names "WebViewEvent" and "AudioEvent".
        drawerWebView.addJavascriptInterface(new WebViewEvent(), "WebViewEvent");
        drawerWebView.addJavascriptInterface(new AudioEvent(), "AudioEvent");
        // Lets audioPlay start playback from a native button press, which the page does not see as
        // a user gesture.
        drawerWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        // While not recording, the header and toolbar are hidden when the keyboard opens to give
        // the editor room. When the keyboard closes they come back, and the waveform is redrawn
        // for its restored size.
        SoftKeyBoardListener.setListener(this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {
                if (!isRecording) {
                    topLayout.setVisibility(View.GONE);
                    toolbar.setVisibility(View.GONE);
                }
            }

            @Override
            public void keyBoardHide(int height) {
                if (!isRecording) {
                    topLayout.setVisibility(View.VISIBLE);
                    toolbar.setVisibility(View.VISIBLE);
                    scaleView.drawFrame();
                }
            }
        });

        scaleView.setWaveform(recordDetail.getWaveform());
        // The code treats each waveform sample as 500 ms. For example, 120 samples give a 60,000
        // ms duration.
        scaleView.setDuration(recordDetail.getWaveform().size() * 500);
        List<Integer> markTime = new ArrayList<>();
        for (Mark mark : recordDetail.getMarkList()) {
            markTime.add(mark.getTimestamps());
        }
        scaleView.setMarks(markTime);
        scaleView.drawFrame();

        // At this point playedTime is 0 on first setup, so next is enabled only if some mark is
        // more than 1000 ms into the recording.
        int nextPos = calculatePosOfNearestTag(playedTime, true);
        if (nextPos < 0) {
            nextButton.setEnabled(false);
            nextButton.setImageResource(R.drawable.ic_next_black_24dp);
        } else {
            nextButton.setEnabled(true);
            nextButton.setImageResource(R.drawable.ic_next_white_24dp);
        }

        scaleView.setOnScrollListener(new ScaleView.OnScrollListener() {
            @Override
            public void onStart(final int position) {
                scrubbing = true;
            }

            @Override
            public void onMove(final int position) {
            }

            // On release, the page's audio is moved to the dropped position. Integer division
            // sends whole seconds, so 12,750 ms becomes '12'. The waveform then snaps to the exact
            // millisecond value.
            @Override
            public void onStop(final int position) {
                scrubbing = false;
                String text = String.format("javascript:audioSeek('%s')", position / 1000);
                drawerWebView.evaluateJavascript(text, null);
                scaleView.setPosition(position);
            }
        });

        // Without a voice object id there is nothing to play, so the controls stay hidden.
        // webViewOnPageFinished makes the same check before adding audio.
        if (recordDetail.getRecordVoice() == null || recordDetail.getRecordVoice().getObjectId() == null) {
            topLayout.setVisibility(View.GONE);
        }

        viewModel.inputs.showGuide();
        // The handle callbacks flip the arrow text between "<<" and ">>" and record a tracking
        // event each time the drawer opens.
        DrawerHandle.attach(drawer, R.layout.drawer_handle, 0.4f, new DrawerHandle.OnDrawerListener() {
            @Override
            public void open(View view) {
                if (recordDetail != null) {
                    getPlum().trackMinsDetailOriginRefer(recordDetail.getId());
                }
                ((TextView) view.findViewById(R.id.arrowText)).setText("<<");
            }

            @Override
            public void close(View view) {
                ((TextView) view.findViewById(R.id.arrowText)).setText(">>");
            }
        });
    }

    /**
     * Bridge the page calls for editor events. Only "drag_start" is handled: it closes the drawer
     * and gives a 100 ms vibration.
     */
    class WebViewEvent {

        @JavascriptInterface
        public void event(final String e) {
            // JavascriptInterface methods are called on a WebView background thread, so view work
            // is posted to the UI thread.
            if (e.equals("drag_start")) {
                runOnUiThread(() -> {
                    drawerLayout.closeDrawer(GravityCompat.START, true);
                    vibrator.vibrate(100);
                });
            }
        }
    }

    /**
     * Bridge through which the page's audio element reports playback events. The handled events
     * update progress, button icons and control enablement, all posted to the UI thread.
     */
    class AudioEvent {

        @JavascriptInterface
        public void timeupdate(final float time) {
            runOnUiThread(() -> {
                // The cast applies to time before the multiplication, so the value is truncated to
                // whole seconds. For example, 12.7 becomes 12000 ms.
                playedTime = (int) time * 1000;
                updateProgress();
            });
        }

        @JavascriptInterface
        public void pause() {
            // Both play and pause ask the page for the current state instead of assuming it, and
            // then set the icon to match.
            runOnUiThread(() -> updatePlayPauseButton());
        }

        @JavascriptInterface
        public void play() {
            runOnUiThread(() -> updatePlayPauseButton());
        }

        /**
         * Enables the controls that setupViews disabled. It also builds the speed spinner, which
         * replays the saved speed through its selection listener.
         */
        @JavascriptInterface
        public void canplay() {
            runOnUiThread(() -> {
                playPauseButton.setEnabled(true);
                nextButton.setEnabled(true);
                prevButton.setEnabled(true);
                setupSpeedSpinner();
            });
        }

        @JavascriptInterface
        public void ended() {
        }

        @JavascriptInterface
        public void seeking() {
        }

        @JavascriptInterface
        public void seeked() {
        }

        @JavascriptInterface
        public void ratechange() {
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        pauseAction();
        // Tears down the drawer WebView, and sends an exit tracking event if a record was loaded.
        WebViewHelper.remove(drawerWebView);
        if (recordDetail != null) {
            getPlum().trackMinsDetailMinsExit(recordDetail.getId());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraw is posted so it runs after the view has been laid out again on return.
        scaleView.post(() -> scaleView.drawFrame());
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    /**
     * Leaving the screen pauses audio unless the user's config allows background play.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (!canPlayInBackground) {
            pauseAction();
        }
    }

    /**
     * Reports RESULT_OK to the caller when leaving through back().
     */
    @Override
    public void back() {
        super.back();
        setResult(Activity.RESULT_OK);
    }

    @OnClick(R.id.summary_share)
    public void share() {
        showShareBottomDialog();
    }


    private void addAudioPlayback(final String code, final int type) {

        chooseShareChannel(code, type);
    }

    /**
     * Opens the share-channel picker for a fetched share code. Items 0 to 2 send the link to a
     * messaging channel, with tracking only for online voice-text records. Item 3 copies the link.
     * The URL is built at tap time, so it reflects the voice switch as it is then.
     */
    private void chooseShareChannel(String code, int type) {
        if (recordDetail == null) {
            return;
        }
        BottomSheetGridAdapter adapter = new BottomSheetGridAdapter(this, ShareUtils.getInstance().getNames(), ShareUtils.getInstance().getIcons());
        // Reset for each picker. Any item tap sets it, and the dismiss listener reports a cancel
        // only when no item was tapped.
        isShared = false;
        shareBottomSheetDialog = new FalconShareBottomSheetDialog(this, adapter, (adapterView, view, i, l) -> {
            isShared = true;
            SwitchCompat switchButton = shareBottomSheetDialog.findViewById(R.id.voiceSwitch);
            switch (i) {
                case 0:
                    //分享微信
                    if (isOnlineRecord(recordType)) {
                        getPlum().trackShare(getAudio(switchButton), "mins", "WeChat", getShareUrl(code, type, switchButton));
                    }
                    ShareUtils.getInstance().shareToWeixin(this, getShareUrl(code, type, switchButton), recordDetail.getName(), true);
                    break;
                case 1:
                    //分享钉钉
                    if (isOnlineRecord(recordType)) {
                        getPlum().trackShare(getAudio(switchButton), "mins", "DingDing", getShareUrl(code, type, switchButton));
                    }
                    ShareUtils.getInstance().shareToDing(this, getShareUrl(code, type, switchButton), recordDetail.getName(), false);
                    break;
                case 2:
                    //分享QQ
                    if (isOnlineRecord(recordType)) {
                        getPlum().trackShare(getAudio(switchButton), "mins", "QQ", getShareUrl(code, type, switchButton));
                    }
                    ShareUtils.getInstance().shareToQQ(this, getShareUrl(code, type, switchButton), recordDetail.getName());
                    break;
                case 3:
                    //链接复制
                    ShareUtils.getInstance().copy(this, getShareUrl(code, type, switchButton));
                    break;
                default:
                    break;
            }
        });
        shareBottomSheetDialog.show();

        shareBottomSheetDialog.setOnDismissListener(dialog -> {
            if (!isShared) {
                getPlum().trackShare(0, "mins", "cancel", "");
            }

        });
    }

    /**
     * Builds the share link as the host followed by /#/code/type/timestamp/audio/sharing. For
     * example, code "abc", type 0, timestamp T and audio 1 give "/#/abc/0/T/1/sharing".
     */
    @NonNull
    private String getShareUrl(String code, int type, SwitchCompat switchButton) {
        String host = "https://share.example";
        int audio = getAudio(switchButton);
        Timber.i("chooseShareChannel::audio=" + audio);
        return String.format(Locale.CHINA, "%s/#/%s/%d/%d/%d/sharing", host, code, type, timestamp, audio);
    }

    /**
     * Returns 1 only when the voice switch exists and is checked. If the cache sync is not
     * complete, the switch is hidden and 0 is forced, whatever its state.
     */
    private int getAudio(SwitchCompat switchButton) {
        int audio = 0;
        if (switchButton != null) {
            if (switchButton.isChecked()) {
                audio = 1;
            }
        }
        if (!cacheSyncComplete) {
            if (switchButton != null) {
                switchButton.setVisibility(View.GONE);
            }
            audio = 0;
        }
        return audio;
    }

    /**
     * The page is asked whether it is playing. The JSON result "true" parses to true, and anything
     * else, including "null", parses to false. The answer goes to the view model, which echoes it
     * to recordPlayPauseAction.
     */
    @OnClick(R.id.play_pause)
    public void playPauseClick() {
        drawerWebView.evaluateJavascript("javascript:audioIsPlaying()", value -> {
            boolean playing = Boolean.valueOf(value);
            viewModel.inputs.playPauseClick(playing);
        });
    }

    @OnClick(R.id.next)
    public void nextClick() {
        viewModel.inputs.nextClick();
    }

    @OnClick(R.id.prev)
    public void prevClick() {
        viewModel.inputs.prevClick();
    }

    /**
     * Toggles playback. If the page reported playing it is paused, otherwise it is started.
     */
    private void recordPlayPauseAction(final boolean playing) {
        if (playing) {
            pauseAction();
        } else {
            playAction();
        }
    }

    private void playAction() {
        drawerWebView.evaluateJavascript("javascript:audioPlay()", null);

    }

    private void pauseAction() {
        drawerWebView.evaluateJavascript("javascript:audioPause()", null);
    }


    /**
     * Seeks to the next mark more than a second ahead. Only a positive result seeks, because -1
     * from calculatePosOfNearestTag means none. The page gets whole seconds and the waveform gets
     * the exact milliseconds.
     */
    private void playNextTag() {
        int pos = calculatePosOfNearestTag(playedTime, true);
        if (pos > 0) {
            String text = String.format("javascript:audioSeek('%s')", pos / 1000);
            drawerWebView.evaluateJavascript(text, null);
            scaleView.setPosition(pos);
        }
    }

    /**
     * Mirror of playNextTag, looking backwards for a mark more than a second behind the current
     * position.
     */
    private void playPrevTag() {
        int pos = calculatePosOfNearestTag(playedTime, false);
        if (pos > 0) {
            String text = String.format("javascript:audioSeek('%s')", pos / 1000);
            drawerWebView.evaluateJavascript(text, null);
            scaleView.setPosition(pos);
        }
    }

    private void updateSuccess() {
        loadingDialog.dismiss();
        ToastUtils.makeText(this, getString(R.string.save_sucess), Toast.LENGTH_LONG);
        if (recordDetail != null) {
            // After a save, the detail is requested again so the screen reloads from the server
            // copy.
            viewModel.inputs.refresh(recordDetail.getId());
        }
        LoadingDialog loadingDialog = new LoadingDialog(this);
        loadingDialog.insShow();

    }

    /**
     * Rebuilds every summary tab from the envelope list. fragments, moduleName and customs are
     * rebuilt together in createFragments, and the adapter is replaced. Long-press delete
     * listeners are then attached to each tab view at its index.
     */
    private void summarySections(List<SummaryEnvelope> summaryDataList) {
        fragments = new ArrayList<>();
        summaryList = new ArrayList();
        summaryList.addAll(summaryDataList);
        fragments = createFragments(summaryList);
        summaryPagerAdapter = new SummaryPagerAdapter(getSupportFragmentManager(), fragments, summaryList, viewModel.inputs);
        sortViewPager.setAdapter(summaryPagerAdapter);
        sortTabLayout.setupWithViewPager(sortViewPager);
        // Keeps every tab page alive so that unsaved edits in the fragments survive paging.
        // ViewPager raises a limit below 1 to 1.
        sortViewPager.setOffscreenPageLimit(summaryPagerAdapter.getCount() - 1);

        // The first child of the tab layout is taken as the row of tab views, whose children come
        // in page order, so child i matches summaryList index i.
        LinearLayout ll = (LinearLayout) sortTabLayout.getChildAt(0);
        sortTabLayout.setLongClickable(true);
        for (int i = 0; i < ll.getChildCount(); i++) {
            View child = ll.getChildAt(i);
            setLongListener(ll, child, i);
        }
    }

    private List<Fragment> createFragments(List<SummaryEnvelope> summaryList) {

        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        List<Fragment> fragmentList = new ArrayList<>(summaryList.size());

        Bundle bundle;
        moduleName = new ArrayList<>();
        customs = new ArrayList<>();
        for (int i = 0; i < summaryList.size(); i++) {
            switch (summaryList.get(i).getType()) {
                // basic info summary
                case 1: {
                    // getValue is untyped, so it is written back to JSON and read again as a
                    // SummaryBasic. This turns a generic parsed structure into the model.
                    String basicStr = gson.toJson(summaryList.get(i).getValue());
                    SummaryBasic summaryBasic = gson.fromJson(basicStr, SummaryBasic.class);
                    moduleName.add("基本信息");
                    basics = new ArrayList<SummaryBasic>();
                    basics.add(summaryBasic);
                    SummaryBasicFragment summaryBasicFragment = SummaryBasicFragment.newInstance(basics);
                    bundle = summaryBasicFragment.getArguments();
                    if (recordDetail != null) {
                        bundle.putLong("com.mivenix.farosh.intent_record_id", recordDetail.getId());
                        bundle.putSerializable("com.mivenix.farosh.intent_record_status", recordDetail.getRecordStatus());
                    }
                    summaryBasicFragment.setArguments(bundle);
                    fragmentList.add(summaryBasicFragment);
                    break;
                }
                // decision summary
                case 2: {
                    // The decision value is cast directly to String. Decision and custom modules
                    // both hold one text, wrapped in a SummaryDecision.
                    String decisionStr = (String) summaryList.get(i).getValue();
                    moduleName.add("决策事项");
                    SummaryDecision summaryDecision = new SummaryDecision();
                    summaryDecision.setDecision(decisionStr);
                    decisions = new ArrayList<>();
                    decisions.add(summaryDecision);
                    SummaryDecisionFragment summaryDecisionFragment = SummaryDecisionFragment.newInstance(decisions);
                    bundle = summaryDecisionFragment.getArguments();
                    if (recordDetail != null) {
                        bundle.putLong("com.mivenix.farosh.intent_record_id", recordDetail.getId());
                    }
                    bundle.putBoolean("com.mivenix.farosh.intent_summary_iscustom", false);
                    summaryDecisionFragment.setArguments(bundle);
                    fragmentList.add(summaryDecisionFragment);
                    break;
                }
                //Todo summary
                case 3: {
                    String todoStr = gson.toJson(summaryList.get(i).getValue());
                    moduleName.add("待办事项");
                    // A TypeToken keeps the element type, so Gson builds SummaryTodo objects
                    // instead of generic maps. A null result, for example from a null value,
                    // becomes an empty list.
                    Type type = new TypeToken<List<SummaryTodo>>() {
                    }.getType();
                    todos = gson.fromJson(todoStr, type);
                    if (todos == null) {
                        todos = new ArrayList<>();
                    }
                    SummaryTodoFragment summaryTodoFragment = SummaryTodoFragment.newInstance(todos);
                    bundle = summaryTodoFragment.getArguments();
                    if (recordDetail != null) {
                        bundle.putLong("com.mivenix.farosh.intent_record_id", recordDetail.getId());
                    }
                    summaryTodoFragment.setArguments(bundle);
                    fragmentList.add(summaryTodoFragment);
                    break;
                }
                //custom summary
                default: {
                    // Any type other than 1, 2 or 3 is a custom module. Its title comes from the
                    // envelope's own name, and it is edited with the same fragment as decisions,
                    // with the custom flag set.
                    String customStr = (String) summaryList.get(i).getValue();
                    moduleName.add(summaryList.get(i).getName());
                    SummaryDecision summaryDecision = new SummaryDecision();
                    summaryDecision.setDecision(customStr);
                    ArrayList<SummaryDecision> custom = new ArrayList<>();
                    custom.add(summaryDecision);
                    customs.add(custom);
                    SummaryDecisionFragment summaryDecisionFragment = SummaryDecisionFragment.newInstance(custom);
                    bundle = summaryDecisionFragment.getArguments();
                    if (recordDetail != null) {
                        bundle.putLong("com.mivenix.farosh.intent_record_id", recordDetail.getId());
                    }
                    bundle.putBoolean("com.mivenix.farosh.intent_summary_iscustom", true);
                    summaryDecisionFragment.setArguments(bundle);
                    fragmentList.add(summaryDecisionFragment);
                    break;
                }
            }

        }

        return fragmentList;
    }

    /**
     * Copies the edited data back into the envelopes, in place, sends them as the save body, and
     * also sends the de-duplicated contacts from the basic module. loadingDialog is dismissed by
     * the updateSuccess or genericApiError handlers.
     */
    @OnClick(R.id.save_summary)
    public void saveSummary() {
        if (recordDetail != null) {
            getPlum().trackMinsDetailMinsSave(recordDetail.getId());
        }
        loadingDialog.show();
        SummaryBody summaryBody = new SummaryBody();
        // Each module's value goes into that module's own slot, found by its type; moduleName and
        // summaryList stay index-aligned, and custom modules are taken from customs in tab order.
        int custom = 0;
        for (int index = 0; index < summaryList.size(); index++) {
            SummaryEnvelope envelope = summaryList.get(index);
            // Names are written back from moduleName so that titles of added custom tabs are
            // saved.
            envelope.setName(moduleName.get(index));
            switch (envelope.getType()) {
                case 1:
                    if (basics != null && basics.size() > 0) {
                        basics.get(0).checkRepeat();
                        envelope.setValue(basics.get(0));
                    }
                    break;
                case 2:
                    if (decisions != null && decisions.size() > 0) {
                        envelope.setValue(decisions.get(0).getDecision());
                    }
                    break;
                case 3:
                    if (todos != null) {
                        envelope.setValue(todos);
                    }
                    break;
                default:
                    // Every non-standard module is saved as type 4, and its text is taken from the
                    // next entry in customs.
                    envelope.setType(4);
                    envelope.setValue(customs.get(custom++).get(0).getDecision());
                    break;
            }
        }
        summaryBody.setContent(summaryList);
        if (recordDetail != null) {
            viewModel.inputs.saveSummaryClick(recordDetail.getId(), summaryBody);
        }
        // Contacts are sent only when the basic module still exists; after it is deleted, basics
        // is null.
        if (basics != null && basics.size() > 0) {
            viewModel.inputs.updateContacts(getAllContacts(basics.get(0)));
        }
    }

    /**
     * Merges the presenter, recorder and participants through a HashSet, so duplicates collapse
     * and the output order is not defined. For example, presenter "A", recorder "A" and
     * participants ["A","B"] give two names.
     */
    private List<String> getAllContacts(SummaryBasic basic) {
        Set<String> allContact = new HashSet<>();
        if (basic.getPresenter() != null) {
            allContact.add(basic.getPresenter());
        }
        if (basic.getRecorder() != null) {
            allContact.add(basic.getRecorder());
        }
        if (basic.getParticipants() != null) {
            allContact.addAll(basic.getParticipants());
        }
        return new ArrayList<>(allContact);
    }

    /**
     * Shows a read-only preview of all modules. If every module is absent or empty it shows a
     * short toast instead. A decision counts as empty when its text is empty.
     */
    @OnClick(R.id.preview)
    public void previewClick() {
        if (recordDetail != null) {
            getPlum().trackMinsDetailMinsPreview(recordDetail.getId());
        }
        if ((basics == null || basics.size() == 0)
                && (decisions == null || decisions.size() == 0 || TextUtils.isEmpty(decisions.get(0).getDecision()))
                && (todos == null || todos.size() == 0)
                && (customs == null || customs.size() == 0)) {
            Toast.makeText(getApplicationContext(), "暂无纪要内容", Toast.LENGTH_SHORT).show();
            return;
        }

        // Deleted modules are null here and are passed on as null.
        SummaryBasic basic = basics == null ? null : basics.get(0);
        SummaryDecision decision = decisions == null ? null : decisions.get(0);
        FragmentManager fm = getSupportFragmentManager();
        // Each custom module's name, taken from its own place in moduleName, in the order of customs.
        ArrayList<String> customNames = new ArrayList<>();
        for (int i = 0; i < summaryList.size(); i++) {
            int type = summaryList.get(i).getType();
            if (type != 1 && type != 2 && type != 3) {
                customNames.add(moduleName.get(i));
            }
        }
        SummaryPreviewFragment summaryPreviewFragment = SummaryPreviewFragment.newInstance(basic, decision, todos, customs, customNames);
        summaryPreviewFragment.show(fm, "preview");
    }

    /**
     * Asks for a name and adds a new, empty custom module. The name must be new and must not be
     * blank after spaces are removed. The module is appended at the same end of customs,
     * moduleName, summaryList and fragments, so all four stay aligned.
     */
    @OnClick(R.id.add)
    public void addClick() {
        EditDialog editDialog = new EditDialog(this, "自定义纪要模块", "请输入模块名称", view -> {
            String mName = (String) view.getTag();
            // Names are compared exactly, so "A" and "A " count as different names.
            if (moduleName != null && moduleName.contains(mName)) {
                ToastUtils.makeText(this, "模块名不能重复", Toast.LENGTH_LONG);
                return;
            }
            if (!TextUtils.isEmpty(mName.replace(" ", ""))) {
                ArrayList<SummaryDecision> custom = new ArrayList<>();
                SummaryDecision decision = new SummaryDecision();
                decision.setDecision("");
                custom.add(decision);
                if (customs == null) {
                    customs = new ArrayList<>();
                }

                customs.add(custom);
                // Appended in the same step as summaryList below, to keep titles index-aligned
                // with the envelopes.
                moduleName.add(mName);
                SummaryEnvelope condition = new SummaryEnvelope();
                condition.setType(4);
                condition.setName(mName);
                condition.setValue("");
                summaryList.add(condition);

                SummaryDecisionFragment customFragment = SummaryDecisionFragment.newInstance(custom);
                Bundle bundle = customFragment.getArguments();
                if (recordDetail != null) {
                    bundle.putLong("com.mivenix.farosh.intent_record_id", recordDetail.getId());
                }
                bundle.putBoolean("com.mivenix.farosh.intent_summary_iscustom", true);
                fragments.add(customFragment);
                // A new adapter is set instead of a notify call, so the tab row is rebuilt and the
                // new tab appears.
                summaryPagerAdapter = new SummaryPagerAdapter(getSupportFragmentManager(), fragments, summaryList, viewModel.inputs);
                sortViewPager.setAdapter(summaryPagerAdapter);

                // Jumps to the new tab, which is last. Long-press listeners are then attached
                // again so the new tab view gets one.
                sortViewPager.setCurrentItem(summaryPagerAdapter.getCount() - 1, true);
                LinearLayout ll = (LinearLayout) sortTabLayout.getChildAt(0);
                for (int i = 0; i < ll.getChildCount(); i++) {
                    View child = ll.getChildAt(i);
                    setLongListener(ll, child, i);
                }
                sortViewPager.setSelected(true);
            } else {
                ToastUtils.makeText(this, "模块名不能为空", Toast.LENGTH_LONG);
            }
        });
        editDialog.show();
    }

    /**
     * Returns the timestamp of the nearest mark more than 1000 ms away in the given direction, or
     * -1 if there is none or no record is loaded. It scans in list order, so it relies on the
     * marks being in ascending time order. For example, with marks [5000, 12000, 30000] and pos
     * 11500, forward gives 30000, because 12000 is only 500 ms ahead, and backward gives 5000.
     */
    private int calculatePosOfNearestTag(int pos, boolean forward) {
        if (recordDetail == null) {
            return -1;
        }
        List<Mark> tags = recordDetail.getMarkList();
        if (forward) {
            for (int i = 0; i < tags.size(); i++) {
                // The 1000 ms gap keeps "next" from returning a mark the playhead is already
                // sitting on.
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
    public void webViewOnPageStarted(@NonNull final FaroshWebViewClient webViewClient, @Nullable final String url) {

    }

    /**
     * Runs once the editor page has loaded, so its JS functions exist. It gives the page the audio
     * stream URL, starts the size lookup for voice sharing, and pushes the transcript. In
     * translate mode both texts are pushed as JSON; otherwise plain text is pushed and editing is
     * turned off.
     */
    @Override
    public void webViewOnPageFinished(@NonNull final FaroshWebViewClient webViewClient, @Nullable final String url) {
        if (recordDetail == null) {
            return;
        }
        if (recordDetail.getRecordVoice() != null && recordDetail.getRecordVoice().getObjectId() != null) {
            objectId = recordDetail.getRecordVoice().getObjectId();
            // Remembered for downLoadFile, which downloads this same URL under objectId plus
            // ".mp3".
            voiceUrl = ApiEndpoint.PRODUCTION.local(HttpUrl.get("https://share.example/audio/stream/v1?objectId=" + objectId)).toString();
            String text = String.format("javascript:addAudio('%s')", voiceUrl);
            drawerWebView.evaluateJavascript(text, null);
            getFileInfo(voiceUrl);
        }

        if (isTranslate) {
            String orignalText = recordDetail.getContent();
            if (!TextUtils.isEmpty(orignalText)) {
                Gson gson = new Gson();
                // The contents are already JSON. They are re-serialized so they can go into the
                // call as literals. If either text fails to parse, setData is not called.
                String original = toJsonLiteral(gson, orignalText);
                String translating = "";
                if (!TextUtils.isEmpty(recordDetail.getTranslateContent())) {
                    translating = toJsonLiteral(gson, recordDetail.getTranslateContent());
                }
                if (original != null && translating != null) {
                    String text = String.format("javascript:setData(%s,%s)", original, translating);
                    drawerWebView.evaluateJavascript(text, null);
                }
            }
        } else {
            String text = recordDetail.getContent();
            if (!TextUtils.isEmpty(text)) {
                // Gson quotes and escapes the text, so it arrives as a valid JS string literal
                // inside setText(...).
                String setTextJs = String.format("javascript:setText(%s)", new Gson().toJson(text));
                drawerWebView.evaluateJavascript(setTextJs, null);
                // Formats as enable(false), which keeps the transcript read-only in this mode.
                String enableJs = String.format("javascript:enable(%s)", false);
                drawerWebView.evaluateJavascript(enableJs, null);
            }
        }
    }

    @Override
    public void webViewPageIntercepted(@NonNull final FaroshWebViewClient webViewClient, @NonNull final String url) {

    }

    /**
     * Parses json and serializes it again as compact JSON. If Gson yields no element, it returns
     * the literal "null". On a parse error it logs and returns null.
     */
    @Nullable
    private static String toJsonLiteral(Gson gson, String json) {
        try {
            JsonElement element = gson.fromJson(json, JsonElement.class);
            return element == null ? "null" : gson.toJson(element);
        } catch (JsonParseException e) {
            Timber.w(e, "toJsonLiteral::invalid content");
            return null;
        }
    }

    /**
     * Created on first use from the environment and reused afterwards.
     */
    public RedPlum getPlum() {
        if (plum == null) {
            plum = environment().redPlum();
        }

        return plum;
    }


    /**
     * Long-press on a tab asks for confirmation, then deletes that module from its data holder,
     * summaryList, fragments and moduleName at the same index. The position is fixed when the
     * listener is made, so after each deletion every tab gets a new listener with its current
     * index.
     */
    private void setLongListener(final ViewGroup vg, View tab, final int position) {
        tab.setOnLongClickListener(view -> {
            ConfirmDialog deleteDialog = new ConfirmDialog(this, "确定删除该纪要模块？", view1 -> {
                Timber.d("delete -> %s form TableLayout, list size = %s", position, summaryList.size());
                // Standard modules are dropped by clearing their list and setting it to null,
                // which saveSummary and previewClick treat as absent.
                switch (summaryList.get(position).getType()) {
                    case 1: {
                        if (basics != null && basics.size() > 0) {
                            basics.clear();
                            basics = null;
                        } else {
                            Timber.i("try to clear basic data, but basic is already empty!");
                        }
                        break;
                    }
                    case 2: {
                        if (decisions != null && decisions.size() > 0) {
                            decisions.clear();
                            decisions = null;
                        } else {
                            Timber.i("try to clear decisions data, but decisions is already empty!");
                        }
                        break;
                    }
                    case 3: {
                        if (todos != null && todos.size() > 0) {
                            todos.clear();
                            todos = null;
                        } else {
                            Timber.i("try to clear todos data, but todos is already empty!");
                        }
                        break;
                    }
                    default: {
                        if (customs != null && customs.size() > 0) {
                            // The custom's place in customs is the number of custom tabs
                            // before it.
                            int index = 0;
                            for (int k = 0; k < position; k++) {
                                int type = summaryList.get(k).getType();
                                if (type != 1 && type != 2 && type != 3) {
                                    index++;
                                }
                            }

                            customs.remove(index);
                        } else {
                            Timber.i("try to clear customs data, but customs is already empty!");
                        }
                        break;
                    }
                }

                // summaryList and fragments must shrink before notifyDataSetChanged, because the
                // adapter was built on these same lists.
                summaryList.remove(position);
                fragments.remove(position);
                summaryPagerAdapter.notifyDataSetChanged();
                LinearLayout linearLayout = (LinearLayout) sortTabLayout.getChildAt(0);
                for (int i = 0; i < linearLayout.getChildCount(); i++) {
                    View child = linearLayout.getChildAt(i);
                    setLongListener(linearLayout, child, i);
                }
                // Moves to the tab before the deleted one, or to the first tab when index 0 was
                // deleted.
                sortViewPager.setCurrentItem(position != 0 ? position - 1 : 0, true);
                sortViewPager.setSelected(true);
                // Removed last. moduleName is not read by the removal steps above, so this order
                // is fine.
                moduleName.remove(position);
            });

            deleteDialog.show();
            return false;
        });

    }

    @Override
    protected Pair<Integer, Integer> exitTransition() {
        return TransitionUtils.slideInFromLeft();
    }

    /**
     * 显示引导层
     */
    private void showGuideDialog() {
        // Shows the first-run guide only when the config flag is set. The flag is cleared and
        // saved before the dialog appears, so it is shown once. Confirming it leads to the second
        // guide step on the drawer handle.
        if (config != null && config.isIfShowSummaryGuide()) {
            config.setIfShowSummaryGuide(false);
            environment().currentConfig().refresh(config);
        } else {
            return;
        }
        ConfirmDialog deleteDialog = new ConfirmDialog(this, "",
                v -> {
                    showArticalPop(findViewById(R.id.layout_drawer_handle));
                });
        deleteDialog.show();
        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
        // Window attributes are changed after show(), so the width set to the full screen applies
        // to the dialog's window.
        WindowManager.LayoutParams p = deleteDialog.getWindow().getAttributes();  //获取对话框当前的参数值
        Point point = new Point();
        d.getSize(point);
        p.width = point.x; //宽度设置为屏幕
        deleteDialog.getWindow().setAttributes(p);
        deleteDialog.setImage(R.drawable.img_note);
        deleteDialog.setContentText(getString(R.string.summary_guide_hint));
        deleteDialog.setCancelText(getString(R.string.jump));
        deleteDialog.setConfirmText(getString(R.string.ok));
    }

    /**
     * 显示第二步指引图标
     */
    private void showArticalPop(View parent) {
        // Second guide step. It runs only when its own flag is set and the anchor view exists, and
        // it clears and saves that flag first. The popup is built once and reused. It is neither
        // focusable nor closed by outside taps, so its button is the only way to close it, which
        // also restores the dimmed background.
        if (config != null && config.isIfShowArticleGuide() && parent != null) {
            config.setIfShowArticleGuide(false);
            environment().currentConfig().refresh(config);
        } else {
            return;
        }
        if (articalPop == null) {
            View contentView = LayoutInflater.from(this).inflate(R.layout.guide_artical, null);
            contentView.findViewById(R.id.image_hint).setBackgroundResource(R.drawable.img_guide1);
            contentView.findViewById(R.id.button).setOnClickListener(v -> {
                articalPop.dismiss();
            });
            articalPop = new PopupWindow(contentView, DeviceUtils.dip2px(this, 250), ViewGroup.LayoutParams.WRAP_CONTENT);
            //不能获取焦点,禁止返回键，以及点击外围消失
            articalPop.setFocusable(false);
            articalPop.setOutsideTouchable(false);

            //关闭时恢复背景透明度
            articalPop.setOnDismissListener(() -> DeviceUtils.setBackgroundAlpha(this, 1.0f));


        }
        int[] location = new int[2];
        parent.getLocationInWindow(location);
        DeviceUtils.setBackgroundAlpha(this, 0.5f);
        // Measured with unspecified specs so its height is known before showing, for centering.
        articalPop.getContentView().measure(0, 0);
        // Places the popup just right of the anchor and centers it vertically on it. For example,
        // an anchor at (0, 800), 40 wide and 120 high, with a popup 200 high gives x = 40 and y =
        // 800 + 60 - 100 = 760.
        articalPop.showAtLocation(parent, Gravity.NO_GRAVITY,
                location[0] + parent.getWidth(),
                location[1] + parent.getHeight() / 2 - articalPop.getContentView().getMeasuredHeight() / 2);
    }

    /**
     * Shows the speed picker once audio can play. Picking an item sets the page's audio rate and
     * the waveform speed together, so both advance at the same rate.
     */
    private void setupSpeedSpinner() {
        speedSpinner.setVisibility(View.VISIBLE);
        String[] speeds = {"0.5X", "1.0X", "1.5X", "2.0X"};
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, R.layout.spinner_play_speed, speeds);
        speedSpinner.setAdapter(arrayAdapter);
        speedSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                currentSpinnerPosition = position;
                TextView textView = view.findViewById(R.id.speedText);
                textView.setTextColor(getResources().getColor(R.color.white));
                String item = parent.getItemAtPosition(position).toString();
                // The first three characters of each label are the number. For example, "0.5X"
                // gives 0.5.
                playSpeed = Float.valueOf(item.substring(0, 3));
                String text = String.format("javascript:audioRate(%s)", playSpeed);
                drawerWebView.evaluateJavascript(text, null);
                scaleView.setSpeed(playSpeed);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Restores the remembered choice without animation. This makes the listener send the same
        // rate again after a rebuild.
        speedSpinner.setSelection(currentSpinnerPosition, false);
        viewModel.inputs.showGuide();
    }

    /**
     * While the guide popup is showing, every touch on the activity window is dropped, so only the
     * popup's own window reacts.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        if (articalPop != null && articalPop.isShowing()) {
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Called on each timeupdate. It moves the waveform unless the user is dragging it, and enables
     * each tag button only when a mark exists more than a second away in that direction, swapping
     * between the white and black icons.
     */
    private void updateProgress() {
        if (!scrubbing) {
            scaleView.setPosition(playedTime);
        }
        if (calculatePosOfNearestTag(playedTime, true) < 0) {
            nextButton.setEnabled(false);
            nextButton.setImageResource(R.drawable.ic_next_black_24dp);
        } else {
            nextButton.setEnabled(true);
            nextButton.setImageResource(R.drawable.ic_next_white_24dp);
        }
        int pos = calculatePosOfNearestTag(playedTime, false);
        if (pos < 0) {
            prevButton.setEnabled(false);
            prevButton.setImageResource(R.drawable.ic_prev_black_24dp);
        } else {
            prevButton.setEnabled(true);
            prevButton.setImageResource(R.drawable.ic_prev_white_24dp);
        }
    }

    /**
     * Asks the page for the real playing state and sets the icon from it: pause while playing,
     * play otherwise.
     */
    private void updatePlayPauseButton() {
        drawerWebView.evaluateJavascript("javascript:audioIsPlaying()", value -> {
            boolean playing = Boolean.valueOf(value);
            if (playing) {
                playPauseButton.setImageResource(R.drawable.ic_pause_white_24dp);
            } else {
                playPauseButton.setImageResource(R.drawable.ic_play_arrow_white_24dp);
            }
        });
    }

    /**
     * True only for a voice-text record while the BLE agent is not recording. It decides whether
     * share events are tracked.
     */
    private boolean isOnlineRecord(Record.RecordType recordType) {
        return recordType == Record.RecordType.VOICE_TEXT_RECORD
                && !BleAgentManager.getInstance().isRecording();
    }

    private boolean isOnlineTranslate(Record.RecordType recordType) {
        return recordType == Record.RecordType.TRANSLATION
                && !BleAgentManager.getInstance().isTranslating();
    }


    /**
     * Requests the stream URL and reads its Content-Length header into totalSize, which the
     * download needs. If the header is missing or the call fails, totalSize stays as it was, 0 at
     * first, and voice sharing does nothing.
     */
    private void getFileInfo(String fileUrl) {

        ApiClientType client = environment().apiClient();
        Call<Void> call = client.getFileInfo(fileUrl);
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(@NonNull Call<Void> call, @NonNull Response<Void> response) {
                String length = response.headers().get("Content-Length");
                if (!TextUtils.isEmpty(length)) {
                    totalSize = Long.parseLong(length);

                }

            }

            @Override
            public void onFailure(@NonNull Call<Void> call, Throwable t) {

            }
        });
    }

    /**
     * Builds the share sheet. Item 0 stamps a timestamp and asks the view model for a share code,
     * which later opens chooseShareChannel through the shareCode output. Item 1 goes through the
     * storage permission check to share the voice file.
     */
    private void showShareBottomDialog() {
        ArrayList<String> moduleName = new ArrayList<>();
        moduleName.add("链接分享");
        moduleName.add(getString(R.string.share_voice));
        ArrayList<Drawable> moduleIcon = new ArrayList<>();
        moduleIcon.add(getDrawable(R.drawable.ico_link));
        moduleIcon.add(getDrawable(R.drawable.ico_download));
        ShareBottomSheetGridAdapter sheetGridAdapter = new ShareBottomSheetGridAdapter(this, moduleName, moduleIcon);
        shareBottomDialog = new FalconBottomSheetDialog(this, sheetGridAdapter, (adapterView, view, i, l) -> {
            switch (i) {
                case 0:
                    if (recordDetail == null) {
                        return;
                    }
                    getPlum().trackOnlineRecordShare(recordDetail.getId());
                    // The same timestamp goes into the code request and, through the field, into
                    // the URL built later.
                    timestamp = System.currentTimeMillis();
                    viewModel.inputs.fetchShareCode(timestamp, recordDetail.getId(), 0);
                    shareBottomDialog.dismiss();
                    break;
                case 1:
                    checkPermission();
                    shareBottomDialog.dismiss();
                    break;
                default:
                    break;
            }
        });
        shareBottomDialog.show();
        shareBottomDialog.findViewById(R.id.grid_layout).setBackgroundColor(getColor(R.color.gray_f7f7f7));
        shareBottomDialog.findViewById(R.id.share_cancel).setBackgroundColor(getColor(R.color.white));

    }

    /**
     * checkSelfPermission returns -1 (PERMISSION_DENIED) when storage access is missing. Then the
     * request goes out and the result comes back in onRequestPermissionsResult; otherwise sharing
     * continues at once.
     */
    private void checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == -1) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE);
        } else {
            shareVoiceFile();
        }
    }

    /**
     * A size of 0 means the Content-Length lookup hasn't given a value, so no download starts.
     */
    private void shareVoiceFile() {
        if(totalSize!=0){
            downLoadFile(totalSize);
        }
    }


    /**
     * Shares the voice file from the export folder, which is created first if missing. A file
     * already there with exactly the expected byte length is shared directly. Otherwise a download
     * task is queued, and the file is shared when it finishes.
     */
    private void downLoadFile(final long totalSize) {
        File file = new File(GlobalData.MIVENIX_DERIVE_FILE_PATH);
        if (!file.exists()) {
            file.mkdirs();
        }
        Timber.i("downLoadFile::file.exists=" + file.exists());
        downloadEntity = new DownloadEntity();//下载实体类
        downloadEntity.setUrl(voiceUrl);
        downloadEntity.setTotalSize(totalSize);
        downloadEntity.setFilePath(file.getPath());
        // The object id names the file, so the same recording maps to the same cached file on each
        // share.
        downloadEntity.setFileName(objectId + ".mp3");
        final String filePath = downloadEntity.filePath + "/" + downloadEntity.fileName;

        // A partial file from an earlier attempt has a smaller length and is downloaded again.
        if (new File(filePath).exists() && new File(filePath).length() == totalSize) {
            ShareUtils.getInstance().shareVoiceFile(filePath, this);
            return;
        }
        downloadTask = new DownloadTask(downloadEntity);
        downloadTask.setListener(new DownloadTaskListener() {
            @Override
            public void onStart(DownloadTask task) {

            }

            @Override
            public void onFinish(DownloadTask task) {
                //下载完成
                if (downloadDialog != null) {
                    downloadDialog.dismiss();
                }
                ShareUtils.getInstance().shareVoiceFile(filePath, SummaryActivity.this);
            }

            @Override
            public void onProgress(DownloadTask task, DownloadProgressMessage progressMessage) {
                Timber.i("onProgress::message=" + progressMessage);
                updateDownloadProgress(progressMessage);
            }
        });
        DownloadManager.getInstance().addTask(downloadTask);
    }

    /**
     * Turns a progress message into a whole percentage. For example, 1,500,000 of 10,000,000 bytes
     * gives 15. The dialog is opened when the percentage equals 1, and it then shows the sizes in
     * MB and the round progress bar.
     */
    private void updateDownloadProgress(DownloadProgressMessage progressMessage) {
        if (progressMessage == null) {
            return;
        }
        int progress = (int) (progressMessage.completeSize / (float) progressMessage.totalSize * 100);
        Timber.i("updateDownloadProgress::progress=" + progress);
        if (progress == 1) {
            showDownLoadDialog();
        }
        if (downloadDialog != null) {
            TextView progressText = downloadDialog.findViewById(R.id.progressText);
            progressText.setText("下载中" + FaroshUtils.getFormatSizeFromByteToMB(progressMessage.completeSize) + "/" + FaroshUtils.getFormatSizeFromByteToMB(progressMessage.totalSize, 1));
        }
        if (downloadProgressBar != null) {
            downloadProgressBar.setProgress(progress);
        }
    }

    /**
     * Opens the progress dialog unless one is already showing. Its cancel action closes the
     * dialog, deletes the partial file and cancels the task.
     */
    private void showDownLoadDialog() {
        if (downloadDialog != null && downloadDialog.isShowing()) {
            return;
        }
        downloadDialog = new AlertDialog.Builder(this).create();
        View view = View.inflate(this, R.layout.dialog_download_progress, null);
        downloadProgressBar = view.findViewById(R.id.progressBar);
        downloadProgressBar.setRoundColor(Color.parseColor("#F0F0F0"));
        downloadProgressBar.setRoundProgressColor(getResources().getColor(R.color.primary));
        downloadDialog.setView(view);
        downloadDialog.show();
        view.findViewById(R.id.cancelText).setOnClickListener(v -> {
            if (downloadDialog != null) {
                downloadDialog.dismiss();
            }
            deleteFile();
            DownloadManager.getInstance().cancelTask(downloadTask);

        });
    }


    /**
     * Removes the target file of the current download entity, if one has been set up.
     */
    private void deleteFile() {
        if (downloadEntity == null) {
            return;
        }
        new File(downloadEntity.filePath, downloadEntity.fileName).delete();
    }

    /**
     * Only code 101 is handled, and only its first entry is checked, since that request asked for
     * the one storage permission. Sharing continues when it was granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE && permissions.length > 0) {
            if (permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    shareVoiceFile();
                }
            }
        }
    }
}
