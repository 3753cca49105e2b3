/*
 * Shows the stored garage entries from the application-wide Globals object as a single-choice
 * list, keeps the chosen index, and lets the user reorder, edit, delete or add entries. Adding
 * starts with a QR scan: SaveDataCb receives "qr_return", glbs.add_garage builds a candidate, and
 * the edit dialog sends "return", which replaces or appends an entry. Every change goes through
 * sSaveGarageList and a redraw posted to pic_hndlr. glbs.GarageList and glbs.gDevAddr are indexed
 * in parallel, so moves, deletes and appends touch both. onCreate must run before anything reads
 * glbs; onResume redraws and registers BLE callbacks, and onPause writes the selection back and
 * disconnects.
 */
package com.norneria.smagara;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentResultListener;

import com.google.android.material.materialswitch.MaterialSwitch;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;
import java.util.UUID;

/**
 * Receives BLE remote state changes because sRestoreViewData registers this fragment with
 * glbs.BleCtrl.setBleRemCBs on each resume.
 */
public class frgMaintenance extends Fragment implements SDSGbleRemStateCallbacks {
    /**
     * Application object cast in onCreate and cleared in onDestroy; it holds the garage list, the
     * saved selection, device addresses and the CtrlFlg bits shared with other screens.
     */
    Globals     glbs = null;
    /**
     * List view and adapter are created in onCreateView; the adapter rows are rebuilt from
     * glbs.GarageList by sDispGarageData.
     */
    private ListView                    sImgList = null;
    private SingleChoiceAdapter         sImgListAdptr = null;
    /**
     * Index of the row whose radio button is checked, or -1 when the list is empty; the
     * maintenance switch and the BLE result handler read the entry at this index.
     */
    private int                         sCurGarageSel = -1;
    /**
     * Row index the long-press menu acts on (move up, edit, delete); the QR add flow sets it to
     * the index add_garage reports, so the later "return" result can be matched against g_index.
     */
    private int                         sCurLongTap = -1;
    /**
     * Builder and dialog for the long-press menu; the delete confirmation closes this dialog too
     * after a successful delete.
     */
    private AlertDialog.Builder         sAltDlgBldr = null;
    private AlertDialog                 sAltDlg = null;
    /**
     * Delete-confirmation builder and dialog, rebuilt on each request by
     * sGarageListItemDltConfirm.
     */
    private AlertDialog.Builder         sDltAltDlgBldr = null;
    private AlertDialog                 sDltAltDlg = null;
    private ImageButton                 sBtnRem = null;
    private MaterialSwitch              sSwMaintenance = null;
    /**
     * QR scanner fragment and its builder; the builder shows the scanner in the child fragment
     * manager.
     */
    private frgQRcamera                 sFrgQR = null;
    private frgQRcamera.Builder         sFrgQRbulder = null;
    /**
     * Garage edit dialog and its builder, used both for editing an existing row and for confirming
     * a newly scanned entry.
     */
    private frgGarageEdit               sFrgG_ED = null;
    private frgGarageEdit.Builder       sFrgG_EDbulder = null;
    /**
     * Edit field holding the BLE validity timeout; sStoreViewData copies its text into
     * glbs.BleCtrl.ValidChkTmo only while it is shown.
     */
    private EditText                    sEdValidTmo = null;
    /**
     * Index that add_garage reports for a duplicate QR code; it is appended in parentheses to the
     * duplicate message.
     */
    private int                         sQRsame_chk = 0;

    static {
        // Runs once when the class is loaded, so the native methods declared below can be bound
        // before any of them is called.
        System.loadLibrary("native-lib");
    }

    /**
     * Implemented in the native library loaded by the static block above.
     */
    public native static int BRBase58Decode(byte[] addr, int vp_size, byte[] brArry, int brA_size);
    public native static byte[] convToStructSGzigbeeBrgDat(byte[] brArry, int code, int kitId, int countId);
    public native static void RM8000upkeyDecode(byte[] brArry, byte[] bArryEdit);
    public native static byte[] convToStructSGremoconDat(byte[] brArry, int code, int kitId, int countId, int prductCd);

    /**
     * Persists the list, then clamps the selection when the list has shrunk: with 3 entries and
     * GarageSel 3, it becomes 2; with an empty list, it becomes -1. sCurGarageSel is only updated
     * when clamping happens.
     */
    private void sSaveGarageList(Globals glbs){
        if(glbs != null) {
            glbs.saveGarageList(glbs.GarageList);

            glbs.GarageList = glbs.GarageList; //読み込み直し
            if (glbs.GarageList.size() <= glbs.GarageSel) {
                glbs.GarageSel = glbs.GarageList.size() - 1;
                sCurGarageSel = glbs.GarageSel;
            }
        }
    }

    private void sEnbMaintenanceBtn(){
        if(sCurGarageSel >= 0) {
            // The switch is usable only for an entry with the passcode flag and neither
            // transponder flag; the switch then mirrors the maintenance bit in CtrlFlg.
            if (((glbs.GarageList.get(sCurGarageSel).flag & GarageDataConst.SGdatFlagPassCode) != 0) && ((glbs.GarageList.get(sCurGarageSel).flag & GarageDataConst.SGdatFlagTranponder) == 0)
                    && ((glbs.GarageList.get(sCurGarageSel).flag & GarageDataConst.SGdatFlagTranponder2) == 0)) {
                sSwMaintenance.setEnabled(true);
                if ((glbs.CtrlFlg & CtrlFlagConst.CtrlFlg_MAINTENANCE) == 0) {
                    sSwMaintenance.setChecked(false);
                } else {
                    sSwMaintenance.setChecked(true);
                }
            } else {
                // In any other case the switch is forced off and the bit is cleared, so a
                // maintenance request cannot carry over to an entry that does not allow it.
                sSwMaintenance.setChecked(false);
                sSwMaintenance.setEnabled(false);
                glbs.CtrlFlg &= ~CtrlFlagConst.CtrlFlg_MAINTENANCE;
            }
        }
        else{
            // With no selection (-1) the switch is enabled and its checked state is left as it
            // was.
            sSwMaintenance.setEnabled(true);
        }
    }

