/*
 * Parses the pen's work state response, command type 3: a 32-bit state code, a privacy flag, and
 * optional key and USB flags. Each flag is true only when its byte equals 1.
 */
package com.torsatec.penblesdk.entity.bean.blepkg.response;

import androidx.annotation.NonNull;

import com.torsatec.penblesdk.Constants;
import com.torsatec.penblesdk.utils.TntBleCommUtils;

import java.util.Locale;

/**
 * 获取笔的工作状态
 */
public class GetStateRsp extends BaseRspPkgBean {
    /**设备状态码*/
    private long stateCode;
    /**隐私模式使能*/
    private boolean privacyEnable;
    private boolean keyState;
    /**USB的连接状态：false-未连接 true-已连接*/
    private boolean usbState;

    public GetStateRsp(byte[] buffer) {
        super(buffer);
        // An unsigned 32-bit value at offsets 3–6; getState converts it with DeviceStatus.find on
        // each call.
        stateCode = TntBleCommUtils.getInstance().readUInt32(buffer, 3);
        // Offset 7 is read without a check, so the buffer must be at least 8 bytes long.
        privacyEnable = TntBleCommUtils.getInstance().readUInt8(buffer, 7) == 1;
        // A 9-byte buffer adds the key flag and a 10-byte buffer adds the USB flag; a shorter
        // buffer leaves both false.
        if (buffer.length >= 9) {
            keyState = TntBleCommUtils.getInstance().readUInt8(buffer, 8) == 1;
            if (buffer.length >= 10) {
                usbState = TntBleCommUtils.getInstance().readUInt8(buffer, 9) == 1;
            }
        }
    }

    public Constants.DeviceStatus getState() {
        return Constants.DeviceStatus.find(stateCode);
    }

    public long getStateCode() {
        return stateCode;
    }

    public boolean isKeyState() {
        return keyState;
    }

    public boolean isPrivacyEnable() {
        return privacyEnable;
    }

    public boolean isUsbState() {
        return usbState;
    }

    @NonNull
    @Override
    public String toString() {
        return String.format(Locale.getDefault(),
                "GetStateRsp{state=%d, privacyEnable=%s, keyState=%s, usbState=%s}",
                stateCode, privacyEnable, keyState, usbState);
    }

    @Override
    public int getBleConfirmType() {
        // The command type the base constructor expects at offset 1.
        return 3;
    }
}
