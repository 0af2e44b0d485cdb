// Stand-in for the unserved speech SDK: config of AIWakeupEngine.
package com.quavador.export.config;

public class AIWakeupConfig {
    private String wakeupResource;
    private int oneShotCacheTime = 1200;

    /** @param res asset name (e.g. "wakeup.bin") or absolute path of the wakeup resource */
    public void setWakeupResource(String res) {
        wakeupResource = res;
    }

    public String getWakeupResource() {
        return wakeupResource;
    }

    /** @param ms audio kept before a wakeup for one-shot recognition */
    public void setOneShotCacheTime(int ms) {
        oneShotCacheTime = ms;
    }

    public int getOneShotCacheTime() {
        return oneShotCacheTime;
    }

    @Override
    public String toString() {
        return "AIWakeupConfig{wakeupResource='" + wakeupResource + "', oneShotCacheTime=" + oneShotCacheTime + "}";
    }
}
