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
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.google.gson.Gson;
import com.mivenix.farosh.R;
import com.mivenix.farosh.libs.rx.transformers.Transformers;
import com.mivenix.farosh.libs.utils.FaroshUtils;
import com.mivenix.farosh.libs.utils.ObjectUtils;
import com.mivenix.farosh.libs.utils.TimeUtils;
import com.mivenix.farosh.libs.utils.ToastUtils;
import com.mivenix.farosh.libs.utils.ViewUtils;
import com.mivenix.farosh.models.Position;
import com.mivenix.farosh.models.SummaryTodo;
import com.mivenix.farosh.services.FaroshWebViewClient;
import com.mivenix.farosh.ui.fragments.SummaryTodoFragment;
import com.mivenix.farosh.ui.helper.SoftKeyBoardListener;
import com.mivenix.farosh.ui.views.ConfirmDialog;
import com.mivenix.farosh.ui.views.FaroshWebView;
import com.mivenix.farosh.ui.widgets.DatePicker;
import com.mivenix.farosh.viewmodels.SummaryTodoHolderViewModel;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SummaryTodoViewHolder extends FaroshViewHolder implements FaroshWebViewClient.Delegate{

    protected @BindView(R.id.web_view) FaroshWebView webView;
    protected @BindView(R.id.time) TextView timeTextView;
    protected @BindView(R.id.head) EditText headTextView;

    /**
     * Replaces the fragment used for scrolling, image picking and the camera. rxPermissions stays
     * tied to the activity of the fragment given to the constructor.
     */
    public void setFragment(SummaryTodoFragment fragment) {
        this.fragment = fragment;
    }

    private SummaryTodoFragment fragment;

    public interface Delegate {
        /**
         * Receives the adapter position of the row whose deletion was confirmed.
         */
        void deleteTodoClicked(int index);
    }

    private final SummaryTodoHolderViewModel.ViewModel viewModel;
    private SummaryTodo todo;
    private String date;
    private Position position;

    /**
     * Mirrors the WebView's focus; keyboardShow only shows the bar while this is true.
     */
    private boolean isWebViewHasFocus;
    private DatePicker datePicker;

    private PopupWindow editBar;
    private RxPermissions rxPermissions;
    private Gson gson;
    private int cursorY;
    private int editBarY;
    private float scale;

    public SummaryTodoViewHolder(@NonNull final SummaryTodoFragment fragment, @NonNull final View view, @NonNull final Delegate delegate) {
        super(view);
        // Binding comes first because webView, timeTextView and headTextView are used later in
        // this constructor.
        ButterKnife.bind(this, view);
        this.fragment = fragment;
        this.viewModel = new SummaryTodoHolderViewModel.ViewModel(environment());
        gson = new Gson();
        scale = view.getContext().getResources().getDisplayMetrics().density;
        rxPermissions = new RxPermissions(fragment.getActivity());
        View contentView = View.inflate(view.getContext(), R.layout.edit_bar, null);
        editBar = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        editBar.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        editBar.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        setClickEvent(contentView);
        this.webView.client().setDelegate(this);
        String url = "file:///android_asset/dist/index.html?platform=android" + "&placeholder=请输入待办内容#/editor/text_field";
        webView.loadUrl(url);
        webView.addJavascriptInterface(new SummaryTodoViewHolder.WebViewText(), "WebViewText");
        // Unlike the keyboard path, gaining focus shows the bar at once. The scroll then waits 60
        // ms so the layout can settle.
        webView.setOnFocusChangeListener((v1, hasFocus) -> {
            isWebViewHasFocus = hasFocus;
            if (!isWebViewHasFocus) {
                editBar.dismiss();
            } else {
                editBar.showAtLocation(view, Gravity.BOTTOM, 0, 0);
                view.postDelayed(() -> scrollToAppositePosition(), 60);
            }
        });
        if (view.getContext() instanceof Activity) {
            // Keyboard events are only observed when the view's context is an Activity. Focus
            // changes still show and hide the bar either way.
            SoftKeyBoardListener.setListener((Activity) view.getContext(), new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
                @Override
                public void keyBoardShow(int height) {
                    if (isWebViewHasFocus) {
                        editBar.showAtLocation(view, Gravity.BOTTOM, 0, 0);
                        view.postDelayed(() -> {
                            scrollToAppositePosition();
                        }, 60);
                    }
                }

                @Override
                public void keyBoardHide(int height) {
                    editBar.dismiss();
                }
            });
        }
        // A delete emission opens a confirmation dialog. The adapter position is read when the
        // user confirms, not when the dialog opens.
        this.viewModel.outputs.deleteTodoClicked()
                .compose(bindToLifecycle())
                .compose(Transformers.<Object>observeForUI())
                .subscribe(__ -> {
                    ConfirmDialog confirmDialog = new ConfirmDialog(view.getContext(), "确认删除？",
                            v -> delegate.deleteTodoClicked(getAdapterPosition()));
                    confirmDialog.show();
                });
        initDatePicker();

        // The keyboard's Next action on the owner field moves focus into the editor. Returning
        // false leaves the event unconsumed, so default handling still runs.
        headTextView.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                webView.requestFocus();
            }
            return false;
        });

    }

    // Escapes a value for use inside a single-quoted JavaScript string literal.
    private static String escapeJs(String value) {
        if (value == null) {
            return "";
        }
        // Backslashes are escaped first so the escapes added for quotes and line breaks are not
        // doubled; for example a'b becomes a\'b.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * Same cursor-tracking scroll as the decision holder. It uses the bar position captured at
     * call time and the cursor y returned asynchronously. It scrolls only when the bar's y is
     * positive and the cursor is below it, by the overlap plus 22dp. For example, a WebView top of
     * 200, page y 300 and scale 2.0 give 800; with the bar at 700, the scroll is 100 plus
     * dp2px(22).
     */
    private void scrollToAppositePosition() {
        int[] location = new int[2];
        editBar.getContentView().getLocationOnScreen(location);
        webView.evaluateJavascript("javascript:getCursorPos()", value -> {
            // The JSON-encoded script result is parsed into a Position. A JSON null yields null,
            // and cursorY then keeps its previous value.
            position = gson.fromJson(value, Position.class);
            int[] borderLocation = new int[2];
            webView.getLocationOnScreen(borderLocation);
            if (position != null) {
                cursorY = borderLocation[1] + (int)(position.getY() * scale);
            }
            editBarY = location[1];
            if (editBarY > 0) {
                int dy = cursorY - editBarY;
                if (dy > 0 && fragment.getContext() != null) {
                    fragment.scrollToCursor(ViewUtils.dp2px(fragment.getContext(), 22f) + dy);
                }
            }
        });
    }

    /**
     * The image is only inserted while the editor has focus; otherwise the URL is dropped.
     */
    public void setImageUrl(final String url) {
        final String imgUrl = String.format("javascript:addImage('%s')", escapeJs(url));
        if (webView.hasFocus()) {
            webView.evaluateJavascript(imgUrl, (s) -> {
            });
        }
    }

    /**
     * Wires the popup bar buttons. Formatting buttons call quill.trigger in the page; picking
     * sends request code 2605 to the fragment's onActivityResult; the camera button asks for
     * permission first; hide_bar dismisses the bar and toggles the keyboard.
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
            webView.evaluateJavascript(url, (s) -> {
            });
        });
        indentLeftImageView.setOnClickListener(v -> {
            final String url = "javascript:quill.trigger('indent','-1')";
            webView.evaluateJavascript(url, (s) -> {
            });
        });
        indentRightImageView.setOnClickListener(v -> {
            final String url = "javascript:quill.trigger('indent','+1')";
            webView.evaluateJavascript(url, (s) -> {
            });
        });
        imageImageView.setOnClickListener(v -> {
            // 跳转照片界面
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            fragment.startActivityForResult(intent, 2605);
        });
        cameraImageView.setOnClickListener(v -> {
            rxPermissions.request(Manifest.permission.CAMERA).subscribe(aBoolean -> {
                if (aBoolean) {
                    // The photo target Uri is kept on the fragment so the capture result can be
                    // matched to it.
                    final Uri uri = FaroshUtils.takePhoto(fragment);
                    fragment.setUriCamera(uri);
                } else {
                    ToastUtils.makeText(imageImageView.getContext(), imageImageView.getContext().getString(R.string.no_camera_permission), Toast.LENGTH_LONG);
                }
            });
        });
        takeCameraImageView.setOnClickListener(v -> {
            editBar.dismiss();
            InputMethodManager manager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (manager != null) {
                manager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
            }
        });
    }

    @Override
    public void bindData(final @Nullable Object data) {
        todo = ObjectUtils.requireNonNull((SummaryTodo) data);
        if (todo.getLimitTime() > 0) {
            date = TimeUtils.getDateFromMillisecond(todo.getLimitTime());
            timeTextView.setText(date);
        } else {
            long millis = new Date().getTime();
            timeTextView.setText(TimeUtils.getDateFromMillisecond(millis));
            todo.setLimitTime(millis);
        }

        headTextView.setText(todo.getOwner());
        // Also pushed here in case the page is already loaded; webViewOnPageFinished covers the
        // case where it is not.
        final String addText = String.format("javascript:setText('%s')", escapeJs(todo.getContent()));
        webView.evaluateJavascript(addText, (s) -> {
        });
    }

    private void initDatePicker() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        String md = formatter.format(new Date());
        date = md.split(" ")[0];
        datePicker = new DatePicker(this.context(), "请选择日期", timestamp -> {
            timeTextView.setText(timestamp.split(" ")[0]);
            todo.setLimitTime(TimeUtils.getMillisecondFromData(timestamp));
        }, md, "2030-01-01 00:00");
        datePicker.showSpecificTime(false);
        datePicker.setIsLoop(true);
        datePicker.setDayIsLoop(true);
        datePicker.setMonIsLoop(true);
    }

    @OnClick(R.id.time)
    void showDatePicker() {
        datePicker.show(date);
    }

    @OnTextChanged(R.id.head)
    void onTextChanged(CharSequence text) {
        todo.setOwner(text.toString());
    }

    @Override
    public void onBind() {
        final Context context = context();
    }

    @OnClick(R.id.delete)
    void deleteTodo() {
        // The confirmation dialog appears when the view model's deleteTodoClicked output emits, as
        // subscribed in the constructor.
        viewModel.inputs.deleteTodoClick();
    }

    @Override
    public void webViewOnPageStarted(@NonNull FaroshWebViewClient webViewClient, @Nullable String url) {

    }

    @Override
    public void webViewOnPageFinished(@NonNull FaroshWebViewClient webViewClient, @Nullable String url) {
        // Pushes the content once the editor page can accept setText.
        final String addText = String.format("javascript:setText('%s')", escapeJs(todo.getContent()));
        webView.evaluateJavascript(addText, (s) -> {
        });
    }

    @Override
    public void webViewPageIntercepted(@NonNull FaroshWebViewClient webViewClient, @NonNull String url) {

    }

    /**
     * The page calls get with the editor's HTML on a WebView background thread.
     */
    class WebViewText {
        @JavascriptInterface
        public void get(String context) {
            if (TextUtils.equals(context, "<p><br></p>")) {
                todo.setContent("");
                return;
            }
            todo.setContent(context);
            // Hops to the main thread because scrollToAppositePosition touches views and calls
            // evaluateJavascript.
            Observable.just("").observeOn(AndroidSchedulers.mainThread()).subscribe(s -> {
                scrollToAppositePosition();
            });
        }
    }
}
