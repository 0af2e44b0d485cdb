/*
 * Process-wide entry point that builds one BleAgent from a context, user id and channel and
 * exposes it as an IBleAgent. The instance and the agent are held in static fields, so getBleAgent
 * returns null until init has run. Repeat init calls keep the first agent and only update its user
 * id and channel. Listeners added through addBleCallBackListener go straight to that agent.
 */
package com.lansalix;

import android.content.Context;

import androidx.annotation.NonNull;

import com.lansalix.pen_sdk.core.IBleAgent;

/**
 * Sp代理
 */

public class SpsAgent {

    /**
     * Named channel numbers for the channel argument of init; init itself accepts any int and
     * passes it on unchanged.
     */
    public static final int CX_CHANNEL = 1;
    public static final int XLX_CHANNEL = 2;
    public static final int XLX_I03_CHANNEL = 3;

    /**
     * Static, so getBleAgent works without an instance; only the private constructor assigns it.
     */
    private static IBleAgent iBleAgent;
    /**
     * volatile lets the unlocked null check in init see a fully constructed instance once another
     * thread has published it.
     */
    private static volatile SpsAgent spsAgent;

    private SpsAgent(@NonNull Context context, @NonNull String appKey, long userId,int channel) {
        iBleAgent = new BleAgent(context, userId,channel);
    }

    @NonNull
    public static SpsAgent init(@NonNull Context context, @NonNull String appKey, long userId,int channel) {
        if (spsAgent == null) {
            synchronized (SpsAgent.class) {    // 类似C++中的临界区, 线程互斥
                if (spsAgent == null) {
                    spsAgent = new SpsAgent(context, appKey, userId,channel);
                }
            }
        } else {
            if (iBleAgent != null) {
                iBleAgent.setUserId(userId);
                iBleAgent.setChannel(channel);
            }
        }
        return spsAgent;
    }

    private SpsAgent getSpsAgent(){
        return spsAgent;
    }

    /**
     * Returns null until init has run once.
     */
    public static IBleAgent getBleAgent(){
        return iBleAgent;
    }

   /**
    * Forwards the listener to the agent; if no agent exists, the listener is dropped without
    * error.
    */
   public void addBleCallBackListener(BleCallBackListener bleCallBackListener){
       if (iBleAgent != null){
           iBleAgent.addBleCallBackListener(bleCallBackListener);
       }
   }

}
