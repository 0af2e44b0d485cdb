// Stand-in for the unserved speech SDK: a message of a kernel's message loop.
package com.quavador.lite.message;

public class Message {
    public final int mId;
    public final Object mObject;

    public Message(int id, Object obj) {
        mId = id;
        mObject = obj;
    }
}
