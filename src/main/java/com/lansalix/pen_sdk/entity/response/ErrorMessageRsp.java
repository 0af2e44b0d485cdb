/*
 * Pairs a numeric error code with a fixed Chinese message, chosen by comparing the code against
 * ErrorCode constant values. Instances come only from create, which runs the private constructor.
 * After that, the code and message are read through getters and never change.
 */
package com.lansalix.pen_sdk.entity.response;

import com.lansalix.pen_sdk.enums.ErrorCode;

public class ErrorMessageRsp {
  private String errorMessage;
  private int errorCode;

  /**
   * The chain tests ErrorCode values from top to bottom, and the first match sets the message. If
   * two constants shared a value, the earlier branch would win.
   */
  private ErrorMessageRsp(int errorCode) {
    this.errorCode = errorCode;
    // A code that matches no branch is still stored, but errorMessage stays null, so callers
    // should handle a null message.
    if (errorCode == ErrorCode.SEND_ERROR_CODE.getValue()) {
      errorMessage = "指令发送出错";
    } else if (errorCode == ErrorCode.WRITE_ERROR_CODE.getValue()) {
      errorMessage = "写入失败";
    } else if (errorCode == ErrorCode.LOW_BATTERY_CODE.getValue()) {
      errorMessage = "电量低";
    } else if (errorCode == ErrorCode.NOT_SUPPORT_CODE.getValue()) {
      errorMessage = "不支持的操作";
    } else if (errorCode == ErrorCode.NOT_SUPPORT_CODE.getValue()) {
      errorMessage = "不支持的操作";
    } else if (errorCode == ErrorCode.NOT_VALID_CODE.getValue()) {
      errorMessage = "不合法";
    } else if (errorCode == ErrorCode.BUSY_CODE.getValue()) {
      errorMessage = "忙碌中";
    } else if (errorCode == ErrorCode.NOT_WARRANT_CODE.getValue()) {
      errorMessage = "未授权";
    } else if (errorCode == ErrorCode.UNKNOWN_CODE.getValue()) {
      errorMessage = "未知";
    } else if (errorCode == ErrorCode.UNBIND_CODE.getValue()) {
      errorMessage = "设备未绑定";
    } else if (errorCode == ErrorCode.RECORDING_CODE.getValue()) {
      errorMessage = "正在录音不能对文件进行操作";
    } else if (errorCode == ErrorCode.PLAYING_CODE.getValue()) {
      errorMessage = "正在播放不能对文件进行操作";
    } else if (errorCode == ErrorCode.BIND_FAIL.getValue()) {
      errorMessage = "绑定失败，录音笔已被绑定";
    } else if (errorCode == ErrorCode.BIND_FAILED_USER_REFUSE.getValue()) {
      errorMessage = "绑定失败，用户拒绝绑定";
    } else if (errorCode == ErrorCode.OPERATE_FAST_CODE.getValue()) {
      errorMessage = "操作过于频繁";
    } else if (errorCode == ErrorCode.GET_STORAGE_FAIL.getValue()) {
      errorMessage = "获取容量失败";
    } else if (errorCode == ErrorCode.START_RECORD_FAIL.getValue()) {
      errorMessage = "无法开启录音，需切换至录音模式";
    } else if (errorCode == ErrorCode.SEND_FILE_FAIL.getValue()) {
      errorMessage = "发送文件错误";
    } else if (errorCode == ErrorCode.CONNECT_OUT_TIME.getValue()) {
      errorMessage = "连接超时";
    } else if (errorCode == ErrorCode.CONNECT_FAIL.getValue()) {
      errorMessage = "连接失败";
    } else if (errorCode == ErrorCode.START_RECORD_FAIL_DEVICE_ERROR.getValue()) {
      errorMessage = "设备异常";
    } else if (errorCode == ErrorCode.START_RECORD_FAIL_NO_STORAGE.getValue()) {
      errorMessage = "空间不足";
    } else if (errorCode == ErrorCode.START_RECORD_FAIL_PLAYING.getValue()) {
      errorMessage = "设备正在播放,请结束播放后再试";
    }
  }

  /**
   * Static factory and the only way to build an instance from outside; each call builds a new
   * instance.
   */
  public static ErrorMessageRsp create(int errorCode) {
    return new ErrorMessageRsp(errorCode);
  }

  /**
   * Returns null when the code matched no branch in the constructor.
   */
  public String getErrorMessage() {
    return errorMessage;
  }

  public int getErrorCode() {
    return errorCode;
  }
}
