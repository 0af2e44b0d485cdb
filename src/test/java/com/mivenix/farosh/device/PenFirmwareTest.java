package com.mivenix.farosh.device;

import static com.mivenix.farosh.device.Pens.click;
import static com.mivenix.farosh.device.Pens.text;
import static com.mivenix.farosh.device.Pens.waitUntil;
import static org.junit.Assert.*;

import android.content.Intent;

import com.mivenix.farosh.R;
import com.mivenix.farosh.hosts.Backend;
import com.mivenix.farosh.hosts.DeviceRoutes;
import com.mivenix.farosh.ui.activities.MivenixDeviceActivity;
import com.mivenix.farosh.ui.activities.MivenixDeviceUpdateActivity;

import io.reactivex.plugins.RxJavaPlugins;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Firmware from the device screen: the backend offers a newer version, it is downloaded and pushed to the pen. */
@RunWith(RobolectricTestRunner.class)
public class PenFirmwareTest {
    private Pens pens;
    private DeviceRoutes routes;

    @Before
    public void setUp() throws Exception {
        pens = new Pens();
        routes = DeviceRoutes.install(pens.backend);
    }

    @After
    public void tearDown() {
        routes.close();
        pens.close();
    }

    @Test
    public void newerFirmwareIsDownloadedAndPushedToThePen() throws Exception {
        byte[] image = new byte[4000];
        new Random(3).nextBytes(image);
        routes.offer("mivenix01", "V0013", "Better battery", image);
        pens.bindAndLinkBehindChecks();

        MivenixDeviceActivity device = Robolectric.buildActivity(MivenixDeviceActivity.class).setup().get();
        click(device.findViewById(R.id.layout_firmware));
        Intent intent = Pens.started(MivenixDeviceUpdateActivity.class);
        MivenixDeviceUpdateActivity activity = Robolectric.buildActivity(MivenixDeviceUpdateActivity.class, intent).setup().get();
        waitUntil("the offer", () -> text(activity.findViewById(R.id.new_version)).endsWith("V0013"));
        assertEquals("Better battery", text(activity.findViewById(R.id.update_desc)));

        click(activity.findViewById(R.id.update_button));
        waitUntil("the push to end", () -> text(activity.findViewById(R.id.update_status))
                .equals(activity.getString(R.string.device_update_done)));
        assertArrayEquals(image, pens.pen.firmwareInstalled);
    }

    @Test
    public void refusedVersionChecksLeaveNoErrorUnhandled() throws Exception {
        List<Throwable> unhandled = new CopyOnWriteArrayList<>();
        RxJavaPlugins.setErrorHandler(unhandled::add);
        try {
            pens.backend.route("GET", "business/ota/app/device/optional/polling", request -> {
                throw new Backend.Failure("500", "busy");
            });
            pens.bindAndLinkBehindChecks();
            MivenixDeviceActivity device = Robolectric.buildActivity(MivenixDeviceActivity.class).setup().get();
            click(device.findViewById(R.id.layout_firmware));
            Robolectric.buildActivity(MivenixDeviceUpdateActivity.class, Pens.started(MivenixDeviceUpdateActivity.class)).setup();
            waitUntil("both checks", () -> pens.backend.received("GET", "business/ota/app/device/optional/polling").size() == 2);
            Thread.sleep(1000);
            assertEquals(new ArrayList<Throwable>(), new ArrayList<>(unhandled));
        } finally {
            RxJavaPlugins.setErrorHandler(null);
        }
    }
}
