/*
 * Holds one process-wide settings object, created lazily on the first get() call, whose single
 * superclass-delivery flag starts false and can be switched through the public setter.
 */
package com.michaelflisar.rxbus2;

public class RxBusDefaults {

    private static RxBusDefaults INSTANCE = null;

    static RxBusDefaults get() {
        if (INSTANCE == null)
            INSTANCE = new RxBusDefaults();
        return INSTANCE;
    }

    private boolean mSendToSuperClassesAsWell = false;

    boolean isSendToSuperClassesAsWell() {
        return mSendToSuperClassesAsWell;
    }

    public void setSendToSuperClassesAsWell(boolean enable) {
        mSendToSuperClassesAsWell = enable;
    }
}
