// Stand-in for the unserved speech SDK's native car front end (fespCar) library check. The library is replaced by the
// plain Java stand-ins of this SDK, which are always present, so the check passes.
package com.quavador.kernel;

public class fespCar {
    public static boolean isFespxSoValid() {
        return true;
    }
}
