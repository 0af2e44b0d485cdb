/*
 * Base class for parsed device responses. Each subclass passes the raw buffer up, and this
 * constructor rejects it unless the 16-bit command type at offset 1 equals the subclass's
 * getBleConfirmType. The subclass then reads its own fields from the later offsets.
 */
package com.torsatec.penblesdk.entity.bean.blepkg.response;

import com.torsatec.penblesdk.utils.TntBleCommUtils;

public abstract class BaseRspPkgBean {
    /**
     * Holds the runtime subclass's simple name, so the mismatch message names the concrete
     * response class.
     */
    public String tag = getClass().getSimpleName();

    public BaseRspPkgBean(byte[] buffer) {
        // Runs before any subclass field initialiser or constructor body, so getBleConfirmType
        // must not depend on instance state.
        int cmdType = TntBleCommUtils.getInstance().readUInt16(buffer, 1);
        if (cmdType != getBleConfirmType()) {
            // sneakyThrow never returns. The outer throw only satisfies the compiler, and the
            // checked Exception reaches the caller even though no constructor declares it.
            throw sneakyThrow(new Exception(tag + " Mismatch"));
        }
    }

    public abstract int getBleConfirmType();

    // 不声明地抛出受检异常
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original exception propagates unchanged.
        throw (T) thrown;
    }
}
