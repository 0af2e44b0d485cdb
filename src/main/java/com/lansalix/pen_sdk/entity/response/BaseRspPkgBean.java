/*
 * Base for reply packet parsers: construction fails unless byte 1 of the packet equals the
 * subclass's getBleConfirmType.
 */
package com.lansalix.pen_sdk.entity.response;

import com.lansalix.pen_sdk.utils.BleCommUtils;

/**
 * 蓝牙指令回复包的通用数据解析父类
 */
public abstract class BaseRspPkgBean {

        public String simpleName = this.getClass().getSimpleName();

        public BaseRspPkgBean(byte[] bytes) throws Exception {
                // getBleConfirmType runs before subclass fields are set, so overrides must return
                // a constant.
                int type = BleCommUtils.getInstance().readInt8(bytes, 1);
                if(type != getBleConfirmType()){
                        throw new Exception(simpleName + " Mismatch");
                }
        }

        /**
         * @return 该回复包的pkg type
         */
        public abstract int getBleConfirmType();

}
