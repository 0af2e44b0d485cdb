// Stand-in for the unserved speech SDK's analysis (usage statistics) module. The SDK would upload
// the cached records to its vendor's server; the stand-in keeps the latest ones in memory only.
package com.quavador.analysis;

import org.json.JSONObject;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;

public class AnalysisProxy {
    private static final AnalysisProxy INSTANCE = new AnalysisProxy();
    private final AnalysisMonitor mMonitor = new AnalysisMonitor();

    public static AnalysisProxy getInstance() {
        return INSTANCE;
    }

    public AnalysisMonitor getAnalysisMonitor() {
        return mMonitor;
    }

    public static class AnalysisMonitor {
        private static final int MAX = 100;
        private final Deque<JSONObject> mCache = new ArrayDeque<>();

        public synchronized void cacheData(String type, String logLevel, String module, String recordId,
                                           JSONObject input, JSONObject output, Map<String, Object> action) {
            JSONObject item = new JSONObject();
            try {
                item.put("type", type);
                item.put("logLevel", logLevel);
                item.put("module", module);
                item.put("recordId", recordId);
                item.put("input", input);
                item.put("output", output);
                item.put("action", action == null ? null : new JSONObject(action));
            } catch (Exception ignored) {
            }
            if (mCache.size() >= MAX) {
                mCache.removeFirst();
            }
            mCache.addLast(item);
        }

    }
}
