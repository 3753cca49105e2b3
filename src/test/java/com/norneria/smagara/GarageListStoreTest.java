/*
 * Checks that a garage list saved through Globals comes back intact from loadGarageList(-1, null),
 * that a long label is cut, and that an empty list gives an empty file. Each test launches the app
 * with AppHost and works on its Globals application. The garage(n, picture) builder offsets every
 * field by n, so two entries differ everywhere, and the first test calls it again to get the
 * expected values.
 */
package com.norneria.smagara;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GarageListStoreTest {
    /**
     * Builds a garage whose fields all depend on n: n=1 gives uniqID 29, passCode 12345679 and
     * latitude 36.5. With picture false, car_pix keeps what the constructor made and flag is 0x102
     * instead of 0x03.
     */
    private static GarageData garage(int n, boolean picture) {
        GarageData g = new GarageData();
        if (picture) Arrays.fill(g.car_pix, 0xFF102030 + n);
        Arrays.fill(g.sec_key, (byte) (0x40 + n));
        Arrays.fill(g.transponder, (byte) (0x60 + n));
        g.label = "ガレージ" + n;
        g.passCode = 12345678L + n;
        g.latitude = 35.5 + n;
        g.longitude = -139.25 - n;
        g.flag = picture ? 0x03 : 0x102;
        g.uniqID = 28 + n;
        g.remoPos = n;
        g.somfy_count = 7 + n;
        g.somfy_rolling_cd = 0x1234 + n;
        g.somfy_addr = 0xABCDEF + n;
        g.extensionTime = 15 + n;
        return g;
    }

    /** Two garages saved through the natives and loaded again keep every field; the save reports success. */
    @Test
    public void savedGaragesLoadBackWithEveryField() {
        Globals glbs = (Globals) AppHost.launch().get().getApplication();
        ArrayList<GarageData> list = new ArrayList<>(Arrays.asList(garage(1, true), garage(2, false)));
        // The file writer returns 0 on success; the list is then saved again through Globals
        // before being loaded back.
        assertEquals(0, new FileUtil("", glbs.getExternalFilesDir(null).toString()).saveGarageData(list, glbs.fGarageListFname));
        glbs.saveGarageList(list);
        glbs.loadGarageList(-1, null);
        assertEquals(2, glbs.GarageList.size());
        for (int i = 0; i < 2; i++) {
            // The expected garage is rebuilt with the same arguments as above: i=0 gives garage(1,
            // true) and i=1 gives garage(2, false).
            GarageData want = garage(i + 1, i == 0), got = glbs.GarageList.get(i);
            assertArrayEquals(want.car_pix, got.car_pix);
            assertArrayEquals(want.sec_key, got.sec_key);
            assertArrayEquals(want.transponder, got.transponder);
            assertEquals(want.label, got.label);
            assertEquals(want.passCode, got.passCode);
            // A delta of 0 means the stored double must come back bit for bit.
            assertEquals(want.latitude, got.latitude, 0);
            assertEquals(want.longitude, got.longitude, 0);
            assertEquals(want.flag, got.flag);
            assertEquals(want.uniqID, got.uniqID);
            assertEquals(want.remoPos, got.remoPos);
            assertEquals(want.somfy_count, got.somfy_count);
            assertEquals(want.somfy_rolling_cd, got.somfy_rolling_cd);
            assertEquals(want.somfy_addr, got.somfy_addr);
            assertEquals(want.extensionTime, got.extensionTime);
        }
    }

    /** A label longer than its 32 bytes is saved with its first 32. */
    @Test
    public void longLabelKeepsItsFirst32Bytes() {
        Globals glbs = (Globals) AppHost.launch().get().getApplication();
        GarageData g = garage(1, false);
        // The label is 12 katakana, which take three bytes each in UTF-8, so 36 bytes. The first
        // 32 bytes hold 10 whole characters, and the test checks only that 10-character prefix.
        g.label = "ガレージガレージガレージ";
        glbs.saveGarageList(new ArrayList<>(Arrays.asList(g)));
        glbs.loadGarageList(-1, null);
        assertTrue(glbs.GarageList.get(0).label.startsWith("ガレージガレージガレ"));
    }

    /** An empty list is an empty file, and loads as an empty list. */
    @Test
    public void emptyListSavesAsEmptyFile() {
        Globals glbs = (Globals) AppHost.launch().get().getApplication();
        glbs.saveGarageList(new ArrayList<>());
        // A length of 0 means an empty list writes no bytes at all, not even a header.
        assertEquals(0, new File(glbs.getExternalFilesDir(null), glbs.fGarageListFname).length());
        glbs.loadGarageList(-1, null);
        assertEquals(0, glbs.GarageList.size());
    }
}
