package com.mivenix.farosh.device;

import static com.mivenix.farosh.device.Pens.click;
import static com.mivenix.farosh.device.Pens.idle;
import static com.mivenix.farosh.device.Pens.text;
import static com.mivenix.farosh.device.Pens.waitUntil;
import static org.junit.Assert.*;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.mivenix.farosh.R;
import com.mivenix.farosh.ui.IntentKey;
import com.mivenix.farosh.ui.activities.DevicesSupportActivity;
import com.mivenix.farosh.ui.activities.MivenixDeviceBindActivity;
import com.mivenix.farosh.ui.fragments.FaroshDeviceConnectFailFragment;
import com.torsatec.penblesdk.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Supported devices → bind an I03 pen: scan, pick, connect; the licence server refuses, so binding fails. */
@RunWith(RobolectricTestRunner.class)
public class PenBindTest {
    private Pens pens;

    @Before
    public void setUp() throws Exception {
        pens = new Pens();
    }

    @After
    public void tearDown() {
        pens.close();
    }

    @Test
    public void supportedDeviceOpensBindingWhichTheLicenceServerRefuses() {
        DevicesSupportActivity support = Robolectric.buildActivity(DevicesSupportActivity.class).setup().get();
        RecyclerView list = support.findViewById(R.id.recyclerView);
        idle();
        assertEquals(9, list.getAdapter().getItemCount());
        click(list.findViewHolderForAdapterPosition(0).itemView);
        Intent bind = Pens.started(MivenixDeviceBindActivity.class);
        assertEquals("I03", bind.getStringExtra(IntentKey.DEVICE_TYPE));

        MivenixDeviceBindActivity activity = Robolectric.buildActivity(MivenixDeviceBindActivity.class, bind).setup().get();
        click(activity.findViewById(R.id.startScanButton));
        pens.pen.advertise();
        RecyclerView found = activity.findViewById(R.id.mRecyclerView);
        waitUntil("the pen listed", () -> found.getAdapter() != null && found.getAdapter().getItemCount() == 1);
        assertTrue(activity.findViewById(R.id.bindButton).isEnabled());
        click(activity.findViewById(R.id.bindButton));

        waitUntil("the connect-fail step", () -> activity.getSupportFragmentManager()
                .findFragmentById(R.id.container) instanceof FaroshDeviceConnectFailFragment);
        assertEquals(Constants.ConnectBleFailed.CONNECT_BLE_FAILED_APP_KEY_NOT_MATCH.getErrMsg(),
                text(activity.findViewById(R.id.connectErrorText)));
        assertEquals(pens.pen.name + "-240601", text(activity.findViewById(R.id.deviceName)));
        assertFalse(pens.pen.isConnected());
        assertTrue(pens.licence.requests().stream().anyMatch(r -> r.startsWith("/recorder/device/checkCustomer?")));
        assertNull(pens.env.currentUser().getUser().getExtension().getFaroshBleDevice());
    }
}
