package com.norneria.smagara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;


import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The Main tab of the running app with a garage controller (the GarageDevice stand-in). */
@RunWith(RobolectricTestRunner.class)
public class MainTabTest {
    private acMain app;
    private Globals glbs;

    /** The app showing the first of these garages on its Main tab. */
    private void mainTab(GarageData... garages) {
        app = SettingsTabTest.settingsTab(garages);
        glbs = (Globals) app.getApplication();
        tab(0);
    }

    private void tab(int i) {
        SettingsTabTest.tab(app, i);
    }

    static GarageData garage(int seed) {
        GarageData g = SettingsTabTest.garage("車庫" + seed, 0x02);
        g.sec_key = QrScanTest.key(seed);
        return g;
    }

    private List<String> run(int ms) {
        return run(app, ms);
    }

    /** Runs the app for `ms` and gives each text that its status and support lines showed, in order. */
    static List<String> run(acMain app, int ms) {
        List<String> shown = new ArrayList<>();
        TextView[] lines = {app.findViewById(R.id.txStatusLbl), app.findViewById(R.id.txSupportLbl)};
        String[] last = {lines[0].getText().toString(), lines[1].getText().toString()};
        for (int t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            for (int i = 0; i < 2; i++) {
                String s = lines[i].getText().toString();
                if (!s.isEmpty() && !s.equals(last[i])) shown.add(s);
                last[i] = s;
            }
        }
        return shown;
    }

    private GarageDevice door(int seed, int range, int position) {
        GarageDevice door = new GarageDevice("AA:BB:CC:DD:EE:0" + seed, QrScanTest.key(seed), 1234, range, position);
        door.advertise();
        return door;
    }

    private String text(int id) {
        return ((TextView) app.findViewById(id)).getText().toString();
    }

    private List<String> texts(int... ids) {
        List<String> l = new ArrayList<>();
        for (int id : ids) l.add(app.getString(id));
        return l;
    }

    private void tap(int id) {
        app.findViewById(id).performClick();
    }

    private void settingsLayout() {
        settingsLayout(app);
    }

    /** The settings layout: the maintenance switch turned on in the Settings tab. */
    static void settingsLayout(acMain app) {
        SettingsTabTest.tab(app, 1);
        ((CompoundButton) app.findViewById(R.id.swMaintenance)).setChecked(true);
        SettingsTabTest.tab(app, 0);
    }

    /** The selected garage's name, picture and buttons; the change button shows the next one. */
    @Test
    public void showsTheSelectedGarageAndChangesToTheNext() {
        mainTab(garage(1), garage(2));
        assertEquals("車庫1", text(R.id.txName));
        assertNotNull(((ImageView) app.findViewById(R.id.imgViewG)).getDrawable());
        assertEquals(View.VISIBLE, app.findViewById(R.id.imgBtnUp).getVisibility());
        tap(R.id.imgBtnChange);
        ShadowLooper.idleMainLooper();
        assertEquals("車庫2", text(R.id.txName));
        assertEquals(1, glbs.GarageSel);
    }

    /** Open and Close run the door to its end and close the link, keeping the device address learned; at the end already, nothing runs; Stop stops. */
    @Test
    public void openCloseAndStop() {
        mainTab(garage(1));
        GarageDevice door = door(1, 10000, 0);
        tap(R.id.imgBtnUp);
        assertEquals(texts(R.string.ble_stt_rising, R.string.ble_stt_stop), run(4000));
        assertEquals(10000, door.position());
        // The samples went to the "up" records, five a packet, the last at the open end.
        SDSGbleCtrl ble = glbs.BleCtrl;
        assertEquals(50, ble.sUPcount);
        assertEquals(10000, ble.Cur_count[ble.sUPcount - 1]);
        tap(R.id.imgBtnUp);
        assertEquals("AA:BB:CC:DD:EE:01", glbs.Read_gDevAddr(app, 0));   // learned on the first connect, kept by the next
        assertEquals(texts(R.string.ble_stt_opened), run(3000));
        tap(R.id.imgBtnDown);
        assertEquals(texts(R.string.ble_stt_descending, R.string.ble_stt_stop), run(4000));
        assertEquals(0, door.position());
        tap(R.id.imgBtnUp);
        run(1700);
        tap(R.id.imgBtnStop);
        run(3000);
        assertTrue(door.position() > 0 && door.position() < 10000);
        assertEquals(Arrays.asList(100, 40, 40, 101, 40, 100, 105, 40), door.commands);
    }

