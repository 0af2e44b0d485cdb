package com.mivenix.farosh.ui.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.mivenix.farosh.R;
import com.mivenix.farosh.libs.utils.TimeUtils;
import com.mivenix.farosh.libs.utils.ViewUtils;
import com.mivenix.farosh.models.SummaryBasic;
import com.mivenix.farosh.models.SummaryDecision;
import com.mivenix.farosh.models.SummaryTodo;
import com.mivenix.farosh.services.FaroshWebViewClient;
import com.mivenix.farosh.ui.adapters.PreviewSummaryAdapter;
import com.mivenix.farosh.ui.views.FaroshWebView;

import java.util.ArrayList;

public class SummaryPreviewFragment extends BottomSheetDialogFragment implements FaroshWebViewClient.Delegate {

    @BindView(R.id.preview_layout)
    protected LinearLayout linearLayout;
    @BindView(R.id.preview_time_ll)
    protected LinearLayout timeLinearLayout;
    @BindView(R.id.preview_time)
    protected TextView timeText;
    @BindView(R.id.preview_address_ll)
    protected LinearLayout addressLinearLayout;
    @BindView(R.id.preview_address)
    protected TextView addressText;
    @BindView(R.id.preview_owner_ll)
    protected LinearLayout ownerLinearLayout;
    @BindView(R.id.preview_owner)
    protected TextView ownerText;
    @BindView(R.id.preview_parters_ll)
    protected LinearLayout partnersLinearLayout;
    @BindView(R.id.preview_parters)
    protected TextView partnersText;
    @BindView(R.id.preview_recorder_ll)
    protected LinearLayout recorderLinearLayout;
    @BindView(R.id.preview_recorder)
    protected TextView recorderText;
    @BindView(R.id.preview_title_ll)
    protected LinearLayout titleLinearLayout;
    @BindView(R.id.preview_title)
    protected FaroshWebView titleText;
    @BindView(R.id.preview_decision_ll)
    protected LinearLayout decisionLinearLayout;
    @BindView(R.id.preview_decision)
    protected FaroshWebView decisionWebView;
    @BindView(R.id.preview_todos_ll)
    protected LinearLayout todosLinearLayout;
    @BindView(R.id.preview_todos)
    protected RecyclerView recyclerView;

    private SummaryBasic summaryBasic;
    private SummaryDecision summaryDecision;
    private ArrayList<SummaryTodo> summaryTodos;

    private PreviewSummaryAdapter adapter;

    /**
     * One list per custom section, each rebuilt from its own argument key; only the first element
     * of each list is shown.
     */
    private ArrayList<ArrayList<SummaryDecision>> customs;

    /**
     * Read back from this instance's arguments in onCreateView before they are used.
     */
    private static int size;
    /**
     * Class-wide like size, so every instance sees the names read by the most recently created
     * view; showCustoms reads them right after they are set.
     */
    private static ArrayList<String> customNames;

    /**
     * Each custom list is stored under the key prefix plus its index, and the count goes under its
     * own key. For example, two customs give argument_summary_custom0, argument_summary_custom1
     * and a size of 2. The names go in as one string list whose positions line up with those
     * indices.
     */
    public static SummaryPreviewFragment newInstance(final SummaryBasic summaryBasic, final SummaryDecision summaryDecision,
                                                     final ArrayList<SummaryTodo> summaryTodos, ArrayList<ArrayList<SummaryDecision>> customs,
                                                     ArrayList<String> customName) {
        final SummaryPreviewFragment fragment = new SummaryPreviewFragment();
        final Bundle args = new Bundle();
        args.putParcelable("argument_summary_basic", summaryBasic);
        args.putParcelable("argument_summary_decision", summaryDecision);
        args.putParcelableArrayList("argument_summary_todo", summaryTodos);
        for (int i = 0; i < customs.size(); i++) {
            args.putParcelableArrayList("argument_summary_custom" + i, customs.get(i));
        }

        args.putStringArrayList("argument_summary_custom_names", customName);
        args.putInt("argument_summary_custom_size", customs.size());
        fragment.setArguments(args);
        return fragment;
    }

    // Escapes text so it can be embedded in a single-quoted JavaScript string literal
    private static String escapeJs(String value) {
        if (value == null) {
            return "";
        }
        // Backslashes are doubled first, so the escapes added afterwards are not doubled again.
        // For example, it's becomes it\'s and a line break becomes \n. U+2028 and U+2029 are
        // escaped because older JavaScript engines also treat them as ending a string literal.
        return value.replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\n", "\\n")
                .replace("\r", "\\r")
                .replace("\u2028", "\\u2028")
                .replace("\u2029", "\\u2029");
    }

