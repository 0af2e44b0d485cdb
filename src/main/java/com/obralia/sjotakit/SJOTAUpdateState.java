/*
 * Holds the integer codes SJOTA puts under "code" in each report. Codes 1–5 follow the first
 * device from start to done, and 6–9 repeat find, connect, send and done for the second. Codes
 * 10–13 mark error, cancel and the two timeouts; after a reset the state is 0.
 */
package com.obralia.sjotakit;

public class SJOTAUpdateState {
    public static final int OTAUpdataStateNormal = 0;

    public static final int OTAUpdataStateBegin = 1;

    public static final int OTAUpdataStateFind = 2;

    public static final int OTAUpdataStateConnected = 3;

    public static final int OTAUpdataStateSendData = 4;

    public static final int OTAUpdataStateDone = 5;



    public static final int OTAUpdataStateFindSecond = 6;
    public static final int OTAUpdataStateConnectedSecond = 7;
    public static final int OTAUpdataStateSendDataSecond = 8;
    public static final int OTAUpdataStateDoneSecond = 9;




    public static final int OTAUpdataStateError = 10;
    public static final int OTAUpdataStateCancel = 11;
    public static final int OTAUpdataStateScanTimeOut = 12;
    public static final int OTAUpdataStateOperateTimeOut = 13;

}
