/*
 * Lists the supported devices from a fixed array: eight flag types, then one speech device entry
 * with a null type and a localized name. Tapping an entry with a null type opens
 * DeviceBindActivity. Any other type opens MivenixDeviceBindActivity with that type as an extra.
 * API errors from the view model are shown as short toasts.
 */
package com.mivenix.farosh.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivenix.farosh.R;
import com.mivenix.farosh.libs.BaseActivity;
import com.mivenix.farosh.libs.qualifiers.RequiresActivityViewModel;
import com.mivenix.farosh.libs.rx.transformers.Transformers;
import com.mivenix.farosh.models.DeviceSupportMessage;
import com.mivenix.farosh.models.GlobalDeviceFlag;
import com.mivenix.farosh.ui.IntentKey;
import com.mivenix.farosh.ui.adapters.DevicesSupportAdapter;
import com.mivenix.farosh.ui.toolbars.FaroshToolbar;
import com.mivenix.farosh.viewmodels.DevicesSupportViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The devices the app works with; a recorder pen type opens its binding, the speech device its
 * own binding.
 */
@RequiresActivityViewModel(DevicesSupportViewModel.ViewModel.class)
public final class DevicesSupportActivity extends BaseActivity<DevicesSupportViewModel.ViewModel>
        implements DevicesSupportAdapter.Delegate {

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_devices_support);
        FaroshToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.devices_support);

        // The array order is the order shown in the list.
        String[] types = {GlobalDeviceFlag.I03_FLAG, GlobalDeviceFlag.XD01_FLAG, GlobalDeviceFlag.XLX_I03_FLAG,
                GlobalDeviceFlag.CX_RV100_FLAG, GlobalDeviceFlag.XLX_V29_FLAG, GlobalDeviceFlag.XLX_V19_FLAG,
                GlobalDeviceFlag.XLX_V39_FLAG, GlobalDeviceFlag.XLX_I02_FLAG};
        List<DeviceSupportMessage> devices = new ArrayList<>();
        for (String type : types) {
            // The same flag is passed as the first two arguments, and the other arguments are the
            // same for every flag entry.
            devices.add(DeviceSupportMessage.create(type, type, "", false, false, false));
        }
        // The null type is the marker that viewHolderClicked uses to route to DeviceBindActivity.
        // This entry differs from the others only in that and in its fifth argument.
        devices.add(DeviceSupportMessage.create(null, getString(R.string.speech_device), "", false, true, false));

        DevicesSupportAdapter adapter = new DevicesSupportAdapter(this);
        adapter.setHasMore(false);
        adapter.setData(devices);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        // apiError is the only view-model output used; each error's message is shown as a short
        // toast.
        viewModel.outputs.apiError()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(error -> Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show());
    }

    @Override
    public void viewHolderClicked(DeviceSupportMessage message) {
        // This null check has to match the null type given to the speech device entry above.
        if (message.getDeviceType() == null) {
            startActivity(new Intent(this, DeviceBindActivity.class));
            return;
        }
        startActivity(new Intent(this, MivenixDeviceBindActivity.class)
                .putExtra(IntentKey.DEVICE_TYPE, message.getDeviceType()));
    }
}
