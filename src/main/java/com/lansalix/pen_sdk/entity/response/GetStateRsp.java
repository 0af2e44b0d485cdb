/*
 * Parses a reply packet of type 0x3 into a state code and up to three on/off flags. The fields are
 * read at fixed offsets after the base constructor checks byte 1.
 */
package com.lansalix.pen_sdk.entity.response;

import androidx.annotation.NonNull;

import com.lansalix.Constants;
import com.lansalix.pen_sdk.utils.BleCommUtils;

import java.util.Locale;

/**
 * 0x3=GetStateRsp
 */
public class GetStateRsp extends BaseRspPkgBean {

  private long stateCode;
  private boolean privacyEnable;
  private boolean keyState;
  private boolean usbState;

  public long getStateCode() {
    return stateCode;
  }

  /**
   * Maps the raw code through Constants.DeviceStatus.find; getStateCode still returns the raw
   * value.
   */
  public Constants.DeviceStatus getState() {
    return Constants.DeviceStatus.find(stateCode);
  }

  public boolean isPrivacyEnable() {
    return privacyEnable;
  }

  public boolean isKeyState() {
    return keyState;
  }

  public boolean isUsbState() {
    return usbState;
  }

  public GetStateRsp(byte[] bytes) throws Exception {
    super(bytes);
    stateCode = BleCommUtils.getInstance().readUInt32(bytes, 3);
    // A flag is true only when its byte equals 1, so 0 and 2 both give false.
    privacyEnable = BleCommUtils.getInstance().readUInt8(bytes, 7) == 1;
    // Bytes 8 and 9 are optional. A 9-byte packet sets keyState only, and shorter packets leave
    // both flags false.
    if (bytes.length >= 9) {
      keyState = BleCommUtils.getInstance().readUInt8(bytes, 8) == 1;
      if (bytes.length >= 10) {
        usbState = BleCommUtils.getInstance().readUInt8(bytes, 9) == 1;
      }
    }
  }

  @Override
  public int getBleConfirmType() {
    return 0x3;
  }

  @NonNull
  @Override
  public String toString() {
    return String.format(Locale.getDefault(), "GetStateRsp{state=%d, privacyEnable=%s, keyState=%s, usbState=%s}",
        stateCode, privacyEnable, keyState, usbState);
  }
}
