/*
 * Exercises the speech engines and kernels through recorded callbacks. Each test wires a listener
 * made by Rec.of into an engine or kernel, feeds PCM from Rec.utterance in 640-byte slices, and
 * checks the order and arguments of the recorded events, the log lines the engines write, or what
 * a local CloudAsrServer received. setUp initialises QuavaDor before every test and creates an
 * empty res.bin whose path is given for each resource file. Global state that tests change, the
 * default Locale and the server system property, is restored in finally blocks;
 * AILocalSignalAndWakeupEngine is a shared instance that is re-initialised per use.
 */
package com.quavador;

import android.app.Application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quavador.auth.ProfileState;
import com.quavador.export.config.AILocalSemanticConfig;
import com.quavador.export.config.AILocalSignalAndWakeupConfig;
import com.quavador.export.config.AIWakeupConfig;
import com.quavador.export.engines2.AILocalSemanticEngine;
import com.quavador.export.engines2.AILocalSignalAndWakeupEngine;
import com.quavador.export.engines2.AILocalVadEngine;
import com.quavador.export.engines2.AIWakeupEngine;
import com.quavador.export.intent.AILocalSemanticIntent;
import com.quavador.export.intent.AILocalSignalAndWakeupIntent;
import com.quavador.export.intent.AIWakeupIntent;
import com.quavador.export.listeners.AIASRListener;
import com.quavador.export.listeners.AILocalSignalAndWakeupListener;
import com.quavador.export.listeners.AILocalVadListener;
import com.quavador.export.listeners.AIWakeupListener;
import com.quavador.hosts.CloudAsrServer;
import com.quavador.lite.QuavaDor;
import com.quavador.lite.asr.AsrKernelListener;
import com.quavador.lite.asr.CloudAsrKernel;
import com.quavador.lite.config.CloudAsrConfig;
import com.quavador.lite.config.LocalVadConfig;
import com.quavador.lite.param.CloudASRParams;
import com.quavador.lite.param.VadParams;
import com.quavador.lite.vad.VadKernel;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QuavadorEnginesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * An existing but empty file; the init checks below turn on whether a resource path exists.
     */
    private String res;

    @Before
    public void setUp() throws Exception {
        // Runs before each test so that every test starts with QuavaDor initialised against the
        // Robolectric application.
        QuavaDor.init(RuntimeEnvironment.getApplication());
        res = tmp.newFile("res.bin").getPath();
    }

    private static void feed(byte[] pcm, java.util.function.BiConsumer<byte[], Integer> sink) {
        // 640 bytes is 320 16-bit samples, 20 ms at 16 kHz; the last slice may be shorter, and its
        // own length is passed.
        for (int off = 0; off < pcm.length; off += 640) {
            byte[] chunk = java.util.Arrays.copyOfRange(pcm, off, Math.min(pcm.length, off + 640));
            sink.accept(chunk, chunk.length);
        }
    }

    private static String log(String tag, String prefix) {
        // reduce keeps the last match, so the newest log line with the prefix wins; with no match
        // the result is an empty string.
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).filter(m -> m.startsWith(prefix))
                .reduce((a, b) -> b).orElse("");
    }

    @Test
    public void wakeupEngineRunsOnFedAudioAndFormatsThresholdsWithADot() throws Exception {
        Rec rec = new Rec();
        AIWakeupEngine engine = AIWakeupEngine.createInstance();
        AIWakeupConfig config = new AIWakeupConfig();
        config.setWakeupResource(res);
        engine.init(config, rec.of(AIWakeupListener.class));
        AIWakeupIntent intent = new AIWakeupIntent();
        intent.setUseCustomFeed(true);
        // With custom feed on, the test itself supplies the audio through feedData; one wake word
        // gets one threshold.
        intent.setWakeupWord(new String[]{"ni hao"}, new float[]{0.5f});
        engine.start(intent);
        feed(Rec.utterance(100, 300, 440), engine::feedData);
        assertEquals("onInit:0", rec.events.get(0));
        assertEquals("onReadyForSpeech", rec.events.get(1));
        // The first 640-byte slice is echoed raw with its length.
        assertEquals("onRawDataReceived:640", rec.events.get(2));
        assertEquals(-1, rec.indexOf("onWakeup")); // the stand-in kernel finds no wakeup word

        Locale saved = Locale.getDefault();
        // The German locale uses a decimal comma, so the dots in the expected log check that
        // thresholds are formatted independently of locale.
        Locale.setDefault(Locale.GERMANY);
        try {
            engine.setDynamicParam(new String[]{"a", "b"}, new float[]{0.1f, 0.25f});
            engine.setDynamicParam(new String[]{"a", "b"}, new float[]{0.1f}); // lengths differ: ignored
        } finally {
            // Restored in finally so that a failure cannot leak the German locale into later
            // tests.
            Locale.setDefault(saved);
        }
        // Thresholds print with three decimals, 0.1 as 0.100 and 0.25 as 0.250; because log
        // returns the newest env line, this also shows the mismatched call wrote none.
        assertEquals("env words=a,b;thresh=0.100,0.250;", log("WakeupProcessor", "env "));
        engine.destroy();
    }

    @Test
    public void resourcePathChoiceDecidesInit() {
        // an asset name is copied from the assets: a missing asset fails the init
        Rec asset = new Rec();
        AIWakeupConfig config = new AIWakeupConfig();
        config.setWakeupResource("no_such_wakeup.bin");
        AIWakeupEngine.createInstance().init(config, asset.of(AIWakeupListener.class));
        assertEquals("onInit:-1", asset.events.get(0));
        // args index 1 is the callback after onInit, and its first argument is the AIError.
        assertEquals(70920, ((AIError) asset.args.get(1)[0]).getErrId());

        // an absolute path is used as is; missing wakeup and aec resources are switched "OFF"
        Rec signal = new Rec();
        AILocalSignalAndWakeupConfig sc = new AILocalSignalAndWakeupConfig();
        sc.setBeamformingResource(res);
        sc.setMicType(3);
        AILocalSignalAndWakeupEngine.getInstance().init(sc, signal.of(AILocalSignalAndWakeupListener.class));
        // Only beamforming is set here, so this success shows that absent wakeup and aec paths do
        // not fail init.
        assertEquals("onInit:0", signal.events.get(0));

        Rec missing = new Rec();
        // The same config is reused with a path that does not exist; unlike wakeup and aec, a
        // missing beamforming resource fails init.
        sc.setBeamformingResource(res + ".gone");
        AILocalSignalAndWakeupEngine.getInstance().init(sc, missing.of(AILocalSignalAndWakeupListener.class));
        assertEquals("onInit:-1", missing.events.get(0));
    }

    @Test
    public void signalEngineHandsOnAudioAndBuildsEnvString() {
        Rec rec = new Rec();
        AILocalSignalAndWakeupEngine engine = AILocalSignalAndWakeupEngine.getInstance();
        AILocalSignalAndWakeupConfig config = new AILocalSignalAndWakeupConfig();
        config.setWakeupResource(res);
        engine.init(config, rec.of(AILocalSignalAndWakeupListener.class));
        AILocalSignalAndWakeupIntent intent = new AILocalSignalAndWakeupIntent();
        intent.setUseCustomFeed(true);
        engine.start(intent);
        engine.feedData(new byte[640], 640);
        // The raw and the processed buffer are each reported once with the full 640 bytes of
        // silence, and nothing else fires.
        assertEquals("[onInit:0, onReadyForSpeech, onRawDataReceived:640, onResultDataReceived:640]",
                rec.events.toString());
        assertEquals(0, rec.args.get(3)[2]);

        // The third array gives one major flag per word, and all three arrays have the same
        // length.
        engine.setDynamicParam(new String[]{"ni hao", "hi"}, new float[]{0.5f, 0.62f}, new int[]{1, 0});
        // The env string joins the words, the three-decimal thresholds and the flags, each list
        // ending in a semicolon, and is sent as the env field of a JSON object.
        assertEquals("setDynamicParam: {\"env\":\"words=ni hao,hi;thresh=0.500,0.620;major=1,0;\"}",
                log("AILSAWEngine", "setDynamicParam: "));
        engine.destroy();
        // After destroy, both the getter and the generic lookup by name report -1.
        assertEquals(-1, engine.getDriveMode());
        assertEquals(-1, engine.getValueOf("driveMode"));
    }

    @Test
    public void semanticEngineFindsTheUtteranceAndMatchesNothing() throws Exception {
        Rec rec = new Rec();
        AILocalSemanticEngine engine = AILocalSemanticEngine.createInstance();
        AILocalSemanticConfig config = new AILocalSemanticConfig();
        // Every model resource points at the same existing file and both folders at the temp root,
        // which is enough for init to report 0.
        config.setVadResource(res);
        config.setAcousticResources(res);
        config.setNetbinResource(res);
        config.setSemanticResourceFolder(tmp.getRoot().getPath());
        config.setSemanticLuaFolder(tmp.getRoot().getPath());
        engine.init(config, rec.of(AIASRListener.class));
        AILocalSemanticIntent intent = new AILocalSemanticIntent();
        intent.setUseCustomFeed(true);
        engine.startWithASR(intent);
        // Fed in 20 ms slices, the VAD must report readiness, start of speech and end of speech in
        // that order.
        feed(Rec.utterance(300, 500, 440), engine::feedData);
        assertEquals("onInit:0", rec.events.get(0));
        assertTrue(rec.indexOf("onReadyForSpeech") < rec.indexOf("onBeginningOfSpeech"));
        assertTrue(rec.indexOf("onBeginningOfSpeech") < rec.indexOf("onEndOfSpeech"));
        // await returns the arguments of the onResults call; the first is the AIResult, whose JSON
        // is parsed.
        JSONObject result = new JSONObject(((AIResult) rec.await("onResults")[0]).getResultObject().toString());
        assertEquals(1, result.getInt("eof"));
        // An empty rec string with eof set means the audio yielded no recognised text.
        assertEquals("", result.getJSONObject("result").getString("rec"));

        // Clearing both lists makes the next await match the text run's onResults rather than the
        // earlier one.
        rec.events.clear();
        rec.args.clear();
        engine.startWithText("打开空调");
        result = new JSONObject(((AIResult) rec.await("onResults")[0]).getResultObject().toString());
        assertEquals("打开空调", result.getJSONObject("result").getString("rec"));
        // The text comes back as rec, and the semantics object has no keys because nothing
        // matched.
        assertEquals(0, result.getJSONObject("result").getJSONObject("semantics").length());
        engine.destroy();
    }

    @Test
    public void vadEngineRefusesWithoutProfileWhileItsKernelFindsSpeech() throws Exception {
        Rec refused = new Rec();
        AILocalVadEngine engine = AILocalVadEngine.createInstance();
        engine.init(res, refused.of(AILocalVadListener.class));
        engine.start();
        engine.feedData(new byte[640], 640);
        assertEquals(-1, refused.indexOf("onInit"));
        // init, start and feedData together give exactly three callbacks, none of them onInit, and
        // each carries ERR_NO_PROFILE.
        assertEquals(3, refused.events.size());
        for (Object[] a : refused.args) {
            assertEquals(ProfileState.ERR_NO_PROFILE, ((AIError) a[0]).getErrId());
        }

        // behind the check: the VAD kernel itself
        Rec rec = new Rec();
        // The kernel is built directly with the recording listener, so no profile check stands in
        // front of it.
        VadKernel kernel = new VadKernel(rec.of(AILocalVadListener.class));
        LocalVadConfig config = new LocalVadConfig();
        config.setResBinPath(res);
        kernel.newKernel(config);
        VadParams params = new VadParams();
        params.setPauseTime(200);
        kernel.startKernel(params);
        // The kernel's feed takes only the bytes, so the slice length is dropped.
        feed(Rec.utterance(300, 400, 440), (b, n) -> kernel.feed(b));
        // Waiting for onVadEnd before releaseKernel lets the kernel finish the utterance first.
        rec.await("onVadEnd");
        kernel.releaseKernel();
        assertEquals("onInit:0", rec.events.get(0));
        assertTrue(rec.indexOf("onVadStart") > 0);
        // The first audio buffer is handed on only after speech start has been reported.
        assertTrue(rec.indexOf("onBufferReceived") > rec.indexOf("onVadStart"));
    }

    @Test
    public void cloudAsrKernelIsRefusedByTheServerWithoutDeviceSecret() throws Exception {
        try (CloudAsrServer server = new CloudAsrServer()) {
            // The system property points the kernel at the local server; finally clears it so
            // later tests see the default.
            System.setProperty(CloudASRParams.SERVER_PROPERTY, server.url());
            Rec rec = new Rec();
            CloudAsrKernel kernel = new CloudAsrKernel(rec.of(AsrKernelListener.class));
            kernel.newKernel(new CloudAsrConfig());
            // await also matches an event name together with its argument.
            rec.await("onInit:0");
            CloudASRParams params = new CloudASRParams();
            params.setSaveAudioPath(tmp.getRoot().getPath());
            // The WAV audio type plus a save path makes the kernel write the fed audio to a file
            // named after the record id.
            params.setAudioType(CloudASRParams.AUDIO_TYPE_WAV);
            kernel.startKernel(params);
            byte[] pcm = Rec.utterance(100, 200, 440);
            kernel.feed(pcm);
            kernel.stopKernel();
            // The refusal arrives after stopKernel as an onError whose first argument is the
            // AIError.
            AIError error = (AIError) rec.await("onError")[0];
            kernel.releaseKernel();

            assertEquals(72150, error.getErrId());
            // The error's input JSON keeps the request URL, which starts with the server address
            // and a productId query.
            assertTrue(error.getInputJson().getString("url").startsWith(server.url() + "?productId="));
            // With no device secret, the signature is sent as the literal null.
            assertTrue(server.requests().get(0).contains("&sig=null"));
            File wav = new File(tmp.getRoot(), kernel.getRecordId() + ".wav");
            // A canonical WAV file is a 44-byte header followed by the PCM, so the saved file
            // holds exactly the fed audio.
            assertEquals(44 + pcm.length, wav.length());
            try (RandomAccessFile f = new RandomAccessFile(wav, "r")) {
                f.seek(40);
                // Bytes 40 to 43 hold the data chunk size in little-endian order; readInt reads
                // big-endian, hence reverseBytes.
                assertEquals(pcm.length, Integer.reverseBytes(f.readInt()));
            }
        } finally {
            System.clearProperty(CloudASRParams.SERVER_PROPERTY);
        }
    }
}
