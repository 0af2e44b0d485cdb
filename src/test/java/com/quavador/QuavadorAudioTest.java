/*
 * Round-trips tones through the codecs the app uses and checks that pitch and length survive. Each
 * test builds PCM with Rec.utterance, encodes it (Ogg Opus through PcmToOgg, MP3 and MP2 through
 * FFmpeg runs), decodes it back where a decoder is wired, and compares the result with the input.
 * crossingsPerSecond is the shared measure: it assumes 16 kHz samples, and the tests read only
 * samples 1600 to 14400, which leaves out the first and last 100 ms.
 */
package com.quavador;

import android.app.Application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.mivenix.farosh.decoder.DecoderUtil;
import com.quavador.common.FileIOUtils;
import com.quavador.common.FileUtil;
import com.quavador.common.PcmToOgg;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = Application.class)
public class QuavadorAudioTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Sign changes per second of 16-bit LE PCM = twice the frequency of a pure tone. */
    private static int crossingsPerSecond(byte[] pcm, int fromSample, int toSample) {
        int crossings = 0;
        short prev = 0;
        for (int i = fromSample; i < toSample; i++) {
            // The low byte is masked to stay unsigned while the high byte keeps its sign through
            // the shift, giving the signed 16-bit little-endian value.
            short s = (short) ((pcm[2 * i] & 0xff) | (pcm[2 * i + 1] << 8));
            // The first sample only seeds prev, so a window of n samples compares n − 1 pairs.
            if (i > fromSample && (prev < 0) != (s < 0)) crossings++;
            prev = s;
        }
        // Scales to one second at 16 kHz: 800 crossings over 12800 samples give 800 * 16000 /
        // 12800 = 1000, the value a 500 Hz tone should yield.
        return crossings * 16000 / (toSample - fromSample);
    }

    @Test
    public void oggOpusFileDecodesBackToPcm() throws Exception {
        byte[] pcm = Rec.utterance(0, 1000, 500);
        ByteArrayOutputStream ogg = new ByteArrayOutputStream();
        PcmToOgg encoder = new PcmToOgg();
        // The page callback appends every Ogg page in order, so the buffer ends up as the complete
        // file.
        encoder.initEncode(1, page -> { ogg.write(page, 0, page.length); return 0; });
        encoder.startEncode();
        encoder.feedData(pcm, pcm.length);
        encoder.stopEncode();
        // The rec directory does not exist under the fresh temp root, so the assert also requires
        // the write call to create it.
        File file = new File(tmp.getRoot(), "rec/a.OGG");
        assertTrue(FileIOUtils.writeFileFromBytesByChannel(file.getPath(), ogg.toByteArray(), false, true));

        // the app's path: DecoderUtil(OGG_OPUS_TO_PCM) -> Opus2Pcm -> kernel.Opus, 512-byte slices
        byte[] oggBytes = Files.readAllBytes(file.toPath());
        // A first Ogg page holding one packet has a 27-byte header plus one lacing byte, so the
        // Opus ID header starts at offset 28.
        assertTrue(new String(oggBytes, 28, 8, "US-ASCII").equals("OpusHead"));
        DecoderUtil decoder = new DecoderUtil(DecoderUtil.OGG_OPUS_TO_PCM);
        decoder.start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int off = 0; off < oggBytes.length; off += 512) {
            // Each slice's output is appended at once, keeping the PCM in feed order; Math.min
            // cuts the last slice short.
            byte[] part = decoder.syncFeed(Arrays.copyOfRange(oggBytes, off, Math.min(oggBytes.length, off + 512)));
            out.write(part, 0, part.length);
        }
        decoder.release();
        byte[] decoded = out.toByteArray();
        // The decoder may return somewhat less audio than was encoded but never more, with 90 % as
        // the floor.
        assertTrue("decoded " + decoded.length, decoded.length > pcm.length * 9 / 10 && decoded.length <= pcm.length);
        // A 500 Hz tone gives 1000 sign changes per second, allowed to drift by 40.
        assertEquals(1000, crossingsPerSecond(decoded, 1600, 14400), 40);
    }

    @Test
    public void ffmpegConvertsWavToMp3AndReportsFailures() throws Exception {
        // The space in the name checks the single-quote handling of the command-string form of
        // execute.
        File wav = new File(tmp.getRoot(), "a b.wav");
        FileUtil writer = new FileUtil(null);
        writer.createFile(wav.getPath());
        writer.writeWaveFileHeader();
        writer.write(Rec.utterance(0, 1000, 440));
        writer.closeFile();
        // The length fix-up runs after closeFile, once all data has been written.
        writer.modifyWaveFileHeaderFileLength();
        File mp3 = new File(tmp.getRoot(), "a.mp3");

        // -c:v names a video codec, so the audio encoder is the .mp3 output's default; -ac 1
        // forces mono.
        int rc = FFmpeg.execute("-i '" + wav.getPath() + "' -ac 1 -c:v mp3 " + mp3.getPath());
        assertEquals(Config.RETURN_CODE_SUCCESS, rc);
        byte[] head = Arrays.copyOf(Files.readAllBytes(mp3.toPath()), 3);
        // An MP3 may open with an ID3 tag or directly with a frame whose first byte is 0xFF.
        assertTrue(new String(head, "ISO-8859-1").equals("ID3") || (head[0] & 0xff) == 0xff);

        // an existing target is not overwritten, a missing input fails: non-zero, output kept
        assertNotEquals(0, FFmpeg.execute(new String[]{"-i", wav.getPath(), mp3.getPath()}));
        assertNotEquals(0, FFmpeg.execute(new String[]{"-i", wav.getPath() + ".gone", "x.wav"}));
        // The output checked here is that of the second run, the one with the missing input.
        assertTrue(Config.getLastCommandOutput().contains("No such file"));
        Config.printLastCommandOutput(android.util.Log.INFO);
    }

    @Test
    public void mp2StreamDecodesToPcmThroughTheCallback() throws Exception {
        File wav = new File(tmp.getRoot(), "t.wav");
        File mp2 = new File(tmp.getRoot(), "t.mp2");
        FileUtil writer = new FileUtil(null);
        writer.createFile(wav.getPath());
        writer.writeWaveFileHeader();
        writer.write(Rec.utterance(0, 1000, 440));
        writer.closeFile();
        writer.modifyWaveFileHeaderFileLength();
        assertEquals(0, FFmpeg.execute(new String[]{"-i", wav.getPath(), "-c:a", "mp2", "-b:a", "32k", mp2.getPath()}));

        ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        // A one-element array lets the anonymous callback count while the local stays effectively
        // final.
        int[] finished = new int[1];
        Config.startMp2Decode(new Config.Mp2DecodeCallback() {
            @Override
            public void decodDataCallBack(byte[] data, int length) {
                pcm.write(data, 0, length);
            }

            @Override
            public void decodFinishCallBack(byte[] bytes) {
                finished[0]++;
            }
        }, "".getBytes());
        byte[] bytes = Files.readAllBytes(mp2.toPath());
        for (int off = 0; off < bytes.length; off += 200) {
            // Pieces are 200 bytes, and the length passed matches the copy, so the short last
            // piece is not over-read.
            Config.feedMp2DecodeData(Arrays.copyOfRange(bytes, off, Math.min(bytes.length, off + 200)), Math.min(200, bytes.length - off));
        }
        // A zero-length feed ends the stream, and the finish callback must fire exactly once in
        // response.
        Config.feedMp2DecodeData(new byte[0], 0);
        assertEquals(1, finished[0]);
        // At the 16 kHz rate crossingsPerSecond assumes, one second of 16-bit mono is 32000 bytes;
        // up to 4000 more are tolerated.
        assertTrue("pcm " + pcm.size(), pcm.size() >= 32000 && pcm.size() < 36000);
        // A 440 Hz tone should read as 880 crossings per second after the MP2 round trip.
        assertEquals(880, crossingsPerSecond(pcm.toByteArray(), 1600, 14400), 40);
    }
}
