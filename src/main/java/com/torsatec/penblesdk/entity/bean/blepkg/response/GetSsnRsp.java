/*
 * Parses the pen's SSN response, command type 2. The SSN is a text field of up to 56 bytes that
 * ends at the first NUL in offsets 3–58. An optional version name follows at offset 59.
 */
package com.torsatec.penblesdk.entity.bean.blepkg.response;

import androidx.annotation.NonNull;

import com.torsatec.penblesdk.utils.TntBleCommUtils;

import java.util.Locale;

/**
 * 获取笔的SSN
 */
public class GetSsnRsp extends BaseRspPkgBean {
    private final String ssn;
    private String versionName;

    public GetSsnRsp(byte[] buffer) {
        super(buffer);
        // Starting at 3 means "no terminator found"; the loop reads offsets 3–58 unless it finds a
        // 0 earlier.
        int end = 3;
        for (int i = 3; i < 59; i++) {
            if (buffer[i] == 0) {
                end = i;
                break;
            }
        }
        // A missing terminator takes all 56 bytes. A NUL at offset 3 also leaves end at 3, so it
        // too takes all 56 bytes.
        if (end == 3) {
            end = 59;
        }
        // Decoded with the platform default charset, with no trimming.
        ssn = new String(buffer, 3, end - 3);
        // When the buffer is 59 bytes or shorter, versionName stays null rather than empty.
        if (buffer.length > 59) {
            versionName = new String(buffer, 59, 1);
            // The 24-bit value at offsets 60–62 is padded to four digits, so the buffer needs 63
            // bytes once this branch runs.
            versionName += String.format(Locale.getDefault(), "%04d", TntBleCommUtils.getInstance().readUInt24(buffer, 60));
        }
    }

    public String getSsn() {
        return ssn;
    }

    public String getVersionName() {
        return versionName;
    }

    @NonNull
    @Override
    public String toString() {
        return String.format("GetSsnRsp{ssn='%s', versionName='%s'}", ssn, versionName);
    }

    @Override
    public int getBleConfirmType() {
        return 2;
    }
}
