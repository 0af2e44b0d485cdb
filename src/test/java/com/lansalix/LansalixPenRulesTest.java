package com.lansalix;

import static com.lansalix.PenApp.await;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.le.ScanCallback;

import org.robolectric.RuntimeEnvironment;

import com.lansalix.host.PenStandIn;
import com.lansalix.pen_sdk.ble.BleManager;
import com.lansalix.pen_sdk.ble.data.BleDevice;
import com.lansalix.pen_sdk.ble.data.BleDeviceMessage;
import com.lansalix.pen_sdk.ble.data.BleDeviceState;
import com.lansalix.pen_sdk.entity.response.DeviceStatsAndMessageRsp;
import com.lansalix.pen_sdk.entity.response.ErrorMessageRsp;
import com.lansalix.pen_sdk.entity.response.RecordFileRsp;
import com.lansalix.pen_sdk.entity.response.RecordStopRsp;
import com.lansalix.pen_sdk.enums.CommandCode;
import com.lansalix.pen_sdk.enums.ErrorCode;
import com.lansalix.pen_sdk.utils.CRC16Util;
import com.lansalix.pen_sdk.utils.CircleByteBuffer;
import com.lansalix.pen_sdk.utils.ProtocolUtil;
import com.obralia.sjotakit.SJOTA;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/** The rules the pen jobs rest on: advert, frames, multi-frame JSON, CRC, error statuses, SJOTA. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LansalixPenRulesTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static final long USER = 12345;
    private final List<Object> events = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        for (String f : new String[]{"spsAgent", "iBleAgent"}) {
            setStatic(SpsAgent.class, f, null);
        }
        setStatic(BleManager.class, "sInstance", null);
    }

    static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }


    /** SpsAgent started, the pen connected and bound through BleAgent. */
    private BleAgent connect(PenStandIn pen, int channel) throws Exception {
        SpsAgent.init(RuntimeEnvironment.getApplication(), "", USER, channel);
        BleAgent agent = (BleAgent) SpsAgent.getBleAgent();
        agent.addBleCallBackListener(new BleCallBackListener() {
            public void unBindSuccess() { events.add("unbind"); }
            public void onScanning(BleDeviceMessage device) { events.add(device); }
            public void deviceOpRecordStart() { }
            public void deviceOpRecordStop(RecordStopRsp r) { events.add(r); }
            public void btStatusChanged(BleDeviceState s) { }
            public void disConnected(BleDeviceMessage device) { events.add("disconnected"); }
            public void bindSuccess(BleDeviceMessage device) { events.add("bound:" + device.getName()); }
            public void connectBleSuccess(BleDeviceMessage device) { }
            public void checkIsOta(boolean check, BleDeviceMessage device) { events.add("ota:" + check); }
            public void errorMessageRsp(ErrorMessageRsp e) { events.add(e); }
        });
        agent.connectionBLE(new BleDevice(pen.device, -50, pen.advertRecord(), 0), "", USER);
        await(() -> events.contains("bound:" + pen.name));
        return agent;
    }

    @Test
    public void advertLayoutsGiveSerialBoundFlagAndUser() {
        PenStandIn cx = new PenStandIn("00:11:22:33:44:55", "CX-RV100", PenStandIn.Kind.MP2, false, "a1b2c3d4");
        cx.bound = true;
        cx.boundUserId = USER;
        BleDeviceMessage m = new BleDeviceMessage(new BleDevice(cx.device, -50, cx.advertRecord(), 0));
        assertEquals("a1b2c3d4", m.getSn());
        assertTrue(m.isBinded());
        assertEquals("12345", m.getUserId());
        assertEquals("CX-RV100", m.getName());

        PenStandIn xlx = new PenStandIn("00:11:22:33:44:66", "XLX-RV100", PenStandIn.Kind.ASC, true, "0102030405060708a9");
        xlx.boundUserId = 0x3039;
        BleDeviceMessage x = new BleDeviceMessage(new BleDevice(xlx.device, -50, xlx.advertRecord(), 0));
        assertEquals("0102030405060708a9", x.getSn());
        assertFalse(x.isBinded());
        assertEquals("00003039", x.getUserId());

        BleDeviceMessage bad = new BleDeviceMessage(new BleDevice(cx.device, -50, new byte[]{2, 1, 6}, 0));
        assertNull(bad.getSn());
        assertNull(bad.getName());
    }

    @Test
    public void frameMarkersCrcAndRingBuffer() {
        byte[] req = com.lansalix.pen_sdk.ble.utils.HexUtil.hexStringToBytes(
                "0001" + Long.toHexString(107105435790640L) + Integer.toHexString(CommandCode.BIND_DEVICE_FLAG.getValue()) + "39300000");
        assertTrue(ProtocolUtil.checkIsFirstFrame(req));
        assertFalse(ProtocolUtil.checkIsLastFrame(req));
        byte[] tail = com.lansalix.pen_sdk.ble.utils.HexUtil.hexStringToBytes("1234" + Long.toHexString(107105435790641L));
        assertTrue(ProtocolUtil.checkIsLastFrame(tail));
        assertFalse(ProtocolUtil.checkIsFirstFrame(new byte[5]));
        assertEquals("0a0bff", com.lansalix.pen_sdk.ble.utils.HexUtil.formatHexString(new byte[]{10, 11, -1}));
        assertEquals("", com.lansalix.pen_sdk.ble.utils.HexUtil.formatHexString(null));

        assertEquals(0x31C3, CRC16Util.CRC_XModem("123456789".getBytes(StandardCharsets.US_ASCII)));
        assertEquals(0, CRC16Util.CRC_XModem(new byte[0]));

        CircleByteBuffer ring = new CircleByteBuffer(4);
        ring.storeData(new byte[]{1, 2, 3});
        ring.storeData(new byte[]{4, 5, 6});
        assertNull(ring.fetchData(7));
        assertArrayEquals(new byte[]{1, 2}, ring.fetchData(2, true));
        assertArrayEquals(new byte[]{1, 2, 3, 4}, ring.fetchData(4));
        assertEquals(2, ring.getReadableBytes());
    }

    @Test
    public void bindWritesUserFrameAndMultiFrameJsonIsJoined() throws Exception {
        PenStandIn pen = new PenStandIn("00:11:22:33:44:55", "CX-RV100", PenStandIn.Kind.MP2, false, "a1b2c3d4");
        for (long id = 1_700_000_001L; id <= 1_700_000_006L; id++) {
            pen.recordings.put(id, "REC_" + id + ".mp2");
        }
        BleAgent agent = connect(pen, SpsAgent.CX_CHANNEL);
        assertTrue(pen.bound);
        assertEquals(USER, pen.boundUserId);
        byte[] bind = null;
        for (byte[] r : new ArrayList<>(pen.requests)) {
            if ((r[8] & 0xFF) == CommandCode.BIND_DEVICE_FLAG.getValue()) {
                bind = r;
            }
        }
        assertArrayEquals(new byte[]{0x39, 0x30, 0, 0}, java.util.Arrays.copyOfRange(bind, 9, 13));
        assertTrue(ProtocolUtil.checkIsFirstFrame(bind));

        // status-and-message and the record list are longer than one notification
        await(() -> agent.getDeviceStatsAndMessageRsp() != null);
        DeviceStatsAndMessageRsp.Data d = agent.getDeviceStatsAndMessageRsp().data;
        assertEquals("a1b2c3d4", d.getSn());
        assertEquals(3_000_000L, d.getAvailable_storage());
        List<RecordFileRsp.Data> files = new ArrayList<>();
        agent.getRecordFiles(files::addAll);
        await(() -> files.size() == 6);
        assertEquals("REC_1700000006.mp2", files.get(5).getName());
        assertEquals(pen.encoded().length, files.get(0).getSize());
    }

    /** A pen connected before any listener is added still comes up and takes the bind. */
    @Test
    public void aPenConnectedWithNoListenerStillBinds() throws Exception {
        PenStandIn pen = new PenStandIn("00:11:22:33:44:55", "CX-RV100", PenStandIn.Kind.MP2, false, "a1b2c3d4");
        SpsAgent.init(RuntimeEnvironment.getApplication(), "", USER, SpsAgent.CX_CHANNEL);
        SpsAgent.getBleAgent().connectionBLE(new BleDevice(pen.device, -50, pen.advertRecord(), 0), "", USER);
        await(() -> pen.bound);
    }

    @Test
    public void failureStatusesReachTheListener() throws Exception {
        assertEquals("不合法", ErrorMessageRsp.create(ErrorCode.NOT_VALID_CODE.getValue()).getErrorMessage());
        assertEquals("连接超时", ErrorMessageRsp.create(ErrorCode.CONNECT_OUT_TIME.getValue()).getErrorMessage());
        assertNull(ErrorMessageRsp.create(0x7F).getErrorMessage());

        PenStandIn pen = new PenStandIn("00:11:22:33:44:55", "CX-RV100", PenStandIn.Kind.MP2, false, "a1b2c3d4");
        BleAgent agent = connect(pen, SpsAgent.CX_CHANNEL);
        List<Boolean> deleted = new ArrayList<>();
        agent.deleteFile("NOPE.mp2", deleted::add);
        await(() -> !deleted.isEmpty());
        assertEquals(Boolean.FALSE, deleted.get(0));
        await(() -> events.stream().anyMatch(e -> e instanceof ErrorMessageRsp
                && ((ErrorMessageRsp) e).getErrorCode() == ErrorCode.NOT_VALID_CODE.getValue()));

        List<Object> started = new ArrayList<>();
        pen.recording = true;
        agent.startRecord(new BleAgent.StartRecordCallBack() {
            public void startRecordStatusRep(boolean ok, long sid) { started.add(ok); }
            public void startRecordRep(byte[] data, long sid) { }
            public void startRecordPcmRep(short[] data, long sid) { }
        });
        await(() -> !started.isEmpty());
        assertEquals(Boolean.FALSE, started.get(0));
    }

    /** The pen's answer to a time sync is not taken for a stopped file sync. */
    @Test
    public void aTimeSyncReplyIsNotAStoppedSync() throws Exception {
        PenStandIn pen = new PenStandIn("00:11:22:33:44:55", "CX-RV100", PenStandIn.Kind.MP2, false, "a1b2c3d4");
        BleAgent agent = connect(pen, SpsAgent.CX_CHANNEL);
        List<Boolean> stopped = new CopyOnWriteArrayList<>();
        agent.setSyncingFile(true);
        agent.syncFileStop(stopped::add);
        agent.updateTime(agent.getCurrentConnectBleDevice(), 1_700_000_000L, 8);
        List<Integer> battery = new CopyOnWriteArrayList<>();
        agent.getBattery((level, charging) -> battery.add(level));
        await(() -> !battery.isEmpty());
        assertTrue(stopped.isEmpty());
    }

    @Test
    public void sjotaStepsSendTheWholeFirmwareAndEndCleanly() throws Exception {
        PenStandIn pen = new PenStandIn("00:11:22:33:44:55", "CX-RV100", PenStandIn.Kind.MP2, false, "a1b2c3d4");
        pen.advertise();
        BleAgent agent = connect(pen, SpsAgent.CX_CHANNEL);
        byte[] image = new byte[1500];
        for (int i = 0; i < image.length; i++) {
            image[i] = (byte) (i * 7);
        }
        File fw = folder.newFile("fw.bin");
        Files.write(fw.toPath(), image);
        List<Integer> codes = new CopyOnWriteArrayList<>();
        List<Integer> progress = new CopyOnWriteArrayList<>();
        agent.appFotaPush(fw.getPath(), info -> {
            codes.add((Integer) info.get("code"));
            if (info.containsKey("progress")) {
                progress.add((Integer) info.get("progress"));
            }
        });
        await(() -> codes.contains(5));
        // find (2), connected (3), sending (4), done (5)
        assertTrue(codes.containsAll(java.util.Arrays.asList(2, 3, 4)));
        assertEquals(Integer.valueOf(100), progress.get(progress.size() - 1));
        assertArrayEquals(image, pen.firmware.toByteArray());
        assertFalse(codes.contains(10));
        assertFalse(agent.isInOta());
        assertFalse(agent.isOtaProcess());

        // no firmware: SJOTA reports the error state instead of scanning
        SJOTA bare = new SJOTA();
        List<Integer> bareCodes = new ArrayList<>();
        bare.setBluetoothAdapter(BluetoothAdapter.getDefaultAdapter());
        bare.setUpdateCallBack(info -> bareCodes.add((Integer) info.get("code")));
        bare.setNeedConnectDeviceName("CX-RV100");
        bare.startUpdate();
        assertEquals(Collections.singletonList(10), bareCodes);
        assertNotNull(pen.lastGatt());
    }

    /** A pen that answers AB (update failed) ends the session with the error state. */
    @Test
    public void sjotaReportsTheFailureThePenAnswers() throws Exception {
        SJOTA ota = new SJOTA();
        List<Integer> codes = new ArrayList<>();
        ota.setBluetoothAdapter(BluetoothAdapter.getDefaultAdapter());
        ota.setScanCallback(new ScanCallback() { });
        ota.setUpdateCallBack(info -> codes.add((Integer) info.get("code")));
        ota.setNeedConnectDeviceName("CX-RV100");
        ota.setUpDateBuffer(new byte[100]);
        ota.startUpdate();
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(UUID.randomUUID(),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.setValue(new byte[]{(byte) 0xAB});
        ota.onCharacteristicChanged(null, notify);
        assertEquals(Integer.valueOf(10), codes.get(codes.size() - 1));
    }
}
