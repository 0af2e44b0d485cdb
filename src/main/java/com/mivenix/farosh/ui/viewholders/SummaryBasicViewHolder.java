/*
 * Binds one SummaryBasic record to a form of time, host, recorder, location and participant chips,
 * plus a rich-text editor in a WebView, and writes each edit straight back into that record.
 * bindData fills the fields from the record, and ButterKnife text listeners copy each change back.
 * Typing a participant name sends it to the view model's contact search, whose contact list then
 * rebuilds the chip suggestions. The editor page reports its HTML through the WebViewText bridge
 * into the record's subject, and it receives the stored subject when the page finishes loading.
 * While the WebView has focus, a popup edit bar sits above the soft keyboard, sends formatting
 * scripts to the page and image or camera requests to the fragment, and scrolls the fragment so
 * the cursor stays above the bar.
 */
package com.mivenix.farosh.ui.viewholders;

import android.annotation.SuppressLint;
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
import android.widget.ArrayAdapter;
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
import com.hootsuite.nachos.NachoTextView;
import com.hootsuite.nachos.terminator.ChipTerminatorHandler;
import com.mivenix.farosh.R;
import com.mivenix.farosh.libs.rx.transformers.Transformers;
import com.mivenix.farosh.libs.utils.FaroshUtils;
import com.mivenix.farosh.libs.utils.ObjectUtils;
import com.mivenix.farosh.libs.utils.StringUtils;
import com.mivenix.farosh.libs.utils.TimeUtils;
import com.mivenix.farosh.libs.utils.ToastUtils;
import com.mivenix.farosh.libs.utils.ViewUtils;
import com.mivenix.farosh.models.Contact;
import com.mivenix.farosh.models.Position;
import com.mivenix.farosh.models.SummaryBasic;
import com.mivenix.farosh.services.FaroshWebViewClient;
import com.mivenix.farosh.ui.fragments.SummaryBasicFragment;
import com.mivenix.farosh.ui.helper.SoftKeyBoardListener;
import com.mivenix.farosh.ui.views.FaroshWebView;
import com.mivenix.farosh.ui.widgets.DatePicker;
import com.mivenix.farosh.viewmodels.SummaryBasicHolderViewModel;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

public class SummaryBasicViewHolder extends FaroshViewHolder implements FaroshWebViewClient.Delegate {


    /**
     * Clicks and contact searches go in through its inputs; its outputs drive the delegate
     * callback and the suggestion list.
     */
    final private @NonNull SummaryBasicHolderViewModel.ViewModel viewModel;

    @BindView(R.id.time)
    protected TextView time;

    @BindView(R.id.host)
    protected EditText host;

    @BindView(R.id.recorder)
    protected EditText recorder;

    @BindView(R.id.location)
    protected EditText location;

    @BindView(R.id.participant)
    protected NachoTextView participant;

    /**
     * The record currently bound, assigned in bindData and then changed by the text listeners, the
     * date picker and the JavaScript bridge, so those callbacks rely on bindData having run first.
     */
    private SummaryBasic summaryBasic;

    @BindView(R.id.web_view)
    protected FaroshWebView webView;

    private SummaryBasicFragment fragment;

    private Gson gson;

    /**
     * Last cursor position reported by the page's getCursorPos, in page units that scale converts
     * to pixels.
     */
    private Position position;

    /**
     * Cursor and edit bar top as screen y coordinates in pixels, compared in
     * scrollToAppositePosition.
     */
    private int cursorY;

    private int editBarY;

    private float scale;

    private DatePicker datePicker;
    /**
     * Today's date as "yyyy-MM-dd", computed once in initDatePicker and used as the picker's
     * initial selection each time it opens.
     */
    private String date;

    private PopupWindow editBar;

    private RxPermissions rxPermissions;

    /**
     * Updated by the WebView focus listener so the keyboard listener shows the edit bar only for
     * the editor, not for the form fields.
     */
    private boolean isWebViewHasFocus;

    /**
     * Backing list of the participant dropdown, refilled by refreshSpinner from the view model's
     * contacts.
     */
    private List<String> suggestions;

    private ArrayAdapter<String> adapter;

