// Stand-in for the unserved speech SDK: the error object its engines hand to listeners.
package com.quavador;

import org.json.JSONObject;

public class AIError {
    private final int errId;
    private final String error;
    private final String recordId;
    private JSONObject inputJson;

    public AIError(int errId, String error) {
        this(errId, error, null);
    }

    public AIError(int errId, String error, String recordId) {
        this.errId = errId;
        this.error = error;
        this.recordId = recordId;
    }

    public int getErrId() {
        return errId;
    }

    public String getError() {
        return error;
    }

    public String getRecordId() {
        return recordId;
    }

    public JSONObject getInputJson() {
        return inputJson;
    }

    public void setInputJson(JSONObject inputJson) {
        this.inputJson = inputJson;
    }

    @Override
    public String toString() {
        return "AIError{errId=" + errId + ", error='" + error + "', recordId='" + recordId + "'"
                + (inputJson != null ? ", input=" + inputJson : "") + "}";
    }
}
