/*
 * Connects the activity's view fields to views found under a root view and sends taps and switch
 * toggles to the activity's handler methods. The constructor does every lookup once, in source
 * order; each lookup is required, so a missing id or a view of the wrong class makes construction
 * fail instead of leaving a field null. Each view that gets a listener is also kept in a private
 * field of this class, so unbind can detach the listener later. The target field is the shared
 * state: it is set from construction until the first unbind, and unbind clears it first.
 */
package com.mivenix.farosh.ui.activities;

import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.SwitchCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivenix.farosh.R;
import com.mivenix.farosh.ui.toolbars.FaroshToolbar;

/**
 * Binds MivenixDeviceActivity fields to views in its layout and wires click and checked-change
 * handlers; unbind reverses both and may be called only once.
 */
public class MivenixDeviceActivity_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind; unbind uses a null value here to detect a second
     * call.
     */
    private MivenixDeviceActivity target;

    /**
     * Copies of every view that receives a listener. Three of them (unbindLayoutView,
     * itemImageView, helpLayoutView) have no field in the activity, so these copies are the only
     * way unbind can reach them to remove their listeners.
     */
    private View deviceStatusButtonView;
    private View switchHideDeviceView;
    private View switchPrivateSettingView;
    private View switchAutoClearView;
    private View llResetPasswordView;
    private View layoutCacheView;
    private View layoutFirmwareView;
    private View vipLayoutView;
    private View unbindLayoutView;
    private View itemImageView;
    private View helpLayoutView;

    @UiThread
    public MivenixDeviceActivity_ViewBinding(MivenixDeviceActivity target) {
        // Uses the window's decor view as the search root, so the whole window is searched; the
        // activity's layout must already be set, or the required lookups below fail.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public MivenixDeviceActivity_ViewBinding(final MivenixDeviceActivity target, View source) {
        this.target = target;

        // Scratch variable reused by every block that attaches a listener: the raw view is found
        // first, then cast for the field, stored, and given its listener.
        View view;
        // Finds and casts in one step; the quoted description is only used to name the field in
        // the error raised when the id is absent or the view has another class.
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", FaroshToolbar.class);
        target.deviceNameText = Utils.findRequiredViewAsType(source, R.id.device_name, "field 'deviceNameText'", TextView.class);
        target.cacheNumber = Utils.findRequiredViewAsType(source, R.id.cache_number, "field 'cacheNumber'", TextView.class);
        target.versionName = Utils.findRequiredViewAsType(source, R.id.version_name, "field 'versionName'", TextView.class);
        target.hasNewVersionRedDot = Utils.findRequiredViewAsType(source, R.id.has_new_version_red_dot, "field 'hasNewVersionRedDot'", ImageView.class);
        target.deviceOnImage = Utils.findRequiredViewAsType(source, R.id.deviceOnImage, "field 'deviceOnImage'", ImageView.class);
        target.textBattery = Utils.findRequiredViewAsType(source, R.id.text_battery, "field 'textBattery'", TextView.class);
        // Found and cast in two separate steps because the same raw view needs both the typed
        // field and a listener; the description names both, so a failure message points at the
        // field and at dePair.
        view = Utils.findRequiredView(source, R.id.device_status_button, "field 'deviceStatusButton' and method 'dePair'");
        target.deviceStatusButton = Utils.castView(view, R.id.device_status_button, "field 'deviceStatusButton'", Button.class);
        deviceStatusButtonView = view;
        // Debounced listener, so a quick double tap on the button does not run dePair twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.dePair();
            }
        });

        view = Utils.findRequiredView(source, R.id.switch_hide_device, "field 'switchHideDevice' and method 'onHideSwitchCheck'");
        target.switchHideDevice = Utils.castView(view, R.id.switch_hide_device, "field 'switchHideDevice'", SwitchCompat.class);
        switchHideDeviceView = view;
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                target.onHideSwitchCheck(isChecked);
            }
        });

        view = Utils.findRequiredView(source, R.id.switch_private_setting, "field 'switchPrivateSetting' and method 'onPirvateSettingCheck'");
        target.switchPrivateSetting = Utils.castView(view, R.id.switch_private_setting, "field 'switchPrivateSetting'", SwitchCompat.class);
        switchPrivateSettingView = view;
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                target.onPirvateSettingCheck(isChecked);
            }
        });

        view = Utils.findRequiredView(source, R.id.switch_auto_clear, "field 'switchAutoClear' and method 'onAutoClearCheck'");
        target.switchAutoClear = Utils.castView(view, R.id.switch_auto_clear, "field 'switchAutoClear'", SwitchCompat.class);
        switchAutoClearView = view;
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                target.onAutoClearCheck(isChecked);
            }
        });

        // Views bound only to a field, with no listener, are not copied into this class, because
        // unbind only has to clear the activity's field for them.
        target.llHideDevice = Utils.findRequiredViewAsType(source, R.id.ll_hide_device, "field 'llHideDevice'", LinearLayout.class);
        target.llPrivateSetting = Utils.findRequiredViewAsType(source, R.id.ll_private_setting, "field 'llPrivateSetting'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.ll_reset_password, "field 'llResetPassword' and method 'resetPassword'");
        target.llResetPassword = Utils.castView(view, R.id.ll_reset_password, "field 'llResetPassword'", LinearLayout.class);
        llResetPasswordView = view;
        // Debounced like the status button, so repeated taps on the row call resetPassword once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.resetPassword();
            }
        });

        target.connectedText = Utils.findRequiredViewAsType(source, R.id.connectedText, "field 'connectedText'", TextView.class);
        target.privateTipText = Utils.findRequiredViewAsType(source, R.id.privateTipText, "field 'privateTipText'", TextView.class);
        target.llAutoClear = Utils.findRequiredViewAsType(source, R.id.ll_auto_clear, "field 'llAutoClear'", LinearLayout.class);
        target.recordingDeviceImage = Utils.findRequiredViewAsType(source, R.id.recording_device, "field 'recordingDeviceImage'", ImageView.class);
        // Cache row: its field and its click handler share the one view found here.
        view = Utils.findRequiredView(source, R.id.layout_cache, "field 'layoutCache' and method 'startLayoutCache'");
        target.layoutCache = Utils.castView(view, R.id.layout_cache, "field 'layoutCache'", LinearLayout.class);
        layoutCacheView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.startLayoutCache();
            }
        });

        // A tap on the firmware row runs checkFirmwareVersion; the row is also exposed to the
        // activity as layoutFirmware.
        view = Utils.findRequiredView(source, R.id.layout_firmware, "field 'layoutFirmware' and method 'checkFirmwareVersion'");
        target.layoutFirmware = Utils.castView(view, R.id.layout_firmware, "field 'layoutFirmware'", LinearLayout.class);
        layoutFirmwareView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.checkFirmwareVersion();
            }
        });

        target.arrowImage = Utils.findRequiredViewAsType(source, R.id.arrowImage, "field 'arrowImage'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.vipLayout, "field 'vipLayout' and method 'vip'");
        target.vipLayout = Utils.castView(view, R.id.vipLayout, "field 'vipLayout'", LinearLayout.class);
        vipLayoutView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.vip();
            }
        });

        // Binds a method only; the activity has no field for this view, so the private copy is the
        // single reference to it.
        view = Utils.findRequiredView(source, R.id.unbindLayout, "method 'unBind'");
        unbindLayoutView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.unBind();
            }
        });

        // Method-only binding like the one above; a tap on itemImage calls goRoToSupportDevices.
        view = Utils.findRequiredView(source, R.id.itemImage, "method 'goRoToSupportDevices'");
        itemImageView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.goRoToSupportDevices();
            }
        });

        // The last binding; if any earlier required lookup fails, the constructor stops there and
        // none of the later listeners are attached.
        view = Utils.findRequiredView(source, R.id.helpLayout, "method 'startHelp'");
        helpLayoutView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.startHelp();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        // Reads the target into a local and clears the field before doing any other work, so a
        // second call throws at the check instead of clearing again.
        MivenixDeviceActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // After this point, activity code that reads any of these fields gets null rather than a
        // view from the released layout.
        target.toolbar = null;
        target.deviceNameText = null;
        target.cacheNumber = null;
        target.versionName = null;
        target.hasNewVersionRedDot = null;
        target.deviceOnImage = null;
        target.textBattery = null;
        target.deviceStatusButton = null;
        target.switchHideDevice = null;
        target.switchPrivateSetting = null;
        target.switchAutoClear = null;
        target.llHideDevice = null;
        target.llPrivateSetting = null;
        target.llResetPassword = null;
        target.connectedText = null;
        target.privateTipText = null;
        target.llAutoClear = null;
        target.recordingDeviceImage = null;
        target.layoutCache = null;
        target.layoutFirmware = null;
        target.arrowImage = null;
        target.vipLayout = null;

        // Removes each listener so that a later tap or toggle cannot call back into the activity
        // after unbind. The switch views are cast to CompoundButton again to match how their
        // listeners were attached.
        deviceStatusButtonView.setOnClickListener(null);
        deviceStatusButtonView = null;
        ((CompoundButton) switchHideDeviceView).setOnCheckedChangeListener(null);
        switchHideDeviceView = null;
        ((CompoundButton) switchPrivateSettingView).setOnCheckedChangeListener(null);
        switchPrivateSettingView = null;
        ((CompoundButton) switchAutoClearView).setOnCheckedChangeListener(null);
        switchAutoClearView = null;
        llResetPasswordView.setOnClickListener(null);
        llResetPasswordView = null;
        layoutCacheView.setOnClickListener(null);
        layoutCacheView = null;
        layoutFirmwareView.setOnClickListener(null);
        layoutFirmwareView = null;
        vipLayoutView.setOnClickListener(null);
        vipLayoutView = null;
        // The three method-only views are also released here; this class held the only reference
        // to them.
        unbindLayoutView.setOnClickListener(null);
        unbindLayoutView = null;
        itemImageView.setOnClickListener(null);
        itemImageView = null;
        helpLayoutView.setOnClickListener(null);
        helpLayoutView = null;
    }
}
