package com.mivenix.farosh.device;

import static com.mivenix.farosh.device.Pens.click;
import static com.mivenix.farosh.device.Pens.text;
import static com.mivenix.farosh.device.Pens.waitUntil;
import static org.junit.Assert.*;

import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

import com.michaelflisar.rxbus2.RxBusBuilder;
import com.michaelflisar.rxbus2.rx.RxBusMode;
import com.mivenix.farosh.R;
import com.mivenix.farosh.hosts.RecordRoutes;
import com.mivenix.farosh.libs.rx.rxbus.BleAgentStatusEvent;
import com.mivenix.farosh.models.User;
import com.mivenix.farosh.ui.IntentKey;
import com.mivenix.farosh.ui.activities.MainActivity;
import com.mivenix.farosh.ui.activities.MivenixDeviceActivity;
import com.mivenix.farosh.ui.activities.WebViewActivity;
import com.torsatec.penblesdk.entity.BleDevice;

import io.reactivex.disposables.Disposable;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The device screen of a bound, connected pen (starting behind the licence checks): settings, password, help, disconnect, membership, unbind. */
@RunWith(RobolectricTestRunner.class)
public class PenDeviceScreenTest {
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
    public void showsThePenItsSettingsReachItAndItDisconnects() throws Exception {
        pens.pen.ledOff = true;
        pens.bindAndLinkBehindChecks();
        MivenixDeviceActivity activity = Robolectric.buildActivity(MivenixDeviceActivity.class).setup().get();
        assertEquals(pens.pen.name + "-240601", text(activity.findViewById(R.id.device_name)));
        assertEquals("V0012", text(activity.findViewById(R.id.version_name)));
        assertEquals("已连接", text(activity.findViewById(R.id.connectedText)));
        SwitchCompat hide = activity.findViewById(R.id.switch_hide_device);
        waitUntil("storage and LED state", () -> hide.isChecked()
                && text(activity.findViewById(R.id.cache_number)).startsWith("剩余可用"));

        hide.setChecked(false);
        waitUntil("the LED on", () -> !pens.pen.ledOff);
        ((SwitchCompat) activity.findViewById(R.id.switch_auto_clear)).setChecked(true);
        waitUntil("auto-clear on the pen", () -> pens.pen.setting(4) == 1);
        click(activity.findViewById(R.id.ll_reset_password));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.confirm));
        waitUntil("the password cleared", () -> "清除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(pens.pen.commands().contains(7));
        click(activity.findViewById(R.id.helpLayout));
        assertTrue(Pens.started(WebViewActivity.class).getStringExtra(IntentKey.WEB_URL).endsWith("/instruction/i03"));

        click(activity.findViewById(R.id.device_status_button));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.confirm));
        waitUntil("the pen disconnected", () -> !pens.pen.isConnected());
    }

    /** After a restart home starts the SDK for the saved pen: the device screen finds it and connects it (the licence server refuses). */
    @Test
    public void aPenSavedBeforeARestartIsFoundAndConnectedFromTheDeviceScreen() throws Exception {
        User user = pens.env.currentUser().getUser();
        user.getExtension().setFaroshBleDevice(pens.device());
        pens.env.currentUser().refresh(user);
        Robolectric.buildActivity(MainActivity.class).setup();
        MivenixDeviceActivity activity = Robolectric.buildActivity(MivenixDeviceActivity.class).setup().get();
        List<BleDevice> found = new CopyOnWriteArrayList<>();
        Disposable sub = RxBusBuilder.create(BleAgentStatusEvent.class).withMode(RxBusMode.Main).subscribe(e -> {
            if (e.getBleDevice() != null) found.add(e.getBleDevice());
        });
        pens.pen.advertise();
        waitUntil("the saved pen found", () -> !found.isEmpty());
        sub.dispose();
        int asked = pens.licence.requests().size();
        click(activity.findViewById(R.id.device_status_button));
        waitUntil("the licence server's refusal", () -> "绑定失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(pens.licence.requests().size() > asked);
    }

    @Test
    public void membershipIsClaimedWithThePenAndUnbindReleasesIt() throws Exception {
        RecordRoutes.PenOffer offer = RecordRoutes.offerWithPen(pens.backend.store, pens.pen.serial, 1L, 2L);
        pens.bindAndLinkBehindChecks();
        MivenixDeviceActivity activity = Robolectric.buildActivity(MivenixDeviceActivity.class).setup().get();
        View vip = activity.findViewById(R.id.vipLayout);
        waitUntil("the membership offer", () -> vip.getVisibility() == View.VISIBLE);
        click(vip);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.getVipButton));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.confirm));
        waitUntil("the claim", () -> offer.claimedBy != 0 && vip.getVisibility() == View.GONE);

        click(activity.findViewById(R.id.unbindLayout));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.confirm));
        waitUntil("the pen released", () -> pens.pen.commands().contains(5) && !pens.pen.isConnected());
        assertNull(pens.env.currentUser().getUser().getExtension().getFaroshBleDevice());
        assertNotNull(Pens.started(MainActivity.class));
    }
}
