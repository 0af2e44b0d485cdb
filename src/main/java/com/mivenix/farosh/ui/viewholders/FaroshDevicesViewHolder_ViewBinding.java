/*
 * Fills the FaroshDevicesViewHolder fields that carry @BindView with the matching views from the
 * source layout, and nulls them again on unbind. Utils.findRequiredView and findRequiredViewAsType
 * throw an exception naming the field when an id is missing, and the typed form also throws when
 * the view has the wrong class.
 */
package com.mivenix.farosh.ui.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mivenix.farosh.R;

public class FaroshDevicesViewHolder_ViewBinding implements Unbinder {
  private FaroshDevicesViewHolder target;

  @UiThread
  public FaroshDevicesViewHolder_ViewBinding(FaroshDevicesViewHolder target, View source) {
    this.target = target;

    target.deviceNameText = Utils.findRequiredViewAsType(source, R.id.deviceNameText, "field 'deviceNameText'", TextView.class);
    target.deviceImage = Utils.findRequiredViewAsType(source, R.id.deviceImage, "field 'deviceImage'", ImageView.class);
    target.deliverTopView = Utils.findRequiredView(source, R.id.deliverTopView, "field 'deliverTopView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    FaroshDevicesViewHolder target = this.target;
    // unbind works only once: target is cleared first, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.deviceNameText = null;
    target.deviceImage = null;
    target.deliverTopView = null;
  }
}
