/*
 * Wraps two Bluetooth recorder SDKs behind one lazily built singleton: TntAgent serves device
 * names that pass isI03 or isXD01, and SpsAgent serves names that pass isCXRV100 or isXLX. initBle
 * must run first, because it stores the context, environment, database and current user that the
 * other methods read, and it wires each SDK's callbacks onto RxBus events. The recording methods
 * pick whichever SDK has a connected device. They feed its audio to a real-time speech engine, a
 * local file writer and a waveform buffer, and push recognized text into transferSource. The
 * constructor's subscription sends that text to the translate API and stores each translation
 * under the current session id.
 */
package com.mivenix.farosh.libs.managers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.michaelflisar.rxbus2.RxBus;
import com.mivenix.farosh.FaroshApplication;
import com.mivenix.farosh.libs.BaseActivity;
import com.mivenix.farosh.libs.CurrentUserType;
import com.mivenix.farosh.libs.Environment;
import com.mivenix.farosh.libs.rx.rxbus.BleAgentStatusEvent;
import com.mivenix.farosh.libs.rx.rxbus.FaroshBilinguaEvent;
import com.mivenix.farosh.libs.rx.rxbus.FaroshTranslateEvent;
import com.mivenix.farosh.libs.rx.rxbus.MivenixDeviceUnbindEvent;
import com.mivenix.farosh.libs.rx.rxbus.RefreshRecordTimeEvent;
import com.mivenix.farosh.libs.rx.rxbus.StartMivenixRecordEvent;
import com.mivenix.farosh.libs.rx.rxbus.StopMivenixRecordEvent;
import com.mivenix.farosh.libs.rx.rxbus.WaveVolumeEvent;
import com.mivenix.farosh.libs.rx.transformers.Transformers;
import com.mivenix.farosh.libs.utils.FaroshUtils;
import com.mivenix.farosh.libs.utils.StringUtils;
import com.mivenix.farosh.models.FaroshTranslateResult;
import com.mivenix.farosh.models.Languages;
import com.mivenix.farosh.models.TransferMessage;
import com.mivenix.farosh.models.TransferResult;
import com.mivenix.farosh.models.TranslateParam;
import com.mivenix.farosh.models.User;
import com.mivenix.farosh.models.UserExtension;
import com.mivenix.farosh.services.apiresponses.ErrorEnvelope;
import com.mivenix.farosh.services.asr.AsrManager;
import com.mivenix.farosh.services.asr.AsrRtListener;
import com.mivenix.farosh.services.asr.RtEngine;
import com.mivenix.farosh.services.asr.WaveAlgorithmManager;
import com.mivenix.farosh.services.database.FaroshDatabase;
import com.mivenix.farosh.services.mqtt.MqttManager;
import com.lansalix.BleAgent;
import com.lansalix.BleCallBackListener;
import com.lansalix.SpsAgent;
import com.lansalix.pen_sdk.ble.data.BleDeviceMessage;
import com.lansalix.pen_sdk.ble.data.BleDeviceState;
import com.lansalix.pen_sdk.ble.data.BtStatus;
import com.lansalix.pen_sdk.ble.utils.HexUtil;
import com.lansalix.pen_sdk.entity.response.DeviceStatsAndMessageRsp;
import com.lansalix.pen_sdk.entity.response.ErrorMessageRsp;
import com.lansalix.pen_sdk.entity.response.RecordStopRsp;
import com.tencent.bugly.crashreport.CrashReport;
import com.torsatec.penblesdk.Constants;
import com.torsatec.penblesdk.TntAgent;
import com.torsatec.penblesdk.core.IBleAgent;
import com.torsatec.penblesdk.entity.BleDevice;
import com.torsatec.penblesdk.entity.BluetoothStatus;
import com.torsatec.penblesdk.entity.bean.blepkg.response.AppFotaPushRsp;
import com.torsatec.penblesdk.entity.bean.blepkg.response.BtCloseRsp;
import com.torsatec.penblesdk.entity.bean.blepkg.response.GetStateRsp;
import com.torsatec.penblesdk.entity.bean.blepkg.response.RecordStartRsp;
import com.torsatec.penblesdk.entity.bean.blepkg.response.StorageRsp;
import com.torsatec.penblesdk.impl.ble.BleAgentListener;
import com.torsatec.penblesdk.viocedata.ISyncVoiceDataKeepOut;
import com.torsatec.penblesdk.viocedata.creator.VoiceDataCreatorFactory;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import timber.log.Timber;

public class BleAgentManager {

    public static final String UUID = "0000aa19-0000-1000-8000-00805f9b34fb";
    public static final String appKey = "YOUR_APP_KEY";
    /**
     * Prefix for the Throwable messages that getDeviceName posts to the crash reporter when a
     * connected TntAgent device has an empty or too short serial number; the device's toString()
     * follows it.
     */
    public static final String SERIALSNUMBER_ERROR_FLAG =  "SerialsNumber error::";


    /**
     * Real-time speech engine for the current recording. Each start method replaces it before
     * asking the device to record, the SDK audio callbacks feed it, and stopAsr stops it. It stays
     * null until the first start, which is why stopAsr checks for null.
     */
    RtEngine engine;
    /**
     * Holds total / 8000 as of the last time refresh sent by startRecordPcmRep. It carries over
     * between recordings and is only reset by the drop check in that callback.
     */
    long pcmOff;
    /**
     * Rolling buffer of volume averages for drawing the waveform. addWaveform caps it at 121
     * entries, and each start and stop empties it.
     */
    private ArrayList<Integer> waveformList = new ArrayList<>();
    /**
     * Only changed through setConnecting; no method here sets it on its own.
     */
    private boolean isConnecting;
    /**
     * isRecording and isTranslating are set as a pair when an SDK confirms a recording start:
     * directOut 1 sets translating only, and any other value sets recording only. isVoiceRecording
     * is true when either is set.
     */
    private boolean isRecording;
    private boolean isTranslating;
    /**
     * Record id of the running recording; stopRecord passes it to tracking when a plain recording
     * ends.
     */
    private long currentRecordId;
    /**
     * Session id taken from the device's record-start reply. The translate subscription reads it
     * when a translation arrives, to tag the stored TransferMessage.
     */
    private long currentSessionId;
    /**
     * Taken from the environment in initBle; null until then.
     */
    private FaroshDatabase db;

    /**
     * context, environment and currentUser are assigned in initBle and used by every recording
     * path, so no recording or translation should begin before initBle has run.
     */
    Context context;
    Environment environment;
    CurrentUserType currentUser;
    /**
     * Replaced on each startMivenixRecord. It receives the device audio for the MP3 file, and it
     * saves the recording cache row once the session id is known.
     */
    FaroshLocalFileManager faroshLocalFileManager;

    /**
     * 翻译结果
     */
    final PublishSubject<TransferResult> transferSource = PublishSubject.create();

    private final PublishSubject<ErrorEnvelope> apiError = PublishSubject.create();

    /**
     * CheckResult is suppressed because the Disposables returned by these subscribe calls are not
     * kept.
     */
    @SuppressLint("CheckResult")
    private BleAgentManager(){
        // Each TransferResult pushed by a recording's onProgress starts one translate request. The
        // subscriber reads environment, currentUser and db only when a result arrives, so emitting
        // before initBle has run would hit null fields.
        transferSource.subscribe(transferResult -> {
            Timber.i("transferSource::__="+transferResult);
            environment
                    .apiClient()
                    .translate(TranslateParam.create(transferResult.from,transferResult.to,transferResult.text))
                    .compose(Transformers.pipeApiErrorsTo(apiError))
                    .subscribe(translateResult -> {
                        // The language codes stored with the message come from the user's current
                        // translate settings, not from transferResult.from and to. When the
                        // extension or a language is missing, the stored code stays an empty
                        // string.
                        String from = "";
                        String to = "";
                        UserExtension userExtension = currentUser.getUser().getExtension();
                        if (userExtension != null) {
                            Languages.Language fromLanguage = userExtension.getTranslateFromLanguage();
                            Languages.Language toLanguage = userExtension.getTranslateToLanguage();
                            if (fromLanguage != null) {
                                from = fromLanguage.getCode();
                            }
                            if (toLanguage != null) {
                                to = toLanguage.getCode();
                            }
                        }
                        // Only the first entry of transResults is used. A null or empty response
                        // is dropped: no event is sent and no row is stored.
                        if (translateResult != null && translateResult.data != null
                                && translateResult.data.transResults != null
                                && translateResult.data.transResults.size() >= 1) {

                            FaroshTranslateResult.TransResults realTransResults = translateResult.data.transResults.get(0);
                            String res = realTransResults.dst;
                            Timber.i("transferSource::" + transferResult + "--" + res);
                            // Subscribers get both the source TransferResult and the translated
                            // text, so they can pair the translation with the recognized segment
                            // and its begin and end.
                            RxBus.get().send(new FaroshTranslateEvent(transferResult,res));
                            TransferMessage transferMessage = new TransferMessage();
                            transferMessage.setBegin(transferResult.begin);
                            transferMessage.setEnd(transferResult.end);
                            transferMessage.setFrom(from);
                            transferMessage.setTo(to);
                            transferMessage.setSource(StringUtils.handleTransferSource(transferResult.text));
                            transferMessage.setResult(res);
                            // The session id is read when the response arrives, not when the text
                            // was sent, so a late response is filed under whatever session is
                            // current at that moment.
                            transferMessage.setSessionId(BleAgentManager.getInstance().getCurrentSessionId());
                            db.TransferMessageDao().insertTransferMessage(transferMessage).subscribe();
                        }
                    });
        });
    }

