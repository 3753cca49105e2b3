package com.norneria.smagara;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/** Pay-per-key garages: the term on the Main tab, links, pushes and the code of a stored garage. */
@RunWith(RobolectricTestRunner.class)
public class PayPerKeyTest {
    static final int OVER = TermTest.term(2021, 1, 1, 0, 30), NOT_YET = TermTest.term(2060, 1, 1, 0, 30);

    static GarageData payPerKey(int seed, int term) {
        GarageData g = SettingsTabTest.garage("PPK" + seed, 0x801);
        g.sec_key = QrScanTest.key(seed);
        g.somfy_addr = term;
        return g;
    }

    /** Stores the garages with the first selected, as the app keeps them. */
    private static Globals store(acMain app, GarageData... garages) {
        Globals glbs = (Globals) app.getApplication();
        glbs.saveGarageList(new ArrayList<>(Arrays.asList(garages)));
        glbs.Refresh_gDevAddr(app);
        glbs.GarageSel = 0;
        glbs.WriteGarageSel(app);
        return glbs;
    }

    /** The app's broadcast after a push that changed a key: the visible tab is shown again. */
    static void keyChangedBroadcast(acMain app) {
        app.sendBroadcast(new Intent("RECV_PUSH").putExtra("NotifType", 3));
        ShadowLooper.idleMainLooper();
    }

    /** The log line of the app that starts with `prefix`, waiting for its background work. */
    private static String logLine(String prefix) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SmartGarage"))
                if (item.msg.startsWith(prefix)) return item.msg;
            Thread.sleep(50);
        }
        return null;
    }

    /** The door buttons wait for the term; a term over for good wipes the key. */
    @Test
    public void mainTabGatesTheButtonsByTheTerm() {
        acMain app = AppHost.launch().get();
        store(app, SettingsTabTest.garage("A", 0x02));
        keyChangedBroadcast(app);
        assertTrue(app.findViewById(R.id.imgBtnUp).isEnabled());

        Globals glbs = store(app, payPerKey(1, NOT_YET));
        keyChangedBroadcast(app);
        assertFalse(app.findViewById(R.id.imgBtnUp).isEnabled());
        assertArrayEquals(QrScanTest.key(1), glbs.GarageList.get(0).sec_key);

        glbs = store(app, payPerKey(1, OVER));
        keyChangedBroadcast(app);
        assertFalse(app.findViewById(R.id.imgBtnUp).isEnabled());
        assertArrayEquals(new byte[32], glbs.GarageList.get(0).sec_key);
    }

    /** A link's code is checked against the stored garages, then the key service is asked with the token (offline: nothing added). */
    @Test
    public void linkIsCheckedAndNothingAddedOffline() throws Exception {
        String stored = QrScanTest.payPerKey("MS", QrScanTest.key(1), NOT_YET);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://smagara.example.com/key?" + stored));
        acMain app = AppHost.launch(link).get();
        Globals glbs = store(app, payPerKey(1, NOT_YET));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("cVP add stt:-103", logLine("cVP add stt:"));

        ShadowLog.clear();
        String code = QrScanTest.payPerKey("MS", QrScanTest.key(2), NOT_YET);
        app.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://smagara.example.com/key?" + code)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("cVP add stt:0", logLine("cVP add stt:"));
        assertNull(logLine("chkValidPeriod d_tknPPK wait"));   // past the token within 5 s, the requests failed
        assertNull(logLine("s_rslt:"));
        ShadowLooper.idleMainLooper();
        assertEquals(1, glbs.GarageList.size());
    }

    /** A link whose app closes within the second before its check is dropped, with no crash. */
    @Test
    public void linkIsDroppedWhenTheAppClosesFirst() throws Exception {
        Throwable[] crash = {null};
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash[0] = e);
        try {
            String code = QrScanTest.payPerKey("MS", QrScanTest.key(2), NOT_YET);
            AppHost.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://smagara.example.com/key?" + code))).pause().stop().destroy();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(1000);
            assertNull(crash[0]);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    /** After the activity is recreated, the broadcast redisplays the tab that it shows. */
    @Test
    public void broadcastRedisplaysTheRecreatedTabs() {
        ActivityController<acMain> c = AppHost.launch();
        store(c.get(), SettingsTabTest.garage("A", 0x02));
        acMain app = c.recreate().get();
        store(app, SettingsTabTest.garage("B", 0x02));
        keyChangedBroadcast(app);
        assertEquals("B", ((TextView) app.findViewById(R.id.txName)).getText().toString());
    }

    /** A push "00"+code writes the code's new term into the stored garage with that key. */
    @Test
    public void pushUpdatesTheTermOfTheStoredGarage() {
        acMain app = AppHost.launch().get();
        Globals glbs = store(app, SettingsTabTest.garage("A", 0x02), payPerKey(1, OVER));
        String code = QrScanTest.payPerKey("MS", QrScanTest.key(1), NOT_YET);
        PushMsgService push = Robolectric.buildService(PushMsgService.class).create().get();
        push.onMessageReceived(new RemoteMessage.Builder("sender").addData("body", "00" + code).build());
        glbs.loadGarageList(-1, null);
        assertEquals(NOT_YET, glbs.GarageList.get(1).somfy_addr);
    }

    /** The app keeps the host's FCM token; (behind the check) the code made for token registration decodes to its garage. */
    @Test
    public void tokenIsKeptAndRegistrationCodeDecodesToItsGarage() {
        acMain app = AppHost.launch().get();
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        assertTrue(token.length() > 100);
        Globals glbs = store(app, SettingsTabTest.garage("A", 0x02), payPerKey(5, OVER));
        assertEquals(token, glbs.d_tknPPK);
        assertEquals(token, glbs.Read_sDevTokenPPK(app));

        byte[] param = new byte[80];
        Globals.sgPayPerKeyParam(param, QrScanTest.key(5), NOT_YET);
        String code = SDdevEnbIntent.sConv_ByteToString(param, 0);
        assertTrue(code.startsWith("0MS"));
        int[] pos = {-1};
        assertEquals(-103, glbs.add_garage(code.getBytes(), null, app, 1, pos, false, null));
        assertEquals(1, pos[0]);
        glbs.add_garage(code.getBytes(), null, app, 2, pos, false, null);
        glbs.loadGarageList(-1, null);
        assertEquals(NOT_YET, glbs.GarageList.get(1).somfy_addr);
    }
}
