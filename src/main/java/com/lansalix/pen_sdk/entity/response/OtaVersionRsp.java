/*
 * Public-field holder pairing a version name string with an integer version code.
 */
package com.lansalix.pen_sdk.entity.response;

public class OtaVersionRsp {

  public String ver_name;
  public int    ver_code;
}
