/*
 * Assigns the eleven view fields a RecordViewHolder uses for a recording row: check box, new
 * marker, texts, the round progress bar with its image and layout, and the recording image. unbind
 * clears them all again. Because every lookup happens in the constructor, the holder may use each
 * field right away. After unbind it holds none of the row's views, and a second unbind throws.
 */
package com.mivenix.farosh.ui.viewholders;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mivenix.farosh.R;
import com.mivenix.farosh.ui.views.RoundProgressBar;

public class RecordViewHolder_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind.
   */
  private RecordViewHolder target;

  @UiThread
  public RecordViewHolder_ViewBinding(RecordViewHolder target, View source) {
    this.target = target;

    // A missing id, or a view of another class, makes the lookup throw; the quoted field name
    // appears in that message.
    target.checkBox = Utils.findRequiredViewAsType(source, R.id.check, "field 'checkBox'", CheckBox.class);
    target.record_new = Utils.findRequiredViewAsType(source, R.id.record_new, "field 'record_new'", ImageView.class);
    target.duration = Utils.findRequiredViewAsType(source, R.id.duration, "field 'duration'", TextView.class);
    target.text = Utils.findRequiredViewAsType(source, R.id.text, "field 'text'", TextView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.location = Utils.findRequiredViewAsType(source, R.id.location, "field 'location'", TextView.class);
    target.time = Utils.findRequiredViewAsType(source, R.id.time, "field 'time'", TextView.class);
    // RoundProgressBar is the app's own view class, so the layout's progressBar must be that class
    // or a subclass of it.
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", RoundProgressBar.class);
    target.progressImage = Utils.findRequiredViewAsType(source, R.id.progressImage, "field 'progressImage'", ImageView.class);
    target.progressBarLayout = Utils.findRequiredViewAsType(source, R.id.progressBarLayout, "field 'progressBarLayout'", RelativeLayout.class);
    target.recordingImage = Utils.findRequiredViewAsType(source, R.id.recordingImage, "field 'recordingImage'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RecordViewHolder target = this.target;
    // Stops a second unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field assigned in the constructor is cleared here, so adding a binding also means
    // adding its reset.
    target.checkBox = null;
    target.record_new = null;
    target.duration = null;
    target.text = null;
    target.name = null;
    target.location = null;
    target.time = null;
    target.progressBar = null;
    target.progressImage = null;
    target.progressBarLayout = null;
    target.recordingImage = null;
  }
}