    public SummaryBasicViewHolder(final @NonNull SummaryBasicFragment fragment, final @NonNull View view, final @NonNull Delegate delegate) {

        super(view);
        // Binding must happen before the setup below, which uses webView and participant.
        ButterKnife.bind(this, view);
        this.fragment = fragment;
        this.viewModel = new SummaryBasicHolderViewModel.ViewModel(environment());
        gson = new Gson();
        scale = view.getContext().getResources().getDisplayMetrics().density;
        // Used by the camera button to request the camera permission at tap time.
        rxPermissions = new RxPermissions(fragment.getActivity());

        // Both subscriptions end with the holder's lifecycle and deliver on the UI thread, because
        // they touch views.
        this.viewModel.outputs.summaryBasicClicked()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(__ -> delegate.summaryViewHolderClicked());
        this.viewModel.outputs.contactList()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(list -> {
                    refreshSpinner(list);
                });

        initDatePicker();

        // The edit bar is inflated once; the resize and input-method modes let the popup be placed
        // above the soft keyboard instead of under it.
        View layout = View.inflate(view.getContext(), R.layout.edit_bar, null);
        editBar = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        editBar.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        editBar.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        setClickEvent(layout);

        // The delegate is set before loading, so webViewOnPageFinished for this page reaches this
        // holder.
        webView.client().setDelegate(this);
        String url = "file:///android_asset/dist/index.html?platform=android&placeholder=请输入#/editor/text_field";
        webView.loadUrl(url);
        webView.addJavascriptInterface(new WebViewText(), "WebViewText");
        // Losing focus also closes the bar, so the bar is only shown while the editor is in use.
        webView.setOnFocusChangeListener((v, hasFocus) -> {
            isWebViewHasFocus = hasFocus;
            if(!isWebViewHasFocus && editBar.isShowing()) {
                editBar.dismiss();
            }
        });

        // Show the edit bar above the soft keyboard while the editor has focus
        if(view.getContext() instanceof Activity) {
            SoftKeyBoardListener.setListener(((Activity) view.getContext()), new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
                @Override
                public void keyBoardShow(int height) {
                    if(isWebViewHasFocus) {
                        // The short delay and the inner post let the popup be laid out first, so
                        // scrollToAppositePosition reads a valid screen position for the bar.
                        view.postDelayed(() -> {
                            editBar.showAtLocation(view, Gravity.BOTTOM, 0, 0);
                            editBar.getContentView().post(()-> scrollToAppositePosition());
                        }, 60);
                    }
                }

                @Override
                public void keyBoardHide(int height) {
                    editBar.dismiss();
                }
            });
        }

