/*
 * Taps the Settings tab's QR button, feeds text to the camera with QrCamera.show, and checks the
 * dialog that follows and the saved garage list. Other checks call Globals.add_garage directly and
 * read its return code and the garages it appends. key(seed) makes repeatable 32-byte keys, base58
 * encodes them as the codes carry them, and payPerKey builds a masked pay-per-key code from a key
 * and a term.
 */
package com.norneria.smagara;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.tabs.TabLayout;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** QR codes scanned from the Settings tab of the running app, and the rules of their decoding. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")   // the start's screen size
public class QrScanTest {
    /**
     * Set by settings() at the start of each test, before any use.
     */
    private acMain app;
    private Globals glbs;

    /**
     * Byte i is seed + 7*i cut to a byte, so key(1) starts 1, 8, 15. Keys match only when their
     * seeds match, which is how the tests set up duplicates.
     */
    static byte[] key(int seed) {
        byte[] k = new byte[32];
        for (int i = 0; i < 32; i++) k[i] = (byte) (seed + 7 * i);
        return k;
    }

    /** Base58 (Bitcoin alphabet) as the codes carry their data. */
    static String base58(byte[] data) {
        String alphabet = "123456789ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz";
        BigInteger b58 = BigInteger.valueOf(58);
        StringBuilder s = new StringBuilder();
        // Signum 1 reads the bytes as an unsigned number, and each pass takes the lowest base-58
        // digit.
        for (BigInteger n = new BigInteger(1, data); n.signum() > 0; n = n.divide(b58))
            s.append(alphabet.charAt(n.mod(b58).intValue()));
        // Leading zero bytes vanish in the number, so each one adds the zero digit '1'. Reversing
        // then puts the most significant digit first. For example, {0, 58} gives digits 0 and 1
        // ("12"), plus "1" for the zero byte, which reverses to "121".
        for (int i = 0; i < data.length && data[i] == 0; i++) s.append('1');
        return s.reverse().toString();
    }

    /** A pay-per-key code: '0', header, Base58 of the masked key, masked term word and random. */
    static String payPerKey(String header, byte[] key, int term) {
        // The 38-byte body holds 32 bytes of masked key, 4 bytes of masked term and the 2 random
        // bytes in the clear.
        byte[] random = {0x12, 0x34}, vs = new byte[32], masked = new byte[38];
        SDSGbleCtrl.sgMakeSH256fromHashRandom(random, 2, vs);
        // The term is stored little-endian, so 0x01020304 becomes 04 03 02 01 before masking.
        byte[] word = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(term).array();
        for (int i = 0; i < 4; i++) word[i] ^= vs[i];
        // The key mask is made from the term word after it has been masked, so the order of these
        // two steps matters.
        SDSGbleCtrl.sgMakeConnChkCode(vs, word, vs, 32, 4);
        for (int i = 0; i < 32; i++) masked[i] = (byte) (key[i] ^ vs[i]);
        System.arraycopy(word, 0, masked, 32, 4);
        System.arraycopy(random, 0, masked, 36, 2);
        return "0" + header + base58(masked);
    }

    /**
     * Opens the Settings tab with these garages stored.
     */
    private void settings(GarageData... stored) {
        app = SettingsTabTest.settingsTab(stored);
        glbs = (Globals) app.getApplication();
    }

    private Dialog scan(String text) throws Exception {
        return scan(app, text);
    }

