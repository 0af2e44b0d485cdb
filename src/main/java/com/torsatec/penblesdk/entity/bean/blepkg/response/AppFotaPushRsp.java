/*
 * Parses the device's response to the command that starts an upgrade, command type 50. The buffer
 * length selects the layout. A short buffer carries a 16-bit status, and a longer one carries an
 * 8-bit status that may be followed by a version name.
 */
package com.torsatec.penblesdk.entity.bean.blepkg.response;

import androidx.annotation.NonNull;

import com.torsatec.penblesdk.utils.TntBleCommUtils;

import java.util.Locale;

/**
 * 升级开始指令的响应
 */
public class AppFotaPushRsp extends BaseRspPkgBean {
    //session id
    private final long uid;
    /**
     * Its width depends on the buffer length: 16 bits below 10 bytes, 8 bits otherwise.
     */
    private final int status;
    /**
     * Initialised to an empty string so that the getter and toString never see null when no
     * version is present.
     */
    private String versionName = "";

    public AppFotaPushRsp(byte[] buffer) {
        super(buffer);
        uid = TntBleCommUtils.getInstance().readUInt32(buffer, 3);
        // A 9-byte buffer reads the status from offsets 7–8, while a buffer of 10 or more bytes
        // reads only offset 7.
        if(buffer.length < 10) {
            status = TntBleCommUtils.getInstance().readUInt16(buffer, 7);
        } else {
            status = TntBleCommUtils.getInstance().readUInt8(buffer, 7);
            // Twelve bytes are needed so that the 24-bit value at offsets 9–11 exists.
            if (buffer.length >= 12) {
                // Byte 8 becomes a one-character prefix, decoded with the platform default
                // charset.
                versionName = new String(buffer, 8, 1);
                // The 24-bit number is zero-padded to at least four digits; for example, a value
                // of 12 adds "0012" after the prefix.
                versionName += String.format(Locale.getDefault(), "%04d", TntBleCommUtils.getInstance().readUInt24(buffer, 9));
            }
        }
    }

    public int getStatus() {
        return status;
    }

    public long getUid() {
        return uid;
    }

    public String getVersionName() {
        return versionName;
    }

    @NonNull
    @Override
    public String toString() {
        return "AppFotaPushRsp{" +
                "uid=" + uid +
                ", status=" + status +
                ", versionName='" + versionName + '\'' +
                '}';
    }

    @Override
    public int getBleConfirmType() {
        return 50;
    }
}
