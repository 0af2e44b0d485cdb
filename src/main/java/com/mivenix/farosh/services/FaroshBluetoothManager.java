/*
 * Wraps a BluetoothService connection as a process-wide singleton that frames outgoing text and
 * dispatches incoming JSON events to listeners. init creates the service and hands it the internal
 * Handler, so init must run before connect, start or sendMessage can do anything. The service
 * reports state changes, reads, writes, device addresses and toasts back as Handler messages. The
 * handler tracks the last connection state, shows toasts, and routes each read payload by its
 * event field to the listener registered for that event. Listeners live in two string-keyed maps
 * that callers add to and remove from.
 */
package com.mivenix.farosh.services;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.mivenix.farosh.libs.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class FaroshBluetoothManager {

    public static interface OnResponseListener {
        public void onResponse(String event, String data);
    }

    public static interface OnDeviceListener {
        public void onAddress(String address);
    }

    private BluetoothService bluetoothService = null;
    private int currentState = 0;
    private StringBuffer outStringBuffer;
    private Map<String, OnResponseListener> onResponseListenerSet = new HashMap<String, OnResponseListener>();
    private Map<String, OnDeviceListener> onDeviceListenerSet = new HashMap<String, OnDeviceListener>();
    private Context context;

    //单例模式
    private static FaroshBluetoothManager instance = null;
    /**
     * Creates the instance lazily with a double check. The first call also builds the Handler
     * field, which binds to the calling thread's Looper, so that first call must come from a
     * thread with a Looper, and all service messages are then handled on that thread.
     */
    public static FaroshBluetoothManager getInstance() {
        if (instance == null) {
            synchronized (FaroshBluetoothManager.class) {
                if (instance == null) {
                    instance = new FaroshBluetoothManager();
                }
            }
        }
        return instance;
    }

    /**
     * Line terminator for the send framing. getBytes uses the platform default charset, which is
     * UTF-8 on Android, so this yields the two bytes 13 and 10.
     */
    private byte[] CRLF = "\r\n".getBytes();

    /**
     * Initialize the bluetooth service and the outgoing message buffer.
     */
    public FaroshBluetoothManager init(Context context) {
        // The service is created only on the first call. A later init with another Context changes
        // the Context used for toasts but keeps the service built with the first one. Returns this
        // so calls can be chained.
        this.context = context;
        // Initialize the BluetoothService to perform bluetooth connections
        if (bluetoothService == null) {
            bluetoothService = new BluetoothService(context, myHandler);
        }
        // Initialize the buffer for outgoing messages
        if (outStringBuffer == null) {
            outStringBuffer = new StringBuffer();
        }
        return this;
    }

    /**
     * 开启蓝牙监听
     */
    public void start() {
        // Does nothing before init. State 0 is the value that the handler below also treats as
        // disconnected.
        if(bluetoothService != null){
            // only start when the service is idle
            if (bluetoothService.getState() == 0) {
                bluetoothService.start();
            }
        }
    }
    /**
     * Relies on init having created bluetoothService.
     */
    public void connect(BluetoothDevice device){
        bluetoothService.connect(device, true);
    }

    /**查看蓝牙服务是否被连接
     */
    public boolean isConnected(){
        // State 3 is the value that the handler logs as connected; returns false before init.
        return (bluetoothService != null && bluetoothService.getState() == 3);
    }
    /**
     * 获取当前蓝牙的mac
     */
    public String getDeviceMacAddress(){
        if(bluetoothService!=null && bluetoothService.getDevice()!=null)
            return bluetoothService.getDevice().getAddress();
        // Returns an empty string, not null, when there is no service or no device.
        return "";
    }
    /**
     * Sending bluetooth message.发送消息
     * @param message 发送的内容
     */
    public void sendMessage(String message) {
        // Messages sent before init or while not connected are dropped, with no error and no
        // queuing.
        if (bluetoothService == null) {
            return;
        }
        // Check that we're actually connected before trying anything
        if (bluetoothService.getState() != 3) {
            return;
        }

        // Check that there's actually something to send
        if (message.length() > 0) {
            // Get the message bytes and tell the BluetoothService to write
            byte[] send = message.getBytes();
            //协议处理：长度、\r\n、内容、\r\n\r\n
            bluetoothService.write(String.valueOf(send.length).getBytes());
            // Frame example: sending {"a":1} writes the decimal byte count "7", then CR LF, the 7
            // payload bytes, and CR LF twice. The count is of bytes, not characters, so a CJK
            // character adds 3 in UTF-8. An empty message writes nothing.
            bluetoothService.write(CRLF);
            bluetoothService.write(send);
            bluetoothService.write(CRLF);
            bluetoothService.write(CRLF);
            outStringBuffer.setLength(0);
        }
    }

    /**注销停止所有蓝牙服务
     *
     */
    public void stop() {
        if (bluetoothService != null) {
            bluetoothService.stop();
        }
    }

    /**
     * The Handler that gets information back from the BluetoothService
     */
    @SuppressLint("HandlerLeak")
    private final Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message codes: what 1 is a state change with the new state in arg1; 2 is a read with
            // the byte count in arg1; 3 is a write; 4 is a device address and 5 is a toast text,
            // both of which arrive in the Bundle.
            switch (msg.what) {
                case 1: // state change
                    switch (msg.arg1) {
                        case 3: // connected
                            // currentState still holds the previous state here, because it is
                            // updated only after this switch, so repeated connected reports log
                            // once. For example, states 3, 3, 0 log connected and then
                            // disconnected.
                            if(currentState != msg.arg1)
                                Timber.i("bluetooth connected");
                            break;
                        case 2: // connecting
                            // Unlike the connected and disconnected reports, this toast shows on
                            // every connecting report, repeated or not.
                            ToastUtils.makeText(context, "正在连接...", Toast.LENGTH_LONG);
                            break;
                        case 0: // disconnected
                            if(currentState != msg.arg1)
                                Timber.i("bluetooth disconnected");
                            break;
                    }
                    currentState = msg.arg1;
                    break;
                case 3: // written bytes
                    byte[] writeBuf = (byte[]) msg.obj;
                    // construct a string from the buffer
                    String writeMessage = new String(writeBuf);
                    break;
                case 2: // read bytes
                    byte[] readBuf = (byte[]) msg.obj;
                    // construct a string from the valid bytes in the buffer
                    String readMessage = new String(readBuf, 0, msg.arg1);
                    // the JSON payload follows the length line
                    String[] segments = readMessage.split("\r\n");
                    // A frame like "7\r\n{"a":1}\r\n\r\n" splits into ["7", "{"a":1}"], since
                    // split drops trailing empty strings, so the JSON is segment 1. A read with no
                    // CR LF gives one segment and is ignored.
                    if (segments.length < 2) {
                        break;
                    }
                    readMessage = segments[1];

                    try {
                        JSONObject jsonObject = new JSONObject(readMessage);
                        // optString returns an empty string when event or data is missing, so such
                        // a message reaches only a listener registered under the empty key.
                        String event = jsonObject.optString("event");
                        String message = jsonObject.optString("data");

                        if(onResponseListenerSet != null && onResponseListenerSet.size()>0){
                            Set<String> keys = onResponseListenerSet.keySet();
                            for(String key: keys){
                                // Keys are unique in the map, so at most one listener fires per
                                // message. This loop matches the same entry that a direct lookup
                                // by event would.
                                if(key.equals(event))
                                    onResponseListenerSet.get(key).onResponse(key, message);
                            }
                        }
                    } catch (JSONException e) {
                        // Unparseable payloads are only printed, and no listener is told.
                        e.printStackTrace();
                    }
                    break;
                case 5: // toast
                    ToastUtils.makeText(context, msg.getData().getString("toast"), Toast.LENGTH_LONG);
                    break;
                case 4: // device address
                    // Unlike responses, the address goes to every device listener; the keys only
                    // let callers replace or remove a listener.
                    String deviceAddress = msg.getData().getString("device_address");
                    if(onDeviceListenerSet != null && onDeviceListenerSet.size()>0){
                        Set<String> keys = onDeviceListenerSet.keySet();
                        for(String key: keys){
                            onDeviceListenerSet.get(key).onAddress(deviceAddress);
                        }
                    }
                    break;
            }
        }
    };

    //获取蓝牙服务
    public BluetoothService getBluetoothService(){
        return bluetoothService;
    }

    /**设置响应监听
     *
     */
    public void setOnResponseListener(String event, OnResponseListener onResponseListener){
        if(onResponseListenerSet != null){
            // Registering an event that already has a listener replaces that listener, since the
            // map holds one listener per event.
            onResponseListenerSet.put(event, onResponseListener);
        }
    }
    public void removeOnResponseListener(String event){
        if(onResponseListenerSet != null){
            onResponseListenerSet.remove(event);
        }
    }

    /**设置设备地址监听
     *
     */
    public void setOnDeviceListener(String key, OnDeviceListener onDeviceListener){
        if(onDeviceListenerSet != null){
            // Follows the same one-per-key rule as response listeners: a later listener under the
            // same key replaces the earlier one.
            onDeviceListenerSet.put(key, onDeviceListener);
        }
    }
    public void removeOnDeviceListener(String key){
        if(onDeviceListenerSet != null){
            onDeviceListenerSet.remove(key);
        }
    }

}
