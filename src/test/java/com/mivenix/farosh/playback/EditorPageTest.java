/*
 * Reads the bundled editor page from the app's assets as UTF-8. A plain text search checks that it
 * declares every JavaScript function the screens evaluate, the quill object, and the bridge calls
 * it makes back. Because it is a substring check, a function written in any other form fails it.
 * Each failing assertion reports the missing name.
 */
package com.mivenix.farosh.playback;

import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The editor page the screens load (file:///android_asset/dist/index.html). */
@RunWith(RobolectricTestRunner.class)
public class EditorPageTest {
    @Test
    public void thePageShipsWithTheFunctionsTheScreensCallAndTellsTheirBridges() throws Exception {
        final String page;
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("dist/index.html")) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        for (String function : new String[] {"setText", "getText", "enable", "insertText", "addImage", "setData",
                "setMinHeight", "blur", "setSpeakerOn", "highlight", "getCursorPos", "addAudio", "audioPlay",
                "audioPause", "audioIsPlaying", "audioSeek", "audioRate"}) {
            assertTrue(function, page.contains("function " + function + "("));
        }
        assertTrue(page.contains("var quill = {"));
        for (String call : new String[] {"tell('WebViewText', 'get'", "tell('WebViewEvent', 'event', 'drag_start')",
                "tell('AudioEvent', 'timeupdate'", "tell('SeekEvent', 'seek'", "b.ratechange("}) {
            assertTrue(call, page.contains(call));
        }
    }
}
