/*
 * Wires a TransferSettingDialog's views into its fields and routes their events to its methods:
 * four debounced clicks, the switch's checked change, and every text change of the person count.
 * Each bound view is also kept here so unbind() can detach exactly the listeners it attached, then
 * clear the dialog's fields. unbind may run only once.
 */
package com.mivenix.farosh.ui.views;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.SwitchCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivenix.farosh.R;

/**
 * Binds the transcription setting dialog's views, its four debounced click handlers, the switch's
 * checked change and the person count's text change.
 */
public class TransferSettingDialog_ViewBinding implements Unbinder {
    /**
     * Non-null while bound; unbind() clears it and treats null as the sign of a second call.
     */
    private TransferSettingDialog target;

    private View view7f0900ab;
    private View view7f090098;
    private View view7f090067;
    private View view7f090118;
    private TextWatcher view7f090118TextWatcher;
    private View view7f09007d;
    private View view7f09008a;

    @UiThread
    public TransferSettingDialog_ViewBinding(TransferSettingDialog target) {
        // Binds against the window's decor view, so the dialog's content must already be set when
        // this runs.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public TransferSettingDialog_ViewBinding(final TransferSettingDialog target, View source) {
        this.target = target;

        View view;
        // A missing id or a view of the wrong type fails here, and the message names the field and
        // method.
        view = Utils.findRequiredView(source, R.id.doaSwitch, "field 'doaSwitch' and method 'doaSwitch'");
        target.doaSwitch = Utils.castView(view, R.id.doaSwitch, "field 'doaSwitch'", SwitchCompat.class);
        view7f0900ab = view;
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton p0, boolean p1) {
                // The checked value is dropped, so doaSwitch() has to read the switch's state
                // through the bound field.
                target.doaSwitch();
            }
        });
        view = Utils.findRequiredView(source, R.id.cutImage, "field 'cutImage' and method 'cut'");
        target.cutImage = Utils.castView(view, R.id.cutImage, "field 'cutImage'", ImageView.class);
        view7f090098 = view;
        // Debounced: a tap that follows another in quick succession is ignored rather than calling
        // cut() twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.cut();
            }
        });
        view = Utils.findRequiredView(source, R.id.addImage, "field 'addImage' and method 'add'");
        target.addImage = Utils.castView(view, R.id.addImage, "field 'addImage'", ImageView.class);
        view7f090067 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.add();
            }
        });
        view = Utils.findRequiredView(source, R.id.personNumText, "field 'personNumText' and method 'personNum'");
        target.personNumText = Utils.castView(view, R.id.personNumText, "field 'personNumText'", TextView.class);
        view7f090118 = view;
        // Kept in a field because removal needs the same watcher instance. personNum() runs on
        // every change, including text set from code.
        view7f090118TextWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
                target.personNum();
            }

            @Override
            public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
            }

            @Override
            public void afterTextChanged(Editable p0) {
            }
        };
        ((TextView) view).addTextChangedListener(view7f090118TextWatcher);
        view = Utils.findRequiredView(source, R.id.cancelText, "field 'cancelText' and method 'cancel'");
        target.cancelText = Utils.castView(view, R.id.cancelText, "field 'cancelText'", TextView.class);
        view7f09007d = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.cancel();
            }
        });
        view = Utils.findRequiredView(source, R.id.confirmText, "field 'confirmText' and method 'confirm'");
        target.confirmText = Utils.castView(view, R.id.confirmText, "field 'confirmText'", TextView.class);
        view7f09008a = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.confirm();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        TransferSettingDialog target = this.target;
        // Target is read and cleared before anything else, so a second call throws instead of
        // detaching listeners twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clears the dialog's view fields so it no longer holds the views after unbinding.
        target.doaSwitch = null;
        target.cutImage = null;
        target.addImage = null;
        target.personNumText = null;
        target.cancelText = null;
        target.confirmText = null;

        ((CompoundButton) view7f0900ab).setOnCheckedChangeListener(null);
        view7f0900ab = null;
        // Each kept view loses the listener set in the constructor before its reference here is
        // dropped.
        view7f090098.setOnClickListener(null);
        view7f090098 = null;
        view7f090067.setOnClickListener(null);
        view7f090067 = null;
        ((TextView) view7f090118).removeTextChangedListener(view7f090118TextWatcher);
        // The watcher was removed above before this field is nulled; otherwise the text view would
        // keep calling personNum() after unbinding.
        view7f090118TextWatcher = null;
        view7f090118 = null;
        view7f09007d.setOnClickListener(null);
        view7f09007d = null;
        view7f09008a.setOnClickListener(null);
        view7f09008a = null;
    }
}
