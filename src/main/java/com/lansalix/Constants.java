/*
 * Maps numeric codes for manufacturer, device status, scan, connection and firmware-push failures,
 * record types and settings to named enum values, each carrying its code. The failure enums also
 * carry a message, and find converts an incoming code back to a value. Manufacturer, DeviceStatus
 * and SettingType return null for an unknown code, while ScanFailed, ConnectBleFailed and
 * OtaPushError fall back to a default so callers always get a value. Package-level fields repeat
 * many of the same numbers as plain ints and longs.
 */
package com.lansalix;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Locale;

public class Constants {

    /**
     * 厂商
     */
    public enum Manufacturer {
        /**
         * Codes 70 and 89 are the only ones find recognises; the same numbers also appear in the
         * MANUFACTURER_MTK and MANUFACTURER_NORDIC fields, so keep both in step when a code
         * changes.
         */
        MTK(70),
        Nordic(89),
        ;

        private long manufacturerCode;

        Manufacturer(long manufacturerCode) {
            this.manufacturerCode = manufacturerCode;
        }

        public long getManufacturerCode() {
            return manufacturerCode;
        }

        /**
         * find compares against literals rather than the stored codes, so adding a value needs a
         * new branch here too; for example find(70) gives MTK and find(71) gives null, so callers
         * must check for null.
         */
        @Nullable
        public static Manufacturer find(long manufacturerCode) {
            if (manufacturerCode == 70) {
                return MTK;
            } else if (manufacturerCode == 89) {
                return Nordic;
            } else {
                return null;
            }
        }

        /**
         * Renders as the name plus the code, e.g. MTK{manufacturerCode=70}; %d is formatted with
         * the default locale, so the digits follow that locale's numbering.
         */
        @Override
        public String toString() {
            return String.format(Locale.getDefault(), "%s{manufacturerCode=%d}", name(), manufacturerCode);
        }
    }

    /**
     * 设备状态
     */
    public enum DeviceStatus {
        /**
         * Only codes 1 and 4099 are known, and both are repeated in the DEVICE_STATUS_NONE and
         * DEVICE_STATUS_RECORDING fields.
         */
        NONE(1L),
        RECORDING(4099L),
        ;

        private long code;

        DeviceStatus(long code) {
            this.code = code;
        }

        /**
         * Any other code, e.g. find(0) or find(4098), returns null rather than falling back to
         * NONE, so an unrecognised device state stays unmapped.
         */
        @Nullable
        public static DeviceStatus find(long code) {
            if (code == 1L) {
                return NONE;
            } else if (code == 4099L) {
                return RECORDING;
            } else {
                return null;
            }
        }

        public long getCode() {
            return code;
        }

        @Override
        public String toString() {
            return String.format(Locale.getDefault(), "%s{code=%d}", name(), code);
        }
    }

    /**
     * 扫描失败
     */
    public enum ScanFailed {
        /**
         * Codes run from 1 to 4 in declaration order, and each message is display text for that
         * failure.
         */
        SCAN_FAILED_ALREADY_STARTED(1, "未能启动扫描作为BLE扫描与相同的设置已经开始了应用程序"),
        SCAN_FAILED_APPLICATION_REGISTRATION_FAILED(2, "未能启动扫描，因为无法注册应用程序"),
        SCAN_FAILED_INTERNAL_ERROR(3, "由于内部错误而无法开始扫描"),
        SCAN_FAILED_FEATURE_UNSUPPORTED(4, "由于不支持此功能，未能启动电源优化扫描"),
        ;

        /**
         * Code and message are set once in the constructor and only read through the getters and
         * toString.
         */
        private int errCode;
        private String errMsg;

        ScanFailed(int errCode, String errMsg) {
            this.errCode = errCode;
            this.errMsg = errMsg;
        }

        /**
         * Never returns null: any code outside 1 to 4, including 0 or a negative value, is
         * reported as SCAN_FAILED_INTERNAL_ERROR, so find(7) and find(3) give the same value and
         * the incoming code is lost.
         */
        @NonNull
        public static ScanFailed find(int errCode) {
            switch (errCode) {
                case 1:
                    return SCAN_FAILED_ALREADY_STARTED;
                case 2:
                    return SCAN_FAILED_APPLICATION_REGISTRATION_FAILED;
                case 3:
                    return SCAN_FAILED_INTERNAL_ERROR;
                case 4:
                    return SCAN_FAILED_FEATURE_UNSUPPORTED;
                default:
                    return SCAN_FAILED_INTERNAL_ERROR;
            }
        }

