// Replacement for unserved FastBle (com.clj.fastble): a thin layer over the in-tree BLE core
// com.lansalix.pen_sdk.ble.
package com.clj.fastble.scan;

import java.util.UUID;

public class BleScanRuleConfig {

    private final com.lansalix.pen_sdk.ble.scan.BleScanRuleConfig core;

    private BleScanRuleConfig(com.lansalix.pen_sdk.ble.scan.BleScanRuleConfig core) {
        this.core = core;
    }

    public com.lansalix.pen_sdk.ble.scan.BleScanRuleConfig getCore() {
        return core;
    }

    public static class Builder {
        private final com.lansalix.pen_sdk.ble.scan.BleScanRuleConfig.Builder core =
                new com.lansalix.pen_sdk.ble.scan.BleScanRuleConfig.Builder();

        public Builder setServiceUuids(UUID[] uuids) {
            core.setServiceUuids(uuids);
            return this;
        }

        public Builder setScanTimeOut(long timeOut) {
            core.setScanTimeOut(timeOut);
            return this;
        }

        public BleScanRuleConfig build() {
            return new BleScanRuleConfig(core.build());
        }
    }
}
