/*
 * Keeps one MQTT client per logged-in user. The constructor watches the current user, and each new
 * user id closes the old client and opens a new one with automatic reconnect. The Callback
 * subscribes to the app topic on every completed connection and decodes each message as an
 * MqttEvent. It lets handle update the device, record, waveform and mark state under this object's
 * lock, then posts the event on the RxBus. publishMessage, connect, close, clearData and handle
 * share that lock, so a command never goes out on a client that is being replaced.
 */
package com.mivenix.farosh.services.mqtt;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.michaelflisar.rxbus2.RxBus;
import com.mivenix.farosh.FaroshApplication;
import com.mivenix.farosh.libs.CurrentUserType;
import com.mivenix.farosh.models.User;
import com.mivenix.farosh.services.mqtt.modles.MqttEvent;
import com.mivenix.farosh.services.mqtt.modles.RecordStatus;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.inject.Inject;

import timber.log.Timber;

/**
 * The app's MQTT link to the user's speech devices. Once a user is logged in it connects to the
 * broker named by the setting {@link #BROKER_PROPERTY} (this machine unless set), listens on
 * {@link #appTopic(long)} and sends every command to {@link #deviceTopic(long)}. Each message
 * received is posted on the RxBus as an {@link MqttEvent}; the online device, the record being
 * recorded, its waveform and its marks are kept here for the screens that open later.
 */
public final class MqttManager {
  public static final String BROKER_PROPERTY = "farosh.mqtt.broker";
  public static final String DEFAULT_BROKER = "tcp://127.0.0.1:1883";
  /**
   * handle removes the oldest value only when the list already holds more than 120, so the list
   * settles at 121 entries: at 121, one value is removed and one added, leaving 121 again.
   */
  private static final int MAX_WAVEFORM = 120;

  @Inject CurrentUserType currentUser;

  private static volatile MqttManager instance;

  private final Context context;
  private final Gson gson = new Gson();
  /**
   * Made once per manager and reused for every user's client.
   */
  private final String clientId = "android_" + UUID.randomUUID().toString().replace("-", "");
  private MqttAsyncClient client;
  /**
   * Id of the user whose client is open. It starts at 0, so the constructor's filter also skips a
   * user whose id is 0.
   */
  private long userId;

  /**
   * Written under the lock on the client's callback thread and read by the getters without it;
   * volatile makes each write visible to those readers.
   */
  private volatile String primaryDevice = "";
  private volatile long recordId;
  private final List<Integer> waveformList = new ArrayList<>();
  private final List<Integer> markList = new ArrayList<>();

  /** Where the devices send to the app of a user. */
  public static @NonNull String appTopic(final long userId) {
    return "farosh/" + userId + "/app";
  }

  /** Where the app sends commands to the devices of a user. */
  public static @NonNull String deviceTopic(final long userId) {
    return "farosh/" + userId + "/device";
  }

  /**
   * The one manager of the running application; a new application (as in each test) gets a new
   * one and the old link is closed.
   */
  public static MqttManager getInstance() {
    final Context context = FaroshApplication.getContext();
    // Managers are compared by context identity, so a new application context gets a new manager.
    // The second check inside the lock stops two threads from both building one.
    if (instance == null || instance.context != context) {
      synchronized (MqttManager.class) {
        if (instance == null || instance.context != context) {
          if (instance != null) {
            // The replaced manager's connection ends before the new manager starts its own.
            instance.close();
          }
          instance = new MqttManager(context);
        }
      }
    }
    return instance;
  }

  @SuppressLint("CheckResult")
  private MqttManager(final Context context) {
    this.context = context;
    ((FaroshApplication) context).component().inject(this);
    // The component's inject call just above is what sets currentUser, so it must stay before this
    // subscription. Only a user whose id differs from the connected one triggers a reconnect, so
    // repeated emissions of the same user are ignored.
    currentUser.observable()
        .filter(user -> user.getUserId() != userId)
        .subscribe(this::connect, e -> Timber.w(e, "mqtt user"));
  }

  private synchronized void connect(final @NonNull User user) {
    // Closing first keeps at most one client per manager. primaryDevice is reset because the old
    // user's online list no longer applies; the record state is kept until clearData.
    close();
    userId = user.getUserId();
    primaryDevice = "";
    try {
      // The broker is read from the system property on every connect, so a change takes effect at
      // the next user change.
      client = new MqttAsyncClient(System.getProperty(BROKER_PROPERTY, DEFAULT_BROKER), clientId,
          new MemoryPersistence());
      // The callback is set before connect so the first connectComplete is not missed, and it is
      // bound to this client rather than to the field.
      client.setCallback(new Callback(client, appTopic(userId)));
      final MqttConnectOptions options = new MqttConnectOptions();
      options.setAutomaticReconnect(true);
      // With a clean session the broker keeps no subscription across connections, which is why
      // connectComplete subscribes again after every automatic reconnect.
      options.setCleanSession(true);
      // connect returns at once. Until the connection completes, isConnected is false and
      // publishMessage drops commands.
      client.connect(options, null, new IMqttActionListener() {
        @Override
        public void onSuccess(final IMqttToken token) {
          Timber.i("mqtt connected as %s", clientId);
        }

        @Override
        public void onFailure(final IMqttToken token, final Throwable e) {
          Timber.w(e, "mqtt connect failed");
        }
      });
    } catch (MqttException e) {
      // Nothing retries here; the next attempt comes only with another user change.
      Timber.w(e, "mqtt client");
    }
  }

  private synchronized void close() {
    if (client == null) {
      return;
    }
    try {
      if (client.isConnected()) {
        // Waits at most 1000 ms for the disconnect, then close(true) forces the client shut.
        client.disconnect().waitForCompletion(1000);
      }
      client.close(true);
    } catch (MqttException e) {
      Timber.w(e, "mqtt close");
    }
    // Cleared even after a logged failure, so later calls treat the manager as having no client.
    client = null;
  }