        public int getErrCode() {
            return errCode;
        }

        public String getErrMsg() {
            return errMsg;
        }

        @Override
        public String toString() {
            // Produces text such as SCAN_FAILED_INTERNAL_ERROR{errCode=3, errMsg='<message>'},
            // with the message quoted as stored.
            return String.format(Locale.getDefault(), "%s{errCode=%d, errMsg='%s'}", name(), errCode, errMsg);
        }
    }

    /**
     * 连接ble失败
     */
    public enum ConnectBleFailed {
        /**
         * Declaration order does not follow the codes: 10 and 11 sit between 5 and 6, so ordinal()
         * is not the error code; use getErrCode or find instead.
         */
        CONNECT_BLE_FAILED_TIMEOUT(1, "蓝牙连接超时"),
        CONNECT_BLE_FAILED_BLE_CONNECT_FAIL(2, "蓝牙连接失败"),
        CONNECT_BLE_FAILED_UUID_IS_EMPTY(3, "UUID为空"),
        CONNECT_BLE_FAILED_HANDSHAKE_CMD_SEND_FAIL(4, "配对相关指令发送失败"),
        CONNECT_BLE_FAILED_HANDSHAKE_FAIL(5, "配对失败"),
        CONNECT_BLE_FAILED_HANDSHAKE_FAIL_DEVICE_RECORDING(10, "正在录音，用户暂时无法确认"),
        CONNECT_BLE_FAILED_HANDSHAKE_FAIL_USER_REFUSE(11, "用户手动拒绝"),
        CONNECT_BLE_FAILED_PROTOCOL_VERSION_NOT_MATCH(6, "配对相关指令发送失败"),
        CONNECT_BLE_FAILED_APP_KEY_NOT_MATCH(7, "APPKey校验失败"),
        CONNECT_BLE_FAILED_SN_NOT_MATCH(8, "设备号校验失败"),
        CONNECT_BLE_FAILED_SYNC_TIME_FAIL(9, "同步时间失败"),
        ;

        private int errCode;
        private String errMsg;

        ConnectBleFailed(int errCode, String errMsg) {
            this.errCode = errCode;
            this.errMsg = errMsg;
        }

        /**
         * Unknown codes, e.g. 0 or 12, map to CONNECT_BLE_FAILED_BLE_CONNECT_FAIL (code 2), so
         * find never returns null, but an unrecognised failure looks the same as a plain connect
         * failure.
         */
        @NonNull
        public static ConnectBleFailed find(int errCode) {
            switch (errCode) {
                case 1:
                    return CONNECT_BLE_FAILED_TIMEOUT;
                case 2:
                    return CONNECT_BLE_FAILED_BLE_CONNECT_FAIL;
                case 3:
                    return CONNECT_BLE_FAILED_UUID_IS_EMPTY;
                case 4:
                    return CONNECT_BLE_FAILED_HANDSHAKE_CMD_SEND_FAIL;
                case 5:
                    return CONNECT_BLE_FAILED_HANDSHAKE_FAIL;
                case 6:
                    return CONNECT_BLE_FAILED_PROTOCOL_VERSION_NOT_MATCH;
                case 7:
                    return CONNECT_BLE_FAILED_APP_KEY_NOT_MATCH;
                case 8:
                    return CONNECT_BLE_FAILED_SN_NOT_MATCH;
                case 9:
                    return CONNECT_BLE_FAILED_SYNC_TIME_FAIL;
                case 10:
                    return CONNECT_BLE_FAILED_HANDSHAKE_FAIL_DEVICE_RECORDING;
                case 11:
                    return CONNECT_BLE_FAILED_HANDSHAKE_FAIL_USER_REFUSE;
                default:
                    return CONNECT_BLE_FAILED_BLE_CONNECT_FAIL;
            }
        }

        public int getErrCode() {
            return errCode;
        }

        public String getErrMsg() {
            return errMsg;
        }

