// Stand-in for the unserved speech SDK: a result (type, record id, JSON text) handed to listeners.
package com.quavador;

public class AIResult {
    private int resultType;
    private String recordId;
    private Object resultObject;
    private boolean last;

    public static AIResult bundleResults(int resultType, String recordId, String json) {
        AIResult result = new AIResult();
        result.resultType = resultType;
        result.recordId = recordId;
        result.resultObject = json;
        return result;
    }

    public int getResultType() {
        return resultType;
    }

    public String getRecordId() {
        return recordId;
    }

    public Object getResultObject() {
        return resultObject;
    }

    public void setResultObject(String json) {
        this.resultObject = json;
    }

    public boolean isLast() {
        return last;
    }

    public void setLast(boolean last) {
        this.last = last;
    }

    @Override
    public String toString() {
        return "AIResult{type=" + resultType + ", recordId=" + recordId + ", last=" + last
                + ", result=" + resultObject + "}";
    }
}
