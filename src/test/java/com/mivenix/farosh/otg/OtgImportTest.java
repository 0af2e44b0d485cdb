/*
 * Imports recordings from a simulated USB recorder under Robolectric, with the USB connection
 * shadowed and a fresh Otg harness for each test. Each test builds the recorder, starts the OTG
 * service, attaches the recorder and opens the import list with OTG support and device type N1. It
 * then waits for the rows, selects all and imports. Results are read from the harness's cache rows
 * and from the MP3 file it finds for each session id, so the checks cover naming, duration, bytes
 * and stored status.
 */
package com.mivenix.farosh.otg;

import static com.mivenix.farosh.otg.Otg.click;
import static com.mivenix.farosh.otg.Otg.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.michaelflisar.rxbus2.RxBusBuilder;
import com.mivenix.farosh.R;
import com.mivenix.farosh.hosts.UsbRecorder;
import com.mivenix.farosh.hosts.UsbRecorderConnection;
import com.mivenix.farosh.libs.rx.rxbus.OtgMessageEvent;
import com.mivenix.farosh.models.CacheInfo;
import com.mivenix.farosh.models.DeviceCache;
import com.mivenix.farosh.ui.activities.MivenixOtgImportRecordActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Import from the recorder on USB: pick all, OtgService turns each into <sessionId>.mp3. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UsbRecorderConnection.class)
public class OtgImportTest {
    /**
     * Creation times of the four recordings, in milliseconds. Each session id is the value divided
     * by 1000, e.g. 1700000100000 gives 1700000100.
     */
    private static final long OGG_AT = 1700000000000L;
    private static final long WAV_AT = 1700000100000L;
    private static final long MP3_AT = 1700000200000L;
    private static final long SMALL_AT = 1700000300000L;
    private Otg otg;

    @Before
    public void setUp() throws Exception {
        otg = new Otg();
    }

    @After
    public void tearDown() {
        otg.close();
    }

    @Test
    public void everyRecordingOnTheStickBecomesAnMp3NamedByItsSession() throws Exception {
        // One encoded MP3 serves twice: as the recorder's MP3 recording, and cut to its first 300
        // bytes as a truncated file that must still be copied byte for byte.
        final byte[] mp3 = UsbRecorder.mp3(UsbRecorder.tone(660, 1000, 16000, 1), 16000);
        final byte[] small = Arrays.copyOf(mp3, 300);
        // Recordings at the first three times, plus the truncated MP3 in the root folder, make
        // four rows in all.
        final UsbRecorder recorder = otg.recorder(OGG_AT, WAV_AT, MP3_AT).add("", "REC0004.MP3", SMALL_AT, small);
        otg.otgService();
        recorder.attach();

        final MivenixOtgImportRecordActivity list = otg.launch(MivenixOtgImportRecordActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MivenixOtgImportRecordActivity.class)
                        .putExtra("com.mivenix.farosh.is_support_otg", true)
                        .putExtra("com.mivenix.farosh.device_otg_device_type", "N1"));
        final RecyclerView rows = list.findViewById(R.id.recyclerView);
        waitUntil("the recordings on the stick", () -> rows.getAdapter().getItemCount() == 4);
        // The header text must carry the device type passed in the intent.
        assertTrue(((TextView) list.findViewById(R.id.catch_text)).getText().toString().contains("N1"));

        // The manage link switches the list to selection, and the import button then takes every
        // row.
        click(list.findViewById(R.id.manage_text));
        click(list.findViewById(R.id.importButton));
        // All four rows must exist and each must reach progress 100 before any file is checked.
        waitUntil("the imports to end", () -> otg.rows().size() == 4
                && otg.rows().stream().allMatch(row -> row.getProgress() == 100));

        final Map<Long, DeviceCache> bySession = new HashMap<>();
        otg.rows().forEach(row -> bySession.put(row.getSessionId(), row));
        // session ids are the recordings' creation times, in seconds
        assertEquals(4, bySession.size());
        assertTrue(bySession.keySet().containsAll(Arrays.asList(OGG_AT / 1000, WAV_AT / 1000, MP3_AT / 1000, SMALL_AT / 1000)));
        // Each row records the recorder's model and serial number as the harness set them up.
        assertEquals("nm_N1", bySession.get(OGG_AT / 1000).getDeviceModel());
        assertEquals("SN0001", bySession.get(OGG_AT / 1000).getSerialNumber());

        // Opus and WAV are encoded to MP3 of their length; an MP3 is copied as it is
        assertEquals(2000, Otg.millis(otg.mp3(OGG_AT / 1000).getPath()), 150);
        assertEquals(1500, Otg.millis(otg.mp3(WAV_AT / 1000).getPath()), 150);
        assertArrayEquals(mp3, Files.readAllBytes(otg.mp3(MP3_AT / 1000).toPath()));
        assertArrayEquals(small, Files.readAllBytes(otg.mp3(SMALL_AT / 1000).toPath()));
        // The row's stored duration must match the encoded file too, not just the file itself.
        assertEquals(2000, bySession.get(OGG_AT / 1000).getDuration(), 150);
    }

    @Test
    public void anImportedRecordingIsStoredAsImported() throws Exception {
        // The recorder's disk image lives in a temporary file that is deleted when the JVM exits.
        final File image = File.createTempFile("recorder", ".img");
        image.deleteOnExit();
        final UsbRecorder recorder = new UsbRecorder(image, "N1", "SN0001")
                .add("", "REC0003.MP3", MP3_AT, UsbRecorder.mp3(UsbRecorder.tone(660, 1000, 16000, 1), 16000));
        final AtomicBoolean mounted = new AtomicBoolean();
        // The flag turns true only when an event reports both OTG support and an attached device.
        // The list is opened only after that, once the stick is mounted.
        RxBusBuilder.create(OtgMessageEvent.class).subscribe(event -> mounted.set(event.isSupportOtg && event.isDeviceAttached));
        otg.otgService();
        recorder.attach();
        waitUntil("the stick mounted", mounted::get);
        final MivenixOtgImportRecordActivity list = otg.launch(MivenixOtgImportRecordActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MivenixOtgImportRecordActivity.class)
                        .putExtra("com.mivenix.farosh.is_support_otg", true)
                        .putExtra("com.mivenix.farosh.device_otg_device_type", "N1"));
        final RecyclerView rows = list.findViewById(R.id.recyclerView);
        waitUntil("the recording on the stick", () -> rows.getAdapter().getItemCount() == 1);
        click(list.findViewById(R.id.manage_text));
        click(list.findViewById(R.id.importButton));
        waitUntil("the import to end", () -> otg.rows().size() == 1 && otg.rows().get(0).getProgress() == 100);
        // A finished import must keep the status UPLOAD_SUCCESS_NO_DELETE.
        assertEquals(CacheInfo.Action.UPLOAD_SUCCESS_NO_DELETE.getValue(), otg.rows().get(0).getStatus());
    }
}
