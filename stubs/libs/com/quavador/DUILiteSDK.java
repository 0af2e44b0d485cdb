// Stand-in for the unserved speech SDK's entry point. init authorises the product keys with the
// SDK's licence server; that check stays in force. The server is not reachable here (and the keys
// in the app are placeholders), so the stand-in always refuses: the listener gets error(), never
// success(), on the SDK's own thread once the authorisation has timed out (the config's auth timeout),
// long after init has returned.
package com.quavador;

import android.content.Context;

import com.quavador.common.Log;

public class DUILiteSDK {
    /** Error code of a refused authorisation (stand-in's own code). */
    public static final String ERR_AUTH_REFUSED = "070601";

    public interface InitListener {
        void success();

        void error(String errorCode, String errorInfo);
    }

    public static void init(Context context, DUILiteConfig config, InitListener listener) {
        final Thread auth = new Thread(() -> {
            try {
                Thread.sleep(config.getAuthTimeout());
            } catch (InterruptedException e) {
                return;
            }
            Log.e("DUILiteSDK", "authorisation refused for " + config);
            if (listener != null) {
                listener.error(ERR_AUTH_REFUSED, "authorisation failed: the licence server is not reachable");
            }
        }, "DUILiteSDK-auth");
        auth.setDaemon(true);
        auth.start();
    }
}
