/*
 * Collects the SDK's numeric codes and turns them into typed values. Plain int and long constants
 * name the codes, and each nested enum pairs one of those codes with a Chinese message or a raw
 * value. Each enum's static find maps a received number back to a constant. The failure enums fall
 * back to a default constant for codes they do not list, while Manufacturer, DeviceStatus and
 * SettingType return null instead. The same number means different things in different groups, so
 * a code must be decoded with the find of the group it came from.
 */
package com.torsatec.penblesdk;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Locale;

/**
 * Interface fields are implicitly public static final and nested enums and interfaces are
 * implicitly static, so every member is reachable as Constants.X or by simple name from any
 * implementing type.
 */
public interface Constants {

    int MIN_BYTE_SIZE = 2;


    /**
     * OTA push failure codes, 1 to 15. All but ERROR_CODE_SEND_BLE_FAIL are case labels in
     * OtaPushError.find, so giving two of those the same value would stop that switch from
     * compiling.
     */
    int ERROR_CODE_RESTART = 1;

    /**
     * Has no case of its own in OtaPushError.find; find reaches it through the default branch,
     * which also catches every unlisted code.
     */
    int ERROR_CODE_SEND_BLE_FAIL = 2;

    int ERROR_CODE_FILE_NOT_EXISTS = 3;

    int ERROR_CODE_FILE_ERROR = 4;

    int ERROR_CODE_USER_INTERRUPT = 5;

    int ERROR_CODE_DEVICE_UPGRADE_FAIL = 6;

    int ERROR_CODE_DEVICE_VERSION_NOT_MATCH = 7;

    int ERROR_CODE_DEVICE_FLASH_WRITE_FAIL = 8;

    int ERROR_CODE_DEVICE_WRITE_MORE_COUNT = 9;

    int ERROR_CODE_DEVICE_U_DISK_MODE = 10;

    int ERROR_CODE_OTA_FILE_SIZE_TOO_LARGE = 11;

    int ERROR_CODE_BT_DISCONNECT = 12;

    int ERROR_CODE_DEVICE_RECORDING = 13;

    int ERROR_CODE_SEND_BLE_COMMAND_FAIL = 14;

    int ERROR_CODE_DEVICE_SPACE_LOW = 15;


    /**
     * Each constant carries its numeric code and a Chinese message. Declaration order differs from
     * code order: RESTART has ordinal 0 but code 1, and SEND_BLE_COMMAND_FAIL has ordinal 2 but
     * code 14. Use getErrCode rather than ordinal() when a number is needed.
     */
    @SuppressWarnings({"unused"})
    enum OtaPushError {

        OTA_PUSH_ERROR_RESTART(ERROR_CODE_RESTART, "重复提交"),

        OTA_PUSH_ERROR_SEND_BLE_FAIL(ERROR_CODE_SEND_BLE_FAIL, "蓝牙发送失败"),

        OTA_PUSH_ERROR_SEND_BLE_COMMAND_FAIL(ERROR_CODE_SEND_BLE_COMMAND_FAIL, "蓝牙指令发送失败"),

        OTA_PUSH_ERROR_FILE_NOT_EXISTS(ERROR_CODE_FILE_NOT_EXISTS, "文件不存在"),

        OTA_PUSH_ERROR_FILE_ERROR(ERROR_CODE_FILE_ERROR, "文件错误"),

        OTA_PUSH_ERROR_USER_INTERRUPT(ERROR_CODE_USER_INTERRUPT, "手动中断"),

        OTA_PUSH_ERROR_DEVICE_UPGRADE_FAIL(ERROR_CODE_DEVICE_UPGRADE_FAIL, "升级失败"),

        OTA_PUSH_ERROR_DEVICE_VERSION_NOT_MATCH(ERROR_CODE_DEVICE_VERSION_NOT_MATCH, "版本信息不匹配"),

        OTA_PUSH_ERROR_DEVICE_FLASH_WRITE_FAIL(ERROR_CODE_DEVICE_FLASH_WRITE_FAIL, "FLASH写失败"),

