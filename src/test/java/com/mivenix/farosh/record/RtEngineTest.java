/*
 * Checks RtEngine against AsrGateway alone, with no screen. Each test builds an engine through
 * AsrManager, starts it with a shared Heard listener and feeds it Live.utterance audio. It then
 * reads the handshakes and connections the gateway recorded. The gateway's refuse and drop
 * settings set up the failure cases. tearDown stops the engine if one was built, then closes the
 * gateway.
 */
package com.mivenix.farosh.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mivenix.farosh.Wait;
import com.mivenix.farosh.hosts.AsrGateway;
import com.mivenix.farosh.services.asr.AsrManager;
import com.mivenix.farosh.services.asr.RtEngine;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules of the live recognition engine against the gateway stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RtEngineTest {
    private AsrGateway gateway;
    private RtEngine engine;
    /**
     * JUnit makes a new instance for each test, so each test starts with an empty Heard.
     */
    private final Live.Heard heard = new Live.Heard();

    @Before
    public void setUp() throws Exception {
        gateway = new AsrGateway().begin();
    }

    @After
    public void tearDown() {
        if (engine != null) engine.stop();
        gateway.close();
    }

    /**
     * Audio fed at once is sent when the socket opens (the gateway says nothing first); a language
     * change right after the connect reconnects in the new language; each utterance gets the
     * sentence of its own length and loudness.
     */
    @Test
    public void sendsAudioOnceConnectedAndReconnectsOnLanguageChange() {
        engine = AsrManager.getRtEngine("dev1", 7L, 42L, 1, RtEngine.LANGUAGE_ZH);
        engine.start(heard, System.currentTimeMillis());
        // The language is changed right after start, before any audio is fed.
        engine.changeTransferLanguage(RtEngine.LANGUAGE_EN);
        // Loud is one second at amplitude 16000 and quiet is 0.6 s at 1000, each followed by 400
        // ms of silence; the expected sentences echo those lengths.
        final byte[] loud = Live.utterance(1000, 16000, 400);
        final byte[] quiet = Live.utterance(600, 1000, 400);
        engine.feed(loud, loud.length);
        engine.feed(quiet, quiet.length);

        Wait.until("two results", () -> heard.results.size() == 2);
        assertEquals(2, gateway.handshakes.size());
        assertTrue(gateway.handshakes.stream().anyMatch(h -> h.contains("language=zh")));
        assertTrue(gateway.handshakes.stream().anyMatch(h -> h.contains("language=en")));
        assertEquals(Arrays.asList("a loud utterance, 1.0 seconds long", "a quiet utterance, 0.6 seconds long"),
                Arrays.asList(heard.results.get(0).text, heard.results.get(1).text));
        // After the switch, the result is tagged from en to zh.
        assertEquals("en", heard.results.get(0).from);
        assertEquals("zh", heard.results.get(0).to);
        Wait.until("the Chinese socket closed", () -> gateway.connections.stream()
                .anyMatch(c -> "zh".equals(c.language()) && c.closeReason != null));
        final AsrGateway.Connection chinese = gateway.connections.stream()
                .filter(c -> "zh".equals(c.language())).findFirst().get();
        assertEquals(RtEngine.CHANGE_LANGUAGE_TYPE, chinese.closeReason);
        // The Chinese socket closed for the language change and received no audio, so all the fed
        // audio went to the English connection.
        assertEquals(0, chinese.audioBytes);
    }

    /** Refused connections are retried every 3 s up to the limit (6), then the listener is told. */
    @Test
    public void reconnectsUpToItsLimitThenGivesUp() {
        // With refuse at -1, the expected seven handshakes are the first attempt plus six retries.
        gateway.refuse.set(-1);
        engine = AsrManager.getRtEngine("dev1", 7L, 42L, 0, RtEngine.LANGUAGE_ZH);
        engine.start(heard, System.currentTimeMillis());

        // The 40000 timeout leaves room for six retries three seconds apart.
        Wait.until("the engine to give up", 40000, () -> heard.restartFailures.get() == 1);
        assertEquals(7, gateway.handshakes.size());
        // 3500 is longer than the retry interval, so any further attempt would have shown up.
        Live.pause(3500);
        assertEquals(7, gateway.handshakes.size());
    }

    /** A refused connect is retried on a new connection, which then carries the audio. */
    @Test
    public void aRefusedConnectIsRetriedAndThenHeard() {
        // With refuse at 1, the first handshake is refused and the next is accepted.
        gateway.refuse.set(1);
        engine = AsrManager.getRtEngine("dev1", 7L, 42L, 0, RtEngine.LANGUAGE_ZH);
        engine.start(heard, System.currentTimeMillis());
        Wait.until("the accepted connection", () -> gateway.connections.size() == 1);
        final byte[] loud = Live.utterance(1000, 16000, 400);
        engine.feed(loud, loud.length);

        Wait.until("the sentence", () -> heard.results.size() == 1);
        // Two handshakes: the refused one, and the accepted one that carried the audio.
        assertEquals(2, gateway.handshakes.size());
    }

    /** A start right after a stop connects again, so the audio fed then is heard. */
    @Test
    public void aStartRightAfterAStopConnectsAgain() {
        engine = AsrManager.getRtEngine("dev1", 7L, 42L, 0, RtEngine.LANGUAGE_ZH);
        engine.start(heard, System.currentTimeMillis());
        // Stop and start back to back; the second start must still open a connection.
        engine.stop();
        engine.start(heard, System.currentTimeMillis());
        final byte[] loud = Live.utterance(1000, 16000, 400);
        engine.feed(loud, loud.length);

        Wait.until("the sentence", () -> heard.results.size() == 1);
    }

    /** Unanswered connects are retried without counting; a stopped engine never connects again. */
    @Test
    public void stopEndsReconnectingForGood() {
        // With drop at -1, connects go unanswered rather than refused.
        gateway.drop.set(-1);
        engine = AsrManager.getRtEngine("dev1", 7L, 42L, 0, RtEngine.LANGUAGE_ZH);
        engine.start(heard, System.currentTimeMillis());
        Wait.until("a retry", () -> gateway.handshakes.size() == 2);
        // Gives the second attempt time to settle before the stop.
        Live.pause(300);

        engine.stop();
        // 4000 exceeds the three-second retry interval, so any reconnect after the stop would add
        // a handshake.
        Live.pause(4000);
        assertEquals(2, gateway.handshakes.size());
        // Unanswered connects do not count toward the limit, so the listener is never told of a
        // failure.
        assertEquals(0, heard.restartFailures.get());
    }
}