    private void initView() {
        // Both web views load the same bundled editor page; their text is injected later, in
        // webViewOnPageFinished, once the page is ready.
        final String url = "file:///android_asset/dist/index.html?platform=android#/editor/plain_text";
        this.decisionWebView.client().setDelegate(this);
        this.decisionWebView.setHandleFocus(false);
        this.decisionWebView.loadUrl(url);

        this.titleText.client().setDelegate(this);
        this.titleText.setHandleFocus(false);
        this.titleText.loadUrl(url);

        // summaryTodos may be null when its argument is absent; showTodos then hides the section.
        this.adapter = new PreviewSummaryAdapter(getActivity(), summaryTodos);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        this.recyclerView.setLayoutManager(layoutManager);
        this.recyclerView.setAdapter(adapter);
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {
        // Inflated without a parent, so layout attributes on the XML root are not applied.
        final View view = View.inflate(getContext(), R.layout.preview_fragment, null);
        // Without arguments nothing is bound or filled, and the bare layout is returned.
        if (getArguments() != null) {
            ButterKnife.bind(this, view);

            summaryBasic = getArguments().getParcelable("argument_summary_basic");
            summaryDecision = getArguments().getParcelable("argument_summary_decision");
            summaryTodos = getArguments().getParcelableArrayList("argument_summary_todo");

            customs = new ArrayList<>();
            // The count of custom keys newInstance wrote; a missing value reads as 0, leaving
            // customs empty.
            size = getArguments().getInt("argument_summary_custom_size");
            customNames = getArguments().getStringArrayList("argument_summary_custom_names");
            for (int i = 0; i < size; i++) {
                ArrayList<SummaryDecision> customList = getArguments().getParcelableArrayList("argument_summary_custom" + i);
                customs.add(customList);
            }

            // Views are bound and customs is complete by this point, so initView and the show
            // methods can fill them.
            initView();
            showBasic();
            showDecision();
            showTodos();
            showCustoms();
        }

        return view;
    }

    /**
     * Adds one row per custom section whose first entry holds text other than empty or <p></p>;
     * skipped sections add nothing. Each row pairs a label with a web view, and weights of 1 and 4
     * give the web view four fifths of the width left after margins. Every list in customs needs
     * at least one element.
     */
    private void showCustoms() {
        if (customs != null) {
            for (int i = 0; i < customs.size(); i++) {
                String desc = customs.get(i).get(0).getDecision();

                if (TextUtils.isEmpty(desc) || TextUtils.equals(desc, "<p></p>")) {
                    continue;
                }

                LinearLayout ll = new LinearLayout(getActivity());
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.setMargins(0, ViewUtils.dp2px(getActivity(), 10), 0, ViewUtils.dp2px(getActivity(), 10));
                ll.setLayoutParams(lp);

                TextView textView = new TextView(getActivity());
                textView.setTextColor(0xff748292);
                // The label stays blank when fewer names than sections were passed; three sections
                // with two names leave the third row unlabeled.
                if (i < customNames.size()) {
                    textView.setText(customNames.get(i));
                }
                textView.setTextSize(14);

                LinearLayout.LayoutParams tp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                tp.weight = 1;
                tp.setMarginStart(ViewUtils.dp2px(getActivity(), 15));
                textView.setLayoutParams(tp);

                FaroshWebView webView = new FaroshWebView(getActivity());
                LinearLayout.LayoutParams wp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                wp.weight = 4;
                wp.setMarginStart(ViewUtils.dp2px(getActivity(), 10));
                wp.setMarginEnd(ViewUtils.dp2px(getActivity(), 10));
                webView.setLayoutParams(wp);
                String url = "file:///android_asset/dist/index.html?platform=android#/editor/plain_text";
                // An effectively final copy of the index, so the delayed lambda reads this row's
                // section.
                int finalI = i;
                webView.client().setDelegate(new FaroshWebViewClient.Delegate() {
                    @Override
                    public void webViewOnPageStarted(@NonNull FaroshWebViewClient webViewClient, @Nullable String url) {
                    }

                    @Override
                    public void webViewOnPageFinished(@NonNull FaroshWebViewClient webViewClient, @Nullable String url) {
                        // Waits half a second before injecting text, without blocking the thread
                        // that delivers the page-finished callback.
                        webView.postDelayed(() -> {
                            String text = String.format("javascript:setText('%s')", escapeJs(customs.get(finalI).get(0).getDecision()));
                            webView.evaluateJavascript(text, value -> {
                            });

                            // %s formats false as the text false, giving javascript:enable(false).
                            String enable = String.format("javascript:enable(%s)", false);
                            webView.evaluateJavascript(enable, value -> {
                            });
                        }, 500);
                    }

                    @Override
                    public void webViewPageIntercepted(@NonNull FaroshWebViewClient webViewClient, @NonNull String url) {
                    }
                });
                webView.setHandleFocus(false);
                webView.loadUrl(url);

                ll.addView(textView);
                ll.addView(webView);
                linearLayout.addView(ll);
            }

        }
    }

    /**
     * Each detail row is shown only when its value is set: a time other than 0, or a non-empty
     * address, presenter or recorder. The subject row only changes visibility, because its text
     * reaches the title web view in webViewOnPageFinished. A null summaryBasic changes nothing.
     */
    private void showBasic() {
        if (summaryBasic != null) {
            if (summaryBasic.getTime() != 0) {
                timeText.setText(TimeUtils.getDateFromMillisecond(summaryBasic.getTime()));
                timeLinearLayout.setVisibility(View.VISIBLE);
            } else {
                timeLinearLayout.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(summaryBasic.getAddress())) {
                addressText.setText(summaryBasic.getAddress());
                addressLinearLayout.setVisibility(View.VISIBLE);
            } else {
                addressLinearLayout.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(summaryBasic.getPresenter())) {
                ownerText.setText(summaryBasic.getPresenter());
                ownerLinearLayout.setVisibility(View.VISIBLE);
            } else {
                ownerLinearLayout.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(summaryBasic.getRecorder())) {
                recorderText.setText(summaryBasic.getRecorder());
                recorderLinearLayout.setVisibility(View.VISIBLE);
            } else {
                recorderLinearLayout.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(summaryBasic.getSubject())) {
                titleLinearLayout.setVisibility(View.VISIBLE);
            } else {
                titleLinearLayout.setVisibility(View.GONE);
            }

            if (summaryBasic.getParticipants() != null && summaryBasic.getParticipants().size() > 0) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < summaryBasic.getParticipants().size(); i++) {
                    // Every participant is followed by a semicolon, so A and B become A;B;.
                    sb.append(summaryBasic.getParticipants().get(i)).append(";");
                }
                partnersText.setText(sb.toString());
                partnersLinearLayout.setVisibility(View.VISIBLE);
            } else {
                partnersLinearLayout.setVisibility(View.GONE);
            }
        }
    }

    private void showDecision() {
        // Hidden for a null or empty decision and for exactly <p><br></p>, a different empty
        // marker from the <p></p> checked in showCustoms.
        if (summaryDecision != null && !TextUtils.isEmpty(summaryDecision.getDecision()) && !TextUtils.equals(summaryDecision.getDecision(), "<p><br></p>")) {
            decisionLinearLayout.setVisibility(View.VISIBLE);
        } else {
            decisionLinearLayout.setVisibility(View.GONE);
        }
    }

    private void showTodos() {
        // Shown only for a non-empty list; the rows themselves come from the adapter set up in
        // initView.
        if (summaryTodos != null && summaryTodos.size() > 0) {
            todosLinearLayout.setVisibility(View.VISIBLE);
        } else {
            todosLinearLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing; it exists for the delegate interface, as does webViewPageIntercepted below.
     */
    @Override
    public void webViewOnPageStarted(@NonNull FaroshWebViewClient webViewClient, @Nullable String url) {
    }

    @Override
    public void webViewOnPageFinished(@NonNull FaroshWebViewClient webViewClient, @Nullable String url) {
        // Both web views use this delegate, and the client that fired is not checked. So whichever
        // page finishes loading, both views get their text set again and enable passed false.
        if (summaryDecision != null) {
            // setText receives the escaped text inside single quotes; a null decision becomes
            // empty text.
            String text = String.format("javascript:setText('%s')", escapeJs(summaryDecision.getDecision()));
            decisionWebView.evaluateJavascript(text, value -> {
            });

            String enable = String.format("javascript:enable(%s)", false);
            decisionWebView.evaluateJavascript(enable, value -> {
            });
        }

        if (summaryBasic != null) {
            // The title web view shows the subject; a null subject becomes empty text through
            // escapeJs.
            String text = String.format("javascript:setText('%s')", escapeJs(summaryBasic.getSubject()));
            titleText.evaluateJavascript(text, value -> {
            });

            String enable = String.format("javascript:enable(%s)", false);
            titleText.evaluateJavascript(enable, value -> {
            });
        }

    }

    @Override
    public void webViewPageIntercepted(@NonNull FaroshWebViewClient webViewClient, @NonNull String url) {
    }
}
