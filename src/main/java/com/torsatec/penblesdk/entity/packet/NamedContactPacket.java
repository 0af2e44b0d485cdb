/*
 * Builds a command-50 packet: the type-1 header, the entry id, two letter-plus-number codes split
 * from label and alias, the time, and the kind. Every value goes through TntBleCommUtils encoders
 * before it is joined.
 */
package com.torsatec.penblesdk.entity.packet;

import com.torsatec.penblesdk.utils.TntBleCommUtils;

public class NamedContactPacket extends BasePacket {
    private final String label;
    private final String alias;
    private final long time;
    private final long entryId;
    private final int kind;

    public NamedContactPacket(long entryId, String label, String alias, long time, int kind) {
        this.entryId = entryId;
        this.label = label;
        this.alias = alias;
        this.time = time;
        this.kind = kind;
    }

    @Override
    public byte[] toBytes() {
        byte[] bytes = buildHeader();
        if (bytes.length <= 0) {
            return bytes;
        }
        byte[] id = TntBleCommUtils.getInstance().longToBytes(entryId);
        // These defaults are used when a string is null or shorter than two characters: one zero
        // byte for the letter and three zero bytes for the number.
        byte[] item1 = new byte[]{0};

        byte[] code1 = new byte[]{0, 0, 0};
        byte[] item2 = new byte[]{0};
        byte[] code2 = new byte[]{0, 0, 0};

        // The first character is sent as its default-charset bytes, and the rest is parsed as a
        // decimal int into three bytes; for example, "A12" gives "A" and intToThreeBytes(12). A
        // non-numeric remainder throws NumberFormatException, which nothing here catches, so it
        // leaves toBytes.
        if (label != null && label.length() > 1) {
            item1 = label.substring(0, 1).getBytes();
            code1 = TntBleCommUtils.getInstance().intToThreeBytes(Integer.valueOf(label.substring(1)));
        }
        if (alias != null && alias.length() > 1) {
            item2 = alias.substring(0, 1).getBytes();
            code2 = TntBleCommUtils.getInstance().intToThreeBytes(Integer.valueOf(alias.substring(1)));
        }

        byte[] quickAccess1 = item1;
        byte[] quickAccess2 = code1;
        byte[] quickAccess3 = item2;
        byte[] quickAccess4 = code2;
        byte[] quickTime = TntBleCommUtils.getInstance().longToBytes(time);
        // kind is encoded with intToBytes rather than as a single byte.
        byte[] kindByte = TntBleCommUtils.getInstance().intToBytes(kind);

        bytes = join(bytes, id,
                quickAccess1, quickAccess2,
                quickAccess3, quickAccess4,
                quickTime, kindByte);

        return bytes;
    }

    @Override
    public int getHeadType() {
        return 1;
    }

    @Override
    public int getCommandCode() {
        return 50;
    }
}