    /** Taps the QR button and holds the code of `text` before the camera; gives the next dialog. */
    static Dialog scan(acMain app, String text) throws Exception {
        // Idling shows the camera dialog. After show() scans the text, the latest dialog is
        // whatever that scan opened.
        app.findViewById(R.id.btnQRread).performClick();
        ShadowLooper.idleMainLooper();
        QrCamera.show(ShadowDialog.getLatestDialog(), text);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Reads the body text of a message dialog.
     */
    private static String message(Dialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Idling lets the result dialog appear before the test reads it.
     */
    private void ok(Dialog editor) {
        editor.findViewById(R.id.btn_ok).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** A garage code opens the editor with the passcode on; OK adds, selects and shows it. */
    @Test
    public void garageCodeAddsAGarage() throws Exception {
        settings();
        Dialog editor = scan("MS" + base58(key(1)));
        assertTrue(((MaterialSwitch) editor.findViewById(R.id.sw_g_passcode)).isChecked());
        ok(editor);
        assertEquals(app.getString(R.string.g_edit_stt_ok), message(ShadowDialog.getLatestDialog()));
        // Reloading reads back what was saved, not just the list held in memory.
        glbs.loadGarageList(-1, null);
        assertEquals(1, glbs.GarageList.size());
        assertEquals("GARAGE 1", glbs.GarageList.get(0).label);
        assertArrayEquals(key(1), glbs.GarageList.get(0).sec_key);
        assertEquals(0, glbs.GarageSel);
        // After the add, the app switches to tab 0, the Main tab.
        assertEquals(0, ((TabLayout) app.findViewById(R.id.tabL)).getSelectedTabPosition());
    }

    /** A stored code, an unknown header and backing out each show their dialog. */
    @Test
    public void duplicateUnknownAndCancelledScansShowTheirDialogs() throws Exception {
        GarageData stored = SettingsTabTest.garage("A", 0x02);
        stored.sec_key = key(1);
        settings(stored);
        // The duplicate message ends with the index of the stored garage that has the same key.
        assertEquals(app.getString(R.string.qr_stt_dup_qr) + "(0)", message(scan("MS" + base58(key(1)))));
        assertEquals(app.getString(R.string.qr_stt_data_error), message(scan("XX" + base58(key(2)))));
        app.findViewById(R.id.btnQRread).performClick();
        ShadowLooper.idleMainLooper();
        // Cancelling the camera without a scan gives the cancel message.
        ShadowDialog.getLatestDialog().cancel();
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.qr_cancel), message(ShadowDialog.getLatestDialog()));
    }

    /** A remote code adds a remote entry of the chosen model, with the address that model needs. */
    @Test
    public void remoteCodeAddsTheChosenModel() throws Exception {
        settings();
        // The models line up with the scans: "R1" is paired with STX9531 and "R2" with WT1_RTS426.
        int[] models = {RemoUniqID.REMO_UNIQ_ID_STX9531, RemoUniqID.REMO_UNIQ_ID_WT1_RTS426};
        for (int n = 0; n < 2; n++) {
            Dialog editor = scan("R" + (n + 1) + base58(key(n)));
            ListView remotes = editor.findViewById(R.id.remo_list);
            // The editor lists every entry of RemoList.
            assertEquals(glbs.RemoList.size(), remotes.getAdapter().getCount());
            // The row is found by uniqID and picked as if it were tapped.
            int row = glbs.GetRemoListNumber_fromUniqID(models[n]);
            remotes.performItemClick(null, row, row);
            ok(editor);
            // Going back to the Settings tab puts the QR button in reach for the next scan.
            SettingsTabTest.tab(app, 1);
        }
        glbs.loadGarageList(-1, null);
        GarageData stx = glbs.GarageList.get(0), sqid = glbs.GarageList.get(1);
        assertEquals(RemoUniqID.REMO_UNIQ_ID_STX9531, stx.uniqID);
        assertEquals(0x102, stx.flag);
        // Only the bits above the low 16 of the STX address are fixed.
        assertEquals(0x80000, stx.somfy_addr & ~0xFFFF);
        assertEquals(0x200, stx.somfy_rolling_cd);
        assertArrayEquals(key(0), stx.sec_key);
        assertEquals(RemoUniqID.REMO_UNIQ_ID_WT1_RTS426, sqid.uniqID);
        assertEquals(1000, sqid.somfy_rolling_cd);
        assertEquals(1, sqid.remoPos);
        // R2-R4 carry their key in reverse order.
        byte[] reversed = new byte[32];
        for (int i = 0; i < 32; i++) reversed[i] = key(1)[31 - i];
        assertArrayEquals(reversed, sqid.sec_key);
    }

    /** Base58 lengths and characters, header kinds, duplicates and the term of pay-per-key codes. */
    @Test
    public void codesAreDecodedByLengthHeaderAndTerm() {
        GarageData stored = SettingsTabTest.garage("A", 0x02);
        stored.sec_key = key(1);
        settings(stored);
        ArrayList<GarageData> added = new ArrayList<>();
        int[] pos = {0};
        byte[] zeroFirst = key(2);
        zeroFirst[0] = 0;
        // -100 is returned for a 31-byte key and also for "MS0…", since '0' is not in the alphabet
        // above.
        assertEquals(-100, glbs.add_garage(("MS" + base58(Arrays.copyOf(key(2), 31))).getBytes(), null, app, 0, pos, false, added));
        assertEquals(-100, glbs.add_garage(("MS0" + base58(key(2))).getBytes(), null, app, 0, pos, false, added));
        assertEquals(-101, glbs.add_garage(("XX" + base58(key(2))).getBytes(), null, app, 0, pos, false, added));
        // Returns 0 and appends nothing, because added.get(0) below is the TM garage.
        assertEquals(0, glbs.add_garage(("5" + base58(key(2))).getBytes(), null, app, 0, pos, false, added));
        // -103 marks a key that is already stored; pos holds 0, the stored copy's index.
        assertEquals(-103, glbs.add_garage(("MS" + base58(key(1))).getBytes(), null, app, 0, pos, false, added));
        assertEquals(0, pos[0]);
        // 100 means the garage was appended, and its leading zero byte survives through the '1'
        // prefix.
        assertEquals(100, glbs.add_garage(("TM" + base58(zeroFirst)).getBytes(), null, app, 0, pos, false, added));
        assertEquals(0x400, added.get(0).flag);
        assertArrayEquals(zeroFirst, added.get(0).sec_key);

        int over = TermTest.term(2021, 1, 1, 0, 30), notYet = TermTest.term(2060, 1, 1, 0, 30);
        // A term already past returns -105 and adds nothing; a future term adds a pay-per-key
        // garage.
        assertEquals(-105, glbs.add_garage(payPerKey("MS", key(3), over).getBytes(), null, app, 0, pos, false, added));
        assertEquals(100, glbs.add_garage(payPerKey("MS", key(3), notYet).getBytes(), null, app, 0, pos, false, added));
        GarageData ppk = added.get(1);
        assertEquals(0x801, ppk.flag);
        // The term is kept in somfy_addr.
        assertEquals(notYet, ppk.somfy_addr);
        long[] ex = new long[2];
        // sgDecToEXflag splits somfy_rolling_cd into two values, expected here to be 0 and 1.
        Globals.sgDecToEXflag(ppk.somfy_rolling_cd, ex);
        assertArrayEquals(new long[] {0, 1}, ex);
    }
}