    /**
     * volatile makes the fully built instance visible to other threads in the double-checked
     * locking below.
     */
    private volatile static BleAgentManager instance = null;

    /**
     * The unsynchronized check skips the lock once the instance exists. The second check inside
     * the lock keeps two racing threads from each building an instance.
     */
    public static BleAgentManager getInstance() {
        if (instance == null) {
            synchronized (BleAgentManager.class) {
                if (instance == null) {
                    instance = new BleAgentManager();
                }
            }
        }
        return instance;
    }

    /**
     * deviceFlag picks the SDK: names passing isI03 or isXD01 go to TntAgent, and names passing
     * isCXRV100 or isXLX go to SpsAgent. Any other flag only stores the fields. key is used only
     * by TntAgent.init.
     */
    public void initBle(Context context,String key,Environment env,String deviceFlag) {
        Timber.i("initBle::deviceFlag="+deviceFlag);
        this.context = context;
        this.environment = env;
        this.db = environment.faroshDatabase();
        this.currentUser = env.currentUser();

        // TntAgent is set up once. When getInstant() already returns an agent, the listener is not
        // added again and the time is not re-synced, though the fields above are still replaced.
        if (isI03(deviceFlag) || isXD01(deviceFlag)){
            if (TntAgent.getInstant() == null) {
                TntAgent agent = TntAgent.init(context, key);
                // Most callbacks repackage the SDK value into a BleAgentStatusEvent on RxBus. The
                // callbacks with empty bodies drop their events, for example rssi, MTU, charging
                // and FOTA results.
                agent.addBleAgentListeners(new BleAgentListener() {
                    @Override
                    public void handshakeWaitSure(long l) {

                    }

                    @Override
                    public void btStatusChange(@NonNull BluetoothStatus bluetoothStatus) {

                        Timber.i("BluetoothStatus="+bluetoothStatus);
                        // handleBluetoothStatus runs before the event is sent, so a successful
                        // connection has already stopped scanning by the time subscribers hear of
                        // it.
                        BleAgentManager.this.handleBluetoothStatus(bluetoothStatus);
                        RxBus.get().send(new BleAgentStatusEvent.Builder().bluetoothStatus(bluetoothStatus).build());
                    }

                    @Override
                    public void bleConnectFail(@NonNull Constants.ConnectBleFailed connectBleFailed) {
                        Timber.i("ConnectBleFailed="+connectBleFailed.getErrMsg());
                        // Each connection failure is tracked with the result "fail"; the matching
                        // success is tracked in handleBluetoothStatus.
                        environment.redPlum().trackDeviceManageDeviceConnect("fail");
                        RxBus.get().send(new BleAgentStatusEvent.Builder().connectBleFailed(connectBleFailed).build());
                    }

                    @Override
                    public void scanBaleDeviceReceiver(@NonNull BleDevice bleDevice) {

                        Timber.i("scanBaleDeviceReceiver="+bleDevice);
                        RxBus.get().send(new BleAgentStatusEvent.Builder().bleDevice(bleDevice).build());
                    }

                    @Override
                    public void scanFail(@NonNull Constants.ScanFailed scanFailed) {

                        Timber.i("ScanFailed="+scanFailed.getErrMsg());
                        RxBus.get().send(new BleAgentStatusEvent.Builder().scanFailed(scanFailed).build());
                    }

                    @Override
                    public void rssiChange(int i) {


                    }

                    @Override
                    public void mtuChange(int i, boolean b) {

                    }

                    @Override
                    public void batteryLevelUpdate(int battery) {

                        RxBus.get().send(new BleAgentStatusEvent.Builder().battery(battery).build());
                    }

                    @Override
                    public void chargingStatusChange(boolean b) {

                    }

                    @Override
                    public void deviceOpRecordStart(@NonNull RecordStartRsp recordStartRsp) {
                        RxBus.get().send(new BleAgentStatusEvent.Builder().recordStartRsp(recordStartRsp).build());
                    }

                    @Override
                    public void deviceOpRecordStop(@NonNull com.torsatec.penblesdk.entity.bean.blepkg.response.RecordStopRsp recordStopRsp) {
                        RxBus.get().send(new BleAgentStatusEvent.Builder().recordStopRsp(recordStopRsp).build());
                    }

                    @Override
                    public void deviceOpStorageRsp(@NonNull StorageRsp storageRsp) {

                    }

                    @Override
                    public void deviceFotaResult(@NonNull AppFotaPushRsp appFotaPushRsp) {

                    }

                    @Override
                    public void deviceStatusRsp(@NonNull GetStateRsp stateRsp) {
                        RxBus.get().send(new BleAgentStatusEvent.Builder().getStateRsp(stateRsp).build());
                    }

                    @Override
                    public void deviceSwitchWifiMode(@NonNull BtCloseRsp btCloseRsp) {

                    }

                    @Override
                    public void sendMoreFailDisconnect() {

                    }

                });

                //同步一次时间
                syncTime();
            }
        }else if (isCXRV100(deviceFlag) || isXLX(deviceFlag)){
            // This branch has no already-initialized check, so every call with such a flag runs
            // SpsAgent.init and addBleCallBackListener again. The fourth init argument is 1 for
            // isCXRV100 names, 3 for isXLXI03 names and 2 for the other isXLX names.
            SpsAgent spsAgent = null;
            if (isCXRV100(deviceFlag)) {
                spsAgent = SpsAgent.init(context, "", env.currentUser().getUser().getUserId(), 1);
            }else if (isXLX(deviceFlag)){
                spsAgent = SpsAgent.init(context, "", env.currentUser().getUser().getUserId(), isXLXI03(deviceFlag) ? 3 : 2);
            }
            // spsAgent could only stay null if neither inner check matched, and the outer
            // condition rules that out.
            if (spsAgent != null) {
                TimeZone tz = TimeZone.getDefault();
                // getOffset returns milliseconds, including daylight saving, and integer division
                // keeps whole hours, so a +5:30 zone gives 5. For example, a UTC+8 zone gives
                // 28800000 / 3600000 = 8, and timezone becomes 19; UTC-5 gives 6.
                int offset = tz.getOffset(System.currentTimeMillis()) / (1000 * 60 * 60);
                int timezone = offset+11;
                Timber.i("initBle::timeZone="+timezone);
                // The device gets the current time in seconds since the epoch, together with the
                // shifted zone value.
                SpsAgent.getBleAgent().updateTime(System.currentTimeMillis() / 1000, timezone);
                // Each callback turns the SDK result into a BleDeviceState on RxBus.
                // btStatusChanged forwards the SDK's own state object unchanged.
                spsAgent.addBleCallBackListener(new BleCallBackListener() {
                    @Override
                    public void onScanning(BleDeviceMessage bleDeviceMessage) {
                        RxBus.get().send(new BleDeviceState.Builder().bleDeviceMessage(bleDeviceMessage).isScanning(true).build());
                    }

                    @Override
                    public void connectBleSuccess(BleDeviceMessage bleDeviceMessage) {

                    }

                    @Override
                    public void disConnected(BleDeviceMessage bleDeviceMessage) {
                        Timber.i("disConnected::bleDeviceMessage="+bleDeviceMessage);
                        // A disconnect is reported with the device message and an explicit
                        // DISCONNECTED status.
                        RxBus.get().send(new BleDeviceState.Builder()
                                .bleDeviceMessage(bleDeviceMessage)
                                .btStatus(BtStatus.DISCONNECTED)
                                .build());
                    }

                    @Override
                    public void bindSuccess(BleDeviceMessage bleDeviceMessage) {
                        Timber.i("btStatusChanged::bindSuccess="+bleDeviceMessage.isBinded());
                        RxBus.get().send(new BleDeviceState.Builder().bleDeviceMessage(bleDeviceMessage).build());
                    }

                    @Override
                    public void unBindSuccess() {

                        // Unbinding sends two events: a state flagged as unbound, and a separate
                        // MivenixDeviceUnbindEvent.
                        RxBus.get().send(new BleDeviceState.Builder().isUnBinded(true).build());
                        RxBus.get().send(new MivenixDeviceUnbindEvent());
                    }

                    @Override
                    public void btStatusChanged(BleDeviceState bleDeviceState) {
                        Timber.i("btStatusChanged::bleDeviceState="+bleDeviceState.getBtStatus().getStatus());
                        RxBus.get().send(bleDeviceState);
                    }

                    @Override
                    public void deviceOpRecordStop(RecordStopRsp recordStopRsp) {
                        Timber.i("deviceOpRecordStop::recordStopRsp="+recordStopRsp);
                        RxBus.get().send(new BleDeviceState.Builder().recordStopRsp(recordStopRsp).build());
                    }

                    @Override
                    public void deviceOpRecordStart() {

                    }

                    @Override
                    public void errorMessageRsp(ErrorMessageRsp errorMessageRsp) {

                        RxBus.get().send(new BleDeviceState.Builder().errorMessageRsp(errorMessageRsp).build());
                    }

                    @Override
                    public void checkIsOta(boolean isOta, BleDeviceMessage bleDeviceMessage) {
                        // Only a positive OTA check is forwarded; isOta false sends nothing.
                        if (isOta) {
                            RxBus.get().send(new BleDeviceState.Builder().bleDeviceMessage(bleDeviceMessage).isOta(true).build());
                        }
                    }
                });
            }
        }
    }