        OTA_PUSH_ERROR_OTA_FILE_SIZE_TOO_LARGE(ERROR_CODE_OTA_FILE_SIZE_TOO_LARGE, "升级包过大"),

        OTA_PUSH_ERROR_DEVICE_WRITE_MORE_COUNT(ERROR_CODE_DEVICE_WRITE_MORE_COUNT, "尝试次数过多"),

        OTA_PUSH_ERROR_DEVICE_U_DISK_MODE(ERROR_CODE_DEVICE_U_DISK_MODE, "U盘模式"),

        OTA_PUSH_ERROR_BT_DISCONNECT(ERROR_CODE_BT_DISCONNECT, "蓝牙断开"),

        OTA_PUSH_ERROR_DEVICE_RECORDING(ERROR_CODE_DEVICE_RECORDING, "设备正在录音"),

        OTA_PUSH_ERROR_DEVICE_SPACE_LOW(ERROR_CODE_DEVICE_SPACE_LOW, "设备剩余空间不足");


        private final int errCode;

        private final String errMsg;


        OtaPushError(int errCode, String errMsg) {

            this.errCode = errCode;

            this.errMsg = errMsg;

        }


        // Returns the number given to the constructor, which is the value find accepts. For every
        // constant here, find(c.getErrCode()) returns c again, because SEND_BLE_FAIL's code 2
        // falls to the default branch that yields SEND_BLE_FAIL.
        public int getErrCode() {

            return errCode;

        }


        public String getErrMsg() {

            return errMsg;

        }


        // Every branch returns a constant, so the result is never null. For example, find(12)
        // gives OTA_PUSH_ERROR_BT_DISCONNECT, while find(0) or find(99) gives
        // OTA_PUSH_ERROR_SEND_BLE_FAIL, whose getErrCode is 2. The result's code can therefore
        // differ from the input.
        @NonNull

        public static OtaPushError find(int t){

            switch (t){

                case ERROR_CODE_RESTART:
                    return OTA_PUSH_ERROR_RESTART;

                case ERROR_CODE_FILE_NOT_EXISTS:
                    return OTA_PUSH_ERROR_FILE_NOT_EXISTS;

                case ERROR_CODE_FILE_ERROR:
                    return OTA_PUSH_ERROR_FILE_ERROR;

                case ERROR_CODE_USER_INTERRUPT:
                    return OTA_PUSH_ERROR_USER_INTERRUPT;

                case ERROR_CODE_DEVICE_UPGRADE_FAIL:
                    return OTA_PUSH_ERROR_DEVICE_UPGRADE_FAIL;

                case ERROR_CODE_DEVICE_VERSION_NOT_MATCH:
                    return OTA_PUSH_ERROR_DEVICE_VERSION_NOT_MATCH;

                case ERROR_CODE_DEVICE_FLASH_WRITE_FAIL:
                    return OTA_PUSH_ERROR_DEVICE_FLASH_WRITE_FAIL;

                case ERROR_CODE_DEVICE_WRITE_MORE_COUNT:
                    return OTA_PUSH_ERROR_DEVICE_WRITE_MORE_COUNT;

                case ERROR_CODE_DEVICE_U_DISK_MODE:
                    return OTA_PUSH_ERROR_DEVICE_U_DISK_MODE;

                case ERROR_CODE_OTA_FILE_SIZE_TOO_LARGE:
                    return OTA_PUSH_ERROR_OTA_FILE_SIZE_TOO_LARGE;

                case ERROR_CODE_BT_DISCONNECT:
                    return OTA_PUSH_ERROR_BT_DISCONNECT;

                case ERROR_CODE_DEVICE_RECORDING:
                    return OTA_PUSH_ERROR_DEVICE_RECORDING;

                case ERROR_CODE_SEND_BLE_COMMAND_FAIL:
                    return OTA_PUSH_ERROR_SEND_BLE_COMMAND_FAIL;

                case ERROR_CODE_DEVICE_SPACE_LOW:
                    return OTA_PUSH_ERROR_DEVICE_SPACE_LOW;

                default:
                    return OTA_PUSH_ERROR_SEND_BLE_FAIL;

            }

        }


        @Override

