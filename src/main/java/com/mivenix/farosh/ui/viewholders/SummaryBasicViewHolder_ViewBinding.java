/*
 * Wires SummaryBasicViewHolder to its views in ButterKnife style. The constructor finds each
 * required view by id, stores it in the holder's fields, and attaches a debounced click listener
 * to time plus a TextWatcher to each of host, recorder, location and participant. Each watcher
 * forwards the new text to the matching holder method. The listener-bearing views and their
 * watchers are kept so unbind can detach exactly those instances.
 */
package com.mivenix.farosh.ui.viewholders;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.hootsuite.nachos.NachoTextView;
import com.mivenix.farosh.R;
import com.mivenix.farosh.ui.views.FaroshWebView;

public class SummaryBasicViewHolder_ViewBinding implements Unbinder {
  /**
   * The bound holder; set to null by unbind, which marks the bindings as cleared.
   */
  private SummaryBasicViewHolder target;

  private View timeView;
  private View hostView;
  private TextWatcher hostTextWatcher;
  private View recorderView;
  private TextWatcher recorderTextWatcher;
  private View locationView;
  private TextWatcher locationTextWatcher;
  private View participantView;
  private TextWatcher participantTextWatcher;

  @UiThread
  public SummaryBasicViewHolder_ViewBinding(final SummaryBasicViewHolder target, View source) {
    this.target = target;

    View view;
    // Throws if the id is absent from source; the description string names the field and method in
    // that error.
    view = Utils.findRequiredView(source, R.id.time, "field 'time' and method 'showDatePicker'");
    target.time = Utils.castView(view, R.id.time, "field 'time'", TextView.class);
    timeView = view;
    // The debouncing listener drops clicks that come right after another, so a fast double tap
    // opens the picker once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showDatePicker();
      }
    });
    view = Utils.findRequiredView(source, R.id.host, "field 'host' and method 'onHostTextChanged'");
    target.host = Utils.castView(view, R.id.host, "field 'host'", EditText.class);
    hostView = view;
    // Only onTextChanged forwards, passing the full current text; the before and after callbacks
    // do nothing.
    hostTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onHostTextChanged(p0);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(hostTextWatcher);
    view = Utils.findRequiredView(source, R.id.recorder, "field 'recorder' and method 'onRecorderTextChanged'");
    target.recorder = Utils.castView(view, R.id.recorder, "field 'recorder'", EditText.class);
    recorderView = view;
    recorderTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onRecorderTextChanged(p0);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(recorderTextWatcher);
    view = Utils.findRequiredView(source, R.id.location, "field 'location' and method 'onLocationTextChanged'");
    target.location = Utils.castView(view, R.id.location, "field 'location'", EditText.class);
    locationView = view;
    locationTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onLocationTextChanged(p0);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(locationTextWatcher);
    view = Utils.findRequiredView(source, R.id.participant, "field 'participant' and method 'onParticipantTextChanged'");
    target.participant = Utils.castView(view, R.id.participant, "field 'participant'", NachoTextView.class);
    participantView = view;
    participantTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onParticipantTextChanged(p0);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(participantTextWatcher);
    // The web view gets no listener, so no view reference is kept for unbind.
    target.webView = Utils.findRequiredViewAsType(source, R.id.web_view, "field 'webView'", FaroshWebView.class);
  }

  /**
   * Detaches everything set up in the constructor; the object cannot be bound again afterwards.
   */
  @Override
  @CallSuper
  public void unbind() {
    SummaryBasicViewHolder target = this.target;
    // A second call throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The holder's view fields are cleared so the holder no longer refers to the views.
    target.time = null;
    target.host = null;
    target.recorder = null;
    target.location = null;
    target.participant = null;
    target.webView = null;

    // Each watcher is removed using the same instance that was added, because
    // removeTextChangedListener matches that instance.
    timeView.setOnClickListener(null);
    timeView = null;
    ((TextView) this.hostView).removeTextChangedListener(hostTextWatcher);
    hostTextWatcher = null;
    this.hostView = null;
    ((TextView) this.recorderView).removeTextChangedListener(recorderTextWatcher);
    recorderTextWatcher = null;
    this.recorderView = null;
    ((TextView) this.locationView).removeTextChangedListener(locationTextWatcher);
    locationTextWatcher = null;
    this.locationView = null;
    ((TextView) this.participantView).removeTextChangedListener(participantTextWatcher);
    participantTextWatcher = null;
    this.participantView = null;
  }
}
