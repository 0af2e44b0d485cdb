/*
 * Streams raw audio over a WebSocket to an audio gateway, through one shared instance. init builds
 * an OkHttp client and a signed request and opens the socket. On open, the listener sends a stat
 * request for the current object id; a reply with id 1 triggers the stream configuration, and a
 * reply with id 2 can fire onReady. feed passes audio to buffer, which cuts it into 400-byte
 * frames, each prefixed with a little-endian 4-byte index. finish flushes the remainder, and a
 * failure starts a timer that reruns init every 3 seconds. mState, isWsConnected, index and cache
 * are shared between the caller's methods and the listener callbacks.
 */
package com.mivenix.farosh.libs.managers;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.mivenix.farosh.libs.utils.FaroshUtils;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class AudioStreamManager {

  public interface onReadyListener {
    void onReady();
  }

  public static final String TAG = "AudioStreamManager";

  /**
   * The setting (system property) holding the audio gateway's address; unset, it is
   * {@link #DEFAULT_GATEWAY}.
   */
  public static final String GATEWAY_PROPERTY = "farosh.audio.gateway";
  /**
   * Used when the gateway property is unset.
   */
  public static final String DEFAULT_GATEWAY = "https://audio-gateway.example";

  /**
   * JSON-RPC stat request with id 1. onOpen replaces "object_value" with the object id, and
   * onMessage handles the reply with id 1.
   */
  private final String STAT_CONFIG = "{\n" +
      "    \"jsonrpc\": \"2.0\",\n" +
      "    \"method\": \"stat\",\n" +
      "    \"params\": {\n" +
      "        \"objectId\": \"object_value\"\n" +
      "    },\n" +
      "    \"id\": 1\n" +
      "}";
  /**
   * prepare moves NONE to START, stop moves START to STOP, and finish moves to FINISH. onClosed
   * and onFailure return the state to NONE.
   */
  private static final int STATE_NONE = 0;
  private static final int STATE_START = 1;
  private static final int STATE_STOP = 2;
  private static final int STATE_FINISH = 3;
  private StreamConfig config;

  private static final AudioStreamManager instance = new AudioStreamManager();
  private Context context;
  private int mState;

  private WebSocket webSocket;
  private OkHttpClient client;
  private Request request;
  /**
   * Sequence number written into each frame header and incremented per frame. The stat reply can
   * set it from the server's chunk count, and it is reset to 0 once the server confirms a finished
   * object.
   */
  private int index = 0;
  /**
   * Holds audio not yet framed; it grows when a single feed is larger than its free space.
   */
  private byte cache[] = new byte[3000];
  /**
   * Number of valid bytes at the start of cache.
   */
  private int cacheLength = 0;
  private boolean isWsConnected;
  private boolean isNeedReconnected;
  /**
   * True when init is called again with the same object id; it suppresses onReady and is passed to
   * the stream config.
   */
  private boolean reconnected = false;

  private Disposable disposable;
  private String objectId;
  private long userId;
  private AudioStreamManager.onReadyListener onReadyListener;

  public static AudioStreamManager getInstance() {
    return instance;
  }

  public void setOnReadyListener(AudioStreamManager.onReadyListener onReadyListener) {
    this.onReadyListener = onReadyListener;
  }

  public void init(Context context) {
    this.context = context;
    this.config = new StreamConfig();
    // An init while already started keeps START, so the prepare call below returns without opening
    // a second socket.
    if (mState != STATE_START) {
      this.mState = STATE_NONE;
    }

    setNeedReconnected(true);

    client = new OkHttpClient.Builder()
        .connectTimeout(3, TimeUnit.SECONDS)
        .build();

    // The request reads userId. The three-argument init sets userId before calling here, so the
    // signature matches the current user.
    request = buildRequest();

    prepare();
  }

  public void init(Context context, String id, long userId) {
    // A null or different id counts as a new stream.
    if (null != id && id.equals(this.objectId)) {
      reconnected = true;
    } else {
      reconnected = false;
    }

    this.objectId = id;
    this.userId = userId;
    init(context);

    // config is replaced by a fresh StreamConfig on every init, so the object id must be set again
    // here after it.
    this.config.setObjectId(objectId);
  }

  public void sendMessage(String msg) {
    // webSocket is set only in onOpen and cleared in reconnect, so messages sent outside a live
    // connection are dropped, not queued.
    if (null != webSocket) {
      webSocket.send(msg);
    }
  }

  public void sendMessage(byte[] bytes) {
    ByteString byteString = ByteString.of(bytes);
    if (null != webSocket) {
      webSocket.send(byteString);
    }
  }

  private void buffer(byte bytes[]) {
    // An empty array means end of stream. The leftover bytes go out without an index header,
    // followed by an empty message.
    if (bytes.length == 0) {
      byte[] spare = new byte[cacheLength];
      System.arraycopy(cache, 0, spare, 0, cacheLength);
      sendMessage(spare);
      sendMessage(bytes);
      cacheLength = 0;
    } else {
      // Grows to exactly the needed size. For example, with 2900 bytes cached and 500 fed, the
      // array grows from 3000 to 3400.
      if (cacheLength + bytes.length > cache.length) {
        cache = Arrays.copyOf(cache, cacheLength + bytes.length);
      }
      System.arraycopy(bytes, 0, cache, cacheLength, bytes.length);
      cacheLength += bytes.length;

      // Strictly more than 400, so exactly 400 bytes wait for more input or the flush. For
      // example, 900 bytes send frames for two indexes and leave 100 cached.
      while (cacheLength > 400) {
        byte[] frame = new byte[400];
        byte[] spare = new byte[cacheLength - 400];
        System.arraycopy(cache, 0, frame, 0, 400);

        // Frame layout: 4-byte index, then 400 audio bytes, 404 bytes in all.
        byte[] result = new byte[frame.length + 4];
        System.arraycopy(fromUnsignedInt(index), 0, result, 0, 4);
        System.arraycopy(frame, 0, result, 4, frame.length);
        sendMessage(result);

        System.arraycopy(cache, 400, spare, 0, cacheLength - 400);
        // Shifts the unsent remainder to the front of cache.
        System.arraycopy(spare, 0, cache, 0, spare.length);
        cacheLength -= 400;

        index++;
      }
    }
  }

  void feed(byte bytes[]) {
    // Bytes fed while stopped, finished or not yet connected are discarded, not held. Empty arrays
    // are also ignored here, so only finish triggers the flush.
    if (mState == STATE_FINISH || mState == STATE_STOP) {
      return;
    }

    if (!isWsConnected) {
      return;
    }

    if (bytes.length != 0) {
      buffer(bytes);
    }
  }

  void prepare() {
    if (mState == STATE_START) {
      return;
    }
    // State is set before the socket opens, so repeated calls while a connection is pending open
    // nothing.
    mState = STATE_START;
    client.newWebSocket(request, webSocketListener);
  }

  void stop() {
    if (mState != STATE_START) {
      return;
    }
    // Reconnection is disabled before cancelling, because cancelling can end in onFailure, which
    // would otherwise call reconnect. Cancel drops any cached audio without a flush.
    mState = STATE_STOP;
    setNeedReconnected(false);
    if (null != webSocket) {
      webSocket.cancel();
    }
  }

  void finish() {
    // Reconnection is disabled even when the state check below returns early.
    setNeedReconnected(false);
    if (mState == STATE_NONE || mState == STATE_FINISH) {
      return;
    }
    mState = STATE_FINISH;
    if (null != webSocket) {
      // An empty array selects the flush branch of buffer. The socket stays open until the server
      // confirms the object in onMessage.
      buffer("".getBytes());
    }
    if (null != disposable) {
      disposable.dispose();
    }
  }

  /**
   * Little-endian, so index 1 becomes bytes 01 00 00 00.
   */
  private static byte[] fromUnsignedInt(int value) {
    byte[] bytes = new byte[4];
    ByteBuffer.wrap(bytes)
        .order(ByteOrder.LITTLE_ENDIAN).putInt(value);
    return bytes;
  }

  public boolean isWsConnected() {
    return isWsConnected;
  }

  private void reconnect() {
    if (!isNeedReconnected) {
      return;
    }
    // Clearing the socket makes sends drop until the next onOpen. A previous timer is disposed so
    // that only one schedule runs.
    webSocket = null;
    if (null != disposable) {
      disposable.dispose();
    }
    if (!isWsConnected) {
      // The first tick comes after 3 seconds, then one every 3 seconds. The filter passes ticks 0
      // to 599, about 600 attempts over roughly 30 minutes. A tick that arrives while an attempt
      // is still in START opens nothing, because prepare returns early.
      disposable = Observable.interval(3, 3, TimeUnit.SECONDS)
          .filter(__ -> __ < 600)
          .subscribe(__ -> {
            Timber.e("AudioStreamManager - reconnect");
            if (isNeedReconnected) {
              // Reuses the saved id, so init marks the attempt as a reconnection and onReady is
              // not fired again.
              init(this.context, objectId, userId);
            }
          });
    }
  }

  public void setNeedReconnected(boolean need) {
    isNeedReconnected = need;
  }

  private WebSocketListener webSocketListener = new WebSocketListener() {
    @Override
    public void onOpen(WebSocket webSocket, Response response) {
      AudioStreamManager.this.webSocket = webSocket;
      Timber.i("AudioStreamManager onOpen    objectId=" + objectId);
      if (!TextUtils.isEmpty(objectId)) {
        sendMessage(STAT_CONFIG.replace("object_value", objectId));
      }
      // Set only after the stat request is sent; audio fed before this point is discarded.
      isWsConnected = true;
      // Stops the reconnect timer once a connection succeeds.
      if (null != disposable) {
        disposable.dispose();
      }
    }

    @Override
    public void onMessage(WebSocket webSocket, String response) {
      Timber.i("AudioStreamManager onMessage - %s", response);
      Timber.i("AudioStreamManager onMessage - mState=%s    isNeedReconnected=%s", mState, isNeedReconnected);

      try {
        JSONObject jsonObject = new JSONObject(response);
        if (jsonObject.has("result")) {
          // Replies without an id get -1, which the finish confirmation below relies on.
          int id = jsonObject.optInt("id", -1);
          JSONObject jsonResult = jsonObject.getJSONObject("result");
          // onReady fires only on the first connection for an object, while not finished and while
          // reconnection is enabled.
          if (id == 2 && mState != STATE_FINISH && isNeedReconnected && null != onReadyListener && !reconnected) {
            onReadyListener.onReady();
            return;
          }

          if (id == 1) {
            int chunkNumber = jsonResult.optInt("chunkNumber", -1);
            // Resumes numbering after the server's count. For example, a count of 5 makes the next
            // frame index 6 and tells the config 6. Counts of 0 or 1 leave index unchanged.
            if (chunkNumber > 1) {
              index = chunkNumber + 1;
              config.setChunkNumber(index);
            }
            if (!TextUtils.isEmpty(objectId)) {
              sendMessage(config.getSteamConfigJSON(reconnected).toString());
            }
          } else if (mState == STATE_FINISH && id == -1) {
            int chunkNumber = jsonResult.optInt("chunkNumber", -1);
            String objectId = jsonResult.optString("objectId");
            if (!TextUtils.isEmpty(objectId) && chunkNumber > 0 && objectId.equals(AudioStreamManager.this.objectId)) {
              index = 0;
              // Clearing the id means the next init with any id is not treated as a reconnection.
              AudioStreamManager.this.objectId = "";
              AudioStreamManager.this.webSocket.cancel();
            }
          }
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }

    }

    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {
      Timber.i("AudioStreamManager - onClosing");
    }

    @Override
    public void onClosed(WebSocket webSocket, int code, String reason) {
      Timber.e("AudioStreamManager - onClosed %s", code);
      // Returns to NONE so a later prepare can open a new socket; a clean close does not
      // reconnect.
      AudioStreamManager.this.mState = STATE_NONE;
      AudioStreamManager.this.isWsConnected = false;
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
      Timber.e("AudioStreamManager - onFailure %s", t.getMessage());
      AudioStreamManager.this.mState = STATE_NONE;
      AudioStreamManager.this.isWsConnected = false;
      Timber.e("AudioStreamManager - isWsConnected %s:  isNeedReconnected: %s", isWsConnected, isNeedReconnected);
      // Reconnects only if reconnection is still enabled.
      AudioStreamManager.this.reconnect();

      TextUtils.equals(t.getMessage(), "Software caused connection abort");
    }
  };

  private Request buildRequest() {
    // The user id is encrypted with this key, and the result is sent as the signa query parameter.
    // If encryption throws, sign stays null.
    String publicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAqebjE6dcgJErkfp9tBzGWw1nW5rakDeXoqh1HFFgxsGOrOWF3K3/FogMl2/QY3GmwY/q0sj367DFqTVjVz4+uhio6flPpDPcGPRgFkWpCyzGl/lzqTAwtPFatY+p8IPsCF1JsN/8yVjGfjC+tGpnhgjHMHFC7bT4oCJUnuV46S8eFvT3B2ddbkZ2/r+Pe7bZTQWTo5nO2NkikeM+IFgPPMhrcEhG/EwU01KxsDVIneYVVmK7jAZn3fvxWMy3ew2CFst/26PF8aNnO6lLKxz9VvWsdlw7/l046DwIpNncPdIVcSHbPRaWHYK9CucSt5dAvLTt6q5gsFQhw0xpGBlDmQIDAQAB";
    String sign = null;
    try {
      sign = FaroshUtils.mivenixTransferEncrypt(String.valueOf(userId), publicKey);
    } catch (Exception e) {
      e.printStackTrace();
    }

    // A system property can override the gateway. It must use http or https, the only schemes
    // HttpUrl.Builder accepts. A URL without a port gets the scheme's default, such as 443 for
    // https.
    String baseUrl = System.getProperty(GATEWAY_PROPERTY, DEFAULT_GATEWAY);
    Uri uri = Uri.parse(baseUrl);

    HttpUrl.Builder builder = new HttpUrl.Builder()
        .scheme(uri.getScheme())
        .host(uri.getHost())
        .port(uri.getPort() != -1 ? uri.getPort() : HttpUrl.defaultPort(uri.getScheme()))
        .addPathSegments("audio/stream/websocket")
        .addQueryParameter("ts", String.valueOf((int) (System.currentTimeMillis() / 1000)))
        .addQueryParameter("signa", sign)
        .addQueryParameter("userId", String.valueOf(userId));
    Request request = new Request.Builder()
        .url(builder.build())
        .build();
    return request;
  }
}