    /**
     * 同步时间
     */
    public void syncTime(){
        // Only the TntAgent device is synced, and with no agent this does nothing. Both reply
        // callbacks are empty, and any exception thrown by the call is caught and dropped.
        IBleAgent iBleAgent = TntAgent.getBleAgent();
        if (iBleAgent != null) {
            try {
                iBleAgent.syncTime(b -> {
                }, timeSyncRsp -> {

                });
            }catch (Exception e){

            }
        }
    }

    /**
     * True only when TntAgent has a current device and reports Bluetooth as connected.
     */
    public boolean isDeviceOnline() {
        return TntAgent.getBleAgent() != null && TntAgent.getBleAgent().getCurrentConnectedDevice() != null && TntAgent.getBleAgent().isBtConnected();
    }

    /**
     * The TntAgent half needs isBtConnected, but the SpsAgent half counts any current device, as
     * isDeviceXinOnline does. && binds tighter than ||, so each half is tested on its own.
     */
    public boolean isAnyDeviceOnline() {
        return TntAgent.getBleAgent() != null && TntAgent.getBleAgent().getCurrentConnectedDevice() != null && TntAgent.getBleAgent().isBtConnected()
                || SpsAgent.getBleAgent() != null && SpsAgent.getBleAgent().getCurrentConnectedDevice() != null;
    }

    /**
     * Same TntAgent checks as isDeviceOnline, plus a non-empty device name that passes isI03.
     */
    public boolean isDeviceI03Online() {
        return TntAgent.getBleAgent() != null && TntAgent.getBleAgent().getCurrentConnectedDevice() != null
                && TntAgent.getBleAgent().isBtConnected() && !TextUtils.isEmpty(TntAgent.getBleAgent().getCurrentConnectedDevice().getName())
                && isI03(TntAgent.getBleAgent().getCurrentConnectedDevice().getName());
    }

    public boolean isDeviceXD01Online() {
        return TntAgent.getBleAgent() != null && TntAgent.getBleAgent().getCurrentConnectedDevice() != null
                && TntAgent.getBleAgent().isBtConnected() && !TextUtils.isEmpty(TntAgent.getBleAgent().getCurrentConnectedDevice().getName())
                && isXD01(TntAgent.getBleAgent().getCurrentConnectedDevice().getName());
    }

    /**
     * Walks from the agent to the current device message and then to its BleDevice, returning
     * false at the first null, and then tests the BleDevice name. The model checks below follow
     * the same walk with a different name test.
     */
    public boolean isDeviceCXRV100Online(){
        com.lansalix.pen_sdk.core.IBleAgent iBleAgent = SpsAgent.getBleAgent();
        if (iBleAgent == null)
            return false;
        BleDeviceMessage cureentDevice = iBleAgent.getCurrentConnectedDevice();
        if (cureentDevice == null)
            return false;
        com.lansalix.pen_sdk.ble.data.BleDevice bleDevice = cureentDevice.getBleDevice();
        if (bleDevice == null)
            return false;
        return isCXRV100(bleDevice.getName());
    }

    public boolean isDeviceXLXV29Online(){
        com.lansalix.pen_sdk.core.IBleAgent iBleAgent = SpsAgent.getBleAgent();
        if (iBleAgent == null)
            return false;
        BleDeviceMessage cureentDevice = iBleAgent.getCurrentConnectedDevice();
        if (cureentDevice == null)
            return false;
        com.lansalix.pen_sdk.ble.data.BleDevice bleDevice = cureentDevice.getBleDevice();
        if (bleDevice == null)
            return false;
        return isXLXV29(bleDevice.getName());
    }

    public boolean isDeviceXLXV19Online(){
        com.lansalix.pen_sdk.core.IBleAgent iBleAgent = SpsAgent.getBleAgent();
        if (iBleAgent == null)
            return false;
        BleDeviceMessage cureentDevice = iBleAgent.getCurrentConnectedDevice();
        if (cureentDevice == null)
            return false;
        com.lansalix.pen_sdk.ble.data.BleDevice bleDevice = cureentDevice.getBleDevice();
        if (bleDevice == null)
            return false;
        return isXLXV19(bleDevice.getName());

    }

    public boolean isDeviceXLXV39nline(){
        com.lansalix.pen_sdk.core.IBleAgent iBleAgent = SpsAgent.getBleAgent();
        if (iBleAgent == null)
            return false;
        BleDeviceMessage cureentDevice = iBleAgent.getCurrentConnectedDevice();
        if (cureentDevice == null)
            return false;
        com.lansalix.pen_sdk.ble.data.BleDevice bleDevice = cureentDevice.getBleDevice();
        if (bleDevice == null)
            return false;
        return isXLXV39(bleDevice.getName());

    }

    public boolean isDeviceXLXI02Online(){
        com.lansalix.pen_sdk.core.IBleAgent iBleAgent = SpsAgent.getBleAgent();
        if (iBleAgent == null)
            return false;
        BleDeviceMessage cureentDevice = iBleAgent.getCurrentConnectedDevice();
        if (cureentDevice == null)
            return false;
        com.lansalix.pen_sdk.ble.data.BleDevice bleDevice = cureentDevice.getBleDevice();
        if (bleDevice == null)
            return false;
        return isXLXI02(bleDevice.getName());
    }

    public boolean isDeviceXLXI03Online(){
        com.lansalix.pen_sdk.core.IBleAgent iBleAgent = SpsAgent.getBleAgent();
        if (iBleAgent == null)
            return false;
        BleDeviceMessage cureentDevice = iBleAgent.getCurrentConnectedDevice();
        if (cureentDevice == null)
            return false;
        com.lansalix.pen_sdk.ble.data.BleDevice bleDevice = cureentDevice.getBleDevice();
        if (bleDevice == null)
            return false;
        return isXLXI03(bleDevice.getName());
    }

    /**
     * Unlike the name-only checks, this one inspects the advertised scan record through
     * isXLXRV100. It is true only for the RV100 variant that carries that flag.
     */
    public boolean isDeviceXLXRV100Online(){
        com.lansalix.pen_sdk.core.IBleAgent iBleAgent = SpsAgent.getBleAgent();
        if (iBleAgent == null)
            return false;
        BleDeviceMessage cureentDevice = iBleAgent.getCurrentConnectedDevice();
        if (cureentDevice == null)
            return false;
        com.lansalix.pen_sdk.ble.data.BleDevice bleDevice = cureentDevice.getBleDevice();
        if (bleDevice == null)
            return false;
        return isXLXRV100(bleDevice);
    }

