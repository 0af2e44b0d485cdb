// Stand-in for the unserved speech SDK: base of the kernels, a thread running a message loop. The
// public calls post messages (1 init, 2 start, 3 stop, 4 cancel, 7 release, 9 feed) that the
// subclass's run() takes with waitMessage().
package com.quavador.lite;

import com.quavador.auth.AIAuthEngine;
import com.quavador.auth.AIProfile;
import com.quavador.lite.message.Message;

import java.util.concurrent.LinkedBlockingQueue;

public abstract class BaseKernel extends Thread {
    public static final int MSG_NEW = 1;
    public static final int MSG_START = 2;
    public static final int MSG_STOP = 3;
    public static final int MSG_CANCEL = 4;
    public static final int MSG_RELEASE = 7;
    public static final int MSG_ERROR = 8;
    public static final int MSG_FEED = 9;

    protected final AIProfile profile;
    private final LinkedBlockingQueue<Message> mQueue = new LinkedBlockingQueue<>();

    public BaseKernel(String tag, BaseListener listener) {
        super(tag);
        setDaemon(true);
        profile = AIAuthEngine.getInstance().getProfile();
    }

    /** Starts the kernel thread (once) and asks it to initialise with the config. */
    public synchronized void newKernel(Object config) {
        if (getState() == State.NEW) {
            start();
        }
        sendMessage(new Message(MSG_NEW, config));
    }

    public void startKernel(Object params) {
        sendMessage(new Message(MSG_START, params));
    }

    public void feed(byte[] data) {
        sendMessage(new Message(MSG_FEED, data));
    }

    public void stopKernel() {
        sendMessage(new Message(MSG_STOP, null));
    }

    public void cancelKernel() {
        sendMessage(new Message(MSG_CANCEL, null));
    }

    public void releaseKernel() {
        sendMessage(new Message(MSG_RELEASE, null));
    }

    public void sendMessage(Message message) {
        mQueue.offer(message);
    }

    /** @return the next message, or null when the thread is interrupted */
    protected Message waitMessage() {
        try {
            return mQueue.take();
        } catch (InterruptedException e) {
            return null;
        }
    }

    /** Drops messages left after release. */
    protected void innerRelease() {
        mQueue.clear();
    }
}
