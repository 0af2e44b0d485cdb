/*
 * Parses a reply packet whose type byte must equal 0x32 into a uid, a status and an optional
 * version name. The base constructor checks the type first, then the fields are read at fixed
 * offsets through BleCommUtils.
 */
package com.lansalix.pen_sdk.entity.response;

import androidx.annotation.NonNull;

import com.lansalix.pen_sdk.utils.BleCommUtils;

import java.util.Locale;

public class AppFotaPushRsp extends BaseRspPkgBean {
    private int status;
    private long uid;
    private String versionName = "";

    public AppFotaPushRsp(byte[] bytes) throws Exception {
        super(bytes);
        this.uid = BleCommUtils.getInstance().readUInt32(bytes, 3);
        // Packets under 10 bytes read status from byte 7 with readInt8, and longer packets read it
        // with readUInt8.
        if (bytes.length < 10) {
            this.status = BleCommUtils.getInstance().readInt8(bytes, 7);
        }else {
            this.status = BleCommUtils.getInstance().readUInt8(bytes, 7);
            if (bytes.length >= 13){
                // This needs at least 13 bytes. Byte 9 becomes one character, then the 16-bit
                // value at offset 10 is padded to four digits, so 42 gives the suffix 0042.
                // Shorter packets keep the empty name.
                this.versionName = new String(bytes, 9, 1);
                this.versionName += String.format(Locale.getDefault(), "%04d", BleCommUtils.getInstance().readUInt16(bytes, 10));
            }
        }
    }

    @Override
    public int getBleConfirmType() {
        return 0x32;
    }

    public long getUid() {
        return uid;
    }

    public int getStatus() {
        return status;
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
}