        suggestions = new ArrayList<>();
        adapter = new ArrayAdapter<String>(view.getContext(), android.R.layout.simple_dropdown_item_1line, suggestions);
        participant.setAdapter(adapter);
        // Newline turns all pending text into chips, space and the full-width semicolon turn the
        // text up to the terminator into a chip, and the ASCII semicolon turns only the current
        // token into a chip.
        participant.addChipTerminator('\n', ChipTerminatorHandler.BEHAVIOR_CHIPIFY_ALL);
        participant.addChipTerminator(' ', ChipTerminatorHandler.BEHAVIOR_CHIPIFY_TO_TERMINATOR);
        participant.addChipTerminator(';', ChipTerminatorHandler.BEHAVIOR_CHIPIFY_CURRENT_TOKEN);
        participant.addChipTerminator('；', ChipTerminatorHandler.BEHAVIOR_CHIPIFY_TO_TERMINATOR);

    }

    /**
     * Rebuilds the suggestions, skipping each contact whose name contains any existing chip value;
     * for example, with the chip "Li" and the contacts "Li Ming" and "Wang", only "Wang" is
     * offered. A new adapter over the same list then replaces the old one.
     */
    private void refreshSpinner(List<Contact> list) {
        boolean isHave;
        suggestions.clear();
        for(int i = 0; i < list.size(); i++) {
            isHave = false;
            for(String l:participant.getChipValues()) {
                if(list.get(i).getName().contains(l)) {
                    isHave = true;
                }
            }
            if(!isHave) {
                suggestions.add(list.get(i).getName());
            }
        }
        adapter = new ArrayAdapter<String>(fragment.getContext(), android.R.layout.simple_dropdown_item_1line, suggestions);
        participant.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    // Scrolls the page so the editor cursor is not hidden behind the edit bar
    private void scrollToAppositePosition() {
        // The bar's top edge is read before the asynchronous script call; if getCursorPos yields
        // no parsable position, nothing scrolls.
        int[] locBar = new int[2];
        editBar.getContentView().getLocationOnScreen(locBar);
        webView.evaluateJavascript("javascript:getCursorPos()", value -> {
            position = gson.fromJson(value, Position.class);
            if(position == null) {
                return;
            }
            int[] locWebView = new int[2];
            webView.getLocationOnScreen(locWebView);
            // Example: WebView top at 200 px, cursor y 300 and density 2 give a cursorY of 800;
            // with the bar at 700 the offset is 100, so the fragment scrolls by 100 px plus 22 dp
            // of margin.
            cursorY = locWebView[1]+(int)(position.getY()*scale);
            editBarY = locBar[1];
            // A bar top of 0 means the bar has no usable screen position yet, so scrolling is
            // skipped.
            if(editBarY > 0) {
                int offset = cursorY-editBarY;
                if(offset > 0 && fragment.getContext() != null) {
                    fragment.scrollToCursor(offset+ViewUtils.dp2px(fragment.getContext(), 22));
                }
            }
        });
    }

    @Override
    public void bindData(@Nullable final Object data) {

        // Casting happens before the null check, so data of another type throws
        // ClassCastException.
        summaryBasic = ObjectUtils.requireNonNull((SummaryBasic)data);

        // A time of zero or less shows today's date and stores the current moment into the record,
        // so an unset time is saved as the time of binding.
        if (summaryBasic.getTime() > 0) {
            String _time = TimeUtils.getDateFromMillisecond(summaryBasic.getTime());
            time.setText(_time);
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            Date date = new Date();
            time.setText(sdf.format(date));
            summaryBasic.setTime(new Date().getTime());
        }

        if (!TextUtils.isEmpty(summaryBasic.getPresenter())) {
            // setText fires the host text watcher, which writes the same value back into the
            // record.
            host.setText(summaryBasic.getPresenter());
        }

        // When the record has no address, the fragment's location is shown, and the location
        // watcher then writes it into the record as well.
        if (!TextUtils.isEmpty(summaryBasic.getAddress())) {
            location.setText(summaryBasic.getAddress());
        } else if (!TextUtils.isEmpty(fragment.getLocation())) {
            location.setText(fragment.getLocation());
        }

        location.requestFocus();

        if (!TextUtils.isEmpty(summaryBasic.getRecorder())) {
            recorder.setText(summaryBasic.getRecorder());
        }

        // The chips are laid out again after the next frame so they are measured once the view has
        // its size.
        participant.setText(summaryBasic.getParticipants());
        participant.post(() -> participant.requestLayout());

    }

    @OnClick(R.id.time)
    void showDatePicker() {
        // Opens the picker at the date computed in initDatePicker.
        datePicker.show(date);
    }

    @OnTextChanged(R.id.host)
    void onHostTextChanged(CharSequence text) {
        summaryBasic.setPresenter(text.toString());
    }

    @OnTextChanged(R.id.recorder)
    void onRecorderTextChanged(CharSequence text) {
        summaryBasic.setRecorder(text.toString());
    }

    @OnTextChanged(R.id.location)
    void onLocationTextChanged(CharSequence text) {
        summaryBasic.setAddress(text.toString());
    }

    @OnTextChanged(R.id.participant)
    void onParticipantTextChanged(CharSequence text) {
        // Runs on each keystroke: it first stores the current chips, then takes the last
        // space-separated piece, e.g. "Li Wang" yields "Wang". If that piece is not already a
        // chip, is not empty and passes StringUtils.isName, it is searched and added to the
        // record.
        summaryBasic.setParticipants(participant.getChipValues());
        if(text.toString().length() > 0) {
            String[] part = text.toString().split(" ");
            if(part.length > 0) {
                String finalStr = part[part.length-1];
                if(!participant.getChipValues().contains(finalStr) && !TextUtils.isEmpty(finalStr) &&StringUtils.isName(finalStr)) {
                    viewModel.inputs.searchContact(part[part.length-1]);
                    summaryBasic.addParticipant(finalStr);
                }
            }

        }

    }

    @SuppressLint("CheckResult")
    private void setClickEvent(View view) {
        ImageView listBullet = view.findViewById(R.id.list_bullet);
        ImageView indentLeft = view.findViewById(R.id.indent_left);
        ImageView indentRight = view.findViewById(R.id.indent_right);
        ImageView image = view.findViewById(R.id.image);
        ImageView photo = view.findViewById(R.id.photo);
        ImageView hideBar = view.findViewById(R.id.hide_bar);

        // The toolbar buttons run quill.trigger commands in the page and ignore the script result.
        listBullet.setOnClickListener(v -> {
            String text = "javascript:quill.trigger('list','bullet')";
            webView.evaluateJavascript(text, value -> {});
        });

        indentLeft.setOnClickListener(v -> {
            String text = "javascript:quill.trigger('indent','-1')";
            webView.evaluateJavascript(text, value -> {});
        });

        indentRight.setOnClickListener(v -> {
            String text = "javascript:quill.trigger('indent','+1')";
            webView.evaluateJavascript(text, value -> {});
        });

        // The picker result goes to the fragment's activity-result handling, not to this holder.
        image.setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            fragment.startActivityForResult(intent, 2605);
        });

        photo.setOnClickListener(v -> {
            // The permission is requested on each tap; on grant, the photo Uri from
            // FaroshUtils.takePhoto is stored on the fragment.
            rxPermissions.request(android.Manifest.permission.CAMERA)
                    .subscribe(granted -> {
                        if (granted) {
                            Uri uri = FaroshUtils.takePhoto(fragment);
                            fragment.setUriCamera(uri);
                        } else {
                            ToastUtils.makeText(image.getContext(), image.getContext().getString(R.string.no_camera_permission), Toast.LENGTH_LONG);
                        }
                    });

        });

        // Closes the bar and toggles the soft keyboard.
        hideBar.setOnClickListener(v -> {
            editBar.dismiss();
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if(imm != null) {
                imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
            }
        });

    }

    public void setParticipants(String[] names) {
        participant.setText(Arrays.asList(names));
    }

    /**
     * The url is placed inside single quotes in the addImage script call.
     */
    public void setImageUrl(String url) {
        Timber.e("===\tsetImage:"+url);
        String text = String.format("javascript:addImage('%s')", url);
        webView.evaluateJavascript(text, value -> {});
    }

    /**
     * The picker callback receives "yyyy-MM-dd HH:mm"; only the date part is displayed, while the
     * full string is converted to milliseconds for the record. The picker hides hour and minute
     * selection and loops the day and month wheels, but not the others.
     */
    private void initDatePicker() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);

        date = sdf.format(new Date());
        date = date.split(" ")[0];

        datePicker = new DatePicker(context(), "请选择日期", (_time) -> {
            time.setText(_time.split(" ")[0]);
            summaryBasic.setTime(TimeUtils.getMillisecondFromData(_time));
        }, "2018-01-01 00:00", "2030-01-01 00:00");
        datePicker.showSpecificTime(false);
        datePicker.setIsLoop(false);
        datePicker.setDayIsLoop(true);
        datePicker.setMonIsLoop(true);
    }

    /**
     * The view model turns this click into summaryBasicClicked, which reaches the delegate
     * subscribed in the constructor.
     */
    @Override
    public void onClick(@NonNull final View view) {
        viewModel.inputs.summaryBasicClick();

    }

    @Override
    public void webViewOnPageStarted(@NonNull FaroshWebViewClient webViewClient, @Nullable String url) {

    }

    /**
     * Runs on each finished page load, so a reload also restores the subject from the record.
     */
    @Override
    public void webViewOnPageFinished(@NonNull FaroshWebViewClient webViewClient, @Nullable String url) {
        // Pass the subject as a properly escaped JS string literal
        String text = String.format("javascript:setText(%s)", gson.toJson(summaryBasic.getSubject()));
        webView.evaluateJavascript(text, value -> {});
    }

    @Override
    public void webViewPageIntercepted(@NonNull FaroshWebViewClient webViewClient, @NonNull String url) {

    }

    /**
     * The page calls get with the editor's HTML. JavaScript-interface calls do not arrive on the
     * main thread, so the scroll is moved there through an Observable. An editor holding only an
     * empty paragraph does not change the stored subject.
     */
    class WebViewText {
        @JavascriptInterface
        public void get(String s) {
            if(TextUtils.equals(s, "<p><br></p>")) {
                return;
            }
            summaryBasic.setSubject(s);
            Observable.just("")
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(s1 -> {
                        scrollToAppositePosition();
                    });
        }
    }

    /**
     * Implemented by the owner to receive clicks on this holder.
     */
    public interface Delegate {

        void summaryViewHolderClicked();

    }

}