  /**
   * Sends a command (an {@link MqttEvent} as JSON) to the user's devices; while not connected it is
   * dropped.
   */
  public synchronized void publishMessage(final @NonNull String message) {
    // Dropped commands are not queued; a caller has to send again once connected.
    if (client == null || !client.isConnected()) {
      Timber.w("mqtt not connected, dropped %s", message);
      return;
    }
    try {
      // QoS 1 and not retained: the broker delivers at least once and keeps no copy for devices
      // that subscribe later.
      client.publish(deviceTopic(userId), message.getBytes(StandardCharsets.UTF_8), 1, false);
    } catch (MqttException e) {
      Timber.w(e, "mqtt publish");
    }
  }

  /** The first online device of the user, or "" when none is online. */
  public String getPrimaryDevice() {
    return primaryDevice;
  }

  public String getClientId() {
    return clientId;
  }

  /** The record the device reports as recording or paused, 0 when none. */
  public long getRecordId() {
    return recordId;
  }

  /** The live list of the latest volume values of that record, oldest first. */
  public List<Integer> getWaveformList() {
    return waveformList;
  }

  /** The live list of the marks of that record, in milliseconds. */
  public List<Integer> getMarkList() {
    return markList;
  }

  /** Forgets the record being recorded, its waveform and its marks. */
  public synchronized void clearData() {
    // With recordId at 0, the next record/info status that is set and names a nonzero record is
    // adopted as the current record.
    recordId = 0;
    waveformList.clear();
    markList.clear();
  }

  /**
   * Runs on the client's callback thread through messageArrived. The cmd/type key picks the state
   * to update; any other key changes nothing, but the caller still posts the event.
   */
  synchronized void handle(final @NonNull MqttEvent event) {
    if (event.getCmd() == null || event.getType() == null) {
      return;
    }
    final String key = event.getCmd() + "/" + event.getType();
    switch (key) {
      case "dev_info/online_list": {
        final List<String> devices = gson.fromJson(event.getData(), new TypeToken<List<String>>() {
        }.getType());
        // Only the first online device counts; a null or empty list means no device is online.
        primaryDevice = devices != null && devices.size() > 0 ? devices.get(0) : "";
        break;
      }
      case "record/info": {
        final List<RecordStatus> statuses = gson.fromJson(event.getData(), new TypeToken<List<RecordStatus>>() {
        }.getType());
        if (statuses != null) {
          for (RecordStatus status : statuses) {
            // The first status that is set and names another record wins. With recordId 5 and
            // statuses [5 RECORDING, 7 PAUSED], 5 is skipped, then waveform and marks are cleared
            // and 7 is kept. If no status is set, the current record stays as it is.
            if (status.getStatus() != null && status.getRecordId() != recordId) {
              clearData();
              recordId = status.getRecordId();
              break;
            }
          }
        }
        break;
      }
      case "record/mark": {
        final JSONObject data = json(event.getData());
        // Marks for other records are dropped. optLong gives 0 for a missing recordId, so such a
        // mark is kept only while no record is current.
        if (data != null && data.optLong("recordId") == recordId) {
          markList.add(data.optInt("timestamps"));
        }
        break;
      }
      case "pass_through/record_wave": {
        final JSONObject data = json(event.getData());
        if (data != null) {
          // Waveform values carry no record id and go to whatever record is current; a missing
          // value is stored as 0.
          if (waveformList.size() > MAX_WAVEFORM) {
            waveformList.remove(0);
          }
          waveformList.add(data.optInt("value"));
        }
        break;
      }
      default:
        break;
    }
  }

  private static JSONObject json(final String data) {
    try {
      // Returns null for absent or malformed data, so callers only need a null check.
      return data == null ? null : new JSONObject(data);
    } catch (JSONException e) {
      return null;
    }
  }

  private final class Callback implements MqttCallbackExtended {
    /**
     * The client this callback was made for, used instead of the manager's field, so a callback of
     * a closed client never subscribes on its replacement.
     */
    private final MqttAsyncClient owner;
    private final String topic;

    Callback(final MqttAsyncClient owner, final String topic) {
      this.owner = owner;
      this.topic = topic;
    }

    @Override
    public void connectComplete(final boolean reconnect, final String serverURI) {
      try {
        // Runs after the first connection and after each automatic reconnect. A failed subscribe
        // is only logged, and no message arrives until the next reconnect.
        owner.subscribe(topic, 1);
      } catch (MqttException e) {
        Timber.w(e, "mqtt subscribe");
      }
    }

    @Override
    public void connectionLost(final Throwable cause) {
      Timber.w(cause, "mqtt connection lost");
      // While disconnected, no device is reported online.
      primaryDevice = "";
    }

    @Override
    public void messageArrived(final String topic, final MqttMessage message) {
      final MqttEvent event;
      try {
        event = gson.fromJson(new String(message.getPayload(), StandardCharsets.UTF_8), MqttEvent.class);
      } catch (JsonParseException e) {
        Timber.w(e, "mqtt message not understood");
        return;
      }
      // Gson gives null for an empty payload, which is dropped here.
      if (event == null) {
        return;
      }
      try {
        // State is updated before the event is posted, so bus subscribers that read the getters
        // see this event's change. If the data cannot be parsed, the event is still posted.
        handle(event);
      } catch (JsonParseException e) {
        Timber.w(e, "mqtt data not understood");
      }
      RxBus.get().send(event);
    }

    @Override
    public void deliveryComplete(final IMqttDeliveryToken token) {
    }
  }
}
