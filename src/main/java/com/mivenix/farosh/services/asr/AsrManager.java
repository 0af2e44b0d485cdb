/*
 * Builds RtEngine instances through three overloads that differ only in how many settings they
 * pass on. The shortest sets no device model, object id, environment or form, so its engine makes
 * no redPlum tracking calls and streams as wav. The second adds device model, object id and
 * environment. The third also passes a form, which the engine sends as its audioType query value
 * in place of wav.
 */
package com.mivenix.farosh.services.asr;

import com.mivenix.farosh.libs.Environment;

import okhttp3.OkHttpClient;

public class AsrManager {

    /**
     * @param userId : 用户id
     * @param recordId : 录音文件id
     */
    public static RtEngine getRtEngine(String deviceId, long userId, long recordId, int directOut, String language) {
        // Each call builds its own client, so no two engines share a connection pool.
        OkHttpClient okClient = new OkHttpClient.Builder().build();
        okClient.pingIntervalMillis();
        return new RtEngine(deviceId, userId, recordId, directOut, language, okClient);
    }

    public static RtEngine getRtEngine(String deviceModel, String deviceId, long userId, long recordId,
                                       String objectId, int directOut, String language, Environment environment) {
        OkHttpClient okClient = new OkHttpClient.Builder().build();
        okClient.pingIntervalMillis();
        return new RtEngine(deviceModel, deviceId, userId, recordId, objectId, directOut, language, okClient, environment);
    }

    public static RtEngine getRtEngine(String deviceModel, String deviceId, long userId, long recordId,
                                       String objectId, int directOut, String language, Environment environment, String form) {
        OkHttpClient okClient = new OkHttpClient.Builder().build();
        okClient.pingIntervalMillis();
        return new RtEngine(deviceModel, deviceId, userId, recordId, objectId, directOut, language, okClient, environment, form);
    }
}
