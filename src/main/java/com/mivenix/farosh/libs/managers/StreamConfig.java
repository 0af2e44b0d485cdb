/*
 * Builds the JSON-RPC config request from the object id and chunk number set beforehand. Both
 * fields are read only when the JSON is built, so the setters must be called first.
 */
package com.mivenix.farosh.libs.managers;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The stream's configuration message (JSON-RPC id 2): which object the audio frames belong to and
 * the chunk number the next frame carries. Its reply tells AudioStreamManager the stream is ready.
 */
final class StreamConfig {
  private String objectId;
  private int chunkNumber;

  void setObjectId(final String objectId) {
    this.objectId = objectId;
  }

  void setChunkNumber(final int chunkNumber) {
    this.chunkNumber = chunkNumber;
  }

  /**
   * For example, objectId "a1", chunkNumber 5 and reconnected true give
   * {"jsonrpc":"2.0","method":"config","params":{"objectId":"a1","chunkNumber":5,"reconnected":true},"id":2}.
   * A null objectId is left out of params, because Android's put with a null value removes the
   * key.
   */
  JSONObject getSteamConfigJSON(final boolean reconnected) {
    try {
      final JSONObject params = new JSONObject()
          .put("objectId", objectId)
          .put("chunkNumber", chunkNumber)
          .put("reconnected", reconnected);
      return new JSONObject().put("jsonrpc", "2.0").put("method", "config").put("params", params).put("id", 2);
    } catch (JSONException e) {
      // put throws only for a null name or a non-finite number, and neither occurs here; the
      // checked exception is rethrown unchecked.
      throw new IllegalStateException(e);
    }
  }
}
