/*
 * Names each failure number once; getValue() gives the number to compare against or to report.
 */
package com.lansalix.pen_sdk.enums;

/**
 * Failure statuses: the status byte of a pen reply (1..0xFF; 0 is success) and, above the byte
 * range, the failures the app side detects itself.
 */
public enum ErrorCode {
    SEND_ERROR_CODE(0x01),
    WRITE_ERROR_CODE(0x02),
    LOW_BATTERY_CODE(0x03),
    NOT_SUPPORT_CODE(0x04),
    NOT_VALID_CODE(0x05),
    BUSY_CODE(0x06),
    NOT_WARRANT_CODE(0x07),
    UNKNOWN_CODE(0x08),
    UNBIND_CODE(0x09),
    RECORDING_CODE(0x0A),
    PLAYING_CODE(0x0B),
    BIND_FAIL(0x0C),
    BIND_FAILED_USER_REFUSE(0x0D),
    OPERATE_FAST_CODE(0x0E),
    GET_STORAGE_FAIL(0x0F),
    START_RECORD_FAIL(0x10),
    SEND_FILE_FAIL(0x11),
    START_RECORD_FAIL_DEVICE_ERROR(0x12),
    START_RECORD_FAIL_NO_STORAGE(0x13),
    START_RECORD_FAIL_PLAYING(0x14),

    /**
     * These sit above 0xFF, so no reply status byte can ever equal them: 0x101 is 257, while the
     * largest byte value is 255.
     */
    CONNECT_OUT_TIME(0x101),
    CONNECT_FAIL(0x102);

    private final int value;

    ErrorCode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
