/*
 * Plain public-field payload: the message body is a Gson JsonObject. The other fields carry user,
 * session, record, device, network, SDK, caller, platform and product values, with no behaviour of
 * their own.
 */
package com.mivenix.farosh.models;

import com.google.gson.JsonObject;

public class TrackMessageRequest {
    public String module;
    public String env;

    public JsonObject message;

    public String userId;

    public String timestamp;

    public String recordId;

    public String sessionId;

    public int logId;

    public String clientIP;

    public String deviceId;

    public String mno;

    public String netType;

    public String SDKVersion;

    public String appKey;

    public String callerType;

    public String platType;

    public String platVersion;

    public String productId;

    public String productVersion;

    public String callerVersion;


}
