package com.mivenix.farosh.otg;

import static com.mivenix.farosh.otg.Otg.click;
import static com.mivenix.farosh.otg.Otg.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.mivenix.farosh.R;
import com.mivenix.farosh.hosts.UsbRecorder;
import com.mivenix.farosh.models.DeviceCache;
import com.mivenix.farosh.models.GlobalData;
import com.mivenix.farosh.services.services.LocalFileService;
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

    private static long seconds(String time) throws Exception {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime() / 1000;
    }

    @Test
    public void storageFilesAreListedByTheTimeInTheirNamesAndConverted() throws Exception {
        final File folder = new File(GlobalData.MIVENIX_OTG_FILE_PATH);
        new File(folder, "20230501").mkdirs();
        final byte[] mp3 = UsbRecorder.mp3(UsbRecorder.tone(660, 1000, 16000, 1), 16000);
        Files.write(new File(folder, "2023-05-01-10-20-30.wav").toPath(),
                UsbRecorder.wav(UsbRecorder.tone(440, 1500, 16000, 2), 16000, 2));
        Files.write(new File(folder, "20230501102100.mp3").toPath(), mp3);
        Files.write(new File(folder, "2023-05-01-10-23-00.OGG").toPath(),
                UsbRecorder.oggOpus(UsbRecorder.tone(440, 2000, 16000, 1)));
        Files.write(new File(folder, "20230501/10_22_00.WAV").toPath(),
                UsbRecorder.wav(UsbRecorder.tone(523, 1000, 16000, 1), 16000, 1));
        final File numbered = new File(folder, "REC0007.MP3");
        Files.write(numbered.toPath(), mp3);
        numbered.setLastModified(1700000000000L);
        Files.write(new File(folder, "notes.txt").toPath(), "x".getBytes());

        final MivenixOtgImportRecordActivity list = otg.launch(MivenixOtgImportRecordActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MivenixOtgImportRecordActivity.class)
                        .putExtra("com.mivenix.farosh.device_otg_device_type", "N1"));
        final RecyclerView rows = list.findViewById(R.id.recyclerView);
        waitUntil("the files in the folder", () -> rows.getAdapter().getItemCount() == 5);
        click(list.findViewById(R.id.manage_text));
        click(list.findViewById(R.id.importButton));

        final Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(LocalFileService.class.getName(), start.getComponent().getClassName());
        final List<DeviceCache> chosen = start.getParcelableArrayListExtra("com.mivenix.farosh.local_file_cache");
        final TreeSet<Long> ids = new TreeSet<>();
        chosen.forEach(cache -> ids.add(cache.getSessionId()));
        final List<Long> expected = new ArrayList<>();
        expected.add(seconds("2023-05-01 10:20:30"));
        expected.add(seconds("2023-05-01 10:21:00"));
        expected.add(seconds("2023-05-01 10:22:00")); // date folder + HH_mm_ss
        expected.add(seconds("2023-05-01 10:23:00"));
        expected.add(1700000007L); // no time in the name: modified time + the REC number
        assertEquals(expected, new ArrayList<>(ids));

        otg.service(LocalFileService.class, start);
        waitUntil("the imports to end", () -> otg.rows().size() == 5
                && otg.rows().stream().allMatch(row -> row.getProgress() == 100));
        assertEquals(1500, Otg.millis(otg.mp3(seconds("2023-05-01 10:20:30")).getPath()), 150);
        assertEquals(1000, Otg.millis(otg.mp3(seconds("2023-05-01 10:22:00")).getPath()), 150);
        assertEquals(2000, Otg.millis(otg.mp3(seconds("2023-05-01 10:23:00")).getPath()), 150);
        assertArrayEquals(mp3, Files.readAllBytes(otg.mp3(seconds("2023-05-01 10:21:00")).toPath()));
        assertArrayEquals(mp3, Files.readAllBytes(otg.mp3(1700000007L).toPath()));
    }
}
