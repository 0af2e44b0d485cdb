/*
 * A list row that shows a summary preview: a person line, a time line, and a FaroshWebView that
 * loads a bundled HTML page in plain-text editor mode. Text reaches the page through JavaScript
 * calls. Because the page loads asynchronously, the last text is kept in content and pushed again
 * when the client reports that the page has finished loading, at which point the person and time
 * rows are also made visible.
 */
package com.mivenix.farosh.ui.viewholders;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mivenix.farosh.R;
import com.mivenix.farosh.services.FaroshWebViewClient;
import com.mivenix.farosh.ui.views.FaroshWebView;

import org.json.JSONObject;

public class PreviewSummaryHolder extends RecyclerView.ViewHolder implements FaroshWebViewClient.Delegate {

  @BindView(R.id.preview_todo_owner)
  protected TextView headView;
  @BindView(R.id.preview_todo_time)
  protected TextView timeView;
  @BindView(R.id.preview_todo_content)
  protected FaroshWebView contentView;
  @BindView(R.id.layout_person)
  protected LinearLayout personLayout;
  @BindView(R.id.layout_time)
  protected LinearLayout timeLayout;

  /**
   * Starts empty, so a page that finishes loading before setContentText is called receives an
   * empty string.
   */
  private String content = "";

  public PreviewSummaryHolder(@NonNull View view) {
    super(view);
    ButterKnife.bind(this, view);
    // Registering as the client's delegate is what lets webViewOnPageFinished replay the content
    // once the page is ready.
    this.contentView.client().setDelegate(this);
    this.contentView.setHandleFocus(false);

    String url = "file:///android_asset/dist/index.html?platform=android#/editor/plain_text";
    contentView.loadUrl(url);
  }

  public void setHeadText(String head) {
    headView.setText(head);
  }

  public void setTimeText(String time) {
    timeView.setText(time);
  }

  public void setContentText(String text) {
    content = text;

    // Pass the text as a properly escaped JS string literal
    String js = String.format("javascript:setText(%s)", JSONObject.quote(text));
    contentView.evaluateJavascript(js, value -> {});

    // String.format turns false into the literal false, so the page receives enable(false) after
    // every text update.
    String enableJavascript = String.format("javascript:enable(%s)", false);
    contentView.evaluateJavascript(enableJavascript, value -> {
    });
  }

  @Override
  public void webViewOnPageStarted(@NonNull FaroshWebViewClient webViewClient, @Nullable String url) {

  }

  @Override
  public void webViewOnPageFinished(@NonNull FaroshWebViewClient webViewClient, @Nullable String url) {
    // Replays the stored text, because calls made before the page finished may run before the page
    // defines setText.
    setContentText(content);

    personLayout.setVisibility(View.VISIBLE);
    timeLayout.setVisibility(View.VISIBLE);
  }

  @Override
  public void webViewPageIntercepted(@NonNull FaroshWebViewClient webViewClient, @NonNull String url) {

  }
}
