/*
 * Builds a command-8 packet that carries an action type code and an index, plus a long value only
 * for SETTING actions. toBytes appends these after the three-byte type-1 header from buildHeader.
 * If buildHeader returns an empty array, toBytes returns it unchanged.
 */
package com.torsatec.penblesdk.entity.packet;

import com.torsatec.penblesdk.Constants;
import com.torsatec.penblesdk.utils.TntBleCommUtils;

public class ActionPacket extends BasePacket {
    private final Constants.CommonSettings.ActionType actionType;
    private final long value;
    private final int index;

    public ActionPacket(Constants.CommonSettings.ActionType actionType, int index, long value) {
        this.actionType = actionType;
        this.index = index;
        this.value = value;
    }

    @Override
    public byte[] toBytes() {
        byte[] packet = buildHeader();
        if (packet.length <= 0) {
            return packet;
        }
        byte[] typeBytes = TntBleCommUtils.getInstance().intToOneByte(actionType.getCode());
        byte[] indexBytes = TntBleCommUtils.getInstance().intToBytes(index);
        // Actions other than SETTING send only the type and the index, so the value field has no
        // effect for them.
        if (actionType == Constants.CommonSettings.ActionType.SETTING) {
            byte[] valueBytes = TntBleCommUtils.getInstance().longToBytes(value);
            return join(packet, typeBytes, indexBytes, valueBytes);
        }
        return join(packet, typeBytes, indexBytes);
    }

    @Override
    public int getHeadType() {
        return 1;
    }

    @Override
    public int getCommandCode() {
        return 8;
    }
}
