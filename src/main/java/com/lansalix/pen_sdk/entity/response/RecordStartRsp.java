/*
 * Parses a reply packet of type 0x14 into a session id, a start position and a status. These are
 * read at offsets 3, 7 and 11 after the base type check.
 */
package com.lansalix.pen_sdk.entity.response;

import androidx.annotation.NonNull;

import com.lansalix.pen_sdk.utils.BleCommUtils;

import java.util.Locale;

/**
 * 0x14=RecordStartRsp
 */
public class RecordStartRsp extends BaseRspPkgBean {

        private long sessionId;
        private long start;
        private long status;

        public RecordStartRsp(byte[] bytes) throws Exception {
                super(bytes);
                this.sessionId = BleCommUtils.getInstance().readUInt32(bytes, 3);
                this.start = BleCommUtils.getInstance().readUInt32(bytes, 7);
                // Byte 11 is read here, so the packet needs at least 12 bytes.
                this.status = BleCommUtils.getInstance().readUInt8(bytes, 11);
                // start is rounded down to a multiple of 80, then any value up to 8000 becomes 0.
                // For example, 8150 gives 8080, while 8079 gives 8000 and then 0.
                if (start % 80 != 0)
                        start = start - start % 80;
                if (start <= 8000)
                        start = 0;
        }

        @Override
        public int getBleConfirmType() {
                return 0x14;
        }

        public long getSessionId() {
                return sessionId;
        }

        public long getStart() {
                return start;
        }

        public long getStatus() {
                return status;
        }

        @NonNull
        @Override
        public String toString() {
                return String.format(Locale.getDefault(),
                        "RecordStartRsp{sessionId=%d, start=%d, status=%d}",
                        sessionId, start, status);
        }
}
