package com.torsatec.penblesdk.impl.ble;

import static com.torsatec.hosts.PenEvents.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.robolectric.RuntimeEnvironment;

import com.torsatec.hosts.LicenseServerStandIn;
import com.torsatec.hosts.PenEvents;
import com.torsatec.hosts.PenStandIn;
import com.torsatec.penblesdk.Constants;
import com.torsatec.penblesdk.entity.AgentCallback;
import com.torsatec.penblesdk.entity.BleDevice;
import com.torsatec.penblesdk.entity.BluetoothStatus;
import com.torsatec.penblesdk.entity.bean.blepkg.response.*;
import com.torsatec.penblesdk.entity.packet.*;
import com.torsatec.penblesdk.utils.LicenseChecker;
import com.torsatec.penblesdk.utils.PkgUtils;
import com.torsatec.penblesdk.utils.TntBleCommUtils;
import com.torsatec.penblesdk.viocedata.ICallback;
import com.torsatec.penblesdk.viocedata.ISyncVoiceDataKeepOut;
import com.torsatec.penblesdk.viocedata.IVoiceData;
import com.torsatec.penblesdk.viocedata.ISyncVoiceDataProcessOut;
import com.torsatec.penblesdk.viocedata.ISyncVoiceDataProcessOutFile;
import com.torsatec.penblesdk.viocedata.creator.VoiceDataCreatorFactory;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicReference;

