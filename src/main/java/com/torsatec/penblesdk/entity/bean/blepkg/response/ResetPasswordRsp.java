/*
 * Builds the default password shown after a device reset from the three values at offsets 3, 4 and
 * 5. Each is padded to at least two decimal digits and separated by single spaces; for example, 1,
 * 23 and 150 give "01 23 150".
 */
package com.torsatec.penblesdk.entity.bean.blepkg.response;

import androidx.annotation.NonNull;

import com.torsatec.penblesdk.utils.TntBleCommUtils;

import java.util.Locale;

public class ResetPasswordRsp extends BaseRspPkgBean {

    //设备重置之后的默认密码
    private String defaultPassword = "";

    public ResetPasswordRsp(byte[] dataRaw) {
        super(dataRaw);
        // The field starts empty, so the three appends yield exactly three groups. Because the
        // device's default locale is passed, the digits follow that locale's numerals.
        defaultPassword += String.format(Locale.getDefault(), "%02d ", TntBleCommUtils.getInstance().readUInt8(dataRaw, 3));
        defaultPassword += String.format(Locale.getDefault(), "%02d ", TntBleCommUtils.getInstance().readUInt8(dataRaw, 4));
        defaultPassword += String.format(Locale.getDefault(), "%02d", TntBleCommUtils.getInstance().readUInt8(dataRaw, 5));
    }

    public String getDefaultPassword() {
        return defaultPassword;
    }

    @NonNull
    @Override
    public String toString() {
        return "ResetPasswordRsp{" +
                "defaultPassword=" + defaultPassword +
                '}';
    }

    @Override
    public int getBleConfirmType() {
        return 7;
    }
}
