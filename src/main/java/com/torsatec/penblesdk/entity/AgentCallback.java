/*
 * Callback contracts for the SDK. They report a boolean outcome for a sent request, a typed
 * response for BLE or Wi-Fi packets that may be null, and progress, speed, error and finish events
 * while an OTA update is pushed.
 */
package com.torsatec.penblesdk.entity;

import androidx.annotation.Nullable;

import com.torsatec.penblesdk.Constants;
import com.torsatec.penblesdk.entity.bean.wifipkg.response.BaseRspPkgBean;

public interface AgentCallback {

    interface OnRequest {
        void onCallback(boolean result);
    }

    /**
     * The bound names the BLE response bean by its full package, since the imported BaseRspPkgBean
     * is the Wi-Fi one that OnResponseWifi uses.
     */
    interface OnResponse<R extends com.torsatec.penblesdk.entity.bean.blepkg.response.BaseRspPkgBean> {
        void onCallback(@Nullable R rsp);
    }

    interface OnResponseWifi<R extends BaseRspPkgBean> {
        void onCallback(@Nullable R rsp);
    }

    interface BleAgentOtaPushListener {

        void otaPushError(Constants.OtaPushError error);

        void otaPushProgress(double progress);

        void otaPushSpeed(double speed, double avg);

        void otaPushFinish();


    }
}
