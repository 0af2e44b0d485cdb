/*
 * Parses a battery status response, command type 9: a charging flag from offset 3 and a charge
 * level byte from offset 4.
 */
package com.torsatec.penblesdk.entity.bean.blepkg.response;

import androidx.annotation.NonNull;

import com.torsatec.penblesdk.utils.TntBleCommUtils;

/**
 * 请求获取电池电量等状态的信息
 */
public class BattStatusRsp extends BaseRspPkgBean {
    /**是否正在充电中*/
    private boolean charging;
    /**电池电量等级*/
    private int level;

    public BattStatusRsp(byte[] buffer) {
        super(buffer);
        // Only a byte value of exactly 1 counts as charging; 0, 2 or any other value gives false.
        charging = (TntBleCommUtils.getInstance().readUInt8(buffer, 3) == 1);
        // Read as an unsigned byte, so the level ranges from 0 to 255 with no further scaling.
        level = TntBleCommUtils.getInstance().readUInt8(buffer, 4);
    }

    public int getLevel() {
        return level;
    }

    public boolean isCharging() {
        return charging;
    }

    @NonNull
    @Override
    public String toString() {
        return "BattStatusRsp{" +
                "charging=" + charging +
                ", level=" + level +
        "} ";
    }

    @Override
    public int getBleConfirmType() {
        // Checked by the base constructor against the command type at offset 1.
        return 9;
    }
}