        @Override
        public String toString() {
            return String.format(Locale.getDefault(), "%s{errCode=%d, errMsg='%s'}", name(), errCode, errMsg);
        }
    }

    /**
     * Firmware-push failure codes 1 to 15; declaration order again differs from code order (14 is
     * declared third and 11 before 9), so rely on errCode rather than ordinal.
     */
    public enum OtaPushError {
        OTA_PUSH_ERROR_RESTART(1, "重复提交"),
        OTA_PUSH_ERROR_SEND_BLE_FAIL(2, "蓝牙发送失败"),
        OTA_PUSH_ERROR_SEND_BLE_COMMAND_FAIL(14, "蓝牙指令发送失败"),
        OTA_PUSH_ERROR_FILE_NOT_EXISTS(3, "文件不存在"),
        OTA_PUSH_ERROR_FILE_ERROR(4, "文件错误"),
        OTA_PUSH_ERROR_USER_INTERRUPT(5, "手动中断"),
        OTA_PUSH_ERROR_DEVICE_UPGRADE_FAIL(6, "升级失败"),
        OTA_PUSH_ERROR_DEVICE_VERSION_NOT_MATCH(7, "版本信息不匹配"),
        OTA_PUSH_ERROR_DEVICE_FLASH_WRITE_FAIL(8, "FLASH写失败"),
        OTA_PUSH_ERROR_OTA_FILE_SIZE_TOO_LARGE(11, "升级包过大"),
        OTA_PUSH_ERROR_DEVICE_WRITE_MORE_COUNT(9, "尝试次数过多"),
        OTA_PUSH_ERROR_DEVICE_U_DISK_MODE(10, "U盘模式"),
        OTA_PUSH_ERROR_BT_DISCONNECT(12, "蓝牙断开"),
        OTA_PUSH_ERROR_DEVICE_RECORDING(13, "设备正在录音"),
        OTA_PUSH_ERROR_DEVICE_SPACE_LOW(15, "设备剩余空间不足"),
        ;

        private int errCode;
        private String errMsg;

        OtaPushError(int errCode, String errMsg) {
            this.errCode = errCode;
            this.errMsg = errMsg;
        }

        /**
         * Any code outside 1 to 15 maps to OTA_PUSH_ERROR_SEND_BLE_FAIL (code 2), so find(16) and
         * find(2) return the same value.
         */
        @NonNull
        public static OtaPushError find(int errCode) {
            switch (errCode) {
                case 1:
                    return OTA_PUSH_ERROR_RESTART;
                case 2:
                    return OTA_PUSH_ERROR_SEND_BLE_FAIL;
                case 3:
                    return OTA_PUSH_ERROR_FILE_NOT_EXISTS;
                case 4:
                    return OTA_PUSH_ERROR_FILE_ERROR;
                case 5:
                    return OTA_PUSH_ERROR_USER_INTERRUPT;
                case 6:
                    return OTA_PUSH_ERROR_DEVICE_UPGRADE_FAIL;
                case 7:
                    return OTA_PUSH_ERROR_DEVICE_VERSION_NOT_MATCH;
                case 8:
                    return OTA_PUSH_ERROR_DEVICE_FLASH_WRITE_FAIL;
                case 9:
                    return OTA_PUSH_ERROR_DEVICE_WRITE_MORE_COUNT;
                case 10:
                    return OTA_PUSH_ERROR_DEVICE_U_DISK_MODE;
                case 11:
                    return OTA_PUSH_ERROR_OTA_FILE_SIZE_TOO_LARGE;
                case 12:
                    return OTA_PUSH_ERROR_BT_DISCONNECT;
                case 13:
                    return OTA_PUSH_ERROR_DEVICE_RECORDING;
                case 14:
                    return OTA_PUSH_ERROR_SEND_BLE_COMMAND_FAIL;
                case 15:
                    return OTA_PUSH_ERROR_DEVICE_SPACE_LOW;
                default:
                    return OTA_PUSH_ERROR_SEND_BLE_FAIL;
            }
        }

        public int getErrCode() {
            return errCode;
        }

        public String getErrMsg() {
            return errMsg;
        }

