/*
 * Connects the scanning fragment's fields and click handlers to a view hierarchy and undoes that
 * on unbind. The constructor looks up the recycler view, wave view and bind button, failing if a
 * required view is absent or of the wrong type. It attaches debounced listeners that call
 * startBind and notFind, and keeps both clicked views so unbind can detach them.
 */
package com.mivenix.farosh.ui.fragments;

import android.view.View;
import android.widget.Button;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivenix.farosh.R;
import com.mivenix.farosh.ui.views.WaveView;

public class FaroshDeviceScanningFragment_ViewBinding implements Unbinder {
  private FaroshDeviceScanningFragment target;

  private View view2131296362;

  private View view2131296781;

  @UiThread
  public FaroshDeviceScanningFragment_ViewBinding(final FaroshDeviceScanningFragment target,
      View source) {
    this.target = target;

    View view;
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.mRecyclerView, "field 'mRecyclerView'", RecyclerView.class);
    target.waveView = Utils.findRequiredViewAsType(source, R.id.waveView, "field 'waveView'", WaveView.class);
    // The bind button is looked up once and serves both as a field and as the click target for
    // startBind.
    view = Utils.findRequiredView(source, R.id.bindButton, "field 'bindButton' and method 'startBind'");
    target.bindButton = Utils.castView(view, R.id.bindButton, "field 'bindButton'", Button.class);
    view2131296362 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.startBind();
      }
    });
    view = Utils.findRequiredView(source, R.id.notFindText, "method 'notFind'");
    view2131296781 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.notFind();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    FaroshDeviceScanningFragment target = this.target;
    // unbind can run only once; a second call throws because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.waveView = null;
    target.bindButton = null;

    // Listeners are removed so the views no longer point back at the fragment after unbinding.
    view2131296362.setOnClickListener(null);
    view2131296362 = null;
    view2131296781.setOnClickListener(null);
    view2131296781 = null;
  }
}