    /**
     * True whenever SpsAgent has a current device, whatever its model. startMivenixRecord,
     * stopRecord, getTimeZone and getDeviceName test it before any TntAgent check, so in those
     * methods an SpsAgent device wins when both SDKs report one.
     */
    public boolean isDeviceXinOnline(){
        return SpsAgent.getBleAgent() != null && SpsAgent.getBleAgent().getCurrentConnectedDevice() != null;
    }


    /**
     * Builds the token from a fixed prefix and the user id; for example, user 42 gives "aimt-42".
     */
    public String getToken(long userId) {
        return "aimt-" + userId;
    }

    /**
     * Does nothing when no device is online. Otherwise all setup waits for AudioStreamManager's
     * ready callback and then takes the SpsAgent path if that device is present, else the TntAgent
     * path. directOut 1 makes a translating session that uses the user's translate languages. Any
     * other value records and translates between zh and en. listener is handed on to the cache
     * save.
     */
    public void startMivenixRecord(long recordId,String objectId,int directOut,Activity activity,long currentTime, String language,StartMivenixRecordListener listener) {
        Timber.i("startMivenixRecord::---------------");
        if (!BleAgentManager.getInstance().isAnyDeviceOnline()){
            return;
        }

        long userId =currentUser.getUser().getUserId();
        // AudioStreamManager is set up for this object and user first; its ready callback is what
        // starts the device recording.
        AudioStreamManager.getInstance().init(context,objectId,userId);
        AudioStreamManager.getInstance().setOnReadyListener(() -> {
            clearWaveform();

            // The TntAgent serial number wins when both SDKs report a device. Otherwise the
            // SpsAgent sn is used, and deviceId stays null if neither has a device.
            String deviceId = null;
            if (TntAgent.getBleAgent() != null && TntAgent.getBleAgent().getCurrentConnectedDevice() != null) {
                deviceId = TntAgent.getBleAgent().getCurrentConnectedDevice().getSerialNumber();
            }else if (SpsAgent.getBleAgent() != null && SpsAgent.getBleAgent().getCurrentConnectedDevice() != null){
                deviceId = SpsAgent.getBleAgent().getCurrentConnectedDevice().getSn();
            }
            // iBleAgent may be null here. It is only used in the isDeviceOnline branch, where the
            // agent is known to exist.
            IBleAgent iBleAgent = TntAgent.getBleAgent();
            String deviceModel = getDeviceModel();

            // The write callback copies only the first size bytes of pcmData before feeding
            // AudioStreamManager, so the stream gets exactly size bytes even when pcmData is
            // longer. A size of 0 or less feeds nothing.
            faroshLocalFileManager = FaroshLocalFileManager.init(((FaroshApplication) activity.getApplication()), (pcmData, size) -> {
                if (size > 0) {
                    byte[] audioData = new byte[(int) size];
                    System.arraycopy(pcmData, 0, audioData, 0, (int) size);
                    AudioStreamManager.getInstance().feed(audioData);
                }
            }, currentTime);

            // The record id is stored before the device is asked to start. The TntAgent path
            // stores it again once the start succeeds.
            setCurrentRecordId(recordId);

            if (isDeviceXinOnline()) {
                // The SpsAgent engine gets a "wav" format argument that the TntAgent call leaves
                // out. An empty language falls back to "zh".
                engine = AsrManager.getRtEngine(deviceModel, deviceId, currentUser.getUser().getUserId(), recordId, objectId,directOut, TextUtils.isEmpty(language) ? "zh" : language,environment,"wav");
                // Any running file sync on the device is stopped before the recording starts; the
                // reply is only logged.
                SpsAgent.getBleAgent().syncFileStop(b -> Timber.i("stopSyncFileStatusRep::isSuccess="+b));
                SpsAgent.getBleAgent().startRecord(new BleAgent.StartRecordCallBack() {
                    @SuppressLint("CheckResult")
                    @Override
                    public void startRecordStatusRep(boolean isSuccess, long sessionId) {
                        // A failed start is ignored here: no flags change, no cache row is saved
                        // and the engine is not started.
                        if (isSuccess) {

                            if (directOut == 1){
                                setRecording(false);
                                setTranslating(true);
                            }else {
                                setRecording(true);
                                setTranslating(false);
                            }

                            // The database save and the engine start move to an io thread. The
                            // session id is set before engine.start, so translations of the first
                            // segments are filed under it.
                            Observable.just("").subscribeOn(Schedulers.io())
                                    .subscribe(s -> {
                                        Timber.i("saveRecordingCacheToDataBase="+recordId+"--"+sessionId);
                                        faroshLocalFileManager.saveRecordingCacheToDataBase(recordId,objectId,sessionId,currentUser.getUser().getUserId(),directOut,listener);
                                        setCurrentSessionId(sessionId);

                                        // The second argument is the session start in
                                        // milliseconds, shifted by the device time zone: sessionId
                                        // times 1000, minus getTimeZone hours. For example,
                                        // sessionId 100000 and zone 8 give 100000000 - 28800000 =
                                        // 71200000.
                                        engine.start(new AsrRtListener() {
                                            @Override
                                            public void onOneBest(int begin, int end, String text) {
                                                Timber.i("onOneBest="+text);
                                            }

                                            @Override
                                            public void onProgress(String result) {

                                            }

                                            @Override
                                            public void onProgress(TransferResult result) {

                                                // Every progress result is published, even with
                                                // empty text; only non-empty text goes on to
                                                // translation.
                                                RxBus.get().send(new FaroshTranslateEvent(result));
                                                if (!TextUtils.isEmpty(result.text)) {

                                                    // 识别，翻译
                                                    if (directOut == 1) {
                                                        // Translating session: the pair comes from the
                                                        // user's translate-from and translate-to settings. A
                                                        // missing extension or language leaves the engine's
                                                        // own from or to in place.
                                                        if (environment != null) {
                                                            environment.redPlum().trackOnlineTranslateStart(recordId, objectId);
                                                        }
                                                        UserExtension newExt = currentUser.getUser().getExtension();
                                                        if (null != newExt) {
                                                            Languages.Language fl = newExt.getTranslateFromLanguage();
                                                            Languages.Language tl = newExt.getTranslateToLanguage();
                                                            if (null != fl) {
                                                                result.from = fl.getCode();
                                                            }
                                                            if (null != tl) {
                                                                result.to = tl.getCode();
                                                            }
                                                        }
                                                    } else {
                                                        // Recording session: from is the user's transferTo,
                                                        // and to is "en" when from is "zh" and "zh"
                                                        // otherwise. A null transferTo gives from null and
                                                        // to "zh", which checkLanguage then turns into zh to
                                                        // en.
                                                        UserExtension recExt = currentUser.getUser().getExtension();
                                                        result.from = recExt != null ? recExt.getTransferTo() : null;
                                                        if (TextUtils.equals(result.from, "zh")) {
                                                            result.to = "en";
                                                        } else {
                                                            result.to = "zh";
                                                        }
                                                    }

                                                    // An incomplete pair is replaced with zh to en
                                                    // before the text is cleaned and sent for
                                                    // translation.
                                                    checkLanguage(result);

                                                    result.text = StringUtils.handleTransferSource(result.text);
                                                    Timber.i("transferSource::result=" + result + "--" + result.text);
                                                    // This hands the result to the constructor's
                                                    // subscription, which calls the translate API and
                                                    // stores the message.
                                                    transferSource.onNext(result);

                                                }
                                            }

                                            @Override
                                            public void onStop(TransferResult result) {

                                            }

                                            @Override
                                            public void onRestartFailure() {
                                                // subscribeOn(mainThread) makes the just("")
                                                // subscription, and so the Toast, run on the main
                                                // thread. The device recording and the speech engine
                                                // are then both stopped.
                                                Observable.just("").subscribeOn(AndroidSchedulers.mainThread())
                                                        .subscribe(s -> {
                                                            Toast.makeText(context.getApplicationContext(), "识别异常，请稍后重试", Toast.LENGTH_SHORT).show();
                                                        });
                                                stopRecord();
                                                stopAsr();
                                            }
                                        }, (long) sessionId * 1000 - getTimeZone() * 60 * 60 * 1000);

                                    });
                        }
                    }

                    @Override
                    public void startRecordRep(byte[] bytes, long total) {

                        // The byte-form callback writes the raw chunk to the MP3 file and then
                        // feeds the same bytes to the engine.
                        faroshLocalFileManager.convertMp3(bytes);
                        // The time refresh is sent only when total lands exactly on a multiple of
                        // 8000. Chunk sizes that step over a multiple send nothing for that
                        // interval.
                        if (total % 8000 == 0) {
                            RxBus.get().send(RefreshRecordTimeEvent.create(recordId, (long) (500)));
                        }

                        byte[] buffer = bytes;
                        engine.feed(buffer, buffer.length);
                        // generateAvg gives a volume level for the chunk. A negative value is
                        // neither published nor added to the waveform.
                        int avg = WaveAlgorithmManager.generateAvg(buffer);
                        if (avg >= 0) {
                            RxBus.get().send(new WaveVolumeEvent(avg));
                            addWaveform(avg);
                        }
                    }

                    @Override
                    public void startRecordPcmRep(short[] shortsbuffer,long total) {

                        // Here samples arrive as shorts. They are written to MP3 as shorts and
                        // converted to bytes only for the engine and the volume average.
                        faroshLocalFileManager.convertMp3(shortsbuffer, shortsbuffer.length);
                        byte[] buffer = FaroshUtils.shortToBytes(shortsbuffer);
                        // pcmOff restarts when the running count total falls below it, as it does
                        // when a new recording begins.
                        if (total/8000 < pcmOff){
                            pcmOff = 0;
                        }

                        // The time event is sent once each time total passes a new multiple of 8000.
                        // For example, it fires at 8000, 16000 and 24000, and the 500 ms step
                        // matches that spacing.
                        if (total/8000 > pcmOff ){

                            pcmOff = total/8000;
                            RefreshRecordTimeEvent refreshRecordTimeEvent = RefreshRecordTimeEvent.create(recordId, (long) (500));
                            Timber.i("refreshTimeView::startRecordPcmRep send time="+refreshRecordTimeEvent.time+",pcmOff="+pcmOff);
                            RxBus.get().send(refreshRecordTimeEvent);
                        }

                        // engine was assigned before startRecord was called, so this callback
                        // feeds this recording's engine.
                        engine.feed(buffer, buffer.length);
                        int avg = WaveAlgorithmManager.generateAvg(buffer);
                        if (avg >= 0) {
                            RxBus.get().send(new WaveVolumeEvent(avg));
                            addWaveform(avg);
                        }
                    }
                });

            }else if (isDeviceOnline()) {
                // TntAgent engine: the same arguments as the SpsAgent call, without the format
                // argument.
                engine = AsrManager.getRtEngine(deviceModel, deviceId, currentUser.getUser().getUserId(), recordId, objectId, directOut, TextUtils.isEmpty(language) ? "zh" : language, environment);
                // startSyncRecord takes three parts. A start status callback sets the session
                // flags. A record-start reply supplies the session id and starts the engine. An
                // Opus-to-PCM decoder's data callback does the file writing and engine feeding.
                iBleAgent.startSyncRecord(status -> {
                    if (status) {

                        if (directOut == 1){
                            setRecording(false);
                            setTranslating(true);
                        }else {
                            setRecording(true);
                            setTranslating(false);
                        }
                        setCurrentRecordId(recordId);
                    } else {
                        // A failed start only shows a toast; the flags keep their previous values.
                        Toast.makeText(context.getApplicationContext(),"开启录音失败",Toast.LENGTH_SHORT).show();
                    }
                }, recordStartRsp -> {

                    // Unlike the SpsAgent path, the cache save and engine start run on whichever
                    // thread delivers this reply.
                    long sessionId = recordStartRsp.getSessionId();
                    Timber.i("saveRecordingCacheToDataBase="+recordId+"--"+sessionId);
                    faroshLocalFileManager.saveRecordingCacheToDataBase(recordId,objectId,sessionId,currentUser.getUser().getUserId(),directOut,listener);
                    setCurrentSessionId(sessionId);

                    engine.start(new AsrRtListener() {
                        @Override
                        public void onOneBest(int begin, int end, String text) {
                            Timber.i("onOneBest="+text);
                        }

                        @Override
                        public void onProgress(String result) {

                        }

                        @Override
                        public void onProgress(TransferResult result) {

                            RxBus.get().send(new FaroshTranslateEvent(result));
                            if (!TextUtils.isEmpty(result.text)) {

                                // 识别，翻译
                                if (directOut == 1) {
                                    if (environment != null) {
                                        environment.redPlum().trackOnlineTranslateStart(recordId, objectId);
                                    }
                                    UserExtension newExt = currentUser.getUser().getExtension();
                                    if (null != newExt) {
                                        Languages.Language fl = newExt.getTranslateFromLanguage();
                                        Languages.Language tl = newExt.getTranslateToLanguage();
                                        if (null != fl) {
                                            result.from = fl.getCode();
                                        }
                                        if (null != tl) {
                                            result.to = tl.getCode();
                                        }
                                    }
                                } else {
                                    UserExtension recExt = currentUser.getUser().getExtension();
                                    result.from = recExt != null ? recExt.getTransferTo() : null;
                                    if (TextUtils.equals(result.from, "zh")) {
                                        result.to = "en";
                                    } else {
                                        result.to = "zh";
                                    }
                                }

                                checkLanguage(result);

                                result.text = StringUtils.handleTransferSource(result.text);
                                transferSource.onNext(result);

                            }

                        }

                        @Override
                        public void onStop(TransferResult result) {

                        }

                        @Override
                        public void onRestartFailure() {

                            Observable.just("").subscribeOn(AndroidSchedulers.mainThread())
                                    .subscribe(s -> {
                                        Toast.makeText(context.getApplicationContext(), "识别异常，请稍后重试", Toast.LENGTH_SHORT).show();
                                    });
                            stopRecord();
                            stopAsr();

                        }
                    }, recordStartRsp.getSessionId() * 1000 - getTimeZone() * 60 * 60 * 1000);
                }, (ISyncVoiceDataKeepOut) VoiceDataCreatorFactory.newOpusToPcm().setProcessDataCallBack((pcmData, saveSize) -> {
                    // Decoded PCM samples go to the MP3 writer first, then to the engine as bytes.
                    faroshLocalFileManager.convertMp3(pcmData, pcmData.length);
                    // This refresh carries elapsed time worked out from saveSize at 16000 per
                    // second, not a fixed step: 8000 gives 500 ms, 16000 gives 1000 ms and 24000
                    // gives 1500 ms. It fires only when saveSize lands exactly on a multiple of
                    // 8000.
                    if (saveSize % 8000 == 0) {
                        RxBus.get().send(RefreshRecordTimeEvent.create(recordId, (long) (saveSize / 16000.f * 1000)));
                    }

                    byte[] buffer = FaroshUtils.shortToBytes(pcmData);
                    engine.feed(buffer, buffer.length);
                    int avg = WaveAlgorithmManager.generateAvg(buffer);
                    if (avg >= 0) {
                        RxBus.get().send(new WaveVolumeEvent(avg));
                        addWaveform(avg);
                    }
                }));
            }
        });
    }

