/*
 * Runs the note screen for one recording. The view model streams the user, config, record detail,
 * note text, image URLs and share codes, and the activity renders them into an editor web view and
 * a read-only drawer web view. It drives audio playback by calling JavaScript functions on the
 * editor page. Playback events come back through the AudioEvent bridge into playedTime, which
 * moves the waveform position and enables or disables the previous and next mark buttons.
 * setupViews has to run before the page-finished callback and before any button use, because those
 * read recordDetail, editBar and loadingDialog, which it creates. Voice sharing downloads the
 * audio using a byte size taken from a header request, while link sharing asks the view model for
 * a share code.
 */
package com.mivenix.farosh.ui.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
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
import android.view.inputmethod.InputMethodManager;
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

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.mivenix.farosh.R;
import com.mivenix.farosh.libs.ApiEndpoint;
import okhttp3.HttpUrl;
import com.mivenix.farosh.libs.BaseActivity;
import com.mivenix.farosh.libs.Config;
import com.mivenix.farosh.libs.RedPlum;
import com.mivenix.farosh.libs.qualifiers.RequiresActivityViewModel;
import com.mivenix.farosh.libs.rx.transformers.Transformers;
import com.mivenix.farosh.libs.utils.FaroshUtils;
import com.mivenix.farosh.libs.utils.FileUtils;
import com.mivenix.farosh.libs.utils.ShareUtils;
import com.mivenix.farosh.libs.utils.ToastUtils;
import com.mivenix.farosh.libs.utils.TransitionUtils;
import com.mivenix.farosh.models.DownloadProgressMessage;
import com.mivenix.farosh.models.GlobalData;
import com.mivenix.farosh.models.Mark;
import com.mivenix.farosh.models.RecordDetail;
import com.mivenix.farosh.models.User;
import com.mivenix.farosh.models.device.DeviceUtils;
import com.mivenix.farosh.services.ApiClientType;
import com.mivenix.farosh.services.FaroshWebViewClient;
import com.mivenix.farosh.services.filedownload.DownloadManager;
import com.mivenix.farosh.services.filedownload.DownloadTask;
import com.mivenix.farosh.services.filedownload.DownloadTaskListener;
import com.mivenix.farosh.services.filedownload.entity.DownloadEntity;
import com.mivenix.farosh.ui.adapters.BottomSheetGridAdapter;
import com.mivenix.farosh.ui.adapters.ShareBottomSheetGridAdapter;
import com.mivenix.farosh.ui.helper.DrawerHandle;
import com.mivenix.farosh.ui.helper.SoftKeyBoardListener;
import com.mivenix.farosh.ui.helper.WebViewHelper;
import com.mivenix.farosh.ui.toolbars.FaroshToolbar;
import com.mivenix.farosh.ui.views.ConfirmDialog;
import com.mivenix.farosh.ui.views.FalconBottomSheetDialog;
import com.mivenix.farosh.ui.views.FalconShareBottomSheetDialog;
import com.mivenix.farosh.ui.views.FaroshWebView;
import com.mivenix.farosh.ui.views.LoadingDialog;
import com.mivenix.farosh.ui.views.RoundProgressBar;
import com.mivenix.farosh.ui.views.ScaleView;
import com.mivenix.farosh.viewmodels.NoteViewModel;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

/**
 * Binds NoteViewModel.ViewModel as this activity's view model. The activity is also the delegate
 * of the editor web view's client, so it learns when the editor page has finished loading.
 */
@RequiresActivityViewModel(NoteViewModel.ViewModel.class)
public class NoteActivity extends BaseActivity<NoteViewModel.ViewModel> implements FaroshWebViewClient.Delegate {

    @BindView(R.id.toolbar)
    protected FaroshToolbar toolbar;
    @BindView(R.id.note_layout)
    protected DrawerLayout drawerLayout;
    @BindView(R.id.drawer)
    protected LinearLayout drawerLinearLayout;
    @BindView(R.id.web_view)
    protected FaroshWebView webView;
    @BindView(R.id.text_article)
    protected TextView articleText;
    @BindView(R.id.obtain_text)
    protected TextView obtainOriginalText;
    @BindView(R.id.top_layout)
    protected LinearLayout topLayout;
    @BindView(R.id.divider)
    protected LinearLayout obtainTextDivider;
    @BindView(R.id.scaleView)
    protected ScaleView scaleView;
    @BindView(R.id.speed_spinner)
    protected Spinner speedSpinner;
    @BindView(R.id.play_pause)
    protected ImageView playPauseButton;
    @BindView(R.id.next)
    protected ImageView nextButton;
    @BindView(R.id.prev)
    protected ImageView prevButton;
    @BindView(R.id.note_share)
    protected ImageButton shareImageButton;
    @BindView(R.id.drawer_web_view)
    protected FaroshWebView drawerWebView;

    /**
     * Set by the editor's focus listener, so the edit toolbar appears with the keyboard only while
     * the editor has focus.
     */
    private boolean isWebViewHasFocus;
    /**
     * Formatting toolbar popup for the editor. It is created in setupViews and shown at the bottom
     * when the keyboard opens.
     */
    private PopupWindow editBar;
    private LoadingDialog loadingDialog;
    /**
     * Where the camera writes its capture; onActivityResult passes it to the crop step when the
     * photo result returns OK.
     */
    private Uri uriCamera;
    private RxPermissions rxPermissions;
    /**
     * Output of the crop step. It is uploaded through the view model once the crop request returns
     * RESULT_OK.
     */
    private File fileCrop;
    private long userId;
    private RecordDetail recordDetail;
    private FalconBottomSheetDialog shareBottomDialog;