        public String toString(){

            // Builds text such as OTA_PUSH_ERROR_BT_DISCONNECT{errCode=12, errMsg='蓝牙断开'}. The
            // default locale is passed, so %d is rendered with that locale's digits.
            return String.format(Locale.getDefault(),

                    "%s{errCode=%d, errMsg='%s'}", name(), errCode, errMsg);

        }

    }


    /**
     * Connection failure codes, 1 to 11. They are used by ConnectBleFailed, and four of them also
     * by ConnectWifiFailed. The values overlap the OTA codes numerically, so 2 here is not
     * ERROR_CODE_SEND_BLE_FAIL.
     */
    int TIMEOUT = 1;

    int BLE_CONNECT_FAIL = 2;

    int UUID_IS_EMPTY = 3;

    int HANDSHAKE_CMD_SEND_FAIL = 4;

    int HANDSHAKE_FAIL = 5;

    int PROTOCOL_VERSION_NOT_MATCH = 6;

    int APP_KEY_NOT_MATCH = 7;

    int SN_NOT_MATCH = 8;

    int SYNC_TIME_FAIL = 9;

    int HANDSHAKE_FAIL_DEVICE_RECORDING = 10;

    int HANDSHAKE_FAIL_USER_REFUSE = 11;


    /**
     * Pairs each connection failure code with a Chinese message. As in OtaPushError, declaration
     * order does not follow code order, so ordinal() and getErrCode differ.
     */
    @SuppressWarnings({"unused"})
    enum ConnectBleFailed {

        CONNECT_BLE_FAILED_TIMEOUT(TIMEOUT, "蓝牙连接超时"),

        CONNECT_BLE_FAILED_BLE_CONNECT_FAIL(BLE_CONNECT_FAIL, "蓝牙连接失败"),

        CONNECT_BLE_FAILED_UUID_IS_EMPTY(UUID_IS_EMPTY, "UUID为空"),

        CONNECT_BLE_FAILED_HANDSHAKE_CMD_SEND_FAIL(HANDSHAKE_CMD_SEND_FAIL, "配对相关指令发送失败"),

        CONNECT_BLE_FAILED_HANDSHAKE_FAIL(HANDSHAKE_FAIL, "配对失败"),

        CONNECT_BLE_FAILED_HANDSHAKE_FAIL_DEVICE_RECORDING(HANDSHAKE_FAIL_DEVICE_RECORDING, "正在录音，用户暂时无法确认"),

        CONNECT_BLE_FAILED_HANDSHAKE_FAIL_USER_REFUSE(HANDSHAKE_FAIL_USER_REFUSE, "用户手动拒绝"),

        CONNECT_BLE_FAILED_PROTOCOL_VERSION_NOT_MATCH(PROTOCOL_VERSION_NOT_MATCH, "配对相关指令发送失败"),

        CONNECT_BLE_FAILED_APP_KEY_NOT_MATCH(APP_KEY_NOT_MATCH, "APPKey校验失败"),

        CONNECT_BLE_FAILED_SN_NOT_MATCH(SN_NOT_MATCH, "设备SN校验失败"),

        CONNECT_BLE_FAILED_SYNC_TIME_FAIL(SYNC_TIME_FAIL, "同步时间失败");


        private final int errCode;

        private final String errMsg;


        ConnectBleFailed(int errCode, String errMsg) {

            this.errCode = errCode;

            this.errMsg = errMsg;

        }


        public int getErrCode() {

            return errCode;

        }


        public String getErrMsg() {

            return errMsg;

        }


        // Never returns null. find(11) gives CONNECT_BLE_FAILED_HANDSHAKE_FAIL_USER_REFUSE.
        // BLE_CONNECT_FAIL (2) has no case and, like any unknown value such as 42, reaches the
        // default CONNECT_BLE_FAILED_BLE_CONNECT_FAIL, so every constant still round-trips through
        // getErrCode.
        @NonNull