    /**
     * Applies the zh to en default when either side is empty, replacing both codes even if one was
     * set. For example, from "fr" with to null becomes zh to en.
     */
    final void checkLanguage(TransferResult result){
        if (TextUtils.isEmpty(result.from) || TextUtils.isEmpty(result.to)) {
            result.from = "zh";
            result.to = "en";
        }
    }

    /**
     * Live bilingual mode with record id -1 and no local file. Results go out only as
     * FaroshBilinguaEvent and are neither translated nor stored here. Does nothing when no device
     * is online.
     */
    public void startImmediateRecord(String language){
        if (!BleAgentManager.getInstance().isAnyDeviceOnline()){
            return ;
        }

        clearWaveform();

        // isDeviceXinOnline guarantees a current SpsAgent device, so getSn() below has a non-null
        // receiver.
        if (BleAgentManager.getInstance().isDeviceXinOnline()) {

            String xinSerialNumber = SpsAgent.getBleAgent().getCurrentConnectedDevice().getSn();
            // The engine's model string is built from the serial number rather than from
            // getDeviceModel; for example, sn "A1" gives "dev_nm_A1".
            String deviceModel = "dev_nm_"+xinSerialNumber;
            engine = AsrManager.getRtEngine(deviceModel, currentUser.getUser().getUserId(), -1, 1, language);

            SpsAgent.getBleAgent().startRecord(new BleAgent.StartRecordCallBack() {
                @Override
                public void startRecordStatusRep(boolean isSuccess, long sessionId) {
                    // On a failed start nothing is announced and the engine is not started.
                    if (!isSuccess) {
                        return ;
                    }

                    // StartMivenixRecordEvent is sent only after the device confirms the start,
                    // and before the engine begins.
                    RxBus.get().send(new StartMivenixRecordEvent());
                    setCurrentSessionId(sessionId);

                    // Each engine callback maps to a FaroshBilinguaEvent: raw partial strings,
                    // cleaned TransferResults, the final result on onStop, and a null result with
                    // both flags true on onRestartFailure. Unlike startMivenixRecord, a restart
                    // failure does not stop the device recording here.
                    engine.start(new AsrRtListener() {
                        @Override
                        public void onOneBest(int begin, int end, String text) {
                            Timber.i("onOneBest="+text);
                        }

                        @Override
                        public void onProgress(String result) {
                            Timber.i("onProgress=1-"+result);
                            RxBus.get().send(new FaroshBilinguaEvent(false,true,result));
                        }

                        @Override
                        public void onProgress(TransferResult result) {
                            Timber.i("onProgress=2-"+result.text);
                            result.text = StringUtils.handleTransferSource(result.text);
                            RxBus.get().send(new FaroshBilinguaEvent(result,false,false));
                        }

                        @Override
                        public void onStop(TransferResult result) {
                            RxBus.get().send(new FaroshBilinguaEvent(result,true,false));
                        }

                        @Override
                        public void onRestartFailure() {
                            RxBus.get().send(new FaroshBilinguaEvent(null,true,true));
                        }
                    }, (long) sessionId * 1000 - getTimeZone() * 60 * 60 * 1000);
                }

                // The byte-form audio callback is ignored in this mode; only PCM samples feed the
                // engine.
                @Override
                public void startRecordRep(byte[] bytes, long l) {
                }

                @Override
                public void startRecordPcmRep(short[] shortsbuffer,long l) {
                    Timber.i("startRecordPcmRep::data=" + shortsbuffer.length);
                    byte[] buffer = FaroshUtils.shortToBytes(shortsbuffer);
                    engine.feed(buffer, buffer.length);
                    int avg = WaveAlgorithmManager.generateAvg(buffer);
                    if (avg >= 0) {
                        RxBus.get().send(new WaveVolumeEvent(avg));
                        addWaveform(avg);
                    }
                }
            });


        } else {

            // Reached only when isAnyDeviceOnline was true through its TntAgent half, so the
            // TntAgent agent and current device are non-null here.
            String serialNumber = TntAgent.getBleAgent().getCurrentConnectedDevice().getSerialNumber();
            String deviceModel = "dev_nm_"+serialNumber;

            IBleAgent iBleAgent = TntAgent.getBleAgent();
            engine = AsrManager.getRtEngine(deviceModel, currentUser.getUser().getUserId(), -1, 1, language);

            // The status callback is empty; the event, the session id and the engine start all
            // happen in the record-start reply.
            iBleAgent.startImmediateRecord(status -> {
            }, recordStartRsp -> {

                RxBus.get().send(new StartMivenixRecordEvent());

                long sessionId = recordStartRsp.getSessionId();
                setCurrentSessionId(sessionId);
                engine.start(new AsrRtListener() {
                    @Override
                    public void onOneBest(int begin, int end, String text) {
                        Timber.i("onOneBest="+text);
                    }

                    @Override
                    public void onProgress(String result) {

                        RxBus.get().send(new FaroshBilinguaEvent(false,true,result));

                    }

                    @Override
                    public void onProgress(TransferResult result) {

                        result.text = StringUtils.handleTransferSource(result.text);
                        RxBus.get().send(new FaroshBilinguaEvent(result,false,false));

                    }

                    @Override
                    public void onStop(TransferResult result) {

                        RxBus.get().send(new FaroshBilinguaEvent(result,true,false));

                    }

                    @Override
                    public void onRestartFailure() {
                        RxBus.get().send(new FaroshBilinguaEvent(null,true,true));
                    }
                }, recordStartRsp.getSessionId() * 1000 - getTimeZone() * 60 * 60 * 1000);
            }, (ISyncVoiceDataKeepOut) VoiceDataCreatorFactory
                    .newOpusToPcm()
                    .setProcessDataCallBack((pcmData, saveSize) -> {

                        // Decoded samples feed only the engine and the waveform. Nothing is
                        // written to a file and no time refresh is sent.
                        byte[] buffer = FaroshUtils.shortToBytes(pcmData);
                        engine.feed(buffer, buffer.length);
                        int avg = WaveAlgorithmManager.generateAvg(buffer);
                        if (avg >= 0) {
                            RxBus.get().send(new WaveVolumeEvent(avg));
                            addWaveform(avg);
                        }
                    }));
        }
    }

