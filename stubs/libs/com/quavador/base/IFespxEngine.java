// Stand-in for the unserved speech SDK: an engine that owns a signal-processing front end.
package com.quavador.base;

import com.quavador.lite.fespx.FespxProcessor;

public interface IFespxEngine {
    FespxProcessor getFespxProcessor();
}
