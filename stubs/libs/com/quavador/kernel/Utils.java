// Stand-in for the unserved speech SDK's native utils library: its check (always present, the
// stand-in is plain Java) and the record id of a session.
package com.quavador.kernel;

import java.util.UUID;

public class Utils {
    public static boolean isUtilsSoValid() {
        return true;
    }

    /** A new, unique record id (32 hex digits). */
    public static String get_recordid() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
