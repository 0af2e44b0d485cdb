/*
 * Generic reply holder for a text result, a code and typed data; only data has a setter here.
 */
package com.lansalix.pen_sdk.entity.response;

/**
 * 命令的通用回复格式
 */
public class BaseCmdRsp<T> {

  private String res;
  private int code;
  private T data;

  public void setData(T data) {
    this.data = data;
  }

  public String res() {
    return res;
  }

  public T data() {
    return data;
  }

  public int code() {
    return code;
  }

}
