/*
 * Hosts a text editor page, loaded from bundled assets into a web view, and moves note text
 * between the view model and the page's JavaScript setText and getText functions. The record and
 * detail come first from the fragment arguments and are then replaced by whatever the view model
 * emits. Note content from the view model is cached and pushed into the page only after the page
 * has loaded; webViewOnPageFinished pushes whatever was cached by then. saveNote reads the editor
 * text back and passes it to the view model, and it runs on every destroy.
 */
package com.mivenix.farosh.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;

import org.json.JSONObject;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mivenix.farosh.R;
import com.mivenix.farosh.libs.BaseFragment;
import com.mivenix.farosh.libs.qualifiers.RequiresFragmentViewModel;
import com.mivenix.farosh.libs.rx.transformers.Transformers;
import com.mivenix.farosh.libs.utils.ToastUtils;
import com.mivenix.farosh.models.Record;
import com.mivenix.farosh.models.RecordDetail;
import com.mivenix.farosh.services.FaroshWebViewClient;
import com.mivenix.farosh.ui.views.FaroshWebView;
import com.mivenix.farosh.viewmodels.NoteFragmentViewModel;

@RequiresFragmentViewModel(NoteFragmentViewModel.ViewModel.class)
public class NoteFragment extends BaseFragment<NoteFragmentViewModel.ViewModel> implements FaroshWebViewClient.Delegate  {

    private Record record;
    private RecordDetail detail;
    /**
     * Latest note text from the view model, cached so webViewOnPageFinished can push it if it
     * arrived before the page loaded; null until the first emission.
     */
    private String content;
    /**
     * Set only in webViewOnPageFinished; until then, incoming content is cached but not sent to
     * the page.
     */
    private boolean isWebViewReady;

    /**
     * The two keys must match the ones onCreateView reads back from the arguments.
     */
    public static NoteFragment newInstance(Record record, RecordDetail detail) {
        NoteFragment fragment = new NoteFragment();
        Bundle args = new Bundle();
        args.putParcelable("argument_record", record);
        args.putParcelable("argument_record_detail", detail);
        fragment.setArguments(args);
        return fragment;
    }

    @BindView(R.id.obtain_text)
    protected TextView obtain_text;

    @BindView(R.id.web_view)
    protected FaroshWebView web_view;

    @BindView(R.id.divider)
    protected LinearLayout divider;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_note, container, false);
        ButterKnife.bind(this, view);

        // setupViews uses the bound web_view, so it must run after ButterKnife.bind; the page load
        // starts before any view model subscription exists.
        setupViews();

        if (getArguments() != null) {
            record = getArguments().getParcelable("argument_record");
            detail = getArguments().getParcelable("argument_record_detail");
        }

        viewModel.outputs.recordAndRecordDetail()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(pair -> {
                    // Values emitted here overwrite those read from the arguments.
                    record = pair.first;
                    detail = pair.second;
                });

        viewModel.outputs.noteSaved()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(ignore -> {
                    ToastUtils.makeText(getContext(), "保存成功", Toast.LENGTH_LONG);
                });

        viewModel.outputs.noteContent()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(content -> {
                    this.content = content;
                    if (isWebViewReady) {
                        // JSONObject.quote turns the text into a quoted and escaped JavaScript
                        // string literal, e.g. a"b becomes "a\"b", so the text can sit inside the
                        // setText call.
                        String js = String.format("javascript:setText(%s)", JSONObject.quote(content));
                        web_view.evaluateJavascript(js, value -> {
                            // do nothing
                        });
                    }
                });

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The editor text is read and sent to the view model on every destroy, not only on an
        // explicit save.
        saveNote();
    }

    @Override
    public void webViewOnPageStarted(@NonNull FaroshWebViewClient client, @Nullable String url) {

    }

    @Override
    public void webViewOnPageFinished(@NonNull FaroshWebViewClient client, @Nullable String url) {
        isWebViewReady = true;
        // If no content has arrived yet, content is null and JSONObject.quote yields an empty
        // string literal, so the editor is set to empty text.
        String js = String.format("javascript:setText(%s)", JSONObject.quote(content));
        web_view.evaluateJavascript(js, value -> {
        });
    }

    @Override
    public void webViewPageIntercepted(@NonNull FaroshWebViewClient client, @NonNull String url) {

    }

    @OnClick(R.id.obtain_text)
    public void obtainText() {
        // Replaces the editor text with the detail's content, then hides the button and divider so
        // the copy can only be triggered once per created view.
        String js = String.format("javascript:setText(%s)", JSONObject.quote(detail.getContent()));
        web_view.evaluateJavascript(js, value -> {
        });
        obtain_text.setVisibility(View.GONE);
        divider.setVisibility(View.GONE);
    }

    public void saveNote() {
        web_view.evaluateJavascript("javascript:getText()", value -> {
            // evaluateJavascript hands back the result JSON-encoded, so Gson decodes a literal
            // such as "\"hi\"" into hi; a null result decodes to null and is replaced with an
            // empty string.
            String content = new Gson().fromJson(value, String.class);
            if (content == null) content = "";
            viewModel.inputs.saveNoteClick(content);
        });
    }

    private void setupViews() {
        String url = "file:///android_asset/dist/index.html?platform=android#/editor/text_field";
        web_view.loadUrl(url);
        // Registering as the client's delegate is what lets webViewOnPageFinished set
        // isWebViewReady.
        web_view.client().setDelegate(this);
    }
}
