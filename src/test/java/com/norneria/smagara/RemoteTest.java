package com.norneria.smagara;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.material.tabs.TabLayout;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Remote converters, bridges and transponders, as the running app reaches them over BLE. */
@RunWith(RobolectricTestRunner.class)
public class RemoteTest {
    private acMain app;
    private Globals glbs;

    /** The app on its Settings tab with these garages stored, the first selected. */
    private void settings(GarageData... garages) {
        app = AppHost.launch().get();
        glbs = (Globals) app.getApplication();
        glbs.saveGarageList(new ArrayList<>(Arrays.asList(garages)));
        glbs.Refresh_gDevAddr(app);
        ((TabLayout) app.findViewById(R.id.tabL)).getTabAt(1).select();
        ShadowLooper.idleMainLooper();
    }

    private void scan(String text) throws Exception {
        app.findViewById(R.id.btnQRread).performClick();
        ShadowLooper.idleMainLooper();
        QrCamera.show(ShadowDialog.getLatestDialog(), text);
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

    /** J10: a C1 code programs the converter with the selected garage's key and type; the decision sound plays. */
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

    /** J11: a window-motor code sends the bridge payload; with no device the NG sound plays after the timeout. */
    @Test
    public void bridgeCodesSendTheirPayload() throws Exception {
        settings(MainTabTest.garage(1));
        RemoteProgrammer bridge = new RemoteProgrammer("AA:BB:CC:DD:EE:11", QrScanTest.key(8));
        bridge.advertise();
        scan("MW" + QrScanTest.base58(QrScanTest.key(8)));
        run(4000);
        assertArrayEquals(payload(QrScanTest.key(1), 7, 0, 0), bridge.payload);
        scan("ZS" + QrScanTest.base58(QrScanTest.key(7)));
        for (int i = 0; i < 150 && player("poko_mp") == null; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertNotNull(player("poko_mp"));
    }

    /** J12: TS links a transponder (saved once it took the garage's key); TC unlinks it. */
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
        assertNull(Arrays.equals(first, later) ? "same keystream" : null);
    }
}
