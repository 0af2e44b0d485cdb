/*
 * Tests importing recordings from the phone folder at GlobalData.MIVENIX_OTG_FILE_PATH, with a
 * fresh Otg for each test. The first test attaches a USB recorder without a mass-storage interface
 * and checks that the hub opens the record list with is_support_otg false, and that importing
 * starts LocalFileService. The second test fills the folder with mixed names, case and formats. It
 * checks the five listed files, the session id taken from each name, the converted lengths, and
 * that mp3 files are copied unchanged. The third test checks the status an imported row is stored
 * with.
 */
package com.mivenix.farosh.otg;

import static com.mivenix.farosh.otg.Otg.click;
import static com.mivenix.farosh.otg.Otg.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import androidx.recyclerview.widget.RecyclerView;

import com.mivenix.farosh.R;
import com.mivenix.farosh.hosts.OtgRoutes;
import com.mivenix.farosh.hosts.UsbRecorder;
import com.mivenix.farosh.models.CacheInfo;
import com.mivenix.farosh.models.DeviceCache;
import com.mivenix.farosh.models.GlobalData;
import com.mivenix.farosh.services.services.LocalFileService;
import com.mivenix.farosh.services.services.OtgService;
import com.mivenix.farosh.ui.activities.MivenixOtgImportActivity;
import com.mivenix.farosh.ui.activities.MivenixOtgImportRecordActivity;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Import from the phone's storage folder: session ids from the file names, LocalFileService converts. */
@RunWith(RobolectricTestRunner.class)
public class LocalImportTest {
    private Otg otg;

    @Before
    public void setUp() throws Exception {
        otg = new Otg();
    }

    @After
    public void tearDown() {
        otg.close();
    }

    /**
     * Parses in the default time zone and divides by 1000, matching session ids that count seconds
     * since the epoch.
     */
    private static long seconds(String time) throws Exception {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime() / 1000;
    }

    @Test
    public void aRecorderThatIsNotMassStorageIsImportedFromThePhonesStorage() throws Exception {
        final File folder = new File(GlobalData.MIVENIX_OTG_FILE_PATH);
        folder.mkdirs();
        // Per the length assertions in the second test, tone's second argument is the length in
        // ms, so this is a 1000 ms mp3.
        Files.write(new File(folder, "20230501102100.mp3").toPath(), UsbRecorder.mp3(UsbRecorder.tone(660, 1000, 16000, 1), 16000));
        OtgRoutes.setExpireTime(otg.store, otg.user, System.currentTimeMillis() + 60000);
        final MivenixOtgImportActivity hub = otg.launch(MivenixOtgImportActivity.class, null);
        // The hub asks for OtgService; Robolectric only records that, so it is started here by
        // hand.
        otg.service(OtgService.class, shadowOf(otg.app).getNextStartedService());

        // plugged in as a media device (MTP), not as USB mass storage
        final UsbInterface media = new UsbInterface(0, 0, "media", 6, 1, 1);
        media.setEndpoints(new Parcelable[]{new UsbEndpoint(0x81, 2, 512, 0), new UsbEndpoint(0x02, 2, 512, 0)});
        final UsbConfiguration configuration = new UsbConfiguration(1, "recorder", 0x80, 50);
        configuration.setInterfaces(new Parcelable[]{media});
        final UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/003", 0x1234, 0x5679, 0, 0, 0, "Recorder",
                "N1", "1.0", new UsbConfiguration[]{configuration}, "SN0002", false, false, false, false, false)
                .build(new IUsbSerialReader.Default());
        // The true flag registers the device with permission already granted, so no permission
        // prompt blocks the attach.
        shadowOf((UsbManager) otg.app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, true);
        otg.app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
        // peek leaves the intent in place for the getNextStartedActivity call that follows.
        waitUntil("the import list", () -> shadowOf(hub).peekNextStartedActivity() != null);
        final Intent open = shadowOf(hub).getNextStartedActivity();
        // The default is true, so this passes only if the hub put false in the intent explicitly.
        assertFalse(open.getBooleanExtra("com.mivenix.farosh.is_support_otg", true));

