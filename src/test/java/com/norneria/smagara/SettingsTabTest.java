package com.norneria.smagara;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.tabs.TabLayout;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The Settings tab of the running app: the garage list, its menu and the garage editor. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTabTest {
    private acMain app;
    private Globals glbs;

    static GarageData garage(String label, int flag) {
        GarageData g = new GarageData();
        g.label = label;
        g.flag = flag;
        g.passCode = 1234;
        g.uniqID = 0xFFFF;
        g.remoPos = 0xFFFF;
        return g;
    }

    /** Launches the app, stores these garages as it keeps them (the first selected) and opens the Settings tab. */
    static acMain settingsTab(GarageData... garages) {
        acMain app = AppHost.launch().get();
        Globals glbs = (Globals) app.getApplication();
        glbs.saveGarageList(new ArrayList<>(Arrays.asList(garages)));
        glbs.Refresh_gDevAddr(app);
        tab(app, 1);
        return app;
    }

    static void tab(acMain app, int i) {
        ((TabLayout) app.findViewById(R.id.tabL)).getTabAt(i).select();
        ShadowLooper.idleMainLooper();
    }

    /** The app with these garages stored, on its Settings tab; gives the garage list. */
    private ListView settings(GarageData... garages) {
        app = settingsTab(garages);
        glbs = (Globals) app.getApplication();
        return app.findViewById(R.id.garageList);
    }

    private static TextView text(View row, int id) {
        return row.findViewById(id);
    }

    /** Long-presses a row and taps an entry of its menu. */
    private void menu(ListView list, int row, int entry) {
        list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
        ShadowDialog.getLatestDialog().findViewById(entry).performClick();
        ShadowLooper.idleMainLooper();
    }

    private String shownMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Opens the editor on a row, enters a passcode, taps OK and gives the dialog shown. */
    private String editPasscode(ListView list, int row, String passcode) {
        menu(list, row, R.id.garage_list_alert_edit);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.ed_g_passcode)).setText(passcode);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        ShadowLooper.idleMainLooper();
        return shownMessage();
    }

    /** Each garage with its name; pay-per-key rows with their term, red where it fails. */
    @Test
    public void listShowsGaragesAndTheTermOfPayPerKeyKeys() {
        GarageData future = garage("貸し", 0x800), over = garage("期限切れ", 0x800);
        future.somfy_addr = TermTest.term(2060, 4, 1, 10, 30);
        over.somfy_addr = TermTest.term(2021, 1, 1, 0, 30);
        Arrays.fill(over.sec_key, (byte) 0x55);
        ListView list = settings(garage("自宅", 0x02), future, over);

        assertEquals(3, list.getAdapter().getCount());
        assertEquals("自宅", text(list.getAdapter().getView(0, null, list), R.id.list_tx2).getText().toString());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("貸し", text(row, R.id.list_tx1).getText().toString());
        assertEquals("開始 2060年 4月 1日 9時", text(row, R.id.list_tx2).getText().toString());
        assertEquals(Color.RED, text(row, R.id.list_tx2).getCurrentTextColor());
        assertEquals("最終 2060年 5月 1日 9時", text(row, R.id.list_tx3).getText().toString());
        assertEquals(Color.BLACK, text(row, R.id.list_tx3).getCurrentTextColor());
        row = list.getAdapter().getView(2, null, list);
        assertEquals("開始 2021年 1月 1日", text(row, R.id.list_tx2).getText().toString());
        assertEquals(Color.BLACK, text(row, R.id.list_tx2).getCurrentTextColor());
        assertEquals("最終 2021年 1月30日", text(row, R.id.list_tx3).getText().toString());
        assertEquals(Color.RED, text(row, R.id.list_tx3).getCurrentTextColor());
        // Over for good: the key is wiped.
        assertArrayEquals(new byte[32], glbs.GarageList.get(2).sec_key);
    }

    /** The tapped row is saved when the tab is left, and the Main tab shows that garage. */
    @Test
    public void selectedGarageIsSavedAndShownOnTheMainTab() {
        ListView list = settings(garage("A", 0x02), garage("B", 0x02));
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        tab(app, 0);
        assertEquals(1, glbs.ReadGarageSel(app));
        assertEquals("B", ((TextView) app.findViewById(R.id.txName)).getText().toString());
    }

    /** Only a garage with a passcode and no transponder allows maintenance, which the Main tab opens in. */
    @Test
    public void maintenanceSwitchNeedsAPasscodeAndOpensTheSettingsLayout() {
        ListView list = settings(garage("A", 0x02), garage("T", 0x202));
        MaterialSwitch sw = app.findViewById(R.id.swMaintenance);
        list.performItemClick(null, 1, 1);
        assertFalse(sw.isEnabled());
        list.performItemClick(null, 0, 0);
        assertTrue(sw.isEnabled());
        sw.setChecked(true);
        assertEquals(0x10, glbs.CtrlFlg & 0x10);
        tab(app, 0);
        assertEquals(View.VISIBLE, app.findViewById(R.id.imgBtnConf).getVisibility());
    }

    /** "move up" swaps the garage and its device address with the one above, and selects it. */
    @Test
    public void moveUpSwapsWithTheGarageAbove() {
        ListView list = settings(garage("A", 0x02), garage("B", 0x02));
        glbs.gDevAddr.set(1, "00:11:22:33:44:55");
        menu(list, 1, R.id.garage_list_alert_above);
        glbs.loadGarageList(-1, null);
        assertEquals("B", glbs.GarageList.get(0).label);
        assertEquals("A", glbs.GarageList.get(1).label);
        assertEquals("00:11:22:33:44:55", glbs.Read_gDevAddr(app, 0));
        assertEquals(0, glbs.GarageSel);
    }

    /** A saved selection past the end, read back on a redisplay, selects the last row. */
    @Test
    public void savedSelectionPastTheEndSelectsTheLastRow() {
        ListView list = settings(garage("A", 0x02), garage("B", 0x02));
        glbs.GarageSel = 5;
        glbs.WriteGarageSel(app);
        PayPerKeyTest.keyChangedBroadcast(app);
        assertTrue(((GarageListData) list.getAdapter().getItem(1)).isChecked());
    }

    /** "delete" asks first, then removes the garage from the list and the file. */
    @Test
    public void deleteAsksThenRemovesTheGarage() {
        ListView list = settings(garage("A", 0x02), garage("B", 0x02));
        menu(list, 0, R.id.garage_list_alert_delete);
        assertEquals(app.getString(R.string.alert_delete_confirm), shownMessage());
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, list.getAdapter().getCount());
        glbs.loadGarageList(-1, null);
        assertEquals(1, glbs.GarageList.size());
        assertEquals("B", glbs.GarageList.get(0).label);
    }

    /** The editor saves a new name, passcode and a picked picture fitted to 240x200. */
    @Test
    public void editSavesNamePasscodeAndPickedPicture() throws Exception {
        ListView list = settings(garage("A", 0x02));
        menu(list, 0, R.id.garage_list_alert_edit);
        Dialog editor = ShadowDialog.getLatestDialog();
        ((EditText) editor.findViewById(R.id.ed_g_name)).setText("車庫");
        ((EditText) editor.findViewById(R.id.ed_g_passcode)).setText("98765");

        editor.findViewById(R.id.g_pic).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        Bitmap photo = Bitmap.createBitmap(480, 400, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xFF00FF00);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://photos/1");
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(png.toByteArray()));
        shadowOf(app).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri));
        ShadowLooper.idleMainLooper();

        editor.findViewById(R.id.btn_ok).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.g_edit_stt_ok), shownMessage());
        glbs.loadGarageList(-1, null);
        GarageData g = glbs.GarageList.get(0);
        assertEquals("車庫", g.label);
        assertEquals(98765, g.passCode);
        assertEquals(0x03, g.flag);
        assertEquals(0xFF00FF00, g.car_pix[0]);
        assertEquals(0xFF00FF00, g.car_pix[240 * 200 - 1]);
        // The remote icons' colour conversion reports success.
        int[] argb = new int[1];
        assertEquals(0, GraphicUtil.Conv_AbgrToArgb(argb, new int[] {0xFF112233}));
        assertEquals(0xFF332211, argb[0]);
    }

    /** Passcodes 1000-99999999, 100000000 only with a remote, none with the switch off; a remote needs its model. */
    @Test
    public void editorRejectsBadPasscodesAndRemotesWithoutModel() {
        GarageData remote = garage("R", 0x102), off = garage("O", 0x00);
        remote.uniqID = RemoUniqID.REMO_UNIQ_ID_STX9531;
        remote.remoPos = 0;
        off.passCode = 0;
        ListView list = settings(garage("A", 0x02), remote, off);
        String bad = app.getString(R.string.g_edit_passcode_err);
        assertEquals(app.getString(R.string.g_edit_stt_ok), editPasscode(list, 2, "0"));
        assertEquals(bad, editPasscode(list, 0, ""));
        assertEquals(bad, editPasscode(list, 0, "999"));
        assertEquals(bad, editPasscode(list, 1, "123456789"));
        assertEquals(app.getString(R.string.g_edit_stt_ok), editPasscode(list, 1, "100000000"));
        glbs.RemoList.clear();
        assertEquals(app.getString(R.string.g_edit_rem_no_sel_err), editPasscode(list, 1, "5678"));
    }

    /** The privacy-policy link opens its page in the browser. */
    @Test
    public void privacyLinkOpensTheBrowser() {
        settings();
        TextView link = app.findViewById(R.id.txPpolicyLink);
        ((Spanned) link.getText()).getSpans(0, link.length(), URLSpan.class)[0].onClick(link);
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https", view.getData().getScheme());
    }
}