        @Override
        public String toString() {
            return String.format(Locale.getDefault(), "%s{errCode=%d, errMsg='%s'}", name(), errCode, errMsg);
        }
    }

    /*package*/ long MANUFACTURER_MTK = 70;
    /*package*/ long MANUFACTURER_NORDIC = 89;

    /*package*/ long DEVICE_STATUS_NONE = 1L;
    /*package*/ long DEVICE_STATUS_RECORDING = 4099L;

    /*package*/ int OPUS_FRAME_SIZE = 80;
    /*package*/ int MIN_BYTE_SIZE = 2;

    /*package*/ int TIMEOUT = 1;
    /*package*/ int UUID_IS_EMPTY = 3;
    /*package*/ int BLE_CONNECT_FAIL = 2;
    /*package*/ int HANDSHAKE_CMD_SEND_FAIL = 4;
    /*package*/ int HANDSHAKE_FAIL = 5;
    /*package*/ int HANDSHAKE_FAIL_DEVICE_RECORDING = 10;
    /*package*/ int HANDSHAKE_FAIL_USER_REFUSE = 11;
    /*package*/ int PROTOCOL_VERSION_NOT_MATCH = 6;
    /*package*/ int APP_KEY_NOT_MATCH = 7;
    /*package*/ int SN_NOT_MATCH = 8;
    /*package*/ int SYNC_TIME_FAIL = 9;

    /**
     * Interface members are implicitly public static final, so these are compile-time int
     * constants: 1 for a normal record and 2 for an immediate one.
     */
    public interface RecordType {
        int NORMAL_RECORD =1;
        int IMMEDIATE_RECORD = 2;
    }

    /**
     * Enums nested in an interface are implicitly public and static, so callers reach them as
     * Constants.CommonSettings.ActionType and Constants.CommonSettings.SettingType.
     */
    public interface CommonSettings {
        /**
         * ActionType has no find method; only getCode turns a value into its number, 1 for READ
         * and 2 for SETTING.
         */
        enum ActionType {
            READ(1),
            SETTING(2)
            ;

            private int code;

            ActionType(int code) {
                this.code = code;
            }

            public int getCode() {
                return code;
            }

        }

        enum SettingType {
            BACK_LIGHT_TIME(1),
            BACK_LIGHT_BRIGHTNESS(2),
            LANGUAGE(3),
            AUTO_DELETE_RECORD_FILE(4),
            ;

            private int code;

            public int getCode() {
                return code;
            }

            SettingType(int code) {
                this.code = code;
            }

            public static SettingType find(int code) {
                switch (code) {
                    case 1:
                        return BACK_LIGHT_TIME;
                    case 2:
                        return BACK_LIGHT_BRIGHTNESS;
                    case 3:
                        return LANGUAGE;
                    case 4:
                        return AUTO_DELETE_RECORD_FILE;
                    default:
                        return null;
                }
            }
        }
    }

    /*package*/ int ERROR_CODE_RESTART = 1;
    /*package*/ int ERROR_CODE_SEND_BLE_FAIL = 2;
    /*package*/ int ERROR_CODE_FILE_NOT_EXISTS = 3;
    /*package*/ int ERROR_CODE_FILE_ERROR = 4;
    /*package*/ int ERROR_CODE_USER_INTERRUPT = 5;
    /*package*/ int ERROR_CODE_DEVICE_UPGRADE_FAIL = 6;
    /*package*/ int ERROR_CODE_DEVICE_VERSION_NOT_MATCH = 7;
    /*package*/ int ERROR_CODE_DEVICE_FLASH_WRITE_FAIL = 8;
    /*package*/ int ERROR_CODE_DEVICE_WRITE_MORE_COUNT = 9;
    /*package*/ int ERROR_CODE_DEVICE_U_DISK_MODE = 10;
    /*package*/ int ERROR_CODE_OTA_FILE_SIZE_TOO_LARGE = 11;
    /*package*/ int ERROR_CODE_BT_DISCONNECT = 12;
    /*package*/ int ERROR_CODE_DEVICE_RECORDING = 13;
    /*package*/ int ERROR_CODE_SEND_BLE_COMMAND_FAIL = 14;
    /*package*/ int ERROR_CODE_DEVICE_SPACE_LOW = 15;


}