        final MivenixOtgImportRecordActivity list = otg.launch(MivenixOtgImportRecordActivity.class, open);
        final RecyclerView rows = list.findViewById(R.id.recyclerView);
        waitUntil("the files in the folder", () -> rows.getAdapter().getItemCount() > 0);
        click(list.findViewById(R.id.manage_text));
        click(list.findViewById(R.id.importButton));
        assertEquals(LocalFileService.class.getName(),
                shadowOf(otg.app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void storageFilesAreListedByTheTimeInTheirNamesAndConverted() throws Exception {
        final File folder = new File(GlobalData.MIVENIX_OTG_FILE_PATH);
        // The date folder supplies the day for the HH_mm_ss file inside it.
        new File(folder, "20230501").mkdirs();
        final byte[] mp3 = UsbRecorder.mp3(UsbRecorder.tone(660, 1000, 16000, 1), 16000);
        // The names cover a dashed date-time, a compact date-time, an upper-case .OGG, a date
        // folder plus time, a numbered REC name and a .txt. Only the five audio files are expected
        // to be listed.
        Files.write(new File(folder, "2023-05-01-10-20-30.wav").toPath(),
                UsbRecorder.wav(UsbRecorder.tone(440, 1500, 16000, 2), 16000, 2));
        Files.write(new File(folder, "20230501102100.mp3").toPath(), mp3);
        Files.write(new File(folder, "2023-05-01-10-23-00.OGG").toPath(),
                UsbRecorder.oggOpus(UsbRecorder.tone(440, 2000, 16000, 1)));
        Files.write(new File(folder, "20230501/10_22_00.WAV").toPath(),
                UsbRecorder.wav(UsbRecorder.tone(523, 1000, 16000, 1), 16000, 1));
        final File numbered = new File(folder, "REC0007.MP3");
        Files.write(numbered.toPath(), mp3);
        // Modified time 1700000000000 ms becomes 1700000000 s; adding 7 from REC0007 gives the
        // session id 1700000007.
        numbered.setLastModified(1700000000000L);
        Files.write(new File(folder, "notes.txt").toPath(), "x".getBytes());

        final MivenixOtgImportRecordActivity list = otg.launch(MivenixOtgImportRecordActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MivenixOtgImportRecordActivity.class)
                        .putExtra("com.mivenix.farosh.device_otg_device_type", "N1"));
        final RecyclerView rows = list.findViewById(R.id.recyclerView);
        // Exactly 5 rows: notes.txt is left out and the date folder is not a row.
        waitUntil("the files in the folder", () -> rows.getAdapter().getItemCount() == 5);
        click(list.findViewById(R.id.manage_text));
        click(list.findViewById(R.id.importButton));

        final Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(LocalFileService.class.getName(), start.getComponent().getClassName());
        final List<DeviceCache> chosen = start.getParcelableArrayListExtra("com.mivenix.farosh.local_file_cache");
        // The TreeSet sorts and removes duplicates, so the check ignores the order of the
        // parcelled list and compares against the ascending expected ids.
        final TreeSet<Long> ids = new TreeSet<>();
        chosen.forEach(cache -> ids.add(cache.getSessionId()));
        final List<Long> expected = new ArrayList<>();
        expected.add(seconds("2023-05-01 10:20:30"));
        expected.add(seconds("2023-05-01 10:21:00"));
        expected.add(seconds("2023-05-01 10:22:00")); // date folder + HH_mm_ss
        expected.add(seconds("2023-05-01 10:23:00"));
        expected.add(1700000007L); // no time in the name: modified time + the REC number
        assertEquals(expected, new ArrayList<>(ids));

        // Runs the service with the intent the list screen started, so it converts exactly the
        // chosen files.
        otg.service(LocalFileService.class, start);
        waitUntil("the imports to end", () -> otg.rows().size() == 5
                && otg.rows().stream().allMatch(row -> row.getProgress() == 100));
        // The wav and ogg files come out with their source lengths (1500, 1000 and 2000 ms) within
        // 150 ms. The two mp3 inputs must match byte for byte, so they are copied rather than
        // re-encoded.
        assertEquals(1500, Otg.millis(otg.mp3(seconds("2023-05-01 10:20:30")).getPath()), 150);
        assertEquals(1000, Otg.millis(otg.mp3(seconds("2023-05-01 10:22:00")).getPath()), 150);
        assertEquals(2000, Otg.millis(otg.mp3(seconds("2023-05-01 10:23:00")).getPath()), 150);
        assertArrayEquals(mp3, Files.readAllBytes(otg.mp3(seconds("2023-05-01 10:21:00")).toPath()));
        assertArrayEquals(mp3, Files.readAllBytes(otg.mp3(1700000007L).toPath()));
    }

    @Test
    public void anImportedFileIsStoredAsImported() throws Exception {
        final File folder = new File(GlobalData.MIVENIX_OTG_FILE_PATH);
        folder.mkdirs();
        Files.write(new File(folder, "20230501102100.mp3").toPath(), UsbRecorder.mp3(UsbRecorder.tone(660, 1000, 16000, 1), 16000));
        final MivenixOtgImportRecordActivity list = otg.launch(MivenixOtgImportRecordActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MivenixOtgImportRecordActivity.class)
                        .putExtra("com.mivenix.farosh.device_otg_device_type", "N1"));
        final RecyclerView rows = list.findViewById(R.id.recyclerView);
        waitUntil("the file in the folder", () -> rows.getAdapter().getItemCount() == 1);
        click(list.findViewById(R.id.manage_text));
        click(list.findViewById(R.id.importButton));

        otg.service(LocalFileService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        // Waits for the one row to reach progress 100 before reading its status.
        waitUntil("the import to end", () -> otg.rows().size() == 1 && otg.rows().get(0).getProgress() == 100);
        assertEquals(CacheInfo.Action.UPLOAD_SUCCESS_NO_DELETE.getValue(), otg.rows().get(0).getStatus());
    }
}