    private FalconShareBottomSheetDialog shareBottomSheetDialog;
    private Vibrator vibrator;
    /**
     * Current playback position in milliseconds, taken from the page's timeupdate events in
     * seconds times 1000. It starts at 0.
     */
    private int playedTime;
    /**
     * Becomes true once the editor page has finished loading. Note text that arrives earlier is
     * kept in content and pushed from webViewOnPageFinished instead.
     */
    private boolean isWebViewReady;
    private String content;
    private Config config;
    private PopupWindow translatePop;
    private PopupWindow articalPop;
    /**
     * Comes from the launching intent. When true, the toolbar and top playback layout stay visible
     * while the keyboard is shown.
     */
    private boolean isRecording;
    /**
     * True while the user drags the waveform, so playback time updates do not move the position
     * away from the finger.
     */
    private boolean scrubbing;
    /**
     * System time in ms of the last link-share request. getShareUrl puts it in the link path.
     */
    private long timestamp;
    private String objectId;
    private boolean isTranslate;
    /**
     * Derived from the user's config. When false, onStop pauses the audio.
     */
    private boolean canPlayInBackground;
    /**
     * Stream URL of the record's voice. It is built in webViewOnPageFinished and reused as the
     * download source for voice sharing.
     */
    private String voiceUrl;

    private AlertDialog downloadDialog;
    private RoundProgressBar downloadProgressBar;
    private DownloadTask downloadTask;
    private DownloadEntity downloadEntity;
    /**
     * Byte length of the audio from the Content-Length header. It stays 0 until getFileInfo
     * succeeds, and voice sharing does nothing while it is 0.
     */
    private long totalSize;
    /**
     * Launch flag. When false, the top playback layout is hidden and share links never include
     * audio.
     */
    private boolean cacheSyncComplete;
    /**
     * Request code for the storage permission, matched in onRequestPermissionsResult.
     */
    private final int REQUEST_CODE = 101;


    /**
     * Created lazily by getPlum from the environment and used for every track call on this screen.
     */
    private RedPlum plum;

    @Override
    @SuppressLint("CheckResult")
    protected void onCreate(final @Nullable Bundle savedInstanceState) {
        // Binds the views and reads the launch flags, with false as the default for each missing
        // extra. Each view model output is then observed on the UI thread only for the activity's
        // lifetime.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note);
        ButterKnife.bind(this);
        rxPermissions = new RxPermissions(this);
        isRecording = getIntent().getBooleanExtra("com.mivenix.farosh.intent_recording", false);
        cacheSyncComplete = getIntent().getBooleanExtra("com.mivenix.farosh.intent_cache_sync_complete",false);
        isTranslate = getIntent().getBooleanExtra("com.mivenix.farosh.device.translate.is_translate", false);
        fileCrop = null;
        uriCamera = null;

        this.viewModel.outputs.user()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(this::setupUser);
        this.viewModel.outputs.config()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(config -> this.config = config);
        this.viewModel.outputs.guide()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(__ -> this.showGuideDialog());

        // The record detail stream builds the rest of the screen through setupViews; most other
        // handlers depend on what it sets up.
        this.viewModel.outputs.recordDetail()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(this::setupViews);

        // The view model answers play/pause clicks here with whether audio was running, and the
        // answer is turned into the opposite action.
        this.viewModel.outputs.recordPlayPause()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(running -> recordPlayPauseAction(running));

        this.viewModel.outputs.nextTag()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(__ -> playNextTag());

        this.viewModel.outputs.prevTag()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(__ -> playPrevTag());

        this.viewModel.outputs.noteSaved()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(__ -> saveSuccess());

        // Note text is cached in content in case the page is not ready yet. JSONObject.quote turns
        // it into a quoted JavaScript string literal with escapes, so quotes or newlines in the
        // note cannot break the script.
        this.viewModel.outputs.noteContent()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(text -> {
                    content = text;
                    if (isWebViewReady) {
                        final String script = String.format("javascript:setText(%s)", JSONObject.quote(text));
                        webView.evaluateJavascript(script, null);
                    }
                });
        this.viewModel.outputs.imageUrl()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(this::setImageUrl);

        // API errors are shown as long toasts with the view model's message.
        this.viewModel.outputs.genericApiError()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(message -> {
                    Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                });

        // The share code arrives as a pair of code and type, which together open the channel
        // chooser.
        this.viewModel.outputs.shareCode()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(pair -> addAudioPlayback(pair.first, pair.second));
    }

    private void setupUser(User user) {
        // Background playback is allowed only when the config flag equals 1; any other value makes
        // onStop pause the audio.
        userId = user.getUserId();
        canPlayInBackground = user.getConfig().getBack_play()==1?true:false;
    }

    private void saveSuccess() {
        // Closes the loading dialog opened in saveNote. That dialog exists only after setupViews
        // has run.
        loadingDialog.dismiss();
        ToastUtils.makeText(this, getString(R.string.save_success), Toast.LENGTH_LONG);
    }


    /**
     * Builds the screen from the record: drawer, editor page, waveform with marks, playback
     * buttons, edit toolbar and keyboard listener. The top playback area is hidden when the cache
     * has not synced or when the record has no voice object id.
     */
    private void setupViews(final RecordDetail recordDetail) {
        this.recordDetail = recordDetail;
        if(!cacheSyncComplete){
            topLayout.setVisibility(View.GONE);
        }
        initDrawer();
        toolbar.setTitle(getString(R.string.note));
        // Translate mode hides the full-text button and the mark navigation; other modes show
        // them.
        if (isTranslate) {
            obtainOriginalText.setVisibility(View.GONE);
            prevButton.setVisibility(View.GONE);
            nextButton.setVisibility(View.GONE);
        } else {
            obtainOriginalText.setVisibility(View.VISIBLE);
            prevButton.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.VISIBLE);
        }

