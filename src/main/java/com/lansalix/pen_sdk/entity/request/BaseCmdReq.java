/*
 * Generic command envelope: a command string plus a payload of any type, both in public fields.
 */
package com.lansalix.pen_sdk.entity.request;

/**
 * 与硬件交互的命令封装
 */
public class BaseCmdReq<T> {
    public String cmd;
    public T data;
}
