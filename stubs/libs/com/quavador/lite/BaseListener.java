// Stand-in for the unserved speech SDK: base of every kernel listener.
package com.quavador.lite;

import com.quavador.AIError;

public interface BaseListener {
    void onInit(int status);

    void onError(AIError error);
}
