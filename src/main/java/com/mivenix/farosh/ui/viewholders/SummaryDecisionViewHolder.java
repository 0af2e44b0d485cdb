/*
 * Hosts a rich-text editor page in a WebView for editing one SummaryDecision's text, with a popup
 * formatting bar that sits above the soft keyboard. The constructor loads the local editor page,
 * makes this holder the page client's delegate and exposes WebViewText to the page's JavaScript.
 * When the page finishes loading, the decision's text is pushed in with setText, and edits come
 * back through WebViewText.get into the same decision object. Focus and keyboard callbacks show or
 * dismiss the bar. After the bar appears or the text changes, scrollToAppositePosition asks the
 * page where the cursor is and has the fragment scroll it clear of the bar. webViewOnPageFinished
 * and WebViewText.get both use the decision field, so they rely on bindData having set it.
 */
package com.mivenix.farosh.ui.viewholders;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.mivenix.farosh.R;
import com.mivenix.farosh.libs.rx.transformers.Transformers;
import com.mivenix.farosh.libs.utils.FaroshUtils;
import com.mivenix.farosh.libs.utils.ObjectUtils;
import com.mivenix.farosh.libs.utils.ToastUtils;
import com.mivenix.farosh.libs.utils.ViewUtils;
import com.mivenix.farosh.models.Position;
import com.mivenix.farosh.models.SummaryDecision;
import com.mivenix.farosh.services.FaroshWebViewClient;
import com.mivenix.farosh.ui.fragments.SummaryDecisionFragment;
import com.mivenix.farosh.ui.helper.SoftKeyBoardListener;
import com.mivenix.farosh.ui.views.FaroshWebView;
import com.mivenix.farosh.viewmodels.SummaryDecisionHolderViewModel;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class SummaryDecisionViewHolder extends FaroshViewHolder implements FaroshWebViewClient.Delegate {

    protected @BindView(R.id.web_view) FaroshWebView webView;


    private SummaryDecisionFragment fragment;
    private Position position;
    /**
     * Screen y of the cursor, from the last getCursorPos result that parsed to a non-null
     * Position; kept between calls.
     */
    private int cursorY;
    /**
     * Screen y of the top of the edit bar's content view, read when scrollToAppositePosition is
     * called.
     */
    private int editBarY;
    /**
     * Display density, used to convert the y the page reports into screen pixels.
     */
    private float scale;

    /**
     * Notified once for each summaryBasicClicked emission from the view model.
     */
    public interface Delegate {
        void summaryViewHolderClicked();
    }

    private final SummaryDecisionHolderViewModel.ViewModel viewModel;

    private RxPermissions rxPermissions;

    private PopupWindow editBar;

    private SummaryDecision decision;
    /**
     * Mirrors the WebView's focus; keyboardShow only shows the edit bar while this is true.
     */
    private boolean isWebViewHasFocus;
    private Gson gson;

    public SummaryDecisionViewHolder(@NonNull final SummaryDecisionFragment fragment, @NonNull final View view, @NonNull final Delegate delegate) {
        super(view);

        this.fragment = fragment;
        ButterKnife.bind(this, view);

        this.viewModel = new SummaryDecisionHolderViewModel.ViewModel(environment());
        gson = new Gson();
        scale = view.getContext().getResources().getDisplayMetrics().density;
        // Permission requests are tied to the fragment's activity; only the camera button uses
        // them.
        rxPermissions = new RxPermissions(fragment.getActivity());
        View contentView = View.inflate(view.getContext(), R.layout.edit_bar, null);
        // Full-width bar whose height wraps its buttons. SOFT_INPUT_ADJUST_RESIZE and
        // INPUT_METHOD_NEEDED let the popup interact with the soft keyboard, so it is laid out
        // above it rather than under it.
        editBar = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        editBar.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        editBar.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        setClickEvent(contentView);
        // The delegate is set before loadUrl so the page-finished callback for this load reaches
        // webViewOnPageFinished.
        webView.client().setDelegate(this);
        // The query string tells the page its platform and placeholder text, and the fragment
        // after '#' selects the text-field editor route.
        String url = "file:///android_asset/dist/index.html?platform=android" + "&placeholder=请输入#/editor/text_field";
        webView.loadUrl(url);
        // Only methods marked @JavascriptInterface, here get, can be called by the page as
        // WebViewText.get.
        webView.addJavascriptInterface(new WebViewText(), "WebViewText");

        webView.setOnFocusChangeListener((v1, hasFocus) -> {
            isWebViewHasFocus = hasFocus;
            // Losing focus hides the bar even if the keyboard stays up.
            if (!isWebViewHasFocus && editBar.isShowing()) {
                editBar.dismiss();
            }
        });

        // Keyboard events are only observed when the view's context is an Activity. In this holder
        // the bar is only shown from keyboardShow, so without that listener it never appears.
        if (view.getContext() instanceof Activity) {
            SoftKeyBoardListener.setListener((Activity) view.getContext(), new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
                @Override
                public void keyBoardShow(int height) {
                    if (isWebViewHasFocus) {
                        // The 60 ms delay lets the keyboard resize settle before the bar is
                        // placed. The scroll is posted on the bar's content view so it runs after
                        // the popup is laid out and its screen position is real.
                        view.postDelayed(() -> {
                            editBar.showAtLocation(view, Gravity.BOTTOM, 0, 0);
                            editBar.getContentView().post(() -> {
                                scrollToAppositePosition();
                            });
                        }, 60);
                    }
                }

                @Override
                public void keyBoardHide(int height) {
                    // Dismissed whenever the keyboard hides, whatever holds focus.
                    editBar.dismiss();
                }
            });
        }

        // Each summaryBasicClicked emission is observed on the UI thread, limited by the holder's
        // lifecycle, and forwarded to the delegate.
        this.viewModel.outputs.summaryBasicClicked()
                .compose(bindToLifecycle())
                .compose(Transformers.<Object>observeForUI())
                .subscribe(__ -> delegate.summaryViewHolderClicked());
    }

    // Escapes a value for use inside a single-quoted JavaScript string literal.
    private static String escapeJs(String value) {
        if (value == null) {
            return "";
        }
        // Backslashes are escaped first so the backslashes added for quotes and line breaks are
        // not doubled; for example a'b becomes a\'b.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * The bar's position is captured at call time, but the cursor position comes back
     * asynchronously. If the bar has a positive screen y and the cursor lies below it, the
     * fragment scrolls by the overlap plus 22dp. For example, a WebView top at 200, a page y of
     * 300 and scale 2.0 give cursorY 800; with the bar at 700, dy is 100 and the scroll is 100
     * plus dp2px(22).
     */
    private void scrollToAppositePosition() {
        // 编辑条的位置
        int[] location = new int[2];
        editBar.getContentView().getLocationOnScreen(location);
        webView.evaluateJavascript("javascript:getCursorPos()", value -> {
            int[] borderLocation = new int[2];
            webView.getLocationOnScreen(borderLocation);
            // evaluateJavascript hands back the result JSON-encoded, so Gson can parse it straight
            // into a Position. A JSON null yields null, and cursorY then keeps its previous value.
            position = gson.fromJson(value, Position.class);
            if (position != null) {
                cursorY = borderLocation[1] + (int)(position.getY() * scale);
            }
            editBarY = location[1];
            // A y of 0 means the bar has no on-screen position yet, so no scroll is attempted.
            if (editBarY > 0) {
                int dy = cursorY - editBarY;
                if (dy > 0 && fragment.getContext() != null) {
                    fragment.scrollToCursor(ViewUtils.dp2px(fragment.getContext(), 22f) + dy);
                }
            }
        });
    }

    /**
     * Wires the buttons in the popup bar. The formatting buttons call quill.trigger in the page
     * and ignore its result.
     */
    private void setClickEvent(View view) {
        ImageView bulletImageView = view.findViewById(R.id.list_bullet);
        ImageView indentLeftImageView = view.findViewById(R.id.indent_left);
        ImageView indentRightImageView = view.findViewById(R.id.indent_right);
        ImageView imageImageView = view.findViewById(R.id.image);
        ImageView cameraImageView = view.findViewById(R.id.photo);
        ImageView takeCameraImageView = view.findViewById(R.id.hide_bar);

        bulletImageView.setOnClickListener(v -> {
            final String url = "javascript:quill.trigger('list','bullet')";
            webView.evaluateJavascript(url,(s) -> {});
        });
        indentLeftImageView.setOnClickListener(v -> {
            final String url = "javascript:quill.trigger('indent','-1')";
            webView.evaluateJavascript(url,(s) -> {});
        });
        indentRightImageView.setOnClickListener(v -> {
            final String url = "javascript:quill.trigger('indent','+1')";
            webView.evaluateJavascript(url,(s) -> {});
        });
        imageImageView.setOnClickListener(v -> {
            // 跳转照片界面
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // The picked image is returned to the fragment's onActivityResult with request code
            // 2605.
            fragment.startActivityForResult(intent, 2605);
        });
        cameraImageView.setOnClickListener(v -> {
            // When permission is granted, the photo target Uri is stored on the fragment so the
            // capture result can be matched to it later. When it is denied, only a toast is shown.
            rxPermissions.request(Manifest.permission.CAMERA).subscribe(aBoolean -> {
                if (aBoolean) {
                    final Uri uri = FaroshUtils.takePhoto(fragment);
                    fragment.setUriCamera(uri);
                } else {
                    ToastUtils.makeText(imageImageView.getContext(), imageImageView.getContext().getString(R.string.no_camera_permission), Toast.LENGTH_LONG);
                }
            });
        });
        // Dismisses the bar, then toggles the soft keyboard, which hides it while it is showing.
        takeCameraImageView.setOnClickListener(v -> {
            editBar.dismiss();
            InputMethodManager manager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (manager != null) {
                manager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
            }
        });
    }

    /**
     * Inserts an image into the editor through the page's addImage, with the URL escaped for the
     * single-quoted literal.
     */
    public void setImageUrl(final String url) {
        final String imgUrl = String.format("javascript:addImage('%s')", escapeJs(url));
        webView.evaluateJavascript(imgUrl, (s) -> {});
    }

    @Override public void bindData(final @Nullable Object data) {
        // Stores the decision that webViewOnPageFinished reads from and WebViewText.get writes
        // into.
        this.decision = ObjectUtils.requireNonNull((SummaryDecision) data);
    }

    @Override public void onBind() {
        final Context context = context();
    }

    @Override public void onClick(final @NonNull View view) {
        // Clicks reach the delegate only via the view model's summaryBasicClicked output
        // subscribed in the constructor.
        this.viewModel.inputs.summaryDecisionClick();
    }

    @Override
    public void webViewOnPageStarted(@NonNull FaroshWebViewClient webViewClient, @Nullable String url) {

    }

    @Override
    public void webViewOnPageFinished(@NonNull FaroshWebViewClient webViewClient, @Nullable String url) {
        // The text is pushed here because setText needs the editor page to be loaded. The minimum
        // height is passed as the quoted string '500'.
        final String addText = String.format("javascript:setText('%s')", escapeJs(decision.getDecision()));
        webView.evaluateJavascript(addText, (s) -> {});
        final String resetHeight = String.format("javascript:setMinHeight('%s')", Integer.valueOf(500));
        webView.evaluateJavascript(resetHeight, (s) -> {});
    }

    @Override
    public void webViewPageIntercepted(@NonNull FaroshWebViewClient webViewClient, @NonNull String url) {

    }

    /**
     * The page calls get with the editor's HTML; calls arrive on a WebView background thread, not
     * the UI thread.
     */
    class WebViewText {
        @JavascriptInterface
        public void get(String context) {
            // An empty editor reports "<p><br></p>"; that case is ignored, so the decision keeps
            // its previous text.
            if (TextUtils.equals(context, "<p><br></p>")) {
                return;
            }
            decision.setDecision(context);
            // Hops to the main thread because scrollToAppositePosition touches views and calls
            // evaluateJavascript.
            Observable.just("").observeOn(AndroidSchedulers.mainThread()).subscribe(s -> {
                scrollToAppositePosition();
            });
        }
    }
}
