/*
 * Sends an OTG recorder import down one of two routes. With no USB device attached, it shows the
 * connect instructions. Once a device is attached, it asks the view model whether the current
 * user's account is active for the device type. An active account opens
 * MivenixOtgImportRecordActivity and closes this screen; any other result shows an
 * OtgUnActiveFragment, and the code entered there comes back through activeBind. The results of
 * the bind are sent out on RxBus as OtgActiveStatusEvent values. OtgService, started here, reports
 * later plugs and unplugs, and the attached flag allows one activation check per connection.
 */
package com.mivenix.farosh.ui.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.michaelflisar.rxbus2.RxBus;
import com.michaelflisar.rxbus2.RxBusBuilder;
import com.michaelflisar.rxbus2.rx.RxBusMode;
import com.mivenix.farosh.R;
import com.mivenix.farosh.libs.BaseActivity;
import com.mivenix.farosh.libs.qualifiers.RequiresActivityViewModel;
import com.mivenix.farosh.libs.rx.rxbus.OtgActiveStatusEvent;
import com.mivenix.farosh.libs.rx.rxbus.OtgMessageEvent;
import com.mivenix.farosh.libs.rx.transformers.Transformers;
import com.mivenix.farosh.libs.utils.ViewUtils;
import com.mivenix.farosh.models.User;
import com.mivenix.farosh.services.services.OtgService;
import com.mivenix.farosh.ui.IntentKey;
import com.mivenix.farosh.ui.fragments.OtgUnActiveFragment;
import com.mivenix.farosh.ui.fragments.OtgUnConnectFragment;
import com.mivenix.farosh.ui.toolbars.FaroshToolbar;
import com.mivenix.farosh.viewmodels.MivenixOtgImportViewModel;

/**
 * The OTG hub: with no recorder plugged in it shows how to connect; with one attached it checks
 * the account's activation, asks for a code when needed, and opens the import list once active.
 */
@RequiresActivityViewModel(MivenixOtgImportViewModel.ViewModel.class)
public final class MivenixOtgImportActivity extends BaseActivity<MivenixOtgImportViewModel.ViewModel> {
    /**
     * The cause value in checkActiveResult that goes straight to the import list; any other cause
     * shows the activation fragment.
     */
    private static final int ACTIVE = 2;
    /**
     * Passed to OtgUnActiveFragment under argument_otg_active_tag.
     */
    private static final int UNACTIVE_TAG = 1;
    /**
     * Taken from the intent, otherwise from the first attached device's product name or the type
     * OtgService reports. It is only filled while still null, so the first value found stays.
     */
    private String deviceType;
    /**
     * True while a device is attached, so repeated attach events do not start another activation
     * check.
     */
    private boolean attached;
    /**
     * The last OTG support flag OtgService reported with an attach event. It stays true when the
     * device was already present at start and no event has arrived.
     */
    private boolean supportOtg = true;

    public static void jumpActivity(final Context context, final String otgDeviceType) {
        context.startActivity(new Intent(context, MivenixOtgImportActivity.class)
                .putExtra(IntentKey.DEVICE_OTG_DEVICE_TYPE, otgDeviceType));
    }

    @Override
    @SuppressLint("CheckResult")
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mivenix_otg_import);
        ((FaroshToolbar) findViewById(R.id.toolbar)).setTitle(R.string.otg_import_title);
        deviceType = getIntent().getStringExtra(IntentKey.DEVICE_OTG_DEVICE_TYPE);
        // Started on every creation of this screen; the OtgMessageEvent values handled below come
        // from the bus.
        startService(new Intent(this, OtgService.class));

        viewModel.outputs.checkActiveResult().compose(bindToLifecycle()).compose(Transformers.observeForUI())
                .subscribe(result -> {
                    if (result.cause == ACTIVE) {
                        goImport();
                    } else {
                        final Bundle arguments = new Bundle();
                        arguments.putInt("argument_otg_active_tag", UNACTIVE_TAG);
                        final OtgUnActiveFragment fragment = OtgUnActiveFragment.newInstance();
                        fragment.setArguments(arguments);
                        show(fragment);
                    }
                });
        viewModel.outputs.activeBindResult().compose(bindToLifecycle()).compose(Transformers.observeForUI())
                .subscribe(__ -> RxBus.get().send(OtgActiveStatusEvent.create(4)));
        viewModel.outputs.activeApiError().compose(bindToLifecycle()).compose(Transformers.observeForUI())
                .subscribe(e -> {
                    RxBus.get().send(OtgActiveStatusEvent.create(3));
                    ViewUtils.showToast(this, e.errorMessage());
                });
        viewModel.outputs.checkActiveApiError().compose(bindToLifecycle()).compose(Transformers.observeForUI())
                .subscribe(e -> ViewUtils.showToast(this, e.errorMessage()));

        // OtgService mounts a recorder plugged in later and tells it here; one pulled out shows
        // how to connect again.
        RxBusBuilder.create(OtgMessageEvent.class).withBound(this).withMode(RxBusMode.Main).subscribe(event -> {
            // isSupportOtg is read only from attach events, so a detach keeps the last reported
            // value.
            if (event.isDeviceAttached) supportOtg = event.isSupportOtg;
            if (event.isDeviceAttached && !attached) {
                attached = true;
                if (deviceType == null) deviceType = event.otgDeviceType;
                checkActive();
            } else if (!event.isDeviceAttached) {
                // Clearing attached lets the next attach event run the activation check again.
                attached = false;
                show(OtgUnConnectFragment.newInstance());
            }
        });

        final UsbManager usb = (UsbManager) getSystemService(Context.USB_SERVICE);
        // At start, a missing USB service or an empty device list means nothing is attached.
        // Otherwise the first entry of the device map is used, and with several devices which one
        // comes first depends on the map's order.
        if (usb == null || usb.getDeviceList().isEmpty()) {
            show(OtgUnConnectFragment.newInstance());
        } else {
            attached = true;
            final UsbDevice device = usb.getDeviceList().values().iterator().next();
            if (deviceType == null) deviceType = device.getProductName();
            checkActive();
        }
    }

    private void checkActive() {
        final User user = environment().currentUser().getUser();
        // Sends 0 as the user id when no user is signed in.
        viewModel.inputs.checkActive(user == null ? 0 : user.getUserId(), deviceType);
    }

    private void show(final Fragment fragment) {
        // commitAllowingStateLoss lets a result that arrives after the state was saved still swap
        // the fragment, though that swap may be lost when the screen is restored.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commitAllowingStateLoss();
    }

    public void goImport() {
        // finish follows, so going back from the import list does not land on this screen.
        MivenixOtgImportRecordActivity.jumpActivity(this, supportOtg, deviceType);
        finish();
    }

    /**
     * The answer comes back through activeBindResult or activeApiError and is turned into a status
     * event.
     */
    public void activeBind(final String activeCode) {
        viewModel.inputs.activeBind(activeCode);
    }
}
