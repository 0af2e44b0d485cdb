/*
 * Builds outgoing request packets. Each subclass supplies a JSON body and a command type.
 * buildPacket converts the JSON to bytes and prepends an 8-byte header of total length, protocol
 * version, command type and body length.
 */
package com.torsatec.penblesdk.entity.request2;

import androidx.annotation.NonNull;

import com.torsatec.penblesdk.impl.wifi.WifiAgentImpl;
import com.torsatec.penblesdk.utils.ByteUtils;
import com.torsatec.penblesdk.utils.TntBleCommUtils;
import com.torsatec.penblesdk.utils.TntBleLog;

import org.json.JSONObject;

public abstract class BaseReqPkgBean {
    /**
     * The concrete request's class name, used as the log tag.
     */
    public String tag = getClass().getSimpleName();
    /**
     * Copied from WifiAgentImpl.pduVersion when the object is created, so later changes to that
     * field do not affect requests already built.
     */
    private int protocolVersion = WifiAgentImpl.pduVersion;

    public byte[] concat(byte[]... values) {
        return ByteUtils.concat(values);
    }

    public byte[] buildPacket() {
        // The body uses the default charset, and its length is counted in bytes, not characters.
        byte[] contentData = getPkgJson().toString().getBytes();
        int contentLength = contentData.length;
        // Layout: 3 bytes total length, 1 byte version, 2 bytes command type and 2 bytes body
        // length, for 8 in all.
        byte[] headerData = new byte[8];
        try {
            // 包头：总长度 + 协议版本 + 命令类型 + 内容长度
            int index = 0;
            // Each write returns the next offset for the following field. The total includes the
            // header, so a 20-byte body gives 28.
            index = TntBleCommUtils.getInstance().writeUInt24(headerData, index, contentLength + headerData.length);
            index = TntBleCommUtils.getInstance().writeUInt8(headerData, index, protocolVersion);
            index = TntBleCommUtils.getInstance().writeUInt16(headerData, index, getCmdType());
            // This write's returned offset is not needed because it is the last field.
            TntBleCommUtils.getInstance().writeUInt16(headerData, index, contentLength);
        } catch (Exception e) {
            TntBleLog.e(tag + "- packHead : ", e);
        }
        return concat(headerData, contentData);
    }

    public byte[] toBytes() {
        return buildPacket();
    }

    @NonNull
    public abstract JSONObject getPkgJson();

    public abstract int getCmdType();
}
