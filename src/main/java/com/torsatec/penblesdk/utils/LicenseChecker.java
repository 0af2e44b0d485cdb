/*
 * Verifies the host app and a device against a remote licence server and keeps the outcome in a
 * process-wide singleton. checkCustomer and checkSn each post to an endpoint built by buildUrl,
 * whose query carries a fresh timestamp and a signature from sign. A reply containing errcode 0
 * sets the verified flag and caches the arguments, so a repeat call with the same arguments skips
 * the network. When the server is unreachable or answers errcode 1000, both methods fall back to a
 * seven-day offline window kept in one shared SharedPreferences entry, so a success in either
 * check restarts that window for both.
 */
package com.torsatec.penblesdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.util.ArrayMap;

import androidx.annotation.NonNull;

import com.torsatec.penblesdk.TntAgent;

import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

public class LicenseChecker {

    private static LicenseChecker instance;

    @NonNull
    public static LicenseChecker getInstance() {
        if (instance == null) {
            synchronized (LicenseChecker.class) {
                if (instance == null) {
                    instance = new LicenseChecker();
                }
            }
        }
        return instance;
    }

    private String customerAppKey, snNumber, ssn, swVersion;

    private boolean customerVerified = false, snVerified = false;
    /**
     * These are true only while a check is passing through the offline window. They are cleared
     * when the window runs out or the server rejects the check.
     */
    private boolean customerOfflineAllowed = false, snOfflineAllowed = false;

    /**
     * Setting (system property) holding the licence server's base URL; it points at this machine.
     */
    public static final String SERVER_SETTING = "tnt.license.server";

    /**
     * The base URL comes from the system property when it is set, otherwise from the region flag.
     * The signed query is appended, and Uri.encode escapes every character except the listed ones,
     * so separators such as ':', '/', '?', '=' and '&' survive.
     */
    private String buildUrl(String api) {
        String baseUrl = System.getProperty(SERVER_SETTING, TntAgent.isUseChinaMainlandServer
                ? "https://recorder.example:8008"
                : "https://foreign.example:8000");
        String url = baseUrl + api + "?" + buildQueryParams();
        return Uri.encode(url, "~!@#$%^&*()_+:|\\=-,./?><;'][");
    }

    private String token;
    private long tokenTime, tokenExpire;

    public String getToken() {
        // Seconds are compared with seconds: with tokenTime 1000 and tokenExpire 7200, the token
        // is returned up to 8199 and "" from 8200 on. A tokenExpire of 0 always yields "".
        long current = System.currentTimeMillis() / 1000;
        if (current - tokenTime < tokenExpire) {
            return token;
        } else {
            return "";
        }
    }

    public boolean isCustomerAllowed() {
        return customerVerified || customerOfflineAllowed;
    }

    public boolean isSnAllowed() {
        return snVerified || snOfflineAllowed;
    }

    /**
     * Only the pass flags are cleared; the cached arguments and the token stay. The short-circuits
     * in the check methods need the verified flags, so the next calls go back to the server.
     */
    public void reset() {
        customerVerified = false;
        snVerified = false;
        customerOfflineAllowed = false;
        snOfflineAllowed = false;
    }

    /**
     * 上报操作记录
     * @return true: 服务器返回成功
     */
    boolean saveOperation(String json) {
        String url = buildUrl("/recorder/device/saveOperation");
        Map<String, String> params = new ArrayMap<>();
        params.put("operation", json);
        String result = HttpClientUtils.postForm(url, params);
        // Success requires the literal {"errcode":0, somewhere in the body. A null from a failed
        // request counts as failure.
        return result != null && result.contains("{\"errcode\":0,");
    }

    private String buildQueryParams() {
        long timestamp = System.currentTimeMillis() / 1000;
        String timestampStr = "" + timestamp;
        String appKey = "YOUR_API_KEY";
        String signature = sign(timestampStr);
        return "apikey=" + appKey + "&timestamp=" + timestampStr + "&sign=" + signature;
    }