    /**
     * Keeps at most 121 entries. Up to size 120 each value is appended; from 121 on, the oldest
     * entry is dropped before the new one is added, so the size stays at 121.
     */
    public void addWaveform(int wave) {
        if (waveformList.size() > 120) {
            waveformList.remove(0);
            waveformList.add(wave);
        } else {
            waveformList.add(wave);
        }
    }

    public void clearWaveform() {
        waveformList.clear();
    }

    /**
     * Returns the live list, not a copy, so later recording callbacks change what the caller
     * holds.
     */
    public List<Integer> getWaveformList() {
        return waveformList;
    }

    public boolean isConnecting() {
        return isConnecting;
    }

    public void setConnecting(boolean connecting) {
        isConnecting = connecting;
    }

    /**
     * Returns the device name joined with the last six characters of its serial number. For
     * example, name "X" and serial "AB123456" give "X-123456". Returns an empty string when
     * nothing is connected.
     */
    public String getDeviceName() {
        if (!isAnyDeviceOnline()){
            return "";
        }

        if (BleAgentManager.getInstance().isDeviceXinOnline()) {
            BleDeviceMessage bleDeviceMessage = SpsAgent.getBleAgent().getCurrentConnectedDevice();
            if (bleDeviceMessage == null) {
                return "";
            }
            String serialsNumber = bleDeviceMessage.getSn();
            String deviceName = bleDeviceMessage.getName();
            // length - 6 >= 0 means at least six characters; a shorter serial returns the name
            // alone.
            if (serialsNumber.length() - 6 >= 0) {
                return deviceName + "-" + serialsNumber.substring(serialsNumber.length() - 6);
            }
            return deviceName;
        }else {
            if (TntAgent.getBleAgent() == null) {
                return "";
            }
            BleDevice bleDevice = TntAgent.getBleAgent().getCurrentConnectedDevice();
            if (bleDevice == null) {
                return "";
            }
            String serialsNumber = bleDevice.getSerialNumber();
            // On the TntAgent path an empty serial and a short serial are both posted to the crash
            // reporter with SERIALSNUMBER_ERROR_FLAG. The empty case returns an empty string,
            // while the short case still returns the name.
            if (TextUtils.isEmpty(serialsNumber)) {
                CrashReport.postCatchedException(new Throwable(SERIALSNUMBER_ERROR_FLAG + bleDevice.toString()));
                return "";
            }
            if (serialsNumber.length() - 6 >= 0) {
                return bleDevice.getName() + "-" + serialsNumber.substring(serialsNumber.length() - 6);
            } else {
                CrashReport.postCatchedException(new Throwable(SERIALSNUMBER_ERROR_FLAG + bleDevice.toString()));
                return bleDevice.getName();
            }
        }
    }

    public boolean isRecording() {
        return isRecording;
    }

    public void setRecording(boolean recording) {
        isRecording = recording;
    }

    /**
     * Stops whichever SDK is recording, trying the SpsAgent device first. Each SDK reply clears
     * the waveform and MQTT data on success, but the same clearing and StopMivenixRecordEvent also
     * run straight away at the end, whatever the device replies.
     */
    public void stopRecord(){
        if (isRecording) {
            // A recording exit is tracked only when isRecording is set, so translating sessions
            // are not tracked here.
            environment.redPlum().trackOnlineRecordRecExit(currentRecordId);
        }

        if (isDeviceXinOnline()) {
            SpsAgent.getBleAgent().stopRecord((b) -> {
                Timber.i("stopRecord::isSuccess="+b+",isVoiceRecording()="+isVoiceRecording());
                if (b) {
                    // On the SpsAgent path the clearing in the reply also needs isRecording or
                    // isTranslating to still be set when the reply arrives.
                    if (isVoiceRecording()) {
                        clearWaveform();
                        MqttManager.getInstance().clearData();
                    }
                }
            });

        }else {
            IBleAgent bleAgent = TntAgent.getBleAgent();
            if (bleAgent != null) {
                // The TntAgent stop reply is ignored; only the status flag decides the clearing.
                bleAgent.stopRecord(b -> {
                    Timber.i("stopRecord::b="+b);
                    if (b) {
                        clearWaveform();
                        MqttManager.getInstance().clearData();
                    }
                }, recordStopRsp -> {

                });
            }
        }

        RxBus.get().send(new StopMivenixRecordEvent());
        clearWaveform();
        MqttManager.getInstance().clearData();
    }