    /**
     * Copies the controller's current timeout into the field and keeps the field invisible;
     * sStoreViewData checks isShown(), so a hidden field means the default 4000 is written back.
     */
    private void sChkTestValidTmo() {
        if((sEdValidTmo != null) && (glbs != null)){
            if(glbs.BleCtrl != null) {
                sEdValidTmo.setText(String.valueOf(glbs.BleCtrl.ValidChkTmo));
                sEdValidTmo.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Rebuilds every adapter row from glbs.GarageList, picks the row to check, rebinds the list,
     * and syncs the timeout field and maintenance switch. It returns at once if onCreateView has
     * not created the adapter yet.
     */
    private void sDispGarageData(){
        if(sImgListAdptr == null){
            return;
        }

        sImgListAdptr.clear();
        for(int cnt = 0; cnt < glbs.GarageList.size(); cnt++ ) {
            GarageListData data = new GarageListData();
            // The icon comes from the stored car_pix pixel array, sized by the picture constants,
            // when the car flag is set; otherwise the default drawable is used.
            if((glbs.GarageList.get(cnt).flag & GarageDataConst.SGdatFlagCar) != 0){
                data.setIcon(glbs.GarageList.get(cnt).car_pix, GarageDataConst.sCAR_PICT_CX, GarageDataConst.sCAR_PICT_CY, Bitmap.Config.ARGB_8888);
            }
            else{
                data.setIcon(requireActivity(), R.drawable.default_car);
            }
            // Entries with bit 0x800 show the label on the first line and a start/end period on
            // the next two lines; the others show only the label, on the middle line.
            if((glbs.GarageList.get(cnt).flag & 0x800) != 0) {
                long ymd[] = {0,0,0,0,0};
                long trm[] = {0,0,0,0};
                // ymd[0] is added to 2020 for the year, and ymd[4] carries the hour plus one, with
                // 0 meaning no hour. Example: ymd {4,5,6,_,10} prints start 2024, month 5, day 6,
                // hour 9.
                Globals.sgConvToYMDperiod(glbs.GarageList.get(cnt).somfy_addr, ymd);
                // CheckTerm fills trm with the end year, month, day and hour and returns a state
                // code. Code 1 colors the start line red, 2 or more colors the end line red, and
                // any other value leaves both lines black.
                int flag = glbs.CheckTerm(requireActivity(), cnt, trm);
                if(0 != ymd[4]){        //時間データがある
                    data.setLabel2(String.format("開始 %d年%2d月%2d日%2d時", (ymd[0] + 2020), ymd[1], ymd[2], ymd[4]-1));
                    data.setLabel3(String.format("最終 %d年%2d月%2d日%2d時", trm[0], trm[1], trm[2], trm[3]));
                }
                else {
                    data.setLabel2(String.format("開始 %2d年%2d月%2d日", (ymd[0] + 2020), ymd[1], ymd[2]));
                    data.setLabel3(String.format("最終 %2d年%2d月%2d日", trm[0], trm[1], trm[2]));
                }
                if(flag == 1) {
                    data.setLabel2Col(Color.RED);
                    data.setLabel3Col(Color.BLACK);
                }
                else if(2 <= flag){
                    data.setLabel2Col(Color.BLACK);
                    data.setLabel3Col(Color.RED);
                }
                else{
                    data.setLabel2Col(Color.BLACK);
                    data.setLabel3Col(Color.BLACK);
                }
                data.setLabel_Col(Color.BLACK);
                data.setLabel(glbs.GarageList.get(cnt).label);
            }
            else {
                data.setLabel_Col(Color.BLACK);
                data.setLabel2Col(Color.BLACK);
                data.setLabel3Col(Color.BLACK);;
                data.setLabel("");
                data.setLabel2(glbs.GarageList.get(cnt).label);
                data.setLabel3("");
            }
            sImgListAdptr.add(data);
        }

        // Choosing the checked row: with one row, or no saved selection, it is row 0; a saved
        // index past the end becomes the last row (3 rows, GarageSel 5 gives 2); otherwise the
        // saved index is used. GarageSel itself is only written in the empty case.
        if(!sImgListAdptr.isEmpty()) {
            if((sImgListAdptr.getCount() == 1) || ((sImgListAdptr.getCount() > 0) && (glbs.GarageSel < 0))){
                sCurGarageSel = 0;
            }
            else if(sImgListAdptr.getCount() <= glbs.GarageSel){
                sCurGarageSel = sImgListAdptr.getCount() - 1;
            }
            else {
                sCurGarageSel = glbs.GarageSel;
            }
            Objects.requireNonNull(sImgListAdptr.getItem(sCurGarageSel)).setChecked(true);
        }
        else {
            // An empty list stores -1 in both the local and the global selection, which the other
            // methods treat as "nothing selected".
            sCurGarageSel = -1;
            glbs.GarageSel = sCurGarageSel;
        }

        // The adapter is rebound on each redraw; setSelection only scrolls so the checked row is
        // visible.
        sImgList.setAdapter(sImgListAdptr);
        if(sCurGarageSel >= 0) {
            sImgList.setSelection(sCurGarageSel);
            Objects.requireNonNull(sImgListAdptr.getItem(sCurGarageSel)).setChecked(true);
            sChkTestValidTmo();
        }
        else{
            sEdValidTmo.setVisibility(View.INVISIBLE);
        }
        // Runs last so the switch reflects the row just chosen.
        sEnbMaintenanceBtn();
    }

    //##################################################
    // Handler
    //##################################################
    private final int sPIC_HNDLR_DISP_GARAGE_LIST = 1;
    /**
     * Both message codes are handled on the main looper, so callers can post UI work from
     * callbacks and have it run after the current callback returns.
     */
    private final int sPIC_HNDLR_TAB_CALLBACK = 100;
    private final Handler pic_hndlr = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case sPIC_HNDLR_DISP_GARAGE_LIST:
                    // The adapter is null after onDestroy, so a message that arrives late is
                    // dropped instead of touching released views.
                    if (sImgListAdptr != null) {
                        sDispGarageData();
                    }
                    break;

                case sPIC_HNDLR_TAB_CALLBACK:
                    // arg1 is sent as 0 by sPostTabMoveToMainFrag and passed straight to
                    // onMoveFragment.
                    if(sTabCBs != null) {
                        sTabCBs.onMoveFragment(msg.arg1);
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Defers the list redraw through the handler instead of drawing inline.
     */
    private void sPostDispGarageList(){
        pic_hndlr.obtainMessage(sPIC_HNDLR_DISP_GARAGE_LIST, 0, 0, null).sendToTarget();
    }

    private void sPostTabMoveToMainFrag(){
        Message msg = pic_hndlr.obtainMessage(sPIC_HNDLR_TAB_CALLBACK, 0, 0, null);
        msg.sendToTarget();
    }

    /**
     * Ignored while there is no BLE controller. A timeout in tp2000 mode clears the transponder
     * test flag and zeroes the stored transponder bytes, and a timeout in any mode plays the NG
     * sound. A finish in tp2000 mode clears the maintenance bit, persists the list and refreshes
     * the switch, and a finish in any mode plays the decision sound.
     */
    @Override
    public void onSDbleRemState(int afterState, int mode) {
        if((glbs == null) || (glbs.BleCtrl == null)) {
            return;
        }

        // Both cases index GarageList with sCurGarageSel, so a garage must be selected when state
        // 10 arrives in mode 3.
        switch(afterState){
            case SDSGbleConst.sdBLEstate.sdBLEstateTIMEOUT:
                if((mode == SDSGbleConst.sMode_tp2000)) {
                    // The timeout branch only changes the entry in memory; it is written to
                    // storage the next time sSaveGarageList runs.
                    glbs.GarageList.get(sCurGarageSel).flag &= ~GarageDataConst.SGdatFlagTranponder; //テスト結果クリア

                    Arrays.fill(glbs.GarageList.get(sCurGarageSel).transponder, (byte)0x00);
                }
                glbs.NGsound(getContext());
                break;

            case SDSGbleConst.sdBLEstate.sdBLEStateREMfinish:
                if((mode == SDSGbleConst.sMode_tp2000)) {
                    glbs.CtrlFlg &= ~CtrlFlagConst.CtrlFlg_MAINTENANCE;
                    // Saving here also stores any transponder changes made to the selected entry
                    // during the session.
                    sSaveGarageList(glbs);
                    sEnbMaintenanceBtn();
                }
                glbs.Decisionsound(getContext());
                break;

            default:
                break;
        }
    }

    //##################################################
    // 各種コールバックの定義
    //##################################################
    @SuppressLint("StaticFieldLeak")
    private static TabCallbacks sTabCBs = null;

    /**
     * The callbacks go into a static field instead of the fragment's arguments, so they are shared
     * by all instances, the last call wins, and an instance recreated without newInst uses
     * whatever was stored last.
     */
    public static frgMaintenance newInst(TabCallbacks cbs) {
        frgMaintenance instance = new frgMaintenance();
        sTabCBs = cbs;
        return instance;
    }
    //##################################################
    // ライフサイクルコールバックの定義
    //##################################################
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application object must be the Globals subclass; the cast throws ClassCastException
        // otherwise.
        if(glbs != null){
            glbs = null;
        }
        glbs = (Globals)requireActivity().getApplication();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View    newVew = null;

        newVew = inflater.inflate(R.layout.frg_maintenance, container, false);

        // The adapter starts empty; rows appear when onResume calls sDispGarageData.
        sImgListAdptr = new SingleChoiceAdapter(requireActivity(), 0, new ArrayList<>());
        sImgList = (ListView) newVew.findViewById(R.id.garageList);
        // The same listener handles row taps and radio-button taps, so both paths select a row the
        // same way.
        sImgList.setOnItemClickListener(sImgLstOnItmClckLsnr);
        sImgListAdptr.setOnItemRadioBtnClickListener(sImgLstOnItmClckLsnr);

        sImgList.setOnItemLongClickListener(sImgLstOnItmLngClckLsnr);

        ImageButton btnQRread = (ImageButton) newVew.findViewById(R.id.btnQRread);
        btnQRread.setOnClickListener(sBtnQRreadClickListener);

        sSwMaintenance = (MaterialSwitch) newVew.findViewById(R.id.swMaintenance);
        // Writes the maintenance bit on each checked-state change. setChecked calls from code also
        // fire this listener when the value changes, which keeps CtrlFlg and the switch in step.
        sSwMaintenance.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                if (checked) {
                    glbs.CtrlFlg |= CtrlFlagConst.CtrlFlg_MAINTENANCE;
                } else {
                    glbs.CtrlFlg &= ~CtrlFlagConst.CtrlFlg_MAINTENANCE;
                }
            }
        });

        // New dialog fragments and builders are made for each view creation and dropped in
        // onDestroy.
        sFrgQR = new frgQRcamera();
        sFrgQRbulder = new frgQRcamera.Builder(this);

        sFrgG_ED = new frgGarageEdit();
        sFrgG_EDbulder = new frgGarageEdit.Builder(this);

        //protect
        TextView pLink = (TextView) newVew.findViewById(R.id.txPpolicyLink);
        // The whole privacy string is wrapped in one URLSpan, and LinkMovementMethod makes the
        // text tappable so it opens the link.
        String protect = getString(R.string.smartgarage_privacy);
        SpannableString innnerP = new SpannableString(protect);
        URLSpan underLine = new URLSpan("https://appmaker.example/product/app-privacy.html");
        innnerP.setSpan(underLine, 0, innnerP.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        pLink.setText(innnerP);
        pLink.setMovementMethod(LinkMovementMethod.getInstance());

        sEdValidTmo = (EditText) newVew.findViewById(R.id.editTest);
        return newVew;
    }

    public void reGet() {
        if (glbs != null) {
        //リモートガレージ関連の取り込み
            glbs.GarageSel = glbs.ReadGarageSel(requireActivity().getApplicationContext());
            glbs.loadGarageList(-1, null);
        }
    }

    /**
     * Redraws synchronously and touches views, so it must be called on the UI thread after
     * onCreateView.
     */
    public void reDisp(){
        if(glbs != null) {
            sDispGarageData();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    private void sRestoreViewData(){
        if((glbs != null)) {
            // Both views exist only between onCreateView and onDestroy; a null list is replaced
            // with an empty one so sDispGarageData can iterate.
            if ((sImgListAdptr != null) && (sImgList != null)) {    //initialized in onCreateView()
                if (glbs.GarageList == null) {
                    glbs.GarageList = new ArrayList<GarageData>();
                }
                sDispGarageData();
            }
            if(glbs.BleCtrl != null) {
                // Registered again on each resume so this fragment receives the BLE state
                // callbacks while it is in front.
                glbs.BleCtrl.setBleRemCBs(this);
            }
        }
        if(sBtnRem != null) {
            sBtnRem.setEnabled(true);
        }
    }

    private void sStoreViewData(){
        // Default timeout, used when the edit field is not shown.
        long    testTmo = 4000;

        if((glbs == null)) {
            return;
        }

        // Leaving the screen ends any BLE session and clears the remote-control bit.
        if(glbs.BleCtrl != null) {
            glbs.BleCtrl.disconnect();
        }

        glbs.CtrlFlg &= ~CtrlFlagConst.CtrlFlg_Remo;

        if(sImgListAdptr != null) {
            // The first checked row becomes GarageSel; if no row is checked, the previous value
            // stays and is written as it is.
            for (int cnt = 0; cnt < sImgListAdptr.getCount(); cnt++) {
                GarageListData data = sImgListAdptr.getItem(cnt);
                if (Objects.requireNonNull(data).isChecked()) {
                    glbs.GarageSel = cnt;
                    break;
                }
            }
            glbs.WriteGarageSel(requireActivity().getApplicationContext());
        }

        if(sEdValidTmo.isShown()) {
            String tmo = ((SpannableStringBuilder) sEdValidTmo.getText()).toString();

            // An empty field returns before the controller is touched, so ValidChkTmo keeps its
            // old value.
            if (tmo.isEmpty()) {
                return;
            }
            // Text that is not a plain integer makes Long.parseLong throw NumberFormatException.
            testTmo = Long.parseLong(tmo);
        }

        if ((glbs != null) && (glbs.BleCtrl != null)){
            glbs.BleCtrl.ValidChkTmo = testTmo;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        sRestoreViewData();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Persists the selection and the timeout each time the fragment leaves the foreground.
        sStoreViewData();

        System.gc();
    }

    @Override
    public void onStop(){
        super.onStop();

        // Closes open dialogs, and the edit dialog if it is resumed, so none of them outlive the
        // visible fragment.
        if(sDltAltDlg != null) {
            sDltAltDlg.dismiss();
        }
        if(sDltAltDlgBldr != null) {
            sDltAltDlgBldr = null;
        }
        if((sAltDlg != null) && sAltDlg.isShowing()) {
            sAltDlg.dismiss();
        }
        if(sAltDlgBldr != null) {
            sAltDlgBldr = null;
        }
        if((sFrgG_ED != null) && sFrgG_ED.isResumed()) {
            sFrgG_ED.dismiss();
        }

        // Rows are dropped here; onResume rebuilds them from glbs.GarageList.
        if(sImgListAdptr != null){
            sImgListAdptr.clear();
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();

        if(sDltAltDlg != null){
            sDltAltDlg = null;
        }
        if(sDltAltDlgBldr != null){
            sDltAltDlgBldr = null;
        }
        if(sAltDlg != null){
            sAltDlg = null;
        }
        if(sAltDlgBldr != null){
            sAltDlgBldr = null;
        }
        if(sFrgQR != null){
            sFrgQR = null;
        }
        if(sFrgG_EDbulder != null){
            sFrgG_EDbulder = null;
        }
        if(sFrgG_ED != null){
            sFrgG_ED = null;
        }
        if(glbs != null){
            glbs = null;
        }
        sImgList = null;
        // Each remaining row's icon is released before the rows are dropped.
        if(sImgListAdptr != null){
            for(int i=0; i<sImgListAdptr.getCount(); i++) {
                Objects.requireNonNull(sImgListAdptr.getItem(i)).ReleaseIcon();
            }
            sImgListAdptr.clear();
            sImgListAdptr = null;
        }
        sSwMaintenance = null;
        sBtnRem = null;
    }

    //##################################################
    // ガレージリストアイテムの長押しコールバックの定義
    //##################################################
    private final AdapterView.OnItemLongClickListener sImgLstOnItmLngClckLsnr = new AdapterView.OnItemLongClickListener() {
        // Records the pressed row and opens the move/edit/delete menu; returning false reports the
        // long press as not consumed.
        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
            sCurLongTap = i;
            sGarageListPopUpDlg();
            return false;
        }
    };
    //##################################################
    // ガレージリストアイテムの短押しコールバックの定義
    //##################################################
    private final AdapterView.OnItemClickListener sImgLstOnItmClckLsnr = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // The row whose adapter id equals l is checked and all others are unchecked, so
            // exactly one row ends up checked if the id matches.
            for(int cnt=0; cnt < sImgListAdptr.getCount(); cnt++){
                if(sImgListAdptr.getItemId(cnt) == l){
                    Objects.requireNonNull(sImgListAdptr.getItem(cnt)).setChecked(true);
                    sCurGarageSel = cnt;
                }
                else{
                    Objects.requireNonNull(sImgListAdptr.getItem(cnt)).setChecked(false);
                }
            }
            sImgListAdptr.notifyDataSetChanged();

            // Changing the selection ends the BLE session tied to the previous entry.
            if(glbs.BleCtrl != null) {
                glbs.BleCtrl.disconnect();
            }
            if(sBtnRem != null) {
                sBtnRem.setEnabled(true);
            }

            // Re-evaluates the switch for the newly chosen entry's flags.
            sEnbMaintenanceBtn();
        }
    };

    //##################################################
    // メイン画面上方にQR読取ボタンの押下時コールバックの定義
    //##################################################
    private final View.OnClickListener sBtnQRreadClickListener = new View.OnClickListener() {
        @SuppressLint("InflateParams")
        @Override
        public void onClick(View view) {
        // QR読み取り画面表示処理（フラグメント）
            getChildFragmentManager().setFragmentResultListener("qr_return", requireActivity(), SaveDataCb);
            String ttl = getString(R.string.qr_title);
            String add_edit = getString(R.string.g_add);

            sFrgQRbulder.setTitle(ttl).setMessage(add_edit).setRequestCode(111)
                    .show(getChildFragmentManager());
        }
    };

    //##################################################
    // QR画面、ガレージ編集画面からのリターン時コールバックの定義
    //##################################################
    private final FragmentResultListener SaveDataCb = new FragmentResultListener() {
        // Handles results from the edit dialog ("return") and the QR scanner ("qr_return"); result
        // keys other than these two are ignored.
        @Override
        public void onFragmentResult(@NonNull String requestKey, @NonNull Bundle result) {
            if (requestKey.equals("return")) {
                int title = R.string.g_edit;
                int message = -1;
                GarageData rtn_edit = null;
                int status = result.getInt("status_code");
                int original_Index = -1;
                // A status of 0 or more means the bundle carries a full entry, which is rebuilt
                // field by field; a remote-flag entry also switches the dialog title to the remote
                // edit title.
                if (status >= 0) {
                    rtn_edit = new GarageData();
                    original_Index = result.getInt("g_index");
                    rtn_edit.car_pix = result.getIntArray("g_pic");
                    rtn_edit.sec_key = result.getByteArray("g_sec");
                    rtn_edit.label = result.getString("g_label");
                    rtn_edit.passCode = result.getLong("g_pass");
                    rtn_edit.latitude = result.getDouble("g_lati");
                    rtn_edit.longitude = result.getDouble("g_longi");
                    rtn_edit.flag = result.getInt("g_flg");
                    rtn_edit.uniqID = result.getInt("g_uniqID");
                    rtn_edit.remoPos = result.getInt("g_remoPos");
                    rtn_edit.somfy_count = result.getInt("g_SomfyCount");
                    rtn_edit.somfy_rolling_cd = result.getInt("g_SomfyRollingCd");
                    rtn_edit.somfy_addr = result.getInt("g_SomfyAddr");
                    rtn_edit.extensionTime = result.getInt("g_ExtTime");
                    rtn_edit.transponder = result.getByteArray("g_TrnsPndr");
                    if((rtn_edit.flag & GarageDataConst.SGdatFlagRemo) != 0){
                        title = R.string.g_remo_edit;
                    }
                }
                switch (status) {
                    case fragGarageEditCallbackStatus.EDIT_PASSCODE_ERROR:
                        message = R.string.g_edit_passcode_err;
                        break;
                    case fragGarageEditCallbackStatus.EDIT_SUCCESS:
                    case fragGarageEditCallbackStatus.EDIT_SUCCESS_FIRST:
                        message = R.string.g_edit_stt_ok;
                        // The result is applied only when its g_index matches the long-pressed
                        // row. An index inside the list replaces that entry if it differs. An
                        // index at or past the end appends a new entry.
                        if (sCurLongTap == original_Index) {
                            if (sCurLongTap < glbs.GarageList.size()) {
                                if (!glbs.GarageList.get(sCurLongTap).equals(rtn_edit)) {
                                    //編集後を選択後にガレージ情報が修正されていたらデータ更新
                                    glbs.GarageList.set(sCurLongTap, rtn_edit);
                                    // A changed entry loses its stored device address, both on
                                    // disk and in the in-memory list.
                                    glbs.Write_gDevAddr(requireActivity(), sCurLongTap, "");             //デバイスアドレス削除
                                    glbs.gDevAddr.set(sCurLongTap, "");
                                }
                            } else {
                                // For the two STX remote types, 16 random UUID bytes are hashed
                                // with SHA-256, and the first four bytes are read as a big-endian
                                // int. Its low 16 bits are added to 0x80000, giving
                                // 0x80000–0x8FFFF. Example: hash bytes 12 34 AB CD give 0x8ABCD.
                                // The rolling code starts at 0x200.
                                byte[] uniqID = frgMaintenance.getBytesFromUUID(UUID.randomUUID());
                                byte[] hash = new byte[32];
                                switch(rtn_edit.uniqID){
                                    case RemoUniqID.REMO_UNIQ_ID_STX9531:
                                    case RemoUniqID.REMO_UNIQ_ID_STX9511:
                                        byte[] rndCode = new byte[4];
                                        SDSGbleCtrl.sscSHA256(hash, uniqID, 16);
                                        System.arraycopy(hash, 0, rndCode, 0, 4);
                                        rtn_edit.somfy_addr = 0x80000 + (ByteBuffer.wrap(rndCode).getInt() & 0xFFFF);
                                        rtn_edit.somfy_rolling_cd = 0x200;
                                    break;
                                    case RemoUniqID.REMO_UNIQ_ID_WT1_RTS426:
                                        byte[] byteArrayAddr = new byte[4];
                                        SDSGbleCtrl.sscSHA256(hash, uniqID, 16);
                                        System.arraycopy(hash, 0, byteArrayAddr, 0, 4);
                                        // The WT1 type uses the full 32-bit value as the address,
                                        // with count 0 and rolling code 1000; other uniqID values
                                        // keep what the bundle supplied.
                                        rtn_edit.somfy_addr = ByteBuffer.wrap(byteArrayAddr).getInt();
                                        rtn_edit.somfy_count = 0;
                                        rtn_edit.somfy_rolling_cd = 1000;
                                        break;
                                }
                                glbs.GarageList.add(rtn_edit);
                                // The address for the new index is cleared on disk and then read
                                // back and appended, so gDevAddr grows with GarageList.
                                glbs.Write_gDevAddr(requireActivity(), sCurLongTap, "");          //デバイスアドレス削除
                                glbs.gDevAddr.add(glbs.Read_gDevAddr(requireActivity(), sCurLongTap));
                            }

                            // The edited or added row becomes the selection, is saved, and a
                            // redraw is posted.
                            sCurGarageSel = sCurLongTap;
                            glbs.GarageSel = sCurLongTap;
                            sSaveGarageList(glbs);
                            sPostDispGarageList();
                            // Only a first-time add adjusts flags: maintenance turns on for
                            // passcode entries without bit 0x800 and off otherwise. The remote bit
                            // is set for a valid uniq ID, and ADD_NEW is set when bit 0x800 is
                            // clear. The user is then moved to another tab through the handler.
                            if (fragGarageEditCallbackStatus.EDIT_SUCCESS_FIRST == status) {
                              if(((rtn_edit.flag & GarageDataConst.SGdatFlagPassCode) != 0) && (0x800 != (rtn_edit.flag & 0x800))) {
                                  glbs.CtrlFlg |= CtrlFlagConst.CtrlFlg_MAINTENANCE;
                                  sSwMaintenance.setChecked(true);
                              }
                              else{
                                  glbs.CtrlFlg &= ~CtrlFlagConst.CtrlFlg_MAINTENANCE;
                                  sSwMaintenance.setChecked(false);
                              }
                              if (DeviceRemoConst.REMO_INVALID_UNIQ_ID != rtn_edit.uniqID) {
                                  glbs.CtrlFlg |= CtrlFlagConst.CtrlFlg_Remo;
                              }
                              if((rtn_edit.flag & 0x800) == 0){
                                  glbs.CtrlFlg |= CtrlFlagConst.CtrlFlag_ADD_NEW;
                              }
                              sPostTabMoveToMainFrag();
                            }
                        }
                        break;
                    case fragGarageEditCallbackStatus.EDIT_ERROR:
                        message = R.string.g_edit_failure;
                        break;
                    case fragGarageEditCallbackStatus.EDIT_RM_NO_SEL_ERROR:
                        message = R.string.g_edit_rem_no_sel_err;
                        break;
                    default:
                        break;
                }
                // Every status except cancel shows a dialog, with the title chosen above.
                if (status != fragGarageEditCallbackStatus.EDIT_CANCEL) {
                    String str1 = getResources().getString(title);
                    new AlertDialog.Builder(requireActivity())
                            .setTitle(str1)
                            .setMessage(message)
                            .show();
                }
            }
            else if(requestKey.equals("qr_return")){
                int status = result.getInt("status_code");
                String line = null;
                String title = null;
                // Seeded with the current selection; add_garage may overwrite element 0 with the
                // index it reports for a duplicate or a new entry.
                int original_Index[] = {sCurGarageSel};
                switch (status) {
                    case frgQRcameraCallbackStatus.CAPTURE_CANCEL:              //キャンセルの場合
                        title = getString(R.string.qr_title);
                        line = getString(R.string.qr_cancel);
                        break;
                    case frgQRcameraCallbackStatus.CAPTURE_FAILURE:              //QR認識に失敗した場合
                        title = getString(R.string.qr_title);
                        line = getString(R.string.qr_stt_failure);
                        break;
                    case frgQRcameraCallbackStatus.CAPTURE_NO_RESULT:
                        title = getString(R.string.qr_title);
                        line = getString(R.string.qr_stt_no_result);
                        break;
                    case frgQRcameraCallbackStatus.CAPTURE_NO_DATA:
                        title = getString(R.string.qr_title);
                        line = getString(R.string.qr_stt_no_data);
                        break;
                    case frgQRcameraCallbackStatus.CAPTURE_SUCCESS:
                        title = getString(R.string.qr_title);
                        line = getString(R.string.qr_stt_ok);
                        byte[] bytes = result.getByteArray("data");   //QRデータからインデックスを返す。失敗は負
                        ArrayList<GarageData> newGarageList = new ArrayList<>();
                        // Decodes the scanned bytes into candidate entries in newGarageList; the
                        // return code picks the message or the next step.
                        int addResult = glbs.add_garage(bytes, null, requireContext(), 0, original_Index, false, newGarageList);
                        switch (addResult) {
                            case Globals.add_garage_R_CAPTURE_DUP_QR:
                                line = getString(R.string.qr_stt_dup_qr);
                                title = getResources().getString(R.string.qr_title);
                                // For a duplicate, the index add_garage reports is kept so the
                                // message can name it.
                                sQRsame_chk = original_Index[0];
                                status = frgQRcameraCallbackStatus.CAPTURE_DUP_QR;
                                break;
                            case Globals.add_garage_R_CAPTURE_NO_DATA2:
                                line = getString(R.string.qr_stt_no_kit_converter);
                                status = frgQRcameraCallbackStatus.CAPTURE_NO_DATA;
                                break;
                            case Globals.add_garage_R_CAPTURE_DATA_ERROR:
                                line = getString(R.string.qr_stt_data_error);
                                status = frgQRcameraCallbackStatus.CAPTURE_DATA_ERROR;
                                break;
                            case Globals.add_garage_R_CAPTURE_NO_DATA:
                                line = getString(R.string.qr_stt_data_error);
                                status = frgQRcameraCallbackStatus.CAPTURE_NO_DATA;
                                break;
                            case Globals.add_garage_R_BLE_OFF_ERR:
                                line = getString(R.string.ble_stt_ble_on);
                                status = frgQRcameraCallbackStatus.CAPTURE_BLE_OFF;
                                break;
                            // A garage or remote add opens the edit dialog for the first
                            // candidate, with the cancel button hidden. Any result not listed
                            // leaves status at CAPTURE_SUCCESS, so no dialog is shown below.
                            case fragGarageEditRequestCode.GARAGE_ADD:
                            case fragRemoSelectRequestCode.REMO_ADD:
                                if (newGarageList.size() >= 1) {
                                    // Setting sCurLongTap to the reported index lets the later
                                    // "return" result pass the g_index check and take the append
                                    // branch.
                                    sCurLongTap = original_Index[0];
                                    if(fragRemoSelectRequestCode.REMO_ADD == addResult) {
                                        sFrgG_EDbulder.setRequestCode(addResult);
                                        sFrgG_EDbulder.setTitle(R.string.g_remo_add).setImgRemoSelList(true).setRemoPos(true);
                                    } else {
                                        sFrgG_EDbulder.setTitle(R.string.g_add).setRequestCode(fragGarageEditRequestCode.GARAGE_ADD).setImgRemoSelList(false).setRemoPos(false);
                                    }
                                    // The "return" listener must be registered before the edit
                                    // dialog is shown, or its result is not delivered.
                                    getChildFragmentManager().setFragmentResultListener("return", requireActivity(), SaveDataCb);

                                    sFrgG_EDbulder.setParams(sCurLongTap, newGarageList.get(0)).setImgOkBtn(true).setImgCancelBtn(false)
                                            .show(getChildFragmentManager());
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        // unknown status: there is no message resource for it
                        title = getString(R.string.qr_title);
                        line = getString(-1);
                        break;
                }

                // Failures and duplicates get a dialog here. A duplicate at index 2 ends with
                // "(2)", and a BLE-off result uses the communication title instead.
                if (status != frgQRcameraCallbackStatus.CAPTURE_SUCCESS) {        //OK 以外はダイアログ出力（OK の場合は呼び出す前に実施済み）
                    if(status == frgQRcameraCallbackStatus.CAPTURE_DUP_QR){
                        line += "(" + sQRsame_chk + ")";
                    }
                    if(status == frgQRcameraCallbackStatus.CAPTURE_BLE_OFF){
                        title = getResources().getString(R.string.ble_stt_not_communication);
                    }
                    new AlertDialog.Builder(requireActivity())
                            .setTitle(title)
                            .setMessage(line)
                            .show();
                }
            }
        }
    };

    //##################################################
    // ガレージリスト長押しダイアログメニュ
    //##################################################
    private void sGarageListItemAbove() {                        //リスト移動
        // Swaps the long-pressed row with the one above it in both gDevAddr and GarageList; row 0
        // cannot move. Example: long tap 2 swaps rows 1 and 2 and sets GarageSel to 1, whatever
        // was selected before.
        if (sCurLongTap < 1) {
            return;
        }

        String tmp = glbs.gDevAddr.get(sCurLongTap - 1);
        glbs.gDevAddr.set(sCurLongTap - 1, glbs.gDevAddr.get(sCurLongTap));
        glbs.gDevAddr.set(sCurLongTap, tmp);
        glbs.Write_All_gDevAddr(requireActivity());

        GarageData data = glbs.GarageList.get(sCurLongTap - 1);
        glbs.GarageList.set(sCurLongTap - 1, glbs.GarageList.get(sCurLongTap));
        glbs.GarageList.set(sCurLongTap, data);
        glbs.GarageSel = sCurLongTap - 1;
        sSaveGarageList(glbs);
        sPostDispGarageList();
    }

    private void sGarageListItemDltConfirm () {                        //リスト削除
        if(sDltAltDlg != null){
            sDltAltDlg.dismiss();
            sDltAltDlg = null;
        }
        if(sDltAltDlgBldr != null){
            sDltAltDlgBldr = null;
        }
        // A fresh dialog is built each time so its listeners use the current sCurLongTap.
        sDltAltDlgBldr = new AlertDialog.Builder(requireActivity());
        sDltAltDlgBldr.setTitle(getString(R.string.app_name));
        sDltAltDlgBldr.setMessage(getString(R.string.alert_delete_confirm));
        sDltAltDlgBldr.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The entry is removed and saved first, which clamps GarageSel. All stored
                // addresses are then deleted and rewritten from the shortened in-memory list, so
                // stored indexes stay aligned with GarageList.
                glbs.GarageList.remove(sCurLongTap);  //（ガレージリストから情報を削除）
                sSaveGarageList(glbs);
                glbs.Delete_All_gDevAddr(requireActivity());               //デバイスアドレスも削除
                glbs.gDevAddr.remove(sCurLongTap);
                glbs.Write_All_gDevAddr(requireActivity());
                // If the deleted row was the selected one, the selection moves to row 0; an empty
                // list gets -1.
                if(glbs.GarageList.size() > 0) {
                    if (glbs.GarageSel == sCurLongTap) {                   //選択中のガレージを先頭に変更
                        glbs.GarageSel = 0;
                    }
                }
                else{
                    glbs.GarageSel = -1;
                }
                sPostDispGarageList();
                sDltAltDlg.dismiss();
                sDltAltDlg = null;
                // A confirmed delete also closes the long-press menu that opened this dialog.
                sAltDlg.dismiss();
                sAltDlg = null;
            }
        });
        sDltAltDlgBldr.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                sDltAltDlg.dismiss();
                sDltAltDlg = null;
            }
        });
        // All keys are consumed; only the release of the back key closes the dialog, and touching
        // outside is disabled, so only the buttons or back close it.
        sDltAltDlgBldr.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
                    sDltAltDlg.dismiss();
                    sDltAltDlg = null;
                }
                return true;
            }
        });
        sDltAltDlg = sDltAltDlgBldr.create();
        sDltAltDlg.setCanceledOnTouchOutside(false);
        sDltAltDlg.show();
    }

    /**
     * Returns 16 bytes: the most significant 64 bits and then the least significant 64 bits, both
     * big-endian; SaveDataCb hashes this as the seed for new remote addresses.
     */
    @NonNull
    public static byte[] getBytesFromUUID(@NonNull UUID uuid) {
        ByteBuffer bb = ByteBuffer.wrap(new byte[16]);
        bb.putLong(uuid.getMostSignificantBits());
        bb.putLong(uuid.getLeastSignificantBits());

        return bb.array();
    }

    /**
     * Builds the long-press menu from dlg_garage_alert for the row in sCurLongTap. Any menu
     * already open is dismissed first, so only one exists at a time.
     */
    private void sGarageListPopUpDlg () {
        View layout = null;
        TextView gList_Above = null;
        TextView gList_Edit = null;
        TextView gList_Delete = null;
        View separator00 = null;
        LayoutInflater layoutInflater = (LayoutInflater) requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        layout = layoutInflater.inflate(R.layout.dlg_garage_alert, null);
        separator00 = layout.findViewById(R.id.Separator1);
        gList_Above = (TextView)layout.findViewById(R.id.garage_list_alert_above);
        gList_Edit = (TextView)layout.findViewById(R.id.garage_list_alert_edit);
        gList_Delete = (TextView)layout.findViewById(R.id.garage_list_alert_delete);

        if(sAltDlg != null){
            sAltDlg.dismiss();
            sAltDlg = null;
        }
        if(sAltDlgBldr != null){
            sAltDlgBldr = null;
        }

        // INVISIBLE hides the move-up entry and its separator for row 0 but keeps their space in
        // the layout.
        if(sCurLongTap == 0){                        //先頭は上移動無効（編集削除だけ）
            gList_Above.setVisibility(View.INVISIBLE);
            separator00.setVisibility(View.INVISIBLE);
        }
        else{
            gList_Above.setVisibility(View.VISIBLE);
            separator00.setVisibility(View.VISIBLE);
            gList_Above.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sGarageListItemAbove();
                    sAltDlg.dismiss();
                    sAltDlg = null;
                }
            });
        }

        gList_Edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Remote-flag entries open the editor in remote mode with REMO_EDIT; other entries
                // use GARAGE_EDIT. Unlike the add flow, the cancel button is shown.
                if((glbs.GarageList.get(sCurLongTap).flag & GarageDataConst.SGdatFlagRemo) != 0){
                    sFrgG_EDbulder.setTitle(R.string.g_remo_edit).setRequestCode(fragRemoSelectRequestCode.REMO_EDIT).setImgRemoSelList(true).setRemoPos(true);
                }
                else {
                    sFrgG_EDbulder.setTitle(R.string.g_edit).setRequestCode(fragGarageEditRequestCode.GARAGE_EDIT).setImgRemoSelList(false).setRemoPos(false);
                }
                getChildFragmentManager().setFragmentResultListener("return", requireActivity(), SaveDataCb);

                sFrgG_EDbulder.setParams(sCurLongTap, glbs.GarageList.get(sCurLongTap)).setImgOkBtn(true).setImgCancelBtn(true)
                    .show(getChildFragmentManager());

                sAltDlg.dismiss();
                sAltDlg = null;
            }
        });

        // Delete only opens the confirmation; the menu stays open until the confirmation's OK
        // closes both dialogs.
        gList_Delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sGarageListItemDltConfirm();
            }
        });

        sAltDlgBldr = new AlertDialog.Builder(requireActivity());
        sAltDlgBldr.setView(layout);
        // Same key handling as the delete dialog: back-key release closes the menu, and every key
        // is consumed.
        sAltDlgBldr.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
                    sAltDlg.dismiss();
                    sAltDlg = null;
                }
                return true;
            }
          });

        sAltDlg = sAltDlgBldr.create();
        sAltDlg.setCanceledOnTouchOutside(false);
        sAltDlg.show();
    }
}