        public static ConnectBleFailed find(int t){

            switch (t){

                case TIMEOUT:
                    return CONNECT_BLE_FAILED_TIMEOUT;

                case UUID_IS_EMPTY:
                    return CONNECT_BLE_FAILED_UUID_IS_EMPTY;

                case HANDSHAKE_CMD_SEND_FAIL:
                    return CONNECT_BLE_FAILED_HANDSHAKE_CMD_SEND_FAIL;

                case HANDSHAKE_FAIL:
                    return CONNECT_BLE_FAILED_HANDSHAKE_FAIL;

                case APP_KEY_NOT_MATCH:
                    return CONNECT_BLE_FAILED_APP_KEY_NOT_MATCH;

                case PROTOCOL_VERSION_NOT_MATCH:
                    return CONNECT_BLE_FAILED_PROTOCOL_VERSION_NOT_MATCH;

                case SN_NOT_MATCH:
                    return CONNECT_BLE_FAILED_SN_NOT_MATCH;

                case SYNC_TIME_FAIL:
                    return CONNECT_BLE_FAILED_SYNC_TIME_FAIL;

                case HANDSHAKE_FAIL_DEVICE_RECORDING:
                    return CONNECT_BLE_FAILED_HANDSHAKE_FAIL_DEVICE_RECORDING;

                case HANDSHAKE_FAIL_USER_REFUSE:
                    return CONNECT_BLE_FAILED_HANDSHAKE_FAIL_USER_REFUSE;

                default:
                    return CONNECT_BLE_FAILED_BLE_CONNECT_FAIL;

            }

        }


        @Override

        public String toString(){

            // Same name{errCode=…, errMsg='…'} layout as the OTA enum, with locale-dependent
            // digits.
            return String.format(Locale.getDefault(),

                    "%s{errCode=%d, errMsg='%s'}", name(), errCode, errMsg);

        }

    }

    /**
     * Referenced in this file only by ConnectWifiFailed.CONNECT_WIFI_FAILED_SERVER_PORT_USED.
     */
    int PORT_USED = 10;


    /**
     * Reuses the shared connection codes TIMEOUT, BLE_CONNECT_FAIL, APP_KEY_NOT_MATCH and
     * HANDSHAKE_FAIL. Its errCodes for those four failures equal ConnectBleFailed's, and only the
     * enum type tells them apart.
     */
    @SuppressWarnings({"unused"})
    enum ConnectWifiFailed {

        CONNECT_WIFI_FAILED_TIMEOUT(TIMEOUT, "Wifi连接超时"),

        CONNECT_WIFI_FAILED_WIFI_CONNECT_FAIL(BLE_CONNECT_FAIL, "Wifi连接失败"),

        CONNECT_WIFI_FAILED_APP_KEY_NOT_MATCH(APP_KEY_NOT_MATCH, "APPKey校验失败"),

        CONNECT_WIFI_FAILED_HANDSHAKE_FAIL(HANDSHAKE_FAIL, "配对失败"),

        CONNECT_WIFI_FAILED_SERVER_PORT_USED(PORT_USED, "服务端口被占用");


        private final int errCode;

        private final String errMsg;


        ConnectWifiFailed(int errCode, String errMsg) {

            this.errCode = errCode;

            this.errMsg = errMsg;

        }


        public int getErrCode() {

            return errCode;

        }


        public String getErrMsg() {

            return errMsg;

        }


        @NonNull

        public static ConnectWifiFailed find(int t){

            // Never returns null. Only TIMEOUT (1), HANDSHAKE_FAIL (5) and APP_KEY_NOT_MATCH (7)
            // have their own cases. Every other value, for example 9, returns
            // CONNECT_WIFI_FAILED_WIFI_CONNECT_FAIL, whose code is 2.
            switch (t){

                case TIMEOUT:
                    return CONNECT_WIFI_FAILED_TIMEOUT;

                case HANDSHAKE_FAIL:
                    return CONNECT_WIFI_FAILED_HANDSHAKE_FAIL;

                case APP_KEY_NOT_MATCH:
                    return CONNECT_WIFI_FAILED_APP_KEY_NOT_MATCH;

                default:
                    return CONNECT_WIFI_FAILED_WIFI_CONNECT_FAIL;

            }

        }


        @Override

