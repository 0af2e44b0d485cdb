/*
 * Response whose raw bytes go whole to the BaseRspPkgBean constructor, which may throw; this
 * subclass adds only a fixed confirm type of 30 and a toString that prints no fields.
 */
package com.lansalix.pen_sdk.ble.data;

import androidx.annotation.NonNull;

import com.lansalix.pen_sdk.entity.response.BaseRspPkgBean;

/**
 * 停止同步录音文件
 */

public class SyncRecFileStopRsp extends BaseRspPkgBean {

    public SyncRecFileStopRsp(byte[] rspPkgBean) throws Exception {
        super(rspPkgBean);
    }

    @Override
    public int getBleConfirmType() {
        return 30;
    }

    @NonNull
    @Override
    public String toString() {
        return "SyncRecFileStopRsp{" +
                '}';
    }
}
