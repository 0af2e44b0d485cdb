/*
 * Gathers fixed strings that name recorder device models. I03_FLAG, XLX_I03_FLAG and
 * I03_PARENT_FLAG are three distinct literals, as are XD01_FLAG and XD02_FLAG, so an exact string
 * comparison against one never matches another.
 */
package com.mivenix.farosh.models;

/**
 * 纽曼设备flag
 */
public class GlobalDeviceFlag {
    //V19设备flag
    public static final String XLX_V19_FLAG = "纽曼录音笔V19";
    //V29设备flag
    public static final String XLX_V29_FLAG = "纽曼录音笔V29";
    //V39设备flag
    public static final String XLX_V39_FLAG = "纽曼智能AI录音笔V39";
    //纽曼录音笔i02设备flag
    public static final String XLX_I02_FLAG = "纽曼录音笔i02";

    public static final String XD02_FLAG = "XD01_2";


    public static final String XLX_I03_FLAG = "i03+";
    public static final String I03_FLAG = "I03";
    public static final String I03_PARENT_FLAG = "I03_PARENT";

    public static final String CX_RV100_FLAG = "RV100";
    public static final String XD01_FLAG = "XD01";
}
