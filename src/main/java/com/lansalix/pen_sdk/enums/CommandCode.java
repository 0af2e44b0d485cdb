/*
 * Gives each protocol code a name; getValue() returns the number to write or compare, and the enum
 * keeps no other state.
 */
package com.lansalix.pen_sdk.enums;

/**
 * Command bytes of the pen protocol (byte 8 of a request or reply frame) and the success status
 * (byte 9 of a reply). Requests are written as unpadded hex, so every command code is 0x10..0xFF.
 */
public enum CommandCode {
    /**
     * This is a status value rather than a command code, which is why it sits below the 0x10
     * floor.
     */
    RESPONSE_SUCCESS_FLAG(0x00),

    /**
     * The floor matters for unpadded hex: 0x15 is written as "15", but a code of 0x05 would become
     * the single digit "5", one character short of a byte.
     */
    BIND_DEVICE_FLAG(0x10),
    UNBIND_DEVICE_FLAG(0x11),
    UNBIND_DEVICE_BY_USER_FLAG(0x12),
    DEVICE_STATUS_AND_MESSAGE_FLAG(0x13),
    DEVICE_STATUS_FLAG(0x14),
    GET_BATTERY_FLAG(0x15),
    GET_STORAGE_FLAG(0x16),
    GET_TIMEZONE_FLAG(0x17),
    SYNC_TIME_FLAG(0x18),
    GET_FIRMWARE_VERSION_FLAG(0x19),
    GET_USER_INFO_FLAG(0x1A),
    OTA_MODE_FLAG(0x1B),
    RESET_DEVICE_FLAG(0x1C),
    SET_USB_FLAG(0x1D),
    START_RECORD_FLAG(0x20),
    STOP_RECORD_FLAG(0x21),
    STOP_RECORD_BY_USER_FLAG(0x22),
    GET_RECORD_LIST_FLAG(0x30),
    SYNC_RECORD_FLAG(0x31),
    SYNC_RECORD_FOR_ID_FLAG(0x32),
    STOP_SYNC_FLAG(0x33),
    STOP_SYNC_FILE_FLAG(0x34),
    DELETE_FILE_FLAG(0x35),
    DELETE_FILE_BY_NAME_FLAG(0x36);

    private final int value;

    CommandCode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