        public String toString(){

            return String.format(Locale.getDefault(),

                    "%s{errCode=%d, errMsg='%s'}", name(), errCode, errMsg);

        }

    }


    /**
     * Declared long so they compare directly with the long codes passed to Manufacturer.find and
     * stored in manufacturerCode.
     */
    long MANUFACTURER_MTK = 0x46;

    long MANUFACTURER_NORDIC = 0x59;


    @SuppressWarnings({"unused"})
    enum Manufacturer {

        MTK(MANUFACTURER_MTK),

        Nordic(MANUFACTURER_NORDIC);


        private final long manufacturerCode;


        Manufacturer(long manufacturerCode) {

            this.manufacturerCode = manufacturerCode;

        }


        public long getManufacturerCode() {

            return manufacturerCode;

        }


        // Matches the code exactly against the two constants: 0x46 gives MTK, 0x59 gives Nordic,
        // and anything else, including 0, gives null. Callers must check the result.
        @Nullable

        public static Manufacturer find(long code){

            if (code == MANUFACTURER_MTK){

                return MTK;

            }else if (code == MANUFACTURER_NORDIC){

                return Nordic;

            }else {

                return null;

            }

        }


        @Override

        public String toString(){

            // %d accepts the long field directly; the output looks like MTK{manufacturerCode=70},
            // written with the default locale's digits.
            return String.format(Locale.getDefault(),

                    "%s{manufacturerCode=%d}", name(), manufacturerCode);

        }

    }


    /**
     * Device status codes, long like the manufacturer codes, matched only by exact equality in
     * DeviceStatus.find.
     */
    long DEVICE_STATUS_NONE = 1;

    long DEVICE_STATUS_RECORDING = 4099;


    @SuppressWarnings({"unused"})
    enum DeviceStatus {

        NONE(DEVICE_STATUS_NONE),

        RECORDING(DEVICE_STATUS_RECORDING);


        private final long code;


        DeviceStatus(long code) {

            this.code = code;

        }


        public long getCode() {

            return code;

        }


        // find(4099) gives RECORDING and find(1) gives NONE. Any other status, such as 2, gives
        // null, so an unrecognised status cannot be told apart from a missing one by the return
        // value alone.
        @Nullable

        public static DeviceStatus find(long code){

            if (code == DEVICE_STATUS_NONE){

                return NONE;

            }else if (code == DEVICE_STATUS_RECORDING){

                return RECORDING;

            }else {

                return null;

            }

        }


        @Override

        public String toString(){

            return String.format(Locale.getDefault(),

                    "%s{code=%d}", name(), code);

        }

    }


    /**
     * The scan failure codes are written as literals here and repeated as literals in find, so a
     * change to one must be matched in the other.
     */
    @SuppressWarnings({"unused"})
    enum ScanFailed {

        SCAN_FAILED_ALREADY_STARTED(1, "未能启动扫描作为BLE扫描与相同的设置已经开始了应用程序"),

        SCAN_FAILED_APPLICATION_REGISTRATION_FAILED(2, "未能启动扫描，因为无法注册应用程序"),

        SCAN_FAILED_INTERNAL_ERROR(3, "由于内部错误而无法开始扫描"),

        SCAN_FAILED_FEATURE_UNSUPPORTED(4, "由于不支持此功能，未能启动电源优化扫描");


        private final int errCode;

        private final String errMsg;


        ScanFailed(int errCode, String errMsg) {

            this.errCode = errCode;

            this.errMsg = errMsg;

        }


        public int getErrCode() {

            return errCode;

        }


        public String getErrMsg() {

            return errMsg;

        }


        // Never returns null. Values 1 to 4 map to their own constants, and anything else falls to
        // SCAN_FAILED_INTERNAL_ERROR. For example, find(7).getErrCode() is 3, not 7.
        @NonNull

        public static ScanFailed find(int t){

            switch (t){

                case 1:
                    return ScanFailed.SCAN_FAILED_ALREADY_STARTED;

                case 2:
                    return ScanFailed.SCAN_FAILED_APPLICATION_REGISTRATION_FAILED;

                case 3:
                    return ScanFailed.SCAN_FAILED_INTERNAL_ERROR;

                case 4:
                    return ScanFailed.SCAN_FAILED_FEATURE_UNSUPPORTED;

                default:
                    return ScanFailed.SCAN_FAILED_INTERNAL_ERROR;

            }

        }


