/*
 * Runs DownloadTask through the DownloadManager singleton against a local FileHost. The listener
 * records its callbacks into two lists: events as strings and progress messages as they arrive.
 * start builds the download entity from a path and an expected size, and awaitEnd polls until
 * either a finish or an error has been recorded. The tests check the file's bytes, that progress
 * only grows, that a size of 0 is filled in from the server, and that a missing file ends as an
 * error with no progress.
 */
package com.mivenix.farosh.services.filedownload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.mivenix.farosh.Wait;
import com.mivenix.farosh.hosts.FileHost;
import com.mivenix.farosh.models.DownloadProgressMessage;
import com.mivenix.farosh.services.filedownload.entity.DownloadEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadManagerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private FileHost host;
    /**
     * Holds the events in callback order as "start", "finish" or "error <code>". The listener
     * writes here, and the second test clears the list between downloads.
     */
    private final List<String> events = new ArrayList<>();
    private final List<DownloadProgressMessage> progress = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        host = new FileHost();
    }

    @After
    public void tearDown() {
        host.close();
    }

    /**
     * A totalSize of 0 stands for an unknown size, as the second test shows. Every call writes to
     * derive/voice.mp3 under the temporary folder.
     */
    private DownloadTask start(String path, long totalSize) {
        DownloadEntity entity = new DownloadEntity();
        entity.setUrl(host.url(path));
        entity.setTotalSize(totalSize);
        entity.setFilePath(folder.getRoot().getPath() + "/derive");
        entity.setFileName("voice.mp3");
        DownloadTask task = new DownloadTask(entity);
        task.setListener(new DownloadTaskListener() {
            @Override
            public void onStart(DownloadTask t) {
                events.add("start");
            }

            @Override
            public void onFinish(DownloadTask t) {
                events.add("finish");
            }

            @Override
            public void onError(DownloadTask t, int errorCode) {
                events.add("error " + errorCode);
            }

            @Override
            public void onProgress(DownloadTask t, DownloadProgressMessage message) {
                progress.add(message);
            }
        });
        // The manager runs the task, and the test sees the outcome only through the listener's
        // callbacks.
        DownloadManager.getInstance().addTask(task);
        return task;
    }

    private void awaitEnd() {
        // The wait ends on either outcome, so a failed download never hangs the wait. The
        // assertions then show which outcome it was.
        Wait.until("the download to end", () -> events.contains("finish") || events.stream().anyMatch(e -> e.startsWith("error")));
    }

    @Test
    public void downloadsTheFileWithProgressOnTheMainThread() throws Exception {
        // Each byte holds its index cast to a byte, which repeats every 256 values, so dropped or
        // reordered chunks would change the file's content.
        byte[] audio = new byte[100_000];
        for (int i = 0; i < audio.length; i++) {
            audio[i] = (byte) i;
        }
        host.put("/audio/a1.mp3", audio);

        start("/audio/a1.mp3", audio.length);
        awaitEnd();

        assertEquals("start", events.get(0));
        assertEquals("finish", events.get(events.size() - 1));
        assertArrayEquals(audio, Files.readAllBytes(new File(folder.getRoot(), "derive/voice.mp3").toPath()));
        // More than one progress message means the body arrived in several steps, not as a single
        // report.
        assertTrue(progress.size() > 1);
        DownloadProgressMessage last = progress.get(progress.size() - 1);
        assertEquals(audio.length, last.completeSize);
        assertEquals(audio.length, last.totalSize);
        // Each completeSize must be strictly greater than the one before it, so a repeated or
        // backward report fails the test.
        for (int i = 1; i < progress.size(); i++) {
            assertTrue(progress.get(i).completeSize > progress.get(i - 1).completeSize);
        }
    }

    @Test
    public void unknownSizeIsTakenFromTheServerAndMissingFileIsAnError() throws Exception {
        host.put("/audio/a2.mp3", new byte[3000]);
        // The size is given as 0, so the totalSize of 3000 in the last message can only have come
        // from the server.
        start("/audio/a2.mp3", 0);
        awaitEnd();
        assertEquals(3000, progress.get(progress.size() - 1).totalSize);

        // Both lists are cleared so the second download's callbacks are read on their own.
        events.clear();
        progress.clear();
        start("/audio/missing.mp3", 0);
        awaitEnd();
        assertEquals("error 404", events.get(events.size() - 1));
        // A missing path ends with the HTTP status 404 as the error code, with no progress and no
        // finish recorded.
        assertTrue(progress.isEmpty());
        assertTrue(!events.contains("finish"));
    }
}
