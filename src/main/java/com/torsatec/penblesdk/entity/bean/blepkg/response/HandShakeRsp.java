/*
 * Parses a handshake reply. The constructor reads status at offset 3, port version at offset 4 and
 * timezone at offset 6, then reads the later optional fields one by one only while the packet is
 * long enough. A shorter packet leaves the remaining fields at their defaults: timezoneMin 0, one
 * audio channel and every flag false. All fields are set only in the constructor and are read
 * through the getters and toString.
 */
package com.torsatec.penblesdk.entity.bean.blepkg.response;

import androidx.annotation.NonNull;

import com.torsatec.penblesdk.utils.TntBleCommUtils;

/**
 * 握手
 */
public class HandShakeRsp extends BaseRspPkgBean {

    private final int status;
    private final int portVersion;
    private final int timezone;
    private int timezoneMin = 0;

    private int audioChannel = 1;

    private boolean supportWifi = false;

    private boolean noNsAgc = false;

    private boolean oggAudio = false;//是否支持ogg数据格式，默认为false


    public HandShakeRsp(byte[] dataRaw) {
        super(dataRaw);
        status = TntBleCommUtils.getInstance().readUInt8(dataRaw, 3);
        portVersion = TntBleCommUtils.getInstance().readUInt16(dataRaw, 4);
        timezone = TntBleCommUtils.getInstance().readUInt8(dataRaw, 6);
        // Each nested check needs one more byte, so a field at offset n is read only when the
        // length is at least n + 1 and every earlier optional field was read too. For example, a
        // 10-byte packet sets timezoneMin, audioChannel and supportWifi but not noNsAgc or
        // oggAudio.
        if (dataRaw.length >= 8) {
            timezoneMin = TntBleCommUtils.getInstance().readUInt8(dataRaw, 7);

            if (dataRaw.length >= 9) {
                // Only the value 1 gives one channel; any other value, such as 0 or 3, gives 2.
                audioChannel = TntBleCommUtils.getInstance().readUInt8(dataRaw, 8) == 1 ? 1 : 2;
                if (dataRaw.length >= 10) {
                    supportWifi = TntBleCommUtils.getInstance().readUInt8(dataRaw, 9) == 1;
                    if (dataRaw.length >= 11){
                        noNsAgc = TntBleCommUtils.getInstance().readUInt8(dataRaw,10) == 1;
                        if (dataRaw.length>=12){
                            oggAudio = TntBleCommUtils.getInstance().readUInt8(dataRaw, 11) == 1;
                        }
                    }
                }
            }
        }
    }

    @Override
    public int getBleConfirmType() {
        return 1;
    }

    public int getAudioChannel() {
        return audioChannel;
    }

    public int getPortVersion() {
        return portVersion;
    }

    public int getStatus() {
        return status;
    }

    public int getTimezone() {
        return timezone;
    }

    public int getTimezoneMin() {
        return timezoneMin;
    }

    public boolean isNoNsAgc() {
        return noNsAgc;
    }

    public boolean isOggAudio() {
        return oggAudio;
    }

    public boolean isSupportWifi() {
        return supportWifi;
    }

    @NonNull
    @Override
    public String toString() {
        return String.format(tag + "{status=%d, portVersion=%d, timezone=%d, timezoneMin=%d, audioChannel=%d, supportWifi=%s, noNsAgc=%s, isOggAudio=%s}", status, portVersion, timezone, timezoneMin, audioChannel, supportWifi, noNsAgc, oggAudio);
    }
}
