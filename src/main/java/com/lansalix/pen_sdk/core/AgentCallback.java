/*
 * Groups callback types: a success flag for a sent request, a typed response handler bounded to
 * BaseRspPkgBean, and an OTA push listener for error, progress and finish.
 */
package com.lansalix.pen_sdk.core;

import com.lansalix.Constants;
import com.lansalix.pen_sdk.entity.response.BaseRspPkgBean;

public interface AgentCallback {
    interface OnRequest {
        void onCallback(boolean success);
    }

    interface OnResponse<R extends BaseRspPkgBean> {
        void onCallback(R rsp);
    }

    interface BleAgentOtaPushListener {
        void otaPushError(Constants.OtaPushError otaPushError);

        void otaPushProgress(double progress);

        void otaPushFinish();
    }

}