/** The rules the pen jobs rest on: advert, framing, handshake outcomes, file sync. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PenProtocolTest {
    private static final String MAC = "C0:FF:EE:00:00:01";
    private LicenseServerStandIn licence;
    private PenStandIn pen;
    private BleAgentImpl agent;
    private final PenEvents events = new PenEvents();

    @Before
    public void setUp() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00"));
        licence = new LicenseServerStandIn().start();
        LicenseChecker.getInstance().reset();
        pen = new PenStandIn(MAC, "PEN-I03");
        agent = new BleAgentImpl(RuntimeEnvironment.getApplication(), "app-key");
        agent.setServiceListener(events);
    }

    @After
    public void tearDown() {
        agent.destroy();
        pen.shutdown();
        licence.stop();
    }

    @Test
    public void advertParsing() {
        assertTrue(agent.scanBle(true));
        pen.advertise();
        assertTrue(await(() -> !events.devices.isEmpty()));
        BleDevice d = events.devices.get(0);
        assertEquals(Arrays.asList("PEN-I03", MAC, "NM20240601", "V0012", 7, 901L, 1L),
                Arrays.asList(d.getName(), d.getMacAddress(), d.getSerialNumber(), d.getVersionName(),
                        d.getPortVersion(), d.getProjectCode(), d.getBindInfo()));
        // a cut advert keeps the defaults gathered so far
        byte[] cut = Arrays.copyOf(pen.manufacturerData(), 4);
        byte[] record = PenStandIn.concat(new byte[]{(byte) (cut.length + 3), (byte) 0xFF, 0x5A, 0}, cut);
        BleDevice partial = PkgUtils.parseBleDevice(new ScanResult(pen.scanResult().getDevice(),
                ScanRecord.parseFromBytes(record), -60, 0));
        assertEquals(901L, partial.getProjectCode());
        assertEquals("", partial.getSerialNumber());
        assertEquals(0, partial.getPortVersion());
    }

    @Test
    public void packetFraming() {
        byte[] hs = new LabelPacket(0, 1, "aimt-42", 7).toBytes();
        assertArrayEquals(PenStandIn.concat(new byte[]{1, 1, 0, 2, 0, 0, 0, 0, 1}, "aimt-42000000000".getBytes()), hs);
        assertEquals(3 + 4 + 1 + 1 + 32, new LabelPacket(0, 1, "aimt-42", 9).toBytes().length);
        assertEquals(3 + 4 + 1 + 16, new LabelPacket(0, 1, "aimt-42", 2).toBytes().length);
        byte[] tz = new TimeZonePacket().toBytes();
        assertEquals(Arrays.asList(1, 4, 0, 8, 0), Arrays.asList((int) tz[0], (int) tz[1], (int) tz[2], (int) tz[7], (int) tz[8]));
        // request code = awaited reply code for stop, delete and the LED
        assertArrayEquals(new byte[]{1, 30, 0}, new ClearPacket().toBytes());
        assertArrayEquals(new byte[]{1, 31, 0, 7, 0, 0, 0}, new DurationPacket(7).toBytes());
        assertArrayEquals(new byte[]{1, 33, 0}, new ConfigQueryPacket().toBytes());
        assertArrayEquals(new byte[]{1, 34, 0, 0}, new InvertedFlagPacket(true).toBytes());
        assertThrows(Exception.class, () -> new SyncRecFileStopRsp(new byte[]{1, 29, 0}));
    }

    @Test
    public void timeZonePacketOfANamedZone() {
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        byte[] tz = new TimeZonePacket().toBytes();
        assertEquals(Arrays.asList(-5, 0), Arrays.asList((int) tz[7], (int) tz[8]));
    }

    @Test
    public void handshakeOutcomesWithLicenceRefusing() throws Exception {
        BleDevice dev = scan();
        agent.connectionBLE(dev, "aimt-42");
        assertTrue(await(() -> events.has("fail:CONNECT_BLE_FAILED_APP_KEY_NOT_MATCH")));
        assertFalse(pen.isConnected());
        assertTrue(licence.requests().get(0).startsWith("/recorder/device/checkCustomer?"));

        // behind the customer check: the pen pairs, the serial number check refuses
        connectBehindCustomerCheck(dev);
        assertTrue(await(() -> events.has("fail:CONNECT_BLE_FAILED_SN_NOT_MATCH")));
        assertTrue(await(() -> pen.commands().equals(Arrays.asList(1, 2, 5))));
        assertTrue(licence.requests().stream().anyMatch(r -> r.startsWith("/recorder/device/checkSn?") && r.contains("sn=NM20240601")));
        assertFalse(events.has("status:CONNECTED"));
    }

    @Test
    public void userRefusalOnThePen() throws Exception {
        pen.handshakeStatus = 3;
        connectBehindCustomerCheck(scan());
        assertTrue(await(() -> events.has("fail:CONNECT_BLE_FAILED_HANDSHAKE_FAIL_USER_REFUSE")));
    }

    @Test
    public void sessionsSyncOffsetsAndCommands() throws Exception {
        byte[] opus = pen.addSession(1001, PenStandIn.tone(440, 1000));
        pen.addSession(1002, PenStandIn.tone(880, 200));
        openLink();

        AtomicReference<GetRecSessionsRsp> list = new AtomicReference<>();
        agent.getRecSessions(0, null, list::set);
        assertTrue(await(() -> list.get() != null));
        assertEquals(2, list.get().getTotals());
        assertEquals(opus.length, list.get().getFileList().get(0).getFileSize());

        // one data packet is lost: the SDK stops (30) and resumes from the last good position
        pen.dropOnce = 800;
        List<Long> offsets = new ArrayList<>();
        ByteArrayOutputStream got = new ByteArrayOutputStream();
        int[] finish = {-1};
        AtomicReference<SyncFileTailRsp> tail = new AtomicReference<>();
        agent.syncFileStart(1001, 0, opus.length - 1, null, null, tail::set, sink((data, offset) -> {
            offsets.add(offset);
            got.write(data, 0, data.length);
        }, code -> finish[0] = code));
        assertTrue(await(() -> tail.get() != null));
        assertArrayEquals(opus, got.toByteArray());
        for (int i = 0; i < offsets.size(); i++) assertEquals(80L * i, (long) offsets.get(i));
        assertEquals(1, finish[0]);
        assertTrue(pen.commands().contains(30));
        assertEquals(800, TntBleCommUtils.getInstance().readUInt32(pen.payloads(28).get(1), 4));

        AtomicReference<SyncRecFileDelRsp> del = new AtomicReference<>();
        agent.syncFileDel(1001, null, del::set);
        AtomicReference<SetLedStatusRsp> led = new AtomicReference<>();
        agent.setLedStatus(false, null, led::set);
        assertTrue(await(() -> del.get() != null && led.get() != null));
        assertEquals(0, del.get().getStatus());
        assertFalse(pen.hasSession(1001));
        assertFalse(led.get().isOnOff());
    }

    @Test
    public void openLinkDroppedWithStatus133EndsDisconnected() throws Exception {
        openLink();
        Field f = BleController.class.getDeclaredField("gatt");
        f.setAccessible(true);
        BluetoothGatt gatt = (BluetoothGatt) f.get(agent.bleController);
        shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, 133, BluetoothProfile.STATE_DISCONNECTED);
        assertTrue(await(() -> !agent.bleController.isConnected()));
    }

    @Test
    public void firmwarePushOfAMissingFileTellsItsListener() {
        List<Constants.OtaPushError> errors = new ArrayList<>();
        agent.appFotaPush("/no/such/firmware.bin", "V0013", "V0013", new AgentCallback.BleAgentOtaPushListener() {
            public void otaPushError(Constants.OtaPushError error) { errors.add(error); }
            public void otaPushProgress(double progress) {}
            public void otaPushSpeed(double speed, double avg) {}
            public void otaPushFinish() {}
        });
        assertEquals(Arrays.asList(Constants.OtaPushError.OTA_PUSH_ERROR_FILE_NOT_EXISTS), errors);
    }

    @Test
    public void opusConvertersKeepThePensFrameSize() {
        short[] tone = PenStandIn.tone(440, 400);
        ByteArrayOutputStream opus = new ByteArrayOutputStream();
        VoiceDataCreatorFactory.newPcmToOpus(1).setProcessDataCallBack((d, o) -> opus.write(d, 0, d.length))
                .receiveVoiceData(tone, 0);
        assertEquals(20 * 80, opus.size());
        List<short[]> pcm = new ArrayList<>();
        List<Long> at = new ArrayList<>();
        ISyncVoiceDataProcessOut<byte[], short[]> decoder = VoiceDataCreatorFactory.newOpusToPcm(1);
        decoder.setProcessDataCallBack((d, o) -> { pcm.add(d); at.add(o); });
        decoder.receiveVoiceData(Arrays.copyOfRange(opus.toByteArray(), 800, 1600), 800);
        assertEquals(10 * 320, pcm.get(0).length);
        assertEquals(3200L, (long) at.get(0));
        long energy = 0;
        for (short s : pcm.get(0)) energy += Math.abs(s);
        assertTrue(energy / pcm.get(0).length > 1000);

        // a whole chunk that follows a cached half packet is decoded and written too
        List<short[]> after = new ArrayList<>();
        ISyncVoiceDataProcessOut<byte[], short[]> resumed = VoiceDataCreatorFactory.newOpusToPcm(1);
        resumed.setProcessDataCallBack((d, o) -> after.add(d));
        resumed.receiveVoiceData(Arrays.copyOfRange(opus.toByteArray(), 0, 40), 0);
        resumed.receiveVoiceData(Arrays.copyOfRange(opus.toByteArray(), 800, 1600), 800);
        assertEquals(10 * 320, after.get(after.size() - 1).length);
        File whole = new File(RuntimeEnvironment.getApplication().getCacheDir(), "whole.ogg");
        File resumedFile = new File(RuntimeEnvironment.getApplication().getCacheDir(), "resumed.ogg");
        ISyncVoiceDataProcessOutFile<byte[]> writer = VoiceDataCreatorFactory.newOpusToOgg(whole.getPath(), 1);
        writer.receiveVoiceData(Arrays.copyOfRange(opus.toByteArray(), 800, 1600), 800);
        writer.finish(1);
        writer = VoiceDataCreatorFactory.newOpusToOgg(resumedFile.getPath(), 1);
        writer.receiveVoiceData(Arrays.copyOfRange(opus.toByteArray(), 0, 40), 0);
        writer.receiveVoiceData(Arrays.copyOfRange(opus.toByteArray(), 800, 1600), 800);
        writer.finish(1);
        assertTrue(resumedFile.length() > whole.length());
    }

    private BleDevice scan() {
        assertTrue(agent.scanBle(true));
        pen.advertise();
        assertTrue(await(() -> !events.devices.isEmpty()));
        agent.scanBle(false);
        return events.devices.get(0);
    }

    /** Starts where connectionBLE goes once the customer check let it through. */
    private void connectBehindCustomerCheck(BleDevice dev) throws Exception {
        set("device", dev);
        set("token", "aimt-42");
        agent.bleController.connect(dev.getMacAddress());
    }

    private void set(String field, Object value) throws Exception {
        Field f = BleAgentImpl.class.getDeclaredField(field);
        f.setAccessible(true);
        f.set(agent, value);
    }

    /** A GATT link with notifications on, below the agent's handshake. */
    private void openLink() {
        List<BluetoothStatus> status = new ArrayList<>();
        agent.bleController.setListener(new BleController.ScanCallback2() {
            public void onScanResult(ScanResult result) {}
            public void onScanFailed(int errorCode) {}
            public void onReadRemoteRssi(int rssi, int s) {}
            public void btStatusChange(BluetoothStatus s) { status.add(s); }
            public void batteryLevelUpdate(int percentage) {}
            public void onNotify(byte[] value) {}
            public void onMtuChanged(int mtu, int s) {}
            public void sendMoreFailDisconnect() {}
        });
        agent.bleController.connect(MAC);
        assertTrue(await(() -> status.contains(BluetoothStatus.CONNECTED)));
        int[] rc = {-1};
        assertTrue(agent.bleController.enableNotifications((data, code) -> rc[0] = code));
        assertTrue(await(() -> rc[0] == 0));
        agent.portVersion = pen.portVersion;
    }

    private static ISyncVoiceDataKeepOut<byte[]> sink(IVoiceData<byte[]> data, ICallback.FinishCallback done) {
        return new ISyncVoiceDataKeepOut<byte[]>() {
            public void receiveVoiceData(byte[] d, long offset) { data.receiveVoiceData(d, offset); }
            public ISyncVoiceDataKeepOut<byte[]> setOriginalDataCallBack(IVoiceData<byte[]> c) { return this; }
            public ISyncVoiceDataKeepOut<byte[]> setFinishCallBack(ICallback.FinishCallback c) { return this; }
            public void finish(int id) { done.finish(id); }
        };
    }
}