        @Override

        public String toString(){

            return String.format(Locale.getDefault(),

                    "%s{errCode=%d, errMsg='%s'}", name(), errCode, errMsg);

        }

    }


    /**
     * Data error codes. DATA_ERROR_OTHER is negative and is also what DataError.find returns for
     * every unlisted value.
     */
    int DATA_ERROR_BUFFER = 1;

    int DATA_ERROR_ENCODE = 2;

    int DATA_ERROR_DECODE = 3;

    int DATA_ERROR_OTHER = -1;


    /**
     * The constants share names with the int fields above. Inside this enum the simple name means
     * the enum constant, so the int values are reached as Constants.DATA_ERROR_BUFFER and so on,
     * both in the constructor arguments and in the case labels.
     */
    @SuppressWarnings({"unused"})
    enum DataError {

        DATA_ERROR_BUFFER(Constants.DATA_ERROR_BUFFER, "缓冲数据异常"),

        DATA_ERROR_ENCODE(Constants.DATA_ERROR_ENCODE, "编码失败"),

        DATA_ERROR_DECODE(Constants.DATA_ERROR_DECODE, "解码失败"),

        DATA_ERROR_OTHER(Constants.DATA_ERROR_OTHER, "其它错误");


        private final int errCode;

        private final String errMsg;


        DataError(int errCode, String errMsg) {

            this.errCode = errCode;

            this.errMsg = errMsg;

        }


        public int getErrCode() {

            return errCode;

        }


        public String getErrMsg() {

            return errMsg;

        }


        // find(2) gives DATA_ERROR_ENCODE. find(-1), find(0) and find(99) all give
        // DATA_ERROR_OTHER, whose code is -1, so the result is never null.
        @NonNull

        public static DataError find(int t) {

            switch (t) {

                case Constants.DATA_ERROR_BUFFER:
                    return DATA_ERROR_BUFFER;

                case Constants.DATA_ERROR_ENCODE:
                    return DATA_ERROR_ENCODE;

                case Constants.DATA_ERROR_DECODE:
                    return DATA_ERROR_DECODE;

                default:
                    return DataError.DATA_ERROR_OTHER;

            }

        }


        @Override

        public String toString() {

            return String.format(Locale.getDefault(),

                    "%s{errCode=%d, errMsg='%s'}", name(), errCode, errMsg);

        }

    }


    /**
     * Record type values 1 and 1 << 1 = 2. Each occupies a distinct single bit.
     */
    @SuppressWarnings({"unused"})
    interface RecordType {

        int NORMAL_RECORD = 1;

        int IMMEDIATE_RECORD = 1 << 1;

    }


    /**
     * Groups the action and setting identifiers used by the common settings constants; it holds
     * only the two nested enums.
     */
    @SuppressWarnings({"unused"})
    interface CommonSettings {

        @SuppressWarnings({"unused"})
        enum ActionType {

            // READ is 1 and SETTING is 1 << 1 = 2. There is no find here, so a received number
            // must be compared with getCode.
            READ(1),

            SETTING(1 << 1);


            private final int code;


            ActionType(int code) {

                this.code = code;

            }


            public int getCode() {

                return code;

            }

        }


        @SuppressWarnings({"unused"})
        enum SettingType {

            // 背光时间
            BACK_LIGHT_TIME(1),

            // 背光亮度
            BACK_LIGHT_BRIGHTNESS(2),

            // 语言
            LANGUAGE(3),

            // 自动删除录音文件
            AUTO_DELETE_RECORD_FILE(4);


            private final int code;


            SettingType(int code) {

                this.code = code;

            }


            public int getCode() {

                return code;

            }


            // The case literals must stay in step with the constructor codes above. An unknown
            // code, for example 5 or 0, returns null even though the method carries no @Nullable
            // mark, so callers must check the result.
            public static SettingType find(int code){

                switch (code){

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


}