    /** Connect shows the device's range, position and version; motor Up and Stop over the link; Disconnect. */
    @Test
    public void settingsLayoutConnectsAndDrivesTheMotor() {
        mainTab(garage(1));
        settingsLayout();
        GarageDevice door = door(1, 10000, 4000);
        tap(R.id.imgBtnConnect);
        assertEquals(texts(R.string.ble_stt_scan1, R.string.ble_stt_found1, R.string.ble_stt_connect), run(2000));
        assertEquals("10000", text(R.id.txRange));
        assertEquals("ver:1050", text(R.id.txVerLbl));
        tap(R.id.imgBtnUpM);
        run(300);
        tap(R.id.imgBtnStopM);
        run(300);
        assertTrue(door.position() > 4000 && door.position() < 10000);
        assertEquals("停止 0", text(R.id.txSupportLbl));
        tap(R.id.imgBtnDisconnect);
        run(2000);
        assertEquals(Arrays.asList(100, 105, 40), door.commands);
        assertEquals(app.getString(R.string.ble_stt_disconnect), text(R.id.txStatusLbl));
    }

    /** Adjust runs down to the closed end and up to the open end, and Conf sets the range to the travel. */
    @Test
    public void adjustLearnsTheRange() {
        mainTab(garage(1));
        settingsLayout();
        GarageDevice door = door(1, 10000, 4000);
        door.travel = 12000;
        tap(R.id.imgBtnConnect);
        run(2000);
        tap(R.id.imgBtnAjust);
        assertEquals(texts(R.string.ble_stt_safety_chk1), run(500));
        tap(R.id.imgBtnDownM);
        assertEquals(texts(R.string.ble_stt_down1, R.string.ble_stt_close1), run(3000));
        tap(R.id.imgBtnUpM);
        assertEquals(texts(R.string.ble_stt_up1, R.string.ble_stt_full_open1), run(4000));
        tap(R.id.imgBtnConf);
        run(500);
        assertEquals(12000, door.value(0));
    }

    /** Markers, pickers and the reject switch change the settings that Conf sends; Reset clears the position. */
    @Test
    public void editedSettingsAreSentAndResetClearsThePosition() {
        mainTab(garage(1));
        settingsLayout();
        GarageDevice door = door(1, 10000, 4000);
        tap(R.id.imgBtnConnect);
        run(2000);
        View marker = app.findViewById(R.id.Pup_limit);
        int width = app.findViewById(R.id.imgViewG).getWidth();
        marker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 300, 0));
        marker.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100 + width / 8, 300, 0));
        marker.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 100 + width / 8, 300, 0));
        marker.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, 100 + width / 8, 300, 0));
        NumberPicker safetyBack = app.findViewById(R.id.Pick_safty_back);
        shadowOf(safetyBack).getOnValueChangeListener().onValueChange(safetyBack, 0, 2);
        tap(R.id.swReject);
        tap(R.id.imgBtnConf);
        run(500);
        assertEquals(650 + width / 8 * 1024 / width, door.value(5));
        assertEquals(10 * 50, door.value(15));
        assertEquals(0, door.value(18) & 0x8000);
        tap(R.id.imgBtnReset);
        run(300);
        assertEquals(65535, door.position());
        assertEquals(app.getString(R.string.g_reset), text(R.id.txSupportLbl));
    }

    /** A wrong passcode is refused by the device; Bluetooth off and on are shown. */
    @Test
    public void wrongPasscodeAndBluetoothOffOn() {
        GarageData g = garage(1);
        g.passCode = 9999;
        mainTab(g);
        settingsLayout();
        GarageDevice door = door(1, 10000, 4000);
        tap(R.id.imgBtnConnect);
        assertTrue(run(3000).contains(app.getString(R.string.ble_stt_sec_err)));
        assertTrue(door.commands.isEmpty());
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        assertEquals(texts(R.string.ble_stt_state_off), run(100));
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        assertEquals(texts(R.string.ble_stt_state_on), run(100));
    }

    /** With no device the scan times out: "no communication" (normal) and "no device" (settings). */
    @Test
    public void noDeviceTimesOut() throws Exception {
        mainTab(garage(1));
        tap(R.id.imgBtnUp);
        assertEquals(app.getString(R.string.ble_stt_not_communication), waitFor(R.id.txSupportLbl, R.string.ble_stt_not_communication));
        settingsLayout();
        tap(R.id.imgBtnConnect);
        assertEquals(app.getString(R.string.ble_stt_nodevice), waitFor(R.id.txStatusLbl, R.string.ble_stt_nodevice));
    }

    /** Waits until the line shows the text; gives what it shows then. */
    private String waitFor(int line, int string) throws Exception {
        waitUntil(15, () -> text(line).equals(app.getString(string)));
        return text(line);
    }

    /** Runs the app in real time (the app's timeouts are timers) until `done`, at most `seconds`. */
    static void waitUntil(int seconds, Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 10 * seconds && !done.call(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
    }

    /** A garage labelled @@@DBG@@@ shows the debug log. */
    @Test
    public void debugGarageShowsTheLog() {
        GarageData g = garage(1);
        g.label = "@@@DBG@@@";
        mainTab(g);
        settingsLayout();
        assertEquals(View.VISIBLE, app.findViewById(R.id.log_list).getVisibility());
    }
}
