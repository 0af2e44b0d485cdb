/*
 * Generic reply that keeps the whole raw packet and whatever confirm type the caller passes in.
 */
package com.torsatec.penblesdk.entity.bean.blepkg.response;

/**
 * 其他应答
 */
public class OtherRsp extends BaseRspPkgBean {

    private int bleConfirmType;
    private byte[] data;

    public OtherRsp(byte[] dataRaw, int bleConfirmType) {
        super(dataRaw);
        // Holds the caller's array itself, so later writes to that array show through getData.
        this.data = dataRaw;
        this.bleConfirmType = bleConfirmType;
    }

    @Override
    public int getBleConfirmType() {
        return bleConfirmType;
    }

    public byte[] getData() {
        return data;
    }
}
