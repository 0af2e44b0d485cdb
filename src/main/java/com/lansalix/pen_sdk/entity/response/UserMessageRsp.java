/*
 * Holds one user id string with no setter, so it starts null.
 */
package com.lansalix.pen_sdk.entity.response;

/**
 * 用户信息
 */
public class UserMessageRsp {
  private String user_id;

  public String getUser_id() {
    return user_id;
  }
}