    public boolean checkCustomer(Context context, String appKey) {
        if (context == null || TextUtils.isEmpty(appKey)) {
            return false;
        } else if (customerVerified && Objects.equals(customerAppKey, appKey)) {
            return true;
        }
        String packageName = context.getPackageName();
        String url = buildUrl("/recorder/device/checkCustomer");
        Map<String, String> params = new ArrayMap<>();
        params.put("packageName", packageName);
        params.put("appKey", appKey);
        String result = HttpClientUtils.postForm(url, params);
        SharedPreferences sharedPreferences = context.getSharedPreferences("tnt_record_sdk", Context.MODE_PRIVATE);
        // A null result or errcode 1000 takes the offline path. The failure stamp is stored as
        // now/2 - 6666 and read back as (stored + 6666) * 2. The default -9999 reads back as
        // -6666, which is negative, so the first failure writes a stamp and passes. For example, a
        // first failure at now = 10,000,000 stores 4,993,334, which reads back as 10,000,000.
        // Later failures pass while now is less than 604,800,000 ms after that. The stamp is not
        // rewritten while it exists.
        if (result == null || result.contains("\"errcode\":1000,")) {
            long time = sharedPreferences.getLong("tnt_record_sdk_fail", -9999);
            time = (time + 6666) * 2;
            long now = System.currentTimeMillis();
            if (now > time && now - time < 7 * 24 * 3600 * 1000L || time < 0) {
                if (time < 0) sharedPreferences.edit().putLong("tnt_record_sdk_fail", System.currentTimeMillis() / 2 - 6666).apply();
                customerOfflineAllowed = true;
                return true;
            }
            // Once the window has run out, offline access ends and the token is dropped, while
            // customerVerified keeps whatever value it had before.
            customerOfflineAllowed = false;
            token = "";
            tokenExpire = 0;
            return false;
        } else if (sharedPreferences.contains("tnt_record_sdk_fail")) sharedPreferences.edit().remove("tnt_record_sdk_fail").apply();
        token = "";
        tokenExpire = 0;
        // Clearing the token first means a rejection, or a reply without data, leaves no stale
        // token behind.
        customerVerified = result.contains("{\"errcode\":0,");
        if (customerVerified) {
            customerAppKey = appKey;
            try {
                // Parse errors are only logged: the customer stays verified but has no token.
                // tokenTime is refreshed whenever data is present, even if data carries no token.
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.has("data")) {
                    jsonObject = jsonObject.getJSONObject("data");
                    if (jsonObject.has("token")) {
                        token = jsonObject.getString("token");
                    }
                    if (jsonObject.has("expire")) {
                        tokenExpire = jsonObject.getLong("expire");
                    }
                    tokenTime = System.currentTimeMillis() / 1000;
                }
            } catch (Exception e) {
                TntBleLog.e("checkCustomer", e, "checkCustomer result get Token info fail");
            }
        } else {
            customerOfflineAllowed = false;
        }
        return customerVerified;
    }

    public boolean checkSn(Context context, String sn, String ssn, String swVersion) {
        if (context == null || TextUtils.isEmpty(sn) || TextUtils.isEmpty(ssn) || TextUtils.isEmpty(swVersion)) {
            return false;
        } else if (snVerified && Objects.equals(snNumber, sn) && Objects.equals(this.ssn, ssn) && Objects.equals(this.swVersion, swVersion)){
            return true;
        }
        String url = buildUrl("/recorder/device/checkSn");
        Map<String, String> params = new ArrayMap<>();
        params.put("sn", sn);
        params.put("ssn", ssn);
        params.put("swVersion", swVersion);
        String result = HttpClientUtils.postForm(url, params);
        SharedPreferences sharedPreferences = context.getSharedPreferences("tnt_record_sdk", Context.MODE_PRIVATE);
        // Uses the same window and shared stamp as checkCustomer, but leaves the token untouched.
        if (result == null || result.contains("\"errcode\":1000,")) {
            long time = sharedPreferences.getLong("tnt_record_sdk_fail", -9999);
            time = (time + 6666) * 2;
            long now = System.currentTimeMillis();
            if (now > time && now - time < 7 * 24 * 3600 * 1000L || time < 0) {
                if (time < 0) sharedPreferences.edit().putLong("tnt_record_sdk_fail", System.currentTimeMillis() / 2 - 6666).apply();
                snOfflineAllowed = true;
                return true;
            }
            snOfflineAllowed = false;
            return false;
        } else if (sharedPreferences.contains("tnt_record_sdk_fail")) sharedPreferences.edit().remove("tnt_record_sdk_fail").apply();
        snVerified = result.contains("{\"errcode\":0,");
        if (snVerified) {
            snNumber = sn;
            this.ssn = ssn;
            this.swVersion = swVersion;
        }else {
            snOfflineAllowed = false;
        }
        return snVerified;

    }

    /**
     * The signature is ByteUtils.md5HexUtf8 over "key,secret,timestamp", lowercased, using the
     * same timestamp string that buildQueryParams puts in the query.
     */
    private String sign(String time) {
        String secret = "YOUR_API_SECRET";
        return ByteUtils.md5HexUtf8("YOUR_API_KEY" + ',' + secret + ',' + time).toLowerCase();
    }

}