        // Loads the bundled editor page on its text field route and registers the AudioEvent
        // bridge for the page's audio callbacks. Media may play without a user gesture, so
        // audioPlay calls from native code can start playback.
        final String url = "file:///android_asset/dist/index.html?platform=android&placeholder=请输入#/editor/text_field";
        webView.loadUrl(url);
        webView.addJavascriptInterface(new AudioEvent(), "AudioEvent");
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);

        scaleView.setWaveform(recordDetail.getWaveform());
        // Each waveform sample spans 500 ms, so 120 samples give a duration of 60000 ms.
        scaleView.setDuration(recordDetail.getWaveform().size() * 500);

        // Mark timestamps are in milliseconds, the same unit as the waveform duration and
        // playedTime.
        final List<Integer> markTime = new ArrayList<>();
        for (final Mark mark : recordDetail.getMarkList()) {
            markTime.add(mark.getTimestamps());
        }
        scaleView.setMarks(markTime);
        scaleView.drawFrame();
        loadingDialog = new LoadingDialog(NoteActivity.this);
        // Playback controls stay disabled until the page reports canplay, which enables them
        // again.
        playPauseButton.setEnabled(false);
        nextButton.setEnabled(false);
        prevButton.setEnabled(false);
        vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
        // Sets the first state of the next button from playedTime, which is 0 on first entry. Any
        // mark more than 1000 ms in enables it.
        int pos_next = calculatePosOfNearestTag(playedTime,true);
        if (pos_next < 0) {
            nextButton.setEnabled(false);
            nextButton.setImageResource(R.drawable.ic_next_black_24dp);
        } else {
            nextButton.setEnabled(true);
            nextButton.setImageResource(R.drawable.ic_next_white_24dp);
        }

        scaleView.setOnScrollListener(new ScaleView.OnScrollListener() {
            @Override
            public void onStart(int position) {
                scrubbing = true;
            }

            @Override
            public void onMove(int position) {
            }

            // When dragging ends, the audio seeks to the chosen position. audioSeek takes whole
            // seconds, so integer division drops the remainder: 12750 ms seeks to 12.
            @Override
            public void onStop(int position) {
                scrubbing = false;
                String text = String.format("javascript:audioSeek('%s')", position/1000);
                webView.evaluateJavascript(text, null);
                scaleView.setPosition(position);
            }
        });
        webView.client().setDelegate(this);
        // When the editor loses focus, the edit toolbar is closed if it is open.
        webView.setOnFocusChangeListener((view, b) -> {
            isWebViewHasFocus = b;
            if (!isWebViewHasFocus && editBar.isShowing()) {
                editBar.dismiss();
            }
        });

        // The edit toolbar spans the width and resizes with the soft input, so it sits just above
        // the keyboard.
        View contentView = getLayoutInflater().inflate(R.layout.edit_bar, null);
        editBar = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        editBar.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        editBar.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);

        setClickEvent(contentView);

        // Showing or hiding the keyboard toggles the toolbar and the top layout unless recording
        // is on. The waveform is redrawn once the top layout is visible again.
        SoftKeyBoardListener.setListener(NoteActivity.this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {
                if (isWebViewHasFocus) {
                    editBar.showAtLocation(webView, Gravity.BOTTOM,0, 0);
                }
                if (!isRecording) {
                    topLayout.setVisibility(View.GONE);
                    toolbar.setVisibility(View.GONE);
                }
            }

            @Override
            public void keyBoardHide(int height) {
                editBar.dismiss();
                if (!isRecording) {
                    topLayout.setVisibility(View.VISIBLE);
                    toolbar.setVisibility(View.VISIBLE);
                    scaleView.drawFrame();
                }
            }
        });
        // The guide is requested here only if config has already arrived and its note guide flag
        // is on.
        if (config != null && config.isIfShowNoteGuide()) {
            this.viewModel.inputs.showGuide();
        }

        if(recordDetail.getRecordVoice()==null||recordDetail.getRecordVoice().getObjectId()==null){
            topLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Sets up the side drawer, which shows the record content read-only. When its page finishes
     * loading it receives either the original and translated content or the original text with
     * editing turned off. Opening the drawer is tracked, and the handle arrow text switches
     * between << and >>.
     */
    private void initDrawer() {
        drawerWebView.client().setDelegate(new FaroshWebViewClient.Delegate() {
            @Override
            public void webViewOnPageStarted(@NonNull FaroshWebViewClient webViewClient, @Nullable String url) {
            }

            @Override
            public void webViewOnPageFinished(@NonNull FaroshWebViewClient webViewClient, @Nullable String url) {
                if (isTranslate) {
                    String text = String.format("javascript:setData(%s,%s)", recordDetail.getContent(), recordDetail.getTranslateContent());
                    drawerWebView.evaluateJavascript(text, null);
                } else {
                    String text = String.format("javascript:setText(%s)", JSONObject.quote(recordDetail.getContent()));
                    drawerWebView.evaluateJavascript(text, null);
                    // String.format renders the boolean as the word false, so the page runs
                    // enable(false) and the drawer text cannot be edited.
                    String enable = String.format("javascript:enable(%s)", false);
                    drawerWebView.evaluateJavascript(enable, null);
                }
            }

            @Override
            public void webViewPageIntercepted(@NonNull FaroshWebViewClient webViewClient, @NonNull String url) {
            }
        });

        // Translate mode uses the page's translate route instead of the text field route.
        String url_drag = "file:///android_asset/dist/index.html?platform=android#/editor/text_field";
        if (isTranslate) {
            url_drag = "file:///android_asset/dist/index.html?platform=android#/editor/translate";
        }
        drawerWebView.loadUrl(url_drag);
        // Registers the bridge through which the drawer page reports drag events to WebViewEvent.
        drawerWebView.addJavascriptInterface(new WebViewEvent(), "WebViewEvent");
        DrawerHandle.attach(drawerLinearLayout, R.layout.drawer_handle, 0.4f, new DrawerHandle.OnDrawerListener() {
            @Override
            public void open(View handleLayout) {
                getPlum().trackNotesDetailOriginRefer(recordDetail.getId());
                TextView textView = handleLayout.findViewById(R.id.arrowText);
                textView.setText("<<");
            }

            @Override
            public void close(View handleLayout) {
                TextView textView = handleLayout.findViewById(R.id.arrowText);
                textView.setText(">>");
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        scaleView.post(() -> scaleView.drawFrame());
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pauses playback when the screen stops unless the user's config allows background play.
        if(!canPlayInBackground) {
            pauseAction();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        pauseAction();
        WebViewHelper.remove(webView);
        WebViewHelper.remove(drawerWebView);
        if (recordDetail != null) {
            getPlum().trackNotesDetailNotesExit(recordDetail.getId());
        }
    }

    @Override
    public void back() {
        this.setResult(RESULT_OK);
        super.back();
    }

    @OnClick(R.id.play_pause)
    public void playPauseClick(){
        webView.evaluateJavascript("javascript:audioIsPlaying()", value -> {
            boolean playing = Boolean.valueOf(value);
            this.viewModel.inputs.playPauseClick(playing);
        });
    }

    @OnClick(R.id.next)
    public void nextClick(){
        this.viewModel.inputs.nextClick();
    }

    @OnClick(R.id.prev)
    public void prevClick(){
        this.viewModel.inputs.prevClick();
    }

    @OnClick(R.id.obtain_text)
    public void obtainText() {
        getPlum().trackNotesDetailGetFullText(recordDetail.getId());
        String text = String.format("javascript:insertText('%s')", recordDetail.getContent().replaceAll("'", "\\\\'"));
        webView.evaluateJavascript(text, null);
        obtainOriginalText.setVisibility(View.GONE);
        obtainTextDivider.setVisibility(View.GONE);
    }

    @OnClick(R.id.save)
    public void saveNote() {
        getPlum().trackNotesDetailNotesSave(recordDetail.getId());
        loadingDialog.show();
        webView.evaluateJavascript("javascript:getText()", value -> {
            String quillText = new Gson().fromJson(value, String.class);
            if (quillText == null) quillText = "";
            this.viewModel.inputs.saveNoteClick(quillText);
        });
    }

    @OnClick(R.id.note_share)
    public void shareClick() {
        showShareBottomDialog();
    }

    private void addAudioPlayback(String code, int type) {
        chooseShareChannel(code,type);
    }

    /**
     * Opens the channel chooser for a share link. Positions 0 to 2 send the link to apps through
     * ShareUtils and position 3 copies it. The voice switch inside the sheet is read at click time
     * to set the audio flag.
     */
    private void chooseShareChannel(String code, int type) {
        BottomSheetGridAdapter adapter = new BottomSheetGridAdapter(this, ShareUtils.getInstance().getNames(), ShareUtils.getInstance().getIcons());
        shareBottomSheetDialog = new FalconShareBottomSheetDialog(this, adapter, (adapterView, view, position, l) -> {
            SwitchCompat toggleView = shareBottomSheetDialog.findViewById(R.id.voiceSwitch);
            switch (position) {
                case 0:
                    ShareUtils.getInstance().shareToWeixin(this, getShareUrl(code, type, toggleView), recordDetail.getName(), true);
                    break;
                case 1:
                    ShareUtils.getInstance().shareToDing(this, getShareUrl(code, type, toggleView), recordDetail.getName(), false);
                    break;
                case 2:
                    ShareUtils.getInstance().shareToQQ(this, getShareUrl(code, type, toggleView), recordDetail.getName());
                    break;
                case 3:
                    ShareUtils.getInstance().copy(this, getShareUrl(code, type, toggleView));
                    break;
            }
        });
        shareBottomSheetDialog.show();
    }

    /**
     * Builds the link path from a base URL, the code, type, request timestamp and audio flag,
     * using a fixed locale so the numbers are plain digits. For example, code abc, type 1,
     * timestamp 1234 and audio 0 give base/#/abc/1/1234/0/sharing.
     */
    private String getShareUrl(String code, int type, SwitchCompat toggleView) {
        String url = "https://share.example";
        int audio = getAudio(toggleView);
        Timber.i("chooseShareChannel::audio="+audio);
        return String.format(Locale.CHINA,"%s/#/%s/%d/%d/%d/sharing", url, code, type, timestamp, audio);
    }

    /**
     * Returns 1 only when the switch exists, is checked and the cache has synced. When the cache
     * has not synced, the switch is also hidden and the result is forced to 0.
     */
    private int getAudio(SwitchCompat toggleView) {
        int audio = 0;
        if(toggleView!=null&& toggleView.isChecked()){
            audio=1;
        }
        if(!cacheSyncComplete){
            if (toggleView != null) {
                toggleView.setVisibility(View.GONE);
            }
            audio = 0;
        }
        return audio;
    }

    private void recordPlayPauseAction(boolean running) {
        // running is the playing state before the click, so a true value pauses the audio and a
        // false value plays it.
        if (running) {
            // pause
            pauseAction();
        } else {
            // play
            playAction();
        }
    }

    private void playAction() {
        webView.evaluateJavascript("javascript:audioPlay()", null);
    }

    private void pauseAction() {
        webView.evaluateJavascript("javascript:audioPause()", null);
    }

    /**
     * Seeks to the next mark more than 1 s ahead and moves the waveform to it. A result of -1 (no
     * mark) is skipped, and so is a mark at exactly 0.
     */
    private void playNextTag() {
        int pos = calculatePosOfNearestTag(playedTime,true);
        if (pos > 0) {
            String text = String.format("javascript:audioSeek('%s')", pos/1000);
            webView.evaluateJavascript(text, null);
            scaleView.setPosition(pos);
        }
    }

    /**
     * Mirror of playNextTag that searches backward from playedTime with the same 1 s gap and the
     * same positive-position check.
     */
    private void playPrevTag() {
        int pos = calculatePosOfNearestTag(playedTime, false);
        if (pos > 0) {
            String text = String.format("javascript:audioSeek('%s')", pos/1000);
            webView.evaluateJavascript(text, null);
            scaleView.setPosition(pos);
        }
    }

    /**
     * The forward search returns the first mark, in list order, that lies more than 1000 ms after
     * pos. The backward search returns the last mark, in list order, that lies more than 1000 ms
     * before it. Both return -1 when there is none. With marks 2000, 5000 and 9000 at pos 4500,
     * next gives 9000 because 5000 is only 500 ahead, and prev gives 2000.
     */
    private int calculatePosOfNearestTag(int pos, boolean isNext) {
        List<Mark> tags = recordDetail.getMarkList();
        if (isNext) {
            for (int i = 0; i < tags.size(); i ++) {
                if (tags.get(i).getTimestamps() - pos > 1000) {
                    return tags.get(i).getTimestamps();
                }
            }
        } else {
            for (int i = tags.size()-1; i >= 0; i --) {
                if (pos - tags.get(i).getTimestamps() > 1000) {
                    return tags.get(i).getTimestamps();
                }
            }
        }
        return -1;
    }

    @Override
    public void webViewOnPageStarted(@NonNull FaroshWebViewClient webViewClient, @Nullable String url) {

    }

    @Override
    public void webViewOnPageFinished(@NonNull FaroshWebViewClient webViewClient, @Nullable String url) {
        this.isWebViewReady = true;
        if (recordDetail.getRecordVoice() != null && recordDetail.getRecordVoice().getObjectId() != null) {
            objectId = recordDetail.getRecordVoice().getObjectId();
            // The stream URL is built from the object id and passed through the production
            // endpoint's local mapping. The result is also the download source for voice sharing.
            voiceUrl = ApiEndpoint.PRODUCTION.local(HttpUrl.get("https://share.example/audio/stream/v1?objectId=" + objectId)).toString();
            final String script = String.format("javascript:addAudio('%s')", voiceUrl);
            webView.evaluateJavascript(script, null);
            getFileInfo(voiceUrl);
        }
        if (!TextUtils.isEmpty(content)) {
            String text = String.format("javascript:setText(%s)", JSONObject.quote(content));
            webView.evaluateJavascript(text, null);
        }
        webView.evaluateJavascript(String.format("javascript:setMinHeight('%s')", (int) 500), null);
    }

    @Override
    public void webViewPageIntercepted(@NonNull FaroshWebViewClient webViewClient, @NonNull String url) {

    }

    /**
     * The exit animation slides in from the left, using the pair of animation resources from
     * TransitionUtils.
     */
    @Override protected @Nullable Pair<Integer, Integer> exitTransition() {
        return TransitionUtils.slideInFromLeft();
    }

    /**
     * audio event callback class
     */
    class AudioEvent {
        /**
         * The page calls these on a WebView background thread, so each handler moves to the UI
         * thread before touching fields or views. Time arrives in seconds, so 12.75 becomes 12750
         * ms.
         */
        @JavascriptInterface
        public void timeupdate(float time) {
            NoteActivity.this.runOnUiThread(() -> {
                playedTime = (int) (time * 1000);
                updateProgress();
            });
        }

        /**
         * Both pause and play ask the page for its actual state instead of trusting the event
         * name, then set the button icon.
         */
        @JavascriptInterface
        public void pause() {
            NoteActivity.this.runOnUiThread(() -> updatePlayPauseButton());
        }

        @JavascriptInterface
        public void play() {
            NoteActivity.this.runOnUiThread(() -> updatePlayPauseButton());
        }

        /**
         * The audio can now play, so the playback controls are enabled and the speed spinner is
         * set up. The spinner setup also asks for the guide.
         */
        @JavascriptInterface
        public void canplay() {
            NoteActivity.this.runOnUiThread(() -> {
                playPauseButton.setEnabled(true);
                nextButton.setEnabled(true);
                prevButton.setEnabled(true);
                setupSpeedSpinner();
            });
        }

        /**
         * The remaining events are accepted from the page and ignored.
         */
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
        public void ratechange(float rate) {

        }
    }

    /**
     * Created on first use and reused for all later track calls.
     */
    public RedPlum getPlum() {
        if (this.plum == null) {
            this.plum = environment().redPlum();
        }
        return this.plum;
    }

    /**
     * Wires the edit toolbar. The list and indent buttons send quill.trigger commands to the
     * editor, image opens the gallery with request 2605, photo asks for camera permission first,
     * and hide closes both the toolbar and the keyboard.
     */
    private void setClickEvent(View contentView) {
        ImageView list_bullet = (ImageView) contentView.findViewById(R.id.list_bullet);
        ImageView indent_left = (ImageView) contentView.findViewById(R.id.indent_left);
        ImageView indent_right = (ImageView) contentView.findViewById(R.id.indent_right);
        ImageView image = (ImageView) contentView.findViewById(R.id.image);
        ImageView photo = (ImageView) contentView.findViewById(R.id.photo);
        ImageView hide_bar = (ImageView) contentView.findViewById(R.id.hide_bar);

        list_bullet.setOnClickListener(v -> {
                String text = String.format("javascript:quill.trigger('list','bullet')");
                webView.evaluateJavascript(text, value -> {});
        });
        indent_left.setOnClickListener(v -> {
            String text = String.format("javascript:quill.trigger('indent','-1')");
            webView.evaluateJavascript(text, value -> {});
        });
        indent_right.setOnClickListener(v -> {
            String text = String.format("javascript:quill.trigger('indent','+1')");
            webView.evaluateJavascript(text, value -> {});
        });
        image.setOnClickListener(v -> {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                // Request code 2605 marks the gallery pick, which onActivityResult sends to the
                // crop step.
                startActivityForResult(intent, 2605);
        });
        photo.setOnClickListener(v -> {
            rxPermissions
                    .request(Manifest.permission.CAMERA)
                    .subscribe(granted -> {
                        if (granted) {
                            // takePhoto returns the URI the capture will be written to. It is kept
                            // so the crop step can read it when the result arrives.
                            uriCamera = FaroshUtils.takePhoto(this);
                        } else {
                            ToastUtils.makeText(image.getContext(), image.getContext().getString(R.string.no_camera_permission), Toast.LENGTH_LONG);
                        }
                    });
        });
        hide_bar.setOnClickListener(v -> {
            editBar.dismiss();
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm != null) {
                // HIDE_IMPLICIT_ONLY hides the keyboard only if it was not forced open.
                imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
            }
        });
    }

    /**
     * Image flow: a camera or gallery result is cropped into fileCrop, and the crop result uploads
     * that file. The view model then delivers the uploaded URL through imageUrl to setImageUrl.
     * Results other than RESULT_OK are ignored.
     */
    @Override public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // photo taken by the camera
            case FaroshUtils.REQUEST_TAKE_PHOTO:
                if (resultCode == RESULT_OK) {
                    fileCrop = FaroshUtils.cropImage(this, uriCamera, true);
                }
                break;
            // cropped image
            case FaroshUtils.REQUEST_CROP:
                if (resultCode == RESULT_OK) {
                    this.viewModel.inputs.uploadImage(fileCrop);
                }
                break;
            // image picked from the gallery
            case 2605:
                if (resultCode == RESULT_OK) {
                    Uri uriPicture = data.getData();
                    fileCrop = FaroshUtils.cropImage(this, uriPicture, true);
                }
                break;
        }
    }

    public void setImageUrl(String url) {
        // Inserts the uploaded image URL into the editor as a single-quoted script argument.
        String text = String.format("javascript:addImage('%s')", url);
        webView.evaluateJavascript(text, value -> {});
    }

    /**
     * Shown only while the note guide flag is on. The flag is cleared and saved through
     * currentConfig before showing, so the guide appears once. Confirming opens the translate
     * hint, and the dialog is widened to the full display width after it is shown.
     */
    private void showGuideDialog() {
        if (config != null && config.isIfShowNoteGuide()) {
            config.setIfShowNoteGuide(false);
            this.environment().currentConfig().refresh(this.config);
            ConfirmDialog dialog = new ConfirmDialog(this, "", view -> showTranslatePop(obtainOriginalText));
            dialog.show();

            WindowManager windowmanage = this.getWindowManager();
            Display display = windowmanage.getDefaultDisplay();
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            Point size = new Point();
            display.getSize(size);
            params.width = size.x;
            dialog.getWindow().setAttributes(params);
            dialog.setImage(R.drawable.img_note);
            dialog.setContentText(getString(R.string.note_guide_hint));
            dialog.setCancelText(getString(R.string.jump));
            dialog.setConfirmText(getString(R.string.ok));
        }
    }

    /**
     * Shown only when the anchor is visible. The popup is created once and reused, and the
     * background is dimmed to 0.5 while it shows. Dismissing it restores full opacity and moves on
     * to the drawer handle hint.
     */
    private void showTranslatePop(View view) {
        if (view.getVisibility() == View.VISIBLE) {
            if (translatePop == null) {
                View contentView = LayoutInflater.from(this).inflate(R.layout.guide_record, null);
                TextView hintText = contentView.findViewById(R.id.text_hint);
                hintText.setText(getString(R.string.note_translate_hint));

                View knowButton = contentView.findViewById(R.id.button);
                knowButton.setOnClickListener(view1 -> translatePop.dismiss());

                View hintImage = contentView.findViewById(R.id.image_hint);
                hintImage.setBackgroundResource(R.drawable.img_guide1);

                translatePop = new PopupWindow(contentView, DeviceUtils.dip2px(this, 250), ViewGroup.LayoutParams.WRAP_CONTENT);
                translatePop.setFocusable(false);
                translatePop.setOutsideTouchable(false);
                translatePop.setOnDismissListener(() -> {
                    DeviceUtils.setBackgroundAlpha(this, 1.0f);
                    showArticalPop(findViewById(R.id.layout_drawer_handle));
                });
            }
            translatePop.showAsDropDown(view, 0, 0, 5);
            DeviceUtils.setBackgroundAlpha(this, 0.5f);
        }
    }

    /**
     * Shown only while the article guide flag is on, which is cleared and saved first. It is
     * placed right of the drawer handle and centred on it vertically: a handle at y 400 with
     * height 100 and a popup 60 tall gives y = 400 + 50 - 30 = 420.
     */
    private void showArticalPop(View view) {
        if (config != null && config.isIfShowArticleGuide()) {
            config.setIfShowArticleGuide(false);
            this.environment().currentConfig().refresh(this.config);
            View contentView = LayoutInflater.from(this).inflate(R.layout.guide_artical, null);
            if (articalPop == null) {
                View hintImage = contentView.findViewById(R.id.image_hint);
                hintImage.setBackgroundResource(R.drawable.img_guide1);
                View knowButton = contentView.findViewById(R.id.button);
                knowButton.setOnClickListener(view1 -> articalPop.dismiss());

                articalPop = new PopupWindow(contentView, DeviceUtils.dip2px(this, 250), ViewGroup.LayoutParams.WRAP_CONTENT);
                articalPop.setFocusable(false);
                articalPop.setOutsideTouchable(false);
                articalPop.setOnDismissListener(() -> DeviceUtils.setBackgroundAlpha(this, 1f));
            }

            int[] location = new int[2];
            view.getLocationInWindow(location);

            DeviceUtils.setBackgroundAlpha(this, 0.5f);
            // The content is measured before showing so its height is known for the vertical
            // centring.
            articalPop.getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            articalPop.showAtLocation(view, Gravity.NO_GRAVITY, location[0] + view.getWidth(), location[1] + view.getHeight() / 2 - articalPop.getContentView().getMeasuredHeight() / 2);
        }
    }

    /**
     * Play speed starts at 1.0, and spinner position 1 is the 1.0X entry; both are kept so the
     * same speed is restored when the spinner is set up again.
     */
    private float playSpeed = 1.0f;
    private int currentSpinnerPosition = 1;
    /**
     * Each selection parses the first three characters of the label, so 1.5X gives 1.5. That value
     * goes to the page's audioRate and to the waveform's speed, and the selected text is coloured
     * white.
     */
    private void setupSpeedSpinner() {
        speedSpinner.setVisibility(View.VISIBLE);

        String[] arraySpinner = new String[]{
                "0.5X", "1.0X", "1.5X", "2.0X"
        };
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, R.layout.spinner_play_speed, arraySpinner);
        speedSpinner.setAdapter(arrayAdapter);
        speedSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> parent, View view, int position, long id) {
                currentSpinnerPosition = position;
                TextView text = view.findViewById(R.id.speedText);
                text.setTextColor(getResources().getColor(R.color.white));
                String item = parent.getItemAtPosition(position).toString();
                playSpeed = Float.valueOf(item.substring(0, 3));
                final String script = String.format("javascript:audioRate(%s)", playSpeed);
                webView.evaluateJavascript(script, null);
                scaleView.setSpeed(playSpeed);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Selects the saved position without animation. The listener then applies that speed, so
        // the page and the waveform match the spinner.
        speedSpinner.setSelection(currentSpinnerPosition, false);
        // guide pop
        this.viewModel.inputs.showGuide();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if ((articalPop != null && articalPop.isShowing())
                || (translatePop != null && translatePop.isShowing())) {
            return false;
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

    /**
     * Runs on each time update. The waveform follows playback unless the user is dragging, and
     * each mark button is enabled with a white icon only when a mark exists more than 1 s away in
     * its direction.
     */
    private void updateProgress() {
        if (!scrubbing) {
            scaleView.setPosition(playedTime);
        }
        // update next tag button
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
     * Asks the page for its playing state and shows the pause icon while it plays and the play
     * icon otherwise.
     */
    private void updatePlayPauseButton() {
        webView.evaluateJavascript("javascript:audioIsPlaying()", value -> {
            boolean playing = Boolean.valueOf(value);
            if (playing) {
                playPauseButton.setImageResource(R.drawable.ic_pause_white_24dp);
            } else {
                playPauseButton.setImageResource(R.drawable.ic_play_arrow_white_24dp);
            }
        });
    }

    /**
     * Two options: position 0 requests a share code with a fresh timestamp and type 1, and the
     * reply opens the channel chooser through shareCode. Position 1 shares the voice file after
     * the storage permission check. The link option does nothing until a record is loaded.
     */
    private void showShareBottomDialog() {
        ArrayList<String> names = new ArrayList<>();
        names.add("链接分享");
        names.add(getString(R.string.share_voice));

        ArrayList<Drawable> icons = new ArrayList<>();
        icons.add(getDrawable(R.drawable.ico_link));
        icons.add(getDrawable(R.drawable.ico_download));
        ShareBottomSheetGridAdapter adapter = new ShareBottomSheetGridAdapter(this, names, icons);
        shareBottomDialog = new FalconBottomSheetDialog(this, adapter, (adapterView, view, position, l) -> {
            switch (position) {
                case 0:
                    if (recordDetail == null) {
                        return;
                    }
                    getPlum().trackOnlineRecordShare(recordDetail.getId());
                    timestamp = System.currentTimeMillis();
                    this.viewModel.inputs.fetchShareCode(timestamp, recordDetail.getId(), 1);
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

    private void checkPermission() {
        // Runtime permission is needed only from API 23; older versions go straight to sharing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE);
            } else {
                shareVoiceFile();
            }
        } else {
            shareVoiceFile();
        }
    }

    private void shareVoiceFile() {
        // Does nothing until getFileInfo has stored a non-zero size, which is needed both to start
        // the download and to check an existing file.
        if(totalSize!=0){
            downLoadFile(totalSize);
        }
    }
    /**
     * The file is stored as objectId.mp3 in the app's derive directory, which is created if
     * missing. An existing file of exactly totalSize bytes is shared at once. Otherwise a
     * DownloadTask is queued, and the file is shared when the task finishes.
     */
    private void downLoadFile(long totalSize){
        File file = new File(GlobalData.MIVENIX_DERIVE_FILE_PATH);
        if (!file.exists()) {
            file.mkdirs();
        }
        Timber.i("downLoadFile::file.exists="+file.exists());
        downloadEntity = new DownloadEntity();
        downloadEntity.setUrl(voiceUrl);
        downloadEntity.setTotalSize(totalSize);
        downloadEntity.setFilePath(file.getPath());
        downloadEntity.setFileName(objectId + ".mp3");
        final String filePath = downloadEntity.filePath + "/" + downloadEntity.fileName;
        File targetFile = new File(filePath);
        if(targetFile.exists()&&targetFile.length()==totalSize){
            ShareUtils.getInstance().shareVoiceFile(filePath,this);
            return;
        }

        downloadTask = new DownloadTask(downloadEntity);
        downloadTask.setListener(new DownloadTaskListener() {
            @Override
            public void onStart(DownloadTask task) {
            }

            @Override
            public void onFinish(DownloadTask task) {
                if(downloadDialog!=null){
                    downloadDialog.dismiss();
                }
                ShareUtils.getInstance().shareVoiceFile(filePath,NoteActivity.this);

            }

            @Override
            public void onProgress(DownloadTask task, DownloadProgressMessage progressMessage) {
                Timber.i("onProgress::message="+progressMessage);
                updateDownloadProgress(progressMessage);
            }
        });
        DownloadManager.getInstance().addTask(downloadTask);
    }

    /**
     * Percent done is computed by float division, so 3 MB of 12 MB gives 25. The dialog is opened
     * by the update whose percent is exactly 1, and showDownLoadDialog ignores repeats while it is
     * showing. Later updates only refresh the text and the ring.
     */
    private void updateDownloadProgress(DownloadProgressMessage message) {
        if(message==null){
            return;
        }
        int progress = (int)((float)message.completeSize/(float) message.totalSize*100);
        Timber.i("updateDownloadProgress::progress="+progress);
        if(progress==1){
            showDownLoadDialog();
        }
        if(downloadDialog!=null) {
            TextView progressText = downloadDialog.findViewById(R.id.progressText);
            progressText.setText("下载中"+ FaroshUtils.getFormatSizeFromByteToMB(message.completeSize) + "/" + FaroshUtils.getFormatSizeFromByteToMB(message.totalSize,1) );
        }
        if(downloadProgressBar !=null) {
            downloadProgressBar.setProgress(progress);
        }
    }

    /**
     * Builds the progress dialog with a coloured ring. Cancel closes it, deletes the partial file
     * and cancels the task in DownloadManager.
     */
    private void showDownLoadDialog() {
        if(downloadDialog!=null&& downloadDialog.isShowing()){
            return;
        }
        downloadDialog = new AlertDialog.Builder(this).create();
        View progressDialog = View.inflate(this, R.layout.dialog_download_progress , null);
        downloadProgressBar = progressDialog.findViewById(R.id.progressBar);
        downloadProgressBar.setRoundColor(Color.parseColor("#F0F0F0"));
        downloadProgressBar.setRoundProgressColor(getResources().getColor(R.color.primary));
        downloadDialog.setView(progressDialog);
        downloadDialog.show();
        progressDialog.findViewById(R.id.cancelText).setOnClickListener(v->{
            if(downloadDialog!=null){
                downloadDialog.dismiss();
            }
            deleteFile();
            DownloadManager.getInstance().cancelTask(downloadTask);
        });
    }

    private void deleteFile() {
        // Nothing to delete before any download has been set up.
        if(downloadEntity==null){
            return;
        }
        new File(downloadEntity.filePath, downloadEntity.fileName).delete();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Continues sharing only for this request code, and only when the storage permission was
        // the one granted.
        if (requestCode == REQUEST_CODE && permissions.length > 0 && grantResults.length > 0
                && permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            if (grantResults[0]==PackageManager.PERMISSION_GRANTED) {
                shareVoiceFile();
            }
        }
    }


    /**
     * Asynchronous request whose only use is the Content-Length header. The size is parsed only
     * when the header is present. A failure or a missing header leaves totalSize at 0, which keeps
     * voice sharing idle.
     */
    private void getFileInfo(String url){
        ApiClientType apiClient = environment().apiClient();
        Call<Void> call = apiClient.getFileInfo(url);
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(@NonNull Call<Void> call, @NonNull final Response<Void> response) {
                String length = response.headers().get("Content-Length");
                if(!TextUtils.isEmpty(length)) {
                    totalSize = Long.parseLong(length);
                }
            }

            @Override
            public void onFailure(@NonNull Call<Void> call, Throwable t) {

            }
        });
    }


    /**
     * Bridge for the drawer page. A drag_start event closes the drawer with animation and vibrates
     * for 100 ms, on the UI thread because the call arrives on a WebView thread. Any other event
     * name is ignored.
     */
    class WebViewEvent {
        @JavascriptInterface
        public void event(String event) {
            if (event.equals("drag_start")) {
                NoteActivity.this.runOnUiThread(() -> {
                    drawerLayout.closeDrawer(GravityCompat.START, true);
                    vibrator.vibrate(100);
                });
            }
        }
    }
}