    public boolean isTranslating() {
        return isTranslating;
    }

    public void setTranslating(boolean translating) {
        isTranslating = translating;
    }

    public void setCurrentRecordId(long currentRecordId) {
        this.currentRecordId = currentRecordId;
    }

    public long getCurrentRecordId(){
        return currentRecordId;
    }

    /**
     * Zone value used to shift the session start passed to engine.start. On the SpsAgent side it
     * returns 0 for names passing the V29, V19, V39 or i02 checks, or for an RV100 that is not the
     * scan-record variant, because && binds tighter than || in that condition. Otherwise it
     * returns the agent's value. On the TntAgent side it returns -1 when there is no agent, which
     * adds 3600000 ms to the start.
     */
    public int getTimeZone(){

        if (isDeviceXinOnline()) {
            if (SpsAgent.getBleAgent() == null) {
                return 0;
            }else if (isDeviceXLXV29Online() || isDeviceXLXV19Online() || isDeviceXLXV39nline() || isDeviceXLXI02Online() || isDeviceCXRV100Online() && !isDeviceXLXRV100Online()) {
                return 0;
            }
            Timber.i("getTimeZone::="+SpsAgent.getBleAgent().getTimeZone());
            return SpsAgent.getBleAgent().getTimeZone();
        }else {
            IBleAgent iBleAgent = TntAgent.getBleAgent();
            if (iBleAgent == null){
                return -1;
            }
            return iBleAgent.getTimeZone();
        }
    }

    /**
     * Does nothing before the first recording, while engine is still null. Otherwise it stops the
     * engine and then finishes the audio stream; the field keeps its reference afterwards.
     */
    public void stopAsr(){
        if (engine == null) {
            return;
        }

        engine.stop();
        AudioStreamManager.getInstance().finish();
    }

    /**
     * Has an effect only for a CONNECTED status with a TntAgent present: the connection is tracked
     * as a success and both SDKs stop scanning.
     */
    public void handleBluetoothStatus(BluetoothStatus bluetoothStatus) {
        IBleAgent iBleAgent = TntAgent.getBleAgent();
        if (iBleAgent == null|| bluetoothStatus == null)
            return;
        if (bluetoothStatus == BluetoothStatus.CONNECTED) {
            environment.redPlum().trackDeviceManageDeviceConnect("success");
            stopScan();
        }
    }

    /**
     * Stops scanning on both SDKs, each only if its agent exists; TntAgent stops through
     * scanBle(false).
     */
    public void stopScan() {
        IBleAgent iBleAgent = TntAgent.getBleAgent();
        if (iBleAgent != null) {
            iBleAgent.scanBle(false);
        }

        com.lansalix.pen_sdk.core.IBleAgent spsBleAgent = SpsAgent.getBleAgent();
        if (spsBleAgent != null) {
            spsBleAgent.stopScan();
        }
    }

    /**
     * Returns without action if the activity is finishing or destroyed, or if any link from the
     * activity down to the user extension is missing. A saved SpsAgent device is preferred over a
     * saved TntAgent device; with neither saved, no scan starts.
     */
    public void checkScan(Activity activity) {
        if (!(activity instanceof BaseActivity)) {
            return;
        }
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        // The environment comes from the activity, not from the field set in initBle.
        Environment environment = ((BaseActivity) activity).environment();
        if (environment == null) {
            return;
        }
        CurrentUserType currentUserType = environment.currentUser();
        if (currentUserType == null) {
            return;
        }
        User user = currentUserType.getUser();
        if (user == null) {
            return;
        }
        UserExtension userExtension = user.getExtension();
        if (userExtension == null) {
            return;
        }

        BleDeviceMessage mSpsDevice = userExtension.getSpsBleDevice();
        BleDevice mBleDevice = userExtension.getFaroshBleDevice();
        if (mSpsDevice != null){
            scanSpsBle(activity);
        }else if (mBleDevice != null) {
            scanBle();
        }
    }

    private void scanSpsBle(Activity activity) {

        Timber.i("BleAgentManager=scanSpsBle");

        com.lansalix.pen_sdk.core.IBleAgent iBleAgent = SpsAgent.getBleAgent();
        if (iBleAgent == null)
            return ;
        iBleAgent.scanBle(activity);
    }

    /**
     * synchronized keeps two callers from interleaving the stop, enable and start steps. If
     * Bluetooth is off, it only asks to enable it and returns, so scanBle must be called again
     * once Bluetooth is on.
     */
    public synchronized void scanBle() {

        Timber.i("BleAgentManager=scanBle");
        IBleAgent iBleAgent = TntAgent.getBleAgent();
        if (iBleAgent == null)
            return ;
        // A running scan is stopped first, so the call restarts scanning instead of stacking on
        // the old scan.
        if (iBleAgent.isScanningBle()) {
            iBleAgent.scanBle(false);
        }
        if (!iBleAgent.isEnableBt()) {
            iBleAgent.setEnableBt(true);
            return;
        }
        iBleAgent.scanBle(true);
    }

    /**
     * Tries the TntAgent device first. The SpsAgent branch also runs during OTA, even when
     * isDeviceXinOnline is false. Names holding the same strings as isXLXV19, isXLXV39 or isXLXV29
     * use the sn from the device message; other models use the sn from the device stats reply.
     * With neither, the result is an empty string.
     */
    private String getSN(){
        String serialNumber = "";

        if (isDeviceOnline()) {
            BleDevice bleDevice = TntAgent.getBleAgent().getCurrentConnectedDevice();
            if (bleDevice != null) {
                return bleDevice.getSerialNumber();
            }
        }

        if (isDeviceXinOnline() || SpsAgent.getBleAgent() != null && SpsAgent.getBleAgent().isInOta()) {
            BleDeviceMessage bleDeviceMessage = SpsAgent.getBleAgent().getCurrentConnectedDevice();
            if (bleDeviceMessage != null && !TextUtils.isEmpty(bleDeviceMessage.getName()) && (bleDeviceMessage.getName().contains("纽曼录音笔V19") || bleDeviceMessage.getName().contains("纽曼智能AI录音笔V39") || bleDeviceMessage.getName().contains("纽曼录音笔V29"))) {
                return bleDeviceMessage.getSn();
            }
            if (SpsAgent.getBleAgent().getDeviceStatsAndMessageRsp() != null && SpsAgent.getBleAgent().getDeviceStatsAndMessageRsp().data != null) {
                return SpsAgent.getBleAgent().getDeviceStatsAndMessageRsp().data.getSn();
            }
        }

        return serialNumber;
    }

    /**
     * Public wrapper that logs the serial number from getSN before returning it.
     */
    public String getSerialNumber() {
        String sn = getSN();
        Timber.i("getSerialNumber::serialNumber="+sn);
        return sn;
    }

    /**
     * Takes the connected device's name, TntAgent first, and maps it with getDeviceModel(String).
     * No device or an empty name gives an empty string, but a name that matches no check gives
     * null.
     */
    public String getDeviceModel(){
        String deviceName = null;
        if (isDeviceOnline()) {
            BleDevice bleDevice = TntAgent.getBleAgent().getCurrentConnectedDevice();
            deviceName = bleDevice.getName();
        }else if (isDeviceXinOnline()){
            BleDeviceMessage bleDeviceMessage = SpsAgent.getBleAgent().getCurrentConnectedDevice();
            deviceName = bleDeviceMessage.getName();
        }
        String model = "";
        if (!TextUtils.isEmpty(deviceName)) {
            model = getDeviceModel(deviceName);
        }
        return model;
    }

    /**
     * The checks run in order and the first match wins; a name matching none returns null. isI03
     * rejects names containing "i03+", so those names fall through to the isXLXI03 check and map
     * to "nm_i03+".
     */
    public String getDeviceModel(String deviceName){
        String model = null;
        if (isI03(deviceName)) {
            model = "nm_i03";
        }else if (isXD01(deviceName)){
            model = "nm_xd01";
        }else if (isXLXV29(deviceName)){
            model = "nm_V29";
        }else if (isCXRV100(deviceName)){
            model = "nm_RV100";
        }else if (isXLXV19(deviceName)){
            model = "nm_V19";
        }else if (isXLXI02(deviceName)){
            model = "nm_i02";
        }else if (isXLXI03(deviceName)){
            model = "nm_i03+";
        }else if (isXLXV39(deviceName)){
            model = "V39";
        }
        return model;
    }

