/*
 * Parses a general settings response, command type 8, as a 16-bit setting type followed by a
 * 32-bit value.
 */
package com.torsatec.penblesdk.entity.bean.blepkg.response;

import androidx.annotation.NonNull;

import com.torsatec.penblesdk.utils.TntBleCommUtils;

/**
 * 获取通用设置
 */
public class CommonSettingsRsp extends BaseRspPkgBean {
    private final int type;
    private final long value;

    public CommonSettingsRsp(byte[] buffer) {
        super(buffer);
        // The type comes from offsets 3–4 and is unsigned, from 0 to 65535.
        type = TntBleCommUtils.getInstance().readUInt16(buffer, 3);
        // The value comes from offsets 5–8. It is kept in a long so that the full unsigned 32-bit
        // range fits, and the buffer must be at least 9 bytes long.
        value = TntBleCommUtils.getInstance().readUInt32(buffer, 5);
    }

    public int getType() {
        return type;
    }

    public long getValue() {
        return value;
    }

    @NonNull
    @Override
    public String toString() {
        return "CommonSettingsRsp{" +
                "type=" + type +
                ", value=" + value +
                '}';
    }

    @Override
    public int getBleConfirmType() {
        return 8;
    }
}
