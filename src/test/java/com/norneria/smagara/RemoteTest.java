package com.norneria.smagara;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;


import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Remote converters, bridges and transponders, as the running app reaches them over BLE. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")   // the start's screen size
public class RemoteTest {
    private acMain app;
    private Globals glbs;

    /** The app on its Settings tab with these garages stored, the first selected. */
    private void settings(GarageData... garages) {
        app = SettingsTabTest.settingsTab(garages);
        glbs = (Globals) app.getApplication();
    }

    private void scan(String text) throws Exception {
        QrScanTest.scan(app, text);
    }

    private void run(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The sound that Globals played last of these: its MediaPlayer field is set when it played. */
    private Object player(String field) throws Exception {
        Field f = Globals.class.getDeclaredField(field);
        f.setAccessible(true);
        return f.get(glbs);
    }

    static byte[] payload(byte[] key, int... bytes) {
        byte[] p = Arrays.copyOf(key, 32 + bytes.length);
        for (int i = 0; i < bytes.length; i++) p[32 + i] = (byte) bytes[i];
        return p;
    }

    /** A C1 code programs the converter with the selected garage's key and type; the decision sound plays. */
    @Test
    public void converterCodeProgramsTheConverter() throws Exception {
        settings(MainTabTest.garage(1));
        RemoteProgrammer programmer = new RemoteProgrammer("AA:BB:CC:DD:EE:10", QrScanTest.key(9));
        programmer.advertise();
        scan("C1" + QrScanTest.base58(QrScanTest.key(9)));
        run(4000);
        assertArrayEquals(payload(QrScanTest.key(1), 1, 0, 0, 0), programmer.payload);
        assertNotNull(player("decision3_mp"));
    }

    /** A window-motor code sends the bridge payload; with no device the NG sound plays after the timeout. */
    @Test
    public void bridgeCodesSendTheirPayload() throws Exception {
        settings(MainTabTest.garage(1));
        RemoteProgrammer bridge = new RemoteProgrammer("AA:BB:CC:DD:EE:11", QrScanTest.key(8));
        bridge.advertise();
        scan("MW" + QrScanTest.base58(QrScanTest.key(8)));
        run(4000);
        assertArrayEquals(payload(QrScanTest.key(1), 7, 0, 0), bridge.payload);
        scan("ZS" + QrScanTest.base58(QrScanTest.key(7)));
        MainTabTest.waitUntil(15, () -> player("poko_mp") != null);
        assertNotNull(player("poko_mp"));
    }

    /** TS links a transponder (saved once it took the garage's key); TC unlinks it. */
    @Test
    public void transponderLinksAndUnlinks() throws Exception {
        settings(MainTabTest.garage(1));
        GarageDevice transponder = new GarageDevice("AA:BB:CC:DD:EE:12", QrScanTest.key(6), 0, 0, 0);
        transponder.advertise();
        scan("TS" + QrScanTest.base58(QrScanTest.key(6)));
        run(4000);
        assertArrayEquals(QrScanTest.key(1), transponder.transponderData);
        glbs.loadGarageList(-1, null);
        assertEquals(0x202, glbs.GarageList.get(0).flag);
        assertArrayEquals(QrScanTest.key(6), glbs.GarageList.get(0).transponder);

        scan("TC" + QrScanTest.base58(QrScanTest.key(6)));
        run(4000);
        byte[] unlink = new byte[32];
        Arrays.fill(unlink, (byte) 0xFF);
        assertArrayEquals(unlink, transponder.transponderData);
        glbs.loadGarageList(-1, null);
        assertEquals(0x02, glbs.GarageList.get(0).flag);
    }

    /** The payload coding: the same call decodes, and the keystream moves on with the counter. */
    @Test
    public void dataCodingIsItsOwnInverse() {
        byte[] rnd = QrScanTest.key(3), data = new byte[70], coded = new byte[70];
        for (int i = 0; i < 70; i++) data[i] = coded[i] = (byte) i;
        assertEquals(3, SDSGbleCtrl.sscBLEdataCoding(0, rnd, coded, 70, 0));
        assertEquals(3, SDSGbleCtrl.sscBLEdataCoding(0, rnd, coded, 70, 0));
        assertArrayEquals(data, coded);
        byte[] first = data.clone(), later = data.clone();
        SDSGbleCtrl.sscBLEdataCoding(0, rnd, first, 32, 0);
        SDSGbleCtrl.sscBLEdataCoding(1, rnd, later, 32, 0);
        assertFalse(Arrays.equals(first, later));
    }

    static GarageData remote(int uniqID) {
        GarageData g = MainTabTest.garage(1);
        g.flag = 0x102;
        g.uniqID = uniqID;
        g.remoPos = 0;
        g.extensionTime = 5;
        return g;
    }

    /** The app on its Main tab with this remote entry, and its converter holding the remote `held` with every button learnt. */
    private ConverterDevice converter(GarageData remote, int held) {
        settings(remote);
        SettingsTabTest.tab(app, 0);
        ConverterDevice c = new ConverterDevice("AA:BB:CC:DD:EE:20", QrScanTest.key(1), 1234);
        c.remotes[0] = held;
        c.buttons[0] = held == 65535 ? 65535 : 0;
        c.advertise();
        return c;
    }

    /** Taps a button and gives the texts that the status and support lines showed in the next `ms`. */
    private List<String> press(int button, int ms) {
        app.findViewById(button).performClick();
        return MainTabTest.run(app, ms);
    }

    /** A button is sent through the converter; the link drops when the extension time has run out. */
    @Test
    public void remoteButtonIsSentUntilTheExtensionTimeRunsOut() throws Exception {
        ConverterDevice c = converter(remote(RemoUniqID.REMO_UNIQ_ID_KYZ73), RemoUniqID.REMO_UNIQ_ID_KYZ73);
        assertTrue(press(R.id.imgBtnDown, 3000).contains(app.getString(R.string.ble_rem_send_end)));
        assertEquals(Arrays.asList("0:2"), c.sent);
        MainTabTest.waitUntil(10, () -> c.commands.contains(40));
        assertEquals(Arrays.asList(201, 40), c.commands);
    }

    /** An empty slot, unlearnt buttons and another remote in the slot are each reported. */
    @Test
    public void converterSlotsAreChecked() {
        ConverterDevice c = converter(remote(RemoUniqID.REMO_UNIQ_ID_KYZ73), 65535);
        assertTrue(press(R.id.imgBtnUp, 3000).contains(app.getString(R.string.ble_rem_no_reg_rem_err)));
        c.remotes[0] = RemoUniqID.REMO_UNIQ_ID_KYZ73;
        c.buttons[0] = 0b100;
        assertTrue(press(R.id.imgBtnUp, 3000).contains(app.getString(R.string.ble_rem_no_btn_err)));
        c.remotes[0] = RemoUniqID.REMO_UNIQ_ID_LGG53;
        assertTrue(press(R.id.imgBtnUp, 3000).contains(app.getString(R.string.ble_rem_change)));
        assertEquals(RemoUniqID.REMO_UNIQ_ID_LGG53, glbs.GarageList.get(0).uniqID);
        assertEquals(Arrays.asList(), c.sent);
    }

    /** Rolling-code remotes send their frame and count on, wrapping, and the count is saved. */
    @Test
    public void rollingCodeFramesCountOn() {
        GarageData stx = remote(RemoUniqID.REMO_UNIQ_ID_STX9531);
        stx.somfy_addr = 0x81234;
        stx.somfy_rolling_cd = 0x0FFF;
        ConverterDevice c = converter(stx, RemoUniqID.REMO_UNIQ_ID_STX9531);
        press(R.id.imgBtnUp, 3000);
        assertEquals(Arrays.asList(Arrays.toString(frgMain.STX9531DataEnc((byte) 4, 0x0FFF, 0x81234))), c.sent);
        glbs.loadGarageList(-1, null);
        assertEquals(0, glbs.GarageList.get(0).somfy_rolling_cd);
        // The frame: address 20 bits and rolling 12 bits little-endian, button, byte sum.
        assertArrayEquals(new byte[] {0x34, 0x12, 0x08, (byte) 0xFF, 0x0F, 4, 0x60},
                frgMain.STX9531DataEnc((byte) 4, 0x0FFF, 0x81234));
    }

    /** A Somfy remote sends its RTS frame; count and rolling code wrap and are saved. */
    @Test
    public void somfyRemoteSendsItsFrameAndWraps() {
        GarageData somfy = remote(RemoUniqID.REMO_UNIQ_ID_WT1_RTS426);
        somfy.somfy_addr = 0x123456;
        somfy.somfy_count = 0xFF;
        somfy.somfy_rolling_cd = 0xFFFF;
        ConverterDevice c = converter(somfy, RemoUniqID.REMO_UNIQ_ID_WT1_RTS426);
        press(R.id.imgBtnUp, 3000);
        assertEquals(Arrays.asList(Arrays.toString(frgMain.SomfyDataEnc(0xFF, SomfyCommand.SomfyKeySel[0], 0xFFFF, 0x123456))), c.sent);
        glbs.loadGarageList(-1, null);
        assertEquals(0, glbs.GarageList.get(0).somfy_count);
        assertEquals(0, glbs.GarageList.get(0).somfy_rolling_cd);
    }

    /** Somfy RTS frames: key, command and checksum nibbles, rolling code and address, chained XOR. */
    @Test
    public void somfyFrameHoldsItsFields() {
        byte[] f = frgMain.SomfyDataEnc(0x13, (byte) 2, 0x1001, 0x00ABCDEF);
        for (int i = 6; i > 0; i--) f[i] ^= f[i - 1];
        int sum = 0;
        for (byte b : f) sum ^= (b & 0xFF) ^ ((b & 0xFF) >> 4);
        assertEquals(0, sum & 0x0F);
        assertArrayEquals(new byte[] {(byte) 0xA3, 0x10, 0x01, (byte) 0xEF, (byte) 0xCD, (byte) 0xAB},
                new byte[] {f[0], f[2], f[3], f[4], f[5], f[6]});
        assertEquals(2, (f[1] & 0xF0) >> 4);
    }

    /** Connect registers the remote on the converter, then each button is learnt; timeout and full are shown. */
    @Test
    public void settingsLayoutRegistersTheRemoteAndItsButtons() {
        ConverterDevice c = converter(remote(RemoUniqID.REMO_UNIQ_ID_KYZ73), 65535);
        MainTabTest.settingsLayout(app);
        assertTrue(press(R.id.imgBtnConnect, 3000).toString().contains(app.getString(R.string.ble_rem_reg_new)));
        assertEquals(RemoUniqID.REMO_UNIQ_ID_KYZ73, c.remotes[0]);
        assertTrue(press(R.id.imgBtnUp, 1000).contains(app.getString(R.string.ble_rem_reged_btn)));
        assertEquals(0xFFFE, c.buttons[0]);
        c.room = 0;
        assertTrue(press(R.id.imgBtnStop, 1000).contains(app.getString(R.string.ble_rem_btm_data_max)));
        c.hearsRemote = false;
        assertTrue(press(R.id.imgBtnDown, 1000).contains(app.getString(R.string.ble_rem_reg_btn_tmo)));
    }
}
