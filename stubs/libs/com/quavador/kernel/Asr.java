// Stand-in for the unserved speech SDK's native local ASR library check. The library is replaced by the
// plain Java stand-ins of this SDK, which are always present, so the check passes.
package com.quavador.kernel;

public class Asr {
    public static boolean isAsrSoValid() {
        return true;
    }
}
