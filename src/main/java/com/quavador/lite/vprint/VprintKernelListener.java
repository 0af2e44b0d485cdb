/*
 * A single callback that hands an AIResult to the implementer.
 */
package com.quavador.lite.vprint;

import com.quavador.AIResult;
import com.quavador.lite.BaseListener;

public interface VprintKernelListener extends BaseListener {

    void onResults(AIResult res);
}
