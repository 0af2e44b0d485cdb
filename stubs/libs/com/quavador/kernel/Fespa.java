// Stand-in for the unserved speech SDK's native mic-array front end (fespa) library check. The library is replaced by the
// plain Java stand-ins of this SDK, which are always present, so the check passes.
package com.quavador.kernel;

public class Fespa {
    public static boolean isFespxSoValid() {
        return true;
    }
}