    /**
     * Short flag for the connected device, TntAgent first. It is null when nothing is connected or
     * the name matches no check, for example a TntAgent name that passes neither isI03 nor isXD01.
     */
    public String getDeviceFlag(){
        String model = null;
        if (isDeviceOnline()) {
            BleDevice bleDevice = TntAgent.getBleAgent().getCurrentConnectedDevice();
            String name = bleDevice.getName();
            if (isI03(name)) {
                model = "I03";
            }else if (isXD01(name)){
                model = "XD01";
            }
        }else if (isDeviceXinOnline()){
            BleDeviceMessage bleDeviceMessage = SpsAgent.getBleAgent().getCurrentConnectedDevice();
            String name = bleDeviceMessage.getName();

            if (isXLXV29(name)){
                model = "V29";
            }else if (isCXRV100(name)){
                model = "RV100";
            }else if (isXLXV19(name)){
                model = "V19";
            }else if (isXLXI02(name)){
                model = "I02";
            } else if (isXLXI03(name)){
                model = "I03+";
            } else if (isXLXV39(name)){
                model = "V39";
            }
        }

        return model;
    }

    /**
     * Maps a name by substring, in order: an empty name gives the V29 label, then the RV100, V19,
     * i02, i03+ and V39 labels are tried. A non-empty name that matches none gives null.
     */
    public String getDeviceFlag(String deviceName){
        String model = null;
        if (TextUtils.isEmpty(deviceName)) {
            model = "纽曼录音笔V29";
        }else if (deviceName.contains("RV100")){
            model = "RV100";
        } else if(deviceName.contains("纽曼录音笔V19")){
            model = "纽曼录音笔V19";
        } else if(deviceName.contains("纽曼录音笔i02")){
            model = "纽曼录音笔i02";
        } else if(deviceName.contains("i03+")){
            model = "i03+";
        } else if(deviceName.contains("纽曼智能AI录音笔V39")){
            model = "纽曼智能AI录音笔V39";
        }

        return model;
    }

    /**
     * Model name with two variant splits: the XD01 serial rule below, and an RV100 whose scan
     * record carries the flag that isXLXRV100 checks, which becomes RV100_2. It is null when
     * nothing is connected or no check matches.
     */
    public String getModelName() {

        String modelName = null;
        if (isDeviceOnline()) {
            BleDevice bleDevice = TntAgent.getBleAgent().getCurrentConnectedDevice();
            String name = bleDevice.getName();
            if (isI03(name)) {
                modelName = "mivenix01";
            }else if (isXD01(name)){
                String xd01sn = getSN();
                Timber.i("getModelName::sn="+xd01sn);
                // An empty serial also falls back to plain XD01.
                if (TextUtils.isEmpty(xd01sn) || !xd01sn.startsWith("707")){
                    modelName =  "XD01";
                }else {
                    // serial numbers starting with 707 belong to the second XD01 variant
                    modelName = "XD01_2";
                }
            }
        }else if (isDeviceXinOnline()){
            BleDeviceMessage bleDeviceMessage = SpsAgent.getBleAgent().getCurrentConnectedDevice();
            String name = bleDeviceMessage.getName();

            if (isXLXV29(name)){
                modelName = "V29";
            }else if (isCXRV100(name)){
                if (isXLXRV100(bleDeviceMessage.getBleDevice())){
                    modelName = "RV100_2";
                }else {
                    modelName = "RV100";
                }
            }else if (isXLXV19(name)){
                modelName = "V19";
            }else if (isXLXI02(name)){
                modelName = "i02";
            } else if (isXLXI03(name)){
                modelName = "mivenix03";
            } else if (isXLXV39(name)){
                modelName = "V39";
            }
        }

        return modelName;
    }

    /**
     * 版本号
     */
    public String getVersion() {
        // SpsAgent devices report "V" plus the firmware version from the stats reply, or an empty
        // string when there is no reply. In the else branch, isAnyDeviceOnline can only be true
        // through its TntAgent half, so the TntAgent device's version name is returned as given.
        String version = "";
        if (getInstance().isDeviceXinOnline()) {
            DeviceStatsAndMessageRsp deviceStatsAndMessageRsp = null;
            if (SpsAgent.getBleAgent() != null) {
                deviceStatsAndMessageRsp = SpsAgent.getBleAgent().getDeviceStatsAndMessageRsp();
            }
            if (deviceStatsAndMessageRsp == null) {
                return version;
            }
            version = "V"+deviceStatsAndMessageRsp.data.getFirm_ver();
        }else{
            if (getInstance().isAnyDeviceOnline()) {
                version =  TntAgent.getBleAgent().getCurrentConnectedDevice().getVersionName();
            }
        }

        return version;
    }

    public long getCurrentSessionId() {
        return currentSessionId;
    }

    public void setCurrentSessionId(long currentSessionId) {
        this.currentSessionId = currentSessionId;
    }

    public RtEngine getEngine() {
        return engine;
    }

    /**
     * Works only for TntAgent devices; does nothing when TntAgent has no agent.
     */
    public void connectBleDevice(BleDevice device,String deviceToken){
        IBleAgent iBleAgent = TntAgent.getBleAgent();
        if (iBleAgent == null){
            return ;
        }
        iBleAgent.connectionBLE(device,deviceToken);
    }

    /**
     * True during either kind of session. stopRecord's SpsAgent reply uses it to decide whether to
     * clear.
     */
    public boolean isVoiceRecording() {
        return isRecording || isTranslating;
    }

    /**
     * These are substring tests, so every name that passes isXD02 also passes isXD01, since
     * "XD01_2" contains "XD01".
     */
    public boolean isXD01(String name){
        return !TextUtils.isEmpty(name) && name.contains("XD01");
    }

    public boolean isXD02(String name){
        return !TextUtils.isEmpty(name) && name.contains("XD01_2");
    }

    public boolean isI03Parent(String name){
        return !TextUtils.isEmpty(name) && name.contains("I03_PARENT");
    }

    /**
     * Case-sensitive: a name must contain "I03" and must not contain "i03+", which keeps it apart
     * from isXLXI03.
     */
    public boolean isI03(String name){
        return !TextUtils.isEmpty(name) && name.contains("I03") && ! name.contains("i03+");
    }

    /**
     * Any name containing "RV100" passes, so both RV100 variants match; isXLXRV100 tells them
     * apart.
     */
    public boolean isCXRV100(String name){
        return !TextUtils.isEmpty(name) && name.contains("RV100");
    }

    /**
     * 录音笔V29检测
     */
    public boolean isXLXV29(String name){
        return  !TextUtils.isEmpty(name) && name.contains("纽曼录音笔V29");
    }

    /**
     * 录音笔V19检测
     */
    public boolean isXLXV19(String name){
        return !TextUtils.isEmpty(name) && name.contains("纽曼录音笔V19");
    }

    /**
     * 录音笔V39检测
     */
    public boolean isXLXV39(String name){
        return !TextUtils.isEmpty(name) && name.contains("纽曼智能AI录音笔V39");
    }

    public boolean isXLXI02(String name){
        return !TextUtils.isEmpty(name) && name.contains("纽曼录音笔i02");
    }

    public boolean isXLXI03(String name){
        return !TextUtils.isEmpty(name) && name.contains("i03+");
    }

    /**
     * An RV100 whose advertised scan record carries this flag is the RV100_2 variant.
     */
    public boolean isXLXRV100(com.lansalix.pen_sdk.ble.data.BleDevice bleDevice){
        // The scan record bytes are formatted as a hex string and searched for the fixed flag. The
        // name is read from the platform device inside bleDevice, not from the advertised message
        // name.
        byte[] scanRecord = bleDevice.getScanRecord();
        String hexStrings = HexUtil.formatHexString(scanRecord);

        String flag = "ff000002bf02045632000009";
        String name = bleDevice.getDevice().getName();
        return !TextUtils.isEmpty(name) && name.contains("RV100") && hexStrings.contains(flag);
    }

    /**
     * Groups the SpsAgent models other than RV100; isXIN adds RV100, so it accepts every name that
     * routes to SpsAgent in initBle.
     */
    public boolean isXLX(String name){
        return isXLXI02(name) || isXLXV29(name) || isXLXV19(name) || isXLXI03(name)|| isXLXV39(name);
    }

    public boolean isXIN(String name){
        return isCXRV100(name) || isXLX(name);
    }

    /**
     * Handed from startMivenixRecord to saveRecordingCacheToDataBase.
     */
    public interface StartMivenixRecordListener {
        void start();
    }
}
