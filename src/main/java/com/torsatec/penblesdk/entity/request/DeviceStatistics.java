/*
 * Gathers device usage statistics: a serial number, a version, an rtcDay value, and two optional
 * beans of counters and settings. Everything is serialized to JSON by hand with String.format.
 * Values go in only through setters and come out only through toString or toJson, since none of
 * the three classes has getters. Each nested bean builds its own JSON object string. The outer
 * toJson embeds those strings as nested objects and leaves out the key of any bean that is null.
 */
package com.torsatec.penblesdk.entity.request;

import androidx.annotation.NonNull;

import java.util.Arrays;
import java.util.Locale;

public class DeviceStatistics {

    /**
     * Written into the JSON between quotes as stored; a null value becomes the four letters null
     * inside the quotes.
     */
    private String serialNumber;
    private int version;
    private long rtcDay;
    /**
     * Either bean may stay null; toJson then omits its key entirely rather than writing a JSON
     * null.
     */
    private UserItemBean userItem;
    private SetItemBean setItem;

    /**
     * Nothing is required here: any setter may be skipped, and unset numbers stay 0 in the output.
     */
    public void setSerialNumber(String sn) {
        this.serialNumber = sn;
    }

    @NonNull
    @Override
    public String toString() {
        // Debug text only; unlike toJson it prints a null bean as null and uses each bean's
        // toString, whose labels differ from the JSON keys.
        return "Statistics{" +
                "sn='" + serialNumber + '\'' +
                ", ver=" + version +
                ", rtcDay=" + rtcDay +
                ", TntStatUserItem=" + userItem +
                ", TntStatSetItem=" + setItem +
                '}';
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setRtcDay(long rtcDay) {
        this.rtcDay = rtcDay;
    }

    public void setUserItem(UserItemBean userItem) {
        this.userItem = userItem;
    }

    public void setSetItem(SetItemBean setItem) {
        this.setItem = setItem;
    }

    public String toJson() {
        // Four branches cover each combination of the two optional beans. For example, only
        // setItem set gives {"sn":"...","ver":1,"rtcDay":5,"TntStatSetItem":{...}} with no
        // TntStatUserItem key. The three leading keys repeat in every branch, so a new top-level
        // field must be added to all four templates.
        if (userItem != null && setItem != null) {
            // Root locale keeps %d in ASCII digits, which JSON parsers require.
            return String.format(Locale.ROOT,
                    "{\"sn\":\"%s\",\"ver\":%d,\"rtcDay\":%d,\"TntStatUserItem\":%s,\"TntStatSetItem\":%s}",
                    serialNumber,
                    version,
                    rtcDay,
                    userItem.toJson(),
                    setItem.toJson()
            );
        } else if (userItem != null) {
            // Only userItem set: the settings key is absent.
            return String.format(Locale.ROOT,

                    "{\"sn\":\"%s\",\"ver\":%d,\"rtcDay\":%d,\"TntStatUserItem\":%s}",
                    serialNumber,
                    version,
                    rtcDay,
                    userItem.toJson()
            );
        } else if (setItem != null) {
            // Only setItem set: the counters key is absent.
            return String.format(Locale.ROOT,
                    "{\"sn\":\"%s\",\"ver\":%d,\"rtcDay\":%d,\"TntStatSetItem\":%s}",
                    serialNumber,
                    version,
                    rtcDay,
                    setItem.toJson()
            );
        } else {
            // Neither bean set: just the three scalar keys.
            return String.format(Locale.ROOT,
                    "{\"sn\":\"%s\",\"ver\":%d,\"rtcDay\":%d}",
                    serialNumber,
                    version,
                    rtcDay
            );
        }
    }

    /**
     * Usage counters filled one setter at a time and emitted as one flat JSON object, except for
     * the two array fields, which become JSON arrays.
     */
    public static class UserItemBean {
        private int rtRecCnt;//实时录音总次数
        private int offRecCnt;//离线录音总次数
        private long recTotalDuration;//录音总时长
        private int lowPowerOffCnt;//低电自动关机总次数
        private int uDiskCnt;//U盘总连接次数
        private int earphoneCnt;//耳机总插入次数
        private int recUploadCnt;//录音上传手机次数
        /**
         * These two arrays may be any length, including empty, and the JSON keeps their element
         * order.
         */
        private int[] recDurationCnt;//录音时长分布
        private int[] keyPressCnt;//按键总次数分布
        private int voicePlayCnt;//语音播放总次数
        private long voicePlayDuration;//语音播放总时长
        private int appClearFsCnt;//APP 清空文件系统
        private int fotaCnt;//Fota 升级总次数
        private int mp3PlayCnt;//Mp3 播放总次数
        private long mp3PlayDuration;//Mp3 播放总时长
        private int rereadCnt;//重读总次数
        private int collectCnt;//收藏总次数
        private int autoRecCnt;//自动录音触发总次数
        private int unbindCnt;//解除绑定总次数
        private int acceleratePlayCnt;//加速播放次数
        private int deceleratePlayCnt;//减速播放次数
        private int autoPowerOffCnt;//自动关机总次数

        /**
         * Stores the caller's array reference itself, so later changes the caller makes to that
         * array show in later toString or toJson output.
         */
        public void setKeyPressCnt(int[] keyPressCnt) {
            this.keyPressCnt = keyPressCnt;
        }

        public void setVoicePlayDuration(long voicePlayDuration) {
            this.voicePlayDuration = voicePlayDuration;
        }

        public void setRecTotalDuration(long recTotalDuration) {
            this.recTotalDuration = recTotalDuration;
        }

        public void setAutoRecCnt(int autoRecCnt) {
            this.autoRecCnt = autoRecCnt;
        }

        public void setCollectCnt(int collectCnt) {
            this.collectCnt = collectCnt;
        }

        public void setDeceleratePlayCnt(int deceleratePlayCnt) {
            this.deceleratePlayCnt = deceleratePlayCnt;
        }

        public void setEarphoneCnt(int earphoneCnt) {
            this.earphoneCnt = earphoneCnt;
        }

        public void setFotaCnt(int fotaCnt) {
            this.fotaCnt = fotaCnt;
        }

        public void setLowPowerOffCnt(int lowPowerOffCnt) {
            this.lowPowerOffCnt = lowPowerOffCnt;
        }

        public void setMp3PlayCnt(int mp3PlayCnt) {
            this.mp3PlayCnt = mp3PlayCnt;
        }

        public void setOffRecCnt(int offRecCnt) {
            this.offRecCnt = offRecCnt;
        }

        public void setRecUploadCnt(int recUploadCnt) {
            this.recUploadCnt = recUploadCnt;
        }

        public void setRereadCnt(int rereadCnt) {
            this.rereadCnt = rereadCnt;
        }

        public void setRtRecCnt(int rtRecCnt) {
            this.rtRecCnt = rtRecCnt;
        }

        public void setUnbindCnt(int unbindCnt) {
            this.unbindCnt = unbindCnt;
        }

        public void setVoicePlayCnt(int voicePlayCnt) {
            this.voicePlayCnt = voicePlayCnt;
        }

        public void setUDiskCnt(int uDiskCnt) {
            this.uDiskCnt = uDiskCnt;
        }

        /**
         * Arrays here keep the spaces from Arrays.toString, unlike toJson, which strips them.
         */
        @NonNull
        @Override
        public String toString() {
            return "TntStatUserItemBean{" +
                    "rtRecCnt=" + rtRecCnt +
                    ", offRecCnt=" + offRecCnt +
                    ", recTotalDuration=" + recTotalDuration +
                    ", lowPowerOffCnt=" + lowPowerOffCnt +
                    ", uDiskCnt=" + uDiskCnt +
                    ", earphoneCnt=" + earphoneCnt +
                    ", recUploadCnt=" + recUploadCnt +
                    ", recDurationCnt=" + Arrays.toString(recDurationCnt) +
                    ", keyPressCnt=" + Arrays.toString(keyPressCnt) +
                    ", voicePlayCnt=" + voicePlayCnt +
                    ", voicePlayDuration=" + voicePlayDuration +
                    ", appClearFsCnt=" + appClearFsCnt +
                    ", fotaCnt=" + fotaCnt +
                    ", mp3PlayCnt=" + mp3PlayCnt +
                    ", mp3PlayDuration=" + mp3PlayDuration +
                    ", rereadCnt=" + rereadCnt +
                    ", collectCnt=" + collectCnt +
                    ", autoRecCnt=" + autoRecCnt +
                    ", unbindCnt=" + unbindCnt +
                    ", acceleratePlayCnt=" + acceleratePlayCnt +
                    ", deceleratePlayCnt=" + deceleratePlayCnt +
                    ", autoPowerOffCnt=" + autoPowerOffCnt +
                    '}';
        }

        public void setMp3PlayDuration(long mp3PlayDuration) {
            this.mp3PlayDuration = mp3PlayDuration;
        }

        public void setRecDurationCnt(int []recDurationCnt) {
            this.recDurationCnt = recDurationCnt;
        }

        public void setAutoPowerOffCnt(int autoPowerOffCnt) {
            this.autoPowerOffCnt = autoPowerOffCnt;
        }

        public void setAcceleratePlayCnt(int acceleratePlayCnt) {
            this.acceleratePlayCnt = acceleratePlayCnt;
        }

        public void setAppClearFsCnt(int appClearFsCnt) {
            this.appClearFsCnt = appClearFsCnt;
        }

        public String toJson() {
            // Arrays.toString gives "[1, 2, 3]" for {1, 2, 3}, "[]" for an empty array and "null"
            // for a null array. After the replace below, the JSON gets [1,2,3], [] or the JSON
            // literal null.
            String keyPressStr = Arrays.toString(keyPressCnt);
            String durationStr = Arrays.toString(recDurationCnt);
            // Each placeholder lines up with the argument in the same position. Adding a field
            // means adding both the key and the argument at matching spots. A String passed where
            // %d stands throws IllegalFormatConversionException at run time, while long fields
            // format fine under %d.
            return String.format(Locale.ROOT,
                    "{\"rtRecCnt\":%d,\"offRecCnt\":%d,\"recTotalDuration\":%d,\"lowPowerOffCnt\":%d,\"uDiskCnt\":%d," +
                            "\"earphoneCnt\":%d,\"recUploadCnt\":%d,\"recDurationCnt\":%s,\"keyPressCnt\":%s,\"voicePlayCnt\":%d,\"voicePlayDuration\":%d," +
                            "\"appClearFsCnt\":%d,\"fotaCnt\":%d,\"mp3PlayCnt\":%d,\"mp3PlayDuration\":%d," +
                            "\"rereadCnt\":%d,\"collectCnt\":%d,\"autoRecCnt\":%d,\"unbindCnt\":%d,\"acceleratePlayCnt\":%d," +
                            "\"deceleratePlayCnt\":%d,\"autoPowerOffCnt\":%d}",
                    rtRecCnt,
                    offRecCnt,
                    recTotalDuration,
                    lowPowerOffCnt,
                    uDiskCnt,
                    earphoneCnt,
                    recUploadCnt,
                    durationStr != null && !durationStr.isEmpty() ? durationStr.replace(" ", "") : "[]",
                    keyPressStr != null && !keyPressStr.isEmpty() ? keyPressStr.replace(" ", "") : "[]",
                    voicePlayCnt,
                    voicePlayDuration,
                    appClearFsCnt,
                    fotaCnt,
                    mp3PlayCnt,
                    mp3PlayDuration,
                    rereadCnt,
                    collectCnt,
                    autoRecCnt,
                    unbindCnt,
                    acceleratePlayCnt,
                    deceleratePlayCnt,
                    autoPowerOffCnt
            );
        }
    }

    /**
     * Settings snapshot emitted as one flat JSON object of numbers; values are written exactly as
     * set, with no range checks.
     */
    public static class SetItemBean {
        private int privacyStatus;
        private int ledStatus;
        private int timezone;
        private int recMode;
        private int recScene;
        private int language;
        private int backLight;
        private int brightness;
        private int pwdStatus;
        private int recSubSec;
        private int autoRecOn;
        private int autoRecCycle;
        private int autoRecStart;
        private int autoRecEnd;
        /**
         * The only long field in this bean; it is still formatted by %d like the ints.
         */
        private long autoRecOnceDate;
        private int rereadTimes;
        private int rereadInterval;
        private int playMode;
        private int variablePlay;
        private int autoDelRec;

        public void setAutoRecOnceDate(long autoRecOnceDate) {
            this.autoRecOnceDate = autoRecOnceDate;
        }

        public void setAutoRecCycle(int autoRecCycle) {
            this.autoRecCycle = autoRecCycle;
        }

        public void setAutoRecEnd(int autoRecEnd) {
            this.autoRecEnd = autoRecEnd;
        }

        public void setAutoRecOn(int autoRecOn) {
            this.autoRecOn = autoRecOn;
        }

        public void setAutoRecStart(int autoRecStart) {
            this.autoRecStart = autoRecStart;
        }

        public void setBackLight(int backLight) {
            this.backLight = backLight;
        }

        public void setBrightness(int brightness) {
            this.brightness = brightness;
        }

        public void setLanguage(int language) {
            this.language = language;
        }

        public void setLedStatus(int ledStatus) {
            this.ledStatus = ledStatus;
        }

        public void setPlayMode(int playMode) {
            this.playMode = playMode;
        }

        public void setPrivacyStatus(int privacyStatus) {
            this.privacyStatus = privacyStatus;
        }

        public void setPwdStatus(int pwdStatus) {
            this.pwdStatus = pwdStatus;
        }

        public void setRecMode(int recMode) {
            this.recMode = recMode;
        }

        public void setRecScene(int recScene) {
            this.recScene = recScene;
        }

        public void setRecSubSec(int recSubSec) {
            this.recSubSec = recSubSec;
        }

        public void setRereadInterval(int rereadInterval) {
            this.rereadInterval = rereadInterval;
        }

        public void setRereadTimes(int rereadTimes) {
            this.rereadTimes = rereadTimes;
        }

        public void setTimezone(int timezone) {
            this.timezone = timezone;
        }

        public void setVariablePlay(int variablePlay) {
            this.variablePlay = variablePlay;
        }

        @NonNull
        @Override
        public String toString() {
            return "TntStatSetItemBean{" +
                    "privacyStatus=" + privacyStatus +
                    ", ledStatus=" + ledStatus +
                    ", timezone=" + timezone +
                    ", recMode=" + recMode +
                    ", recScene=" + recScene +
                    ", language=" + language +
                    ", backLight=" + backLight +
                    ", brightness=" + brightness +
                    ", pwdStatus=" + pwdStatus +
                    ", recSubSec=" + recSubSec +
                    ", autoRecOn=" + autoRecOn +
                    ", autoRecCycle=" + autoRecCycle +
                    ", autoRecStart=" + autoRecStart +
                    ", autoRecEnd=" + autoRecEnd +
                    ", autoRecOnceDate=" + autoRecOnceDate +
                    ", rereadTimes=" + rereadTimes +
                    ", rereadInterval=" + rereadInterval +
                    ", playMode=" + playMode +
                    ", variablePlay=" + variablePlay +
                    ", autoDelRec=" + autoDelRec +
                    '}';
        }

        public void setAutoDelRec(int autoDelRec) {
            this.autoDelRec = autoDelRec;
        }

        /**
         * Keys follow declaration order and match the field names exactly. As in the counters
         * bean, placeholder and argument positions must stay in step. Locale.ROOT also keeps a
         * negative value such as a negative timezone in a plain ASCII form.
         */
        public String toJson() {
            return String.format(Locale.ROOT,
                    "{\"privacyStatus\":%d,\"ledStatus\":%d,\"timezone\":%d,\"recMode\":%d,\"recScene\":%d," +
                            "\"language\":%d,\"backLight\":%d,\"brightness\":%d,\"pwdStatus\":%d,\"recSubSec\":%d," +
                            "\"autoRecOn\":%d,\"autoRecCycle\":%d,\"autoRecStart\":%d,\"autoRecEnd\":%d,\"autoRecOnceDate\":%d," +
                            "\"rereadTimes\":%d,\"rereadInterval\":%d,\"playMode\":%d,\"variablePlay\":%d,\"autoDelRec\":%d}",
                    privacyStatus,
                    ledStatus,
                    timezone,
                    recMode,
                    recScene,
                    language,
                    backLight,
                    brightness,
                    pwdStatus,
                    recSubSec,
                    autoRecOn,
                    autoRecCycle,
                    autoRecStart,
                    autoRecEnd,
                    autoRecOnceDate,
                    rereadTimes,
                    rereadInterval,
                    playMode,
                    variablePlay,
                    autoDelRec
            );
        }
    }
}
