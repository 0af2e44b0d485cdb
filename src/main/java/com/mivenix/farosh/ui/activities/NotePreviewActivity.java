package com.mivenix.farosh.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mivenix.farosh.R;
import com.mivenix.farosh.libs.BaseActivity;
import com.mivenix.farosh.libs.qualifiers.RequiresActivityViewModel;
import com.mivenix.farosh.models.RecordDetail;
import com.mivenix.farosh.ui.IntentKey;
import com.mivenix.farosh.ui.toolbars.FaroshToolbar;
import com.mivenix.farosh.ui.views.FaroshWebView;
import com.mivenix.farosh.services.FaroshWebViewClient;
import com.mivenix.farosh.viewmodels.NotePreviewViewModel;

import org.json.JSONObject;

/**
 * Shows a record's note read-only in the web editor.
 */
@RequiresActivityViewModel(NotePreviewViewModel.ViewModel.class)
public class NotePreviewActivity extends BaseActivity<NotePreviewViewModel.ViewModel> {

    public static void startActivity(final @NonNull Context context, final String content, final RecordDetail recordDetail) {
        final Intent intent = new Intent(context, NotePreviewActivity.class);
        intent.putExtra(IntentKey.RECORD_PREVIEW_CONTENT, content);
        intent.putExtra(IntentKey.RECORD_DETAIL, recordDetail);
        context.startActivity(intent);
    }

    protected FaroshWebView webView;

    @Override
    protected void onCreate(final @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_preview);
        final FaroshToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.note));
        webView = findViewById(R.id.web_view);
        final String content = getIntent().getStringExtra(IntentKey.RECORD_PREVIEW_CONTENT);
        webView.client().setDelegate(new FaroshWebViewClient.Delegate() {
            @Override
            public void webViewOnPageStarted(@NonNull FaroshWebViewClient webViewClient, @Nullable String url) {
            }

            @Override
            public void webViewOnPageFinished(@NonNull FaroshWebViewClient webViewClient, @Nullable String url) {
                webView.evaluateJavascript(String.format("javascript:setText(%s)", JSONObject.quote(content)), null);
                webView.evaluateJavascript("javascript:enable(false)", null);
            }

            @Override
            public void webViewPageIntercepted(@NonNull FaroshWebViewClient webViewClient, @NonNull String url) {
            }
        });
        webView.loadUrl("file:///android_asset/dist/index.html?platform=android#/editor/text_field");
    }
}
