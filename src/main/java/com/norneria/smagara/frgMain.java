/*
 * Drives the main garage screen. It shows either a smart-garage door or a remote-control panel for
 * the selected garage, connects over BLE through the shared glbs.BleCtrl, and reacts to that
 * controller's callbacks in onSDbleStateChange. Button listeners set sg_state and then start a
 * connection or send a command. The state callback moves sg_state on as the device reports
 * connect, command-write, stop, sample and button results. In maintenance mode the door view
 * becomes a graph whose draggable handles edit sConf.set, and the configure button writes it back;
 * views, bitmaps and timers are built in onCreateView and the layout listeners, refreshed through
 * sDispInitDisp, and released in onPause and onDestroy.
 */
package com.norneria.smagara;

import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.icu.util.Calendar;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.norneria.smagara.SDSGbleConst.sdBLEsgCommand;
import com.norneria.smagara.SDSGbleConst.sdBLEstate;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This fragment is the BLE callback target when it creates glbs.BleCtrl. It is also the touch
 * listener of the root view and of the six graph handles, and onTouch dispatches by view id.
 */
public class frgMain extends Fragment implements SDSGbleCallbacks, View.OnTouchListener {
    /**
     * Drawing colors, set in onCreateView from resources with the alpha byte forced to 0xFF so
     * graph lines are opaque. They are static, so every instance shares the values set last.
     */
    private static int color_Blue;
    private static int color_Gray;
    private static int color_Green;
    private static int color_Red;
    private static int color_Syan;
    /**
     * Stroke widths in pixels: 1 dp for horizontal lines and traces, 1.5 dp for vertical markers,
     * truncated to int. On a density of 2.0 that is 2 px and 3 px.
     */
    private static int line_thickness_h;
    private static int line_thickness_v;

    /**
     * The Application object cast to Globals in onCreate. It holds the garage list, the selection
     * index, control flags, view scales and the BLE controller. It is set to null in onDestroy,
     * and the many null checks below guard against that.
     */
    Globals glbs = null;

    private TextView IdxPosition = null;
    private TextView TxPosition = null;
    private TextView IdxRange = null;
    private TextView TxRange = null;
    private TextView txGarageName = null;

    private ImageView GrgImgView = null;
    /**
     * Last known position and size of the garage image view, refreshed by sUpdateImagViewScale
     * from its layout listener. Handle positions are computed in these parent coordinates, and a
     * zero size makes sDrawGarage skip the garage drawing.
     */
    private int GrgImgView_Left;
    private int GrgImgView_Top;
    private int GrgImgView_Width=0;
    private int GrgImgView_Height=0;

    private ImageButton BtnUpM = null;
    private ImageButton BtnStopM = null;
    private ImageButton BtnDownM = null;
    private ImageButton BtnUp = null;
    private ImageButton BtnStop = null;
    private ImageButton BtnDown = null;
    private ImageButton BtnConf = null;
    private ImageButton BtnAjst = null;
    private ImageButton BtnConnect = null;
    private ImageButton BtnDisConnect = null;
    private TextView TxSupportLbl = null;
    private TextView TxStatusLbl = null;
    private TextView txVerLbl = null;
    private TextView TxAddrLbl = null;
    private TextView TxRollingLbl = null;
    private ImageButton BtnReset = null;
    private TextView txRejectLbl = null;
    private MaterialSwitch SwReject = null;

    private ImageView AlertImgView = null;

    private ImageView RemoImgView = null;
    /**
     * Size of the remote image view, recorded by its layout listener. It stays zero until the
     * first layout, and the change-garage button resets it to zero so the next layout redraws at
     * the new size.
     */
    private int RemoImgView_Width=0;
    private int RemoImgView_Height=0;

    private ImageView GIFmovie = null;
    private ImageButton rBtn4 = null;
    private ImageButton rChange = null;

    /**
     * Garage entry currently shown. It is refreshed from glbs.GarageList at glbs.GarageSel by
     * sGetCarImg, the display setup methods and sSaveGarageList, and is null when no garage is
     * selected.
     */
    private GarageData sGrg = null;
    private Bitmap sCarImg = null;
    private Bitmap sGrgImg = null;
    private Bitmap sShutterImg = null;

    /**
     * Screen state value; 0 is idle. Values 1 to 8 step through the maintenance adjustment run,
     * and 10 and 11 mark an up or down request waiting for the connection. 12 to 14 are set after
     * a motor or stop report, after a detected obstacle while closing, and when Bluetooth is off.
     * 102 waits for remote registration, and 103 to 106 stand for remote buttons 1 to 4.
     */
    private int sg_state = -1;

    private NumberPicker Pick_end_area = null;
    private NumberPicker Pick_safty_back = null;
    private TextView txPick_end_area = null;
    private TextView txPick_safty_back = null;

    private ListView DbgLogList = null;
    private DebugLogAdapter DbgLogListAdptr = null;
    private ArrayList<String> DbgLogAry = null;

    /**
     * End-area picker labels; each value times 50 becomes the stored setting, so "3" writes 150
     * and "60" writes 3000. onSDbleBatt switches curPick_end_area_str to the shorter second list
     * for firmware versions 4114 and 4115, whose lowest entry gives 1000.
     */
    private final String[] Pick_end_area_str = { "3", "4", "5", "6", "7", "8", "9", "10", "12", "14", "16", "20", "30", "40", "50", "60" };
    private final String[] Pick_end_area_str2 = { "20", "30", "40", "50", "60" };
    private String[] curPick_end_area_str = Pick_end_area_str;
    /**
     * Safety-back labels, also scaled by 50, so "25" gives 1250. The last entry is not numeric:
     * index 7 maps to sOPEN_BACK_VAL instead, and lookups pass length minus one so
     * Float.parseFloat never reaches it.
     */
    private final String[] Pick_safty_back_str = { "0", "5", "10", "15", "20", "25", "30", "OPEN" };

    private final int sOPEN_BACK_VAL = 20000;
    private final int sOPEN_BACK_INDEX = 7;

    /**
     * Draggable handle views over the garage graph, each with its own position record. sDrawGarage
     * places them from the current settings, and sMoveImageView moves them and edits the matching
     * setting during a drag.
     */
    private ImageView Pup_end_limit = null;
    private ImageView_PosInfo Pup_end_limit_Pos = new ImageView_PosInfo();
    private ImageView Pdown_end_limit = null;
    private ImageView_PosInfo Pdown_end_limit_Pos = new ImageView_PosInfo();
    private ImageView Pup_limit = null;
    private ImageView_PosInfo Pup_limit_Pos = new ImageView_PosInfo();
    private ImageView Pdown_limit = null;
    private ImageView_PosInfo Pdown_limit_Pos = new ImageView_PosInfo();
    private ImageView Psafty_delta = null;
    private ImageView_PosInfo Psafty_delta_Pos = new ImageView_PosInfo();
    private ImageView Reject_area = null;
    private ImageView_PosInfo Reject_area_Pos = new ImageView_PosInfo();

    /**
     * The connection watchdog is re-armed by each sample report and disconnects 6 s after the last
     * one. The progress timer limits the connecting animation and disconnects when it expires.
     * Both run on daemon Timer threads.
     */
    private Timer sConnTmoTmr = null;
    private Timer sProgTmoTmr = null;

    private MediaPlayer start_mp = null;
    private MediaPlayer poko_mp = null;
    private MediaPlayer decision3_mp = null;

    /**
     * True between onResume and onPause. While it is false the layout listeners return at once, so
     * they never rebuild images that onPause has recycled.
     */
    private boolean frg_visible = false;
    /**
     * Button state images, decoded on first use by the sSetBackGround methods and shared by every
     * state list built from them. They are recycled in onDestroy.
     */
    private Bitmap PlainPressedBMP = null;
    private Bitmap PlainDisableBMP = null;
    private Bitmap PlainDefBMP = null;
    private Bitmap UPpressedBMP = null;
    private Bitmap UPdisableBMP = null;
    private Bitmap UPdefBMP = null;
    private Bitmap StopPressedBMP = null;
    private Bitmap StopDisableBMP = null;
    private Bitmap StopDefBMP = null;
    private Bitmap DownPressedBMP = null;
    private Bitmap DownDisableBMP = null;
    private Bitmap DownDefBMP = null;

    /**
     * Extension timer, started when a remote button is confirmed in normal mode. When it fires it
     * cancels the BLE link after the garage's extensionTime seconds.
     */
    private Timer sExtTmoTmr = null;

    /**
     * Debug logging is on only when the selected garage label equals debug_log_CHKn, as set in
     * sGetCarImg. debug_log_ImgResize lets the remote image shrink only once per resume.
     */
    private boolean debug_log_enb = false;
    private final String debug_log_CHKn = "@@@DBG@@@";
    private boolean debug_log_ImgResize = false;

    /**
     * Message codes for mHndlr: append a debug log line, show the cancelled-connection text, and
     * enable or disable the remote buttons with arg1 as the flag.
     */
    private final int sLOG_MSG_DISP = 1;
    private final int sEXTTMR_MSG_DSP = 2;
    private final int sENB_BTMs = 3;
    /**
     * Handler on the main looper, so code on Timer and executor threads can update views. Messages
     * are handled in the order they are posted.
     */
    private final Handler mHndlr = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case sLOG_MSG_DISP:
                    if(debug_log_enb && null != DbgLogListAdptr) {
                        DbgLogListAdptr.clear();;
                        // Keeps the log bounded. When the list already holds more than 50 lines
                        // the oldest is dropped before the new one is added, so it never grows
                        // past 51. The adapter is then refilled from DbgLogAry and scrolled to the
                        // newest line.
                        if(50 < DbgLogAry.size())
                            DbgLogAry.remove(0);
                        DbgLogAry.add((String)msg.obj);
                        for(int i=0; i<DbgLogAry.size(); i++){
                            DbgLogListAdptr.add(DbgLogAry.get(i));
                        }
                        DbgLogList.setAdapter(DbgLogListAdptr);
                        DbgLogList.setSelection(DbgLogAry.size()-1);
                    }
                    break;
                case sEXTTMR_MSG_DSP:
                    TxSupportLbl.setText(R.string.ble_rem_connection_cancel);
                    break;
                case sENB_BTMs:
                {
                    // Any nonzero arg1 enables; sPostSetEnb_RemoBtn passes 1 or 0. Each button is
                    // null-checked, so the message does nothing to views not yet found.
                    boolean enable = (0 != msg.arg1) ? true : false;

                    if(null != BtnUp) BtnUp.setEnabled(enable);
                    if(null != BtnStop) BtnStop.setEnabled(enable);
                    if(null != BtnDown) BtnDown.setEnabled(enable);
                    if(null != rBtn4) rBtn4.setEnabled(enable);
                }
                    break;
            }
            return true;
        }
    });
    /**
     * Results of sChkRemReged: the device's slot holds this garage's uniqID, holds no ID, or holds
     * another remote's ID.
     */
    private final int sRem_Reged = 0;
    private final int sRem_NotReged = -1;
    private final int sRem_OtherReged = 1;

    /**
     * sREJECT_OFSX and sREJECT_MULX place the reject handle horizontally: its x is the view width
     * minus VIEW_X_scale times (reject_width / 8 + 5). sDrawGarage_Closed is the mode bit that
     * draws the shutter fully down.
     */
    private final int sREJECT_OFSX = 5;
    private final int sDrawGarage_Closed = 0x01;

    private Bitmap rbase_pic = null;
    private Bitmap base_pic = null;
    private Bitmap tmp_grage_pic=null;

    private Bitmap def_car_img=null;

    private int test_cnt=0;

    private final int sREJECT_MULX = 8;

    static {
        // Loads native-lib when the class is first used, before any call to the native encoders
        // STX9531DataEnc and SomfyDataEnc declared at the end.
        System.loadLibrary("native-lib");
    }

    public static frgMain newInst() {
        return new frgMain();
    }

    /**
     * Queues a debug line for the handler only while debug logging is on. Callbacks on any thread
     * can therefore log without touching the list view.
     */
    private void sPostDbgMsg(String msg) {
        if(debug_log_enb) {
            mHndlr.obtainMessage(sLOG_MSG_DISP, 0, 0, msg).sendToTarget();
        }
    }
    /**
     * Routes the remote-button enable state through mHndlr. Timer threads, such as the progress
     * timeout, can then change the buttons on the main looper.
     */
    private void sPostSetEnb_RemoBtn(boolean enable) {
        mHndlr.obtainMessage(sENB_BTMs, (enable ? 1 : 0), 0, null).sendToTarget();
    }
    /**
     * Returns false when glbs or its BLE controller is missing, or when the adapter is off.
     * Callers use it to choose between enabled controls and the Bluetooth-off state.
     */
    private boolean sIsBLenb() {
        if(null == glbs || (null != glbs && null == glbs.BleCtrl)) return false;
        if(null != glbs && null != glbs.BleCtrl && !glbs.BleCtrl.isBLenabled()) return false;
        return true;
    }
    /**
     * Returns the newest position sample. When bit 0x2000 of sFLGstatus is set it reads the last
     * entry of the up series (index sUPcount - 1); otherwise it reads the last entry of the down
     * series. With no sample, or a sample of -1, it falls back to sConf.position, and to 0 when
     * that is sscINVALID. Example: sDOWNcount 12 reads Cur_count[11].
     */
    private int sGetPosition() {
        int pos = -1;
        if(0 != (glbs.BleCtrl.sFLGstatus & 0x2000)) {
            if(0 < glbs.BleCtrl.sUPcount) pos = glbs.BleCtrl.Cur_count[glbs.BleCtrl.sUPcount - 1];
        } else {
            if(0 < glbs.BleCtrl.sDOWNcount) pos = glbs.BleCtrl.Cur_count[glbs.BleCtrl.sDOWNcount - 1];
        }
        if(pos == -1) {
            if(sscSGconfSet_Default.sscINVALID != glbs.BleCtrl.sConf.position) pos = glbs.BleCtrl.sConf.position;
            else pos = 0;
        }
        return pos;
    }
    /**
     * Clamps the reject band in place. reject_width is held within [sREJECT_WIDTH_LO,
     * sREJECT_WIDTH_HI]. reject_point is then kept at least down_end_area + 500 and at most
     * count_range - up_end_area - 500. With count_range 20000 and both end areas 1000, the point
     * stays between 1500 and 18500. If the two bounds cross, the upper one wins because it is
     * applied last.
     */
    private void sCheckReject() {
        if(glbs.BleCtrl.sConf.set.reject_width < sscSGconfSet_Default.sREJECT_WIDTH_LO) glbs.BleCtrl.sConf.set.reject_width = sscSGconfSet_Default.sREJECT_WIDTH_LO;
        if(sscSGconfSet_Default.sREJECT_WIDTH_HI < glbs.BleCtrl.sConf.set.reject_width) glbs.BleCtrl.sConf.set.reject_width = sscSGconfSet_Default.sREJECT_WIDTH_HI;
        if(glbs.BleCtrl.sConf.set.reject_width < sscSGconfSet_Default.sREJECT_WIDTH_LO) glbs.BleCtrl.sConf.set.reject_width = sscSGconfSet_Default.sREJECT_WIDTH_LO;
        if(glbs.BleCtrl.sConf.set.reject_width > sscSGconfSet_Default.sREJECT_WIDTH_HI) glbs.BleCtrl.sConf.set.reject_width = sscSGconfSet_Default.sREJECT_WIDTH_HI;
        if(glbs.BleCtrl.sConf.set.reject_point<(glbs.BleCtrl.sConf.set.down_end_area+500)) glbs.BleCtrl.sConf.set.reject_point=(glbs.BleCtrl.sConf.set.down_end_area+500);
        if(glbs.BleCtrl.sConf.set.reject_point>(glbs.BleCtrl.sConf.set.count_range-glbs.BleCtrl.sConf.set.up_end_area-500)) glbs.BleCtrl.sConf.set.reject_point=(glbs.BleCtrl.sConf.set.count_range-glbs.BleCtrl.sConf.set.up_end_area-500);
    }
    /**
     * Registers the device token with a remote service when the garage's stored flag or the token
     * has changed. sgDecToEXflag unpacks somfy_rolling_cd into two longs. EXflg[1] of 0 means no
     * earlier registration (reg 1); a stored d_tknPPKr that differs from d_tknPPK means
     * re-registration (reg 2). reg is a one-element array so the background runnable can read it.
     */
    private void sPPKregTKN(byte[] key) {
        final int[] reg = new int[1]; reg[0] = 0;
        long[] EXflg = new long[2];
        Globals.sgDecToEXflag(sGrg.somfy_rolling_cd, EXflg);
        if(0 == EXflg[1]) {
            Log.d("norneria", "sPPKregTKN first");
            reg[0] = 1;
        } else {
            // Taken together, these two branches set reg to 2 whenever the strings differ. Equal
            // strings leave reg at 0, and nothing is sent.
            if (glbs.d_tknPPK.length() != glbs.d_tknPPKr.length()) {
                reg[0] = 2;
            } else if (glbs.d_tknPPK.length() == glbs.d_tknPPKr.length()) {
                if (!glbs.d_tknPPKr.equals(glbs.d_tknPPK)) {
                    reg[0] = 2;
                }
            }
        }
        if(0 != reg[0]) {
            // sgPayPerKeyParam fills the zeroed 80-byte buffer from the key and somfy_addr. The
            // runnable then turns it into a string with sConv_ByteToString for the request path.
            final byte[] QRcode = new byte[80];
            Arrays.fill(QRcode, (byte)0x00);
            Globals.sgPayPerKeyParam(QRcode, key, sGrg.somfy_addr);

            // The request runs on a single-thread executor. Calling shutdown right after execute
            // lets that one task finish and then ends the thread. The caller returns at once and
            // does not wait for the result.
            ExecutorService BKGthr = Executors.newSingleThreadExecutor();
            BKGthr.execute(new Runnable() {
                @Override
                public void run() {
                    StringBuffer out = new StringBuffer("");
                    String QRurl = "https://ppk.example/api/fcm/" + SDdevEnbIntent.sConv_ByteToString(QRcode, 0) + "/" + glbs.d_tknPPK;
                    // For a re-registration, the previously registered token is added as one more
                    // path segment.
                    if (2 == reg[0]) QRurl += "/" + glbs.d_tknPPKr;
                    // the request URL carries key-derived data and the device token, so it is not logged
                    Log.d("norneria", "sPPKregTKN request");

                    // ini_HttpConn_Get builds a GET connection with the PPK timeout. An
                    // IOException is printed and leaves the stored flag unchanged, so the next
                    // BLEconnect with flag 0x800 sends the request again.
                    HttpsURLConnection conn = SDnet.ini_HttpConn_Get(QRurl, GarageDataConst.PPK_REQ_TMO_MILLIS);
                    InputStream inst = null;
                    InputStreamReader intsr = null;
                    BufferedReader rdr = null;
                    int res = 0;
                    try {
                        conn.connect();
                        res = conn.getResponseCode();
                        // Only a 200 response is read. The whole body is joined line by line and
                        // parsed as one JSON object.
                        if (res == 200) {
                            inst = conn.getInputStream();
                            intsr = new InputStreamReader(inst, StandardCharsets.UTF_8);
                            rdr = new BufferedReader(intsr);

                            String tmp = "";
                            while ((tmp = rdr.readLine()) != null) {
                                out.append(tmp);
                            }
                            try {
                                JSONObject root = new JSONObject(out.toString());
                                int rslt = root.getInt("result");
                                String cmp = Integer.toString(rslt);
                                if (0 < cmp.length()) {
                                    Log.d("norneria", "sPPKregTKN rslt:" + cmp);
                                    // Success is result 5 for a first registration or 8 for a
                                    // re-registration; any other value changes nothing. On success
                                    // the flag word is marked as registered and the token is saved
                                    // as the registered one, both in glbs and in storage. The word
                                    // is then re-encoded into somfy_rolling_cd and the garage list
                                    // saved. All of this runs on the executor thread.
                                    if ((1 == reg[0] && 5 == Integer.parseInt(cmp)) || (2 == reg[0] && 8 == Integer.parseInt(cmp))) {
                                        EXflg[1] = 1;
                                        glbs.d_tknPPKr = glbs.d_tknPPK;
                                        glbs.Write_sDevTokenPPKr(requireActivity().getApplicationContext(), glbs.d_tknPPK);
                                        sGrg.somfy_rolling_cd = Globals.sgEncEXflag(EXflg);
                                        glbs.saveGarageList(glbs.GarageList);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    } finally {
                        if (rdr != null) {
                            try {
                                rdr.close();
                            } catch (IOException e2) {
                            }
                        }
                        if (intsr != null) {
                            try {
                                intsr.close();
                            } catch (IOException e3) {
                            }
                        }
                        if (inst != null) {
                            try {
                                inst.close();
                            } catch (IOException e4) {
                            }
                        }
                        if (conn != null) conn.disconnect();
                    }
                }
            });
            BKGthr.shutdown();
        }
    }
    /**
     * Starts a BLE connection for the selected garage and returns the controller's result, or
     * false when it cannot start. Location services must be on: a result of -1 or -2 from
     * IsEnable_PosiInfo opens the matching settings request and gives up. The 32-byte key comes
     * from the transponder field when SGdatFlagTranponder is set, and from sec_key otherwise. The
     * passcode is sent only in maintenance mode with a stored passcode; -1 means none.
     */
    private boolean BLEconnect() {
        byte[] KeyBuf = new byte[32];
        long passcode = -1;

        int result = SDdevEnbIntent.IsEnable_PosiInfo(requireActivity());
        if(-1 == result) {
            SDdevEnbIntent.Enable_GPS(requireActivity());
            return false;
        } else if(-2 == result) {
            SDdevEnbIntent.Enable_GPS_network(requireActivity());
            return false;
        }

        if(0 != (glbs.CtrlFlg & CtrlFlagConst.CtrlFlg_MAINTENANCE) && 0 != (sGrg.flag & GarageDataConst.SGdatFlagPassCode)) {
            passcode = sGrg.passCode;
        }
        if(0 != (sGrg.flag & GarageDataConst.SGdatFlagTranponder)) {
            System.arraycopy(sGrg.transponder, 0, KeyBuf, 0, 32);
        } else {
            System.arraycopy(sGrg.sec_key, 0, KeyBuf, 0, 32);
        }

        // With flag bit 0x800, the key is XORed byte by byte with the stored hash key. The
        // combined key is used for the connection and is also passed to sPPKregTKN.
        if(0 != (sGrg.flag & 0x800)) {
            byte[] hashKey = Globals.ReadHashKey(requireContext());
            for(int i=0; i<32; i++) {
                KeyBuf[i] = (byte)(KeyBuf[i]^hashKey[i]);
            }
            System.arraycopy(KeyBuf, 0, hashKey, 0, 32);
            sPPKregTKN(hashKey);
        }

        // The per-garage device address list is rebuilt when it is missing, empty or shorter than
        // RemoList, before an address is read from it.
        if((null == glbs.gDevAddr) || (null != glbs.gDevAddr && 0 == glbs.gDevAddr.size()) ||
           (null != glbs.gDevAddr && glbs.gDevAddr.size() < glbs.RemoList.size())) {
            glbs.Refresh_gDevAddr(requireActivity());
        }

        // In remote mode the remote's descriptor is looked up by uniqID and sent along with the
        // slot number remoPos; an unknown uniqID means no connection. Otherwise only the key,
        // passcode and address are passed.
        if(0 != (glbs.CtrlFlg & CtrlFlagConst.CtrlFlg_Remo)) {
            int data_ref = glbs.GetRemoListNumber_fromUniqID(sGrg.uniqID);
            if(0 <= data_ref) {
                return glbs.BleCtrl.connect(KeyBuf, passcode, sGrg.remoPos, glbs.RemoList.get(data_ref).remo_dat, glbs.gDevAddr.get(glbs.GarageSel));
            } else {
                return false;
            }
        } else {
            return glbs.BleCtrl.connect(KeyBuf, passcode, glbs.gDevAddr.get(glbs.GarageSel));
        }
    }
    private void BLEdisconnect() {
        // Cancel_D asks the controller to drop the link. Any exception is swallowed, so timer
        // tasks, onPause and the buttons can call this whatever state the link is in.
        try {glbs.BleCtrl.Cancel_D();} catch(Exception e){}
    }
    /**
     * Enables both pickers together. They stay off until a maintenance connection is up, and while
     * the door moves.
     */
    private void sSetNumberPickerEnb(boolean enb) {
        Pick_end_area.setEnabled(enb);
        Pick_safty_back.setEnabled(enb);
    }
    private void sSetNumberPickerVisibility(int visibility) {
        Pick_end_area.setVisibility(visibility);
        Pick_safty_back.setVisibility(visibility);
        txPick_end_area.setVisibility(visibility);
        txPick_safty_back.setVisibility(visibility);
    }

    /**
     * Position record of a draggable handle. imgLeft and imgTop are the layout position in the
     * parent of the garage view; preX and preY are the last touch coordinates, used to compute the
     * drag delta.
     */
    private static class ImageView_PosInfo{
        private int preX;
        private int preY;
        private int imgLeft;
        private int imgTop;
    }

    private void ClrConnTmoTmr() {
        if(null != sConnTmoTmr) {
            sConnTmoTmr.cancel();
            sConnTmoTmr = null;
        }
    }
    /**
     * Restarts the connection watchdog. Any pending timer is cancelled first, so only the newest
     * 6-second countdown can fire; its task disconnects from the timer thread.
     */
    private void SetConnTmoTmr() {
        ClrConnTmoTmr();

        sConnTmoTmr = new Timer(true);
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                BLEdisconnect();
            }
        };
        sConnTmoTmr.schedule(task, 6000L);
    }
    /**
     * Compares the device table entry at slot remoPos with this garage's uniqID. If the slot holds
     * REMO_INVALID_UNIQ_ID the result is -1; if it holds sGrg.uniqID the result is 0; any other ID
     * gives 1.
     */
    private int sChkRemReged() {
        int reged = -1;

        if(DeviceRemoConst.REMO_INVALID_UNIQ_ID == glbs.BleCtrl.sConfRem.set.rem_uniqID[sGrg.remoPos]) reged = -1;
        else {
            if(sGrg.uniqID == glbs.BleCtrl.sConfRem.set.rem_uniqID[sGrg.remoPos]) reged = 0;
            else reged = 1;
        }

        return reged;
    }
    /**
     * Returns 0 when the remote's buttons are usable, and -1 when any of its first button_num bits
     * in rem_button[remoPos] is set. A bit is cleared when the device confirms that button in the
     * sdBLEstateBtnOK maintenance handler. Example: button_num 3 with a word of 0b0100 gives -1.
     * WT1_RTS426 and the STX remotes return 0 at once.
     */
    private int sChkRemBtnReged() {
        int btn_sel = 0;
        int data_ref = 0;
        int num = 1;


        if(RemoUniqID.REMO_UNIQ_ID_WT1_RTS426 == sGrg.uniqID || RemoUniqID.REMO_UNIQ_ID_STX9531 == sGrg.uniqID || RemoUniqID.REMO_UNIQ_ID_STX9511 == sGrg.uniqID)
            return btn_sel;

        data_ref = glbs.GetRemoListNumber_fromUniqID(sGrg.uniqID);

        num = (int)glbs.RemoList.get(data_ref).remo_dat.button_num;
        for(int i=0; i<num; i++) {
            if(0 != (glbs.BleCtrl.sConfRem.set.rem_button[sGrg.remoPos]&(1<<i))) {
                btn_sel = -1;
                break;
            }
        }

        return btn_sel;
    }
    private void sSetEnb_RemoBtn(boolean enable) {
        sPostSetEnb_RemoBtn(enable);
    }
    private void sSetVisible_RemoBtn(int vis) {
        BtnUp.setVisibility(vis);
        BtnStop.setVisibility(vis);
        BtnDown.setVisibility(vis);
        rBtn4.setVisibility(vis);
    }
    /**
     * Writes the whole garage list, then re-reads sGrg from it, so later code works with the list
     * entry that was saved.
     */
    private void sSaveGarageList() {
        if(null != glbs) {
            glbs.saveGarageList(glbs.GarageList);
            sGrg = glbs.GarageList.get(glbs.GarageSel);
        }
    }
    /**
     * Advances the rolling values after a successful send by WT1_RTS426 or an STX remote, then
     * shows and stores them. WT1_RTS426 keeps an 8-bit counter and a 16-bit rolling code, each
     * wrapping to 0 (0xFF + 1 gives 0, 0xFFFF + 1 gives 0). The STX remotes keep a 12-bit code
     * masked with 0x0FFF, so 0x0FFF + 1 becomes 0. Any other remote returns without change.
     */
    private void sRemoSomfyCounterUP() {

        if(RemoUniqID.REMO_UNIQ_ID_WT1_RTS426 == sGrg.uniqID) {
            sGrg.somfy_count += 1;
            if(0xFF < sGrg.somfy_count) sGrg.somfy_count = 0;
            sGrg.somfy_rolling_cd += 1;
            if(0xFFFF < sGrg.somfy_rolling_cd) sGrg.somfy_rolling_cd = 0;
        } else if(RemoUniqID.REMO_UNIQ_ID_STX9531 == sGrg.uniqID || RemoUniqID.REMO_UNIQ_ID_STX9511 == sGrg.uniqID) {
            sGrg.somfy_rolling_cd += 1;
            sGrg.somfy_rolling_cd &= 0x0FFF;
        } else return;

        TxRollingLbl.setText(String.format("rolling:%04X", sGrg.somfy_rolling_cd));
        // The new values are copied into the list entry before saving, because sSaveGarageList
        // then replaces sGrg with that entry.
        glbs.GarageList.get(glbs.GarageSel).somfy_count = sGrg.somfy_count;
        glbs.GarageList.get(glbs.GarageSel).somfy_rolling_cd = sGrg.somfy_rolling_cd;
        sSaveGarageList();
    }
    private void sStopExtTimer() {
        if(null != sExtTmoTmr) {
            sExtTmoTmr.cancel();
            sExtTmoTmr = null;
        }
    }
    /**
     * Starts the extension timeout in seconds, cancelling any earlier one; a value of 30 schedules
     * the Cancel after 30000 ms. sSendRemoData stops it when the next button is sent.
     */
    private void sStartExtTimer(final int tmo_sec) {
        sStopExtTimer();

        sExtTmoTmr = new Timer(true);
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                if(null != glbs && null != glbs.BleCtrl) {
                    glbs.BleCtrl.Cancel();
                }
            }
        };
        sExtTmoTmr.schedule(task, (tmo_sec*1000L));
    }
    /**
     * Builds and sends the frame for the remote button chosen by sg_state 103 to 106, and returns
     * true if one was sent; any other state sends nothing. Each frame starts with the slot
     * remoPos. WT1_RTS426 and STX remotes send native-encoded data as [slot, length, data...] with
     * command BtnD. The fourth button of the extension boards sends a fixed 7-byte frame. Other
     * remotes send [slot, button index] with the button command itself.
     */
    private boolean sSendRemoData() {
        boolean result = false;
        int remBtn = -1;

        switch(sg_state) {
            case 103: remBtn = sdBLEsgCommand.sdBLErmCommandBtn1; break;
            case 104: remBtn = sdBLEsgCommand.sdBLErmCommandBtn2; break;
            case 105: remBtn = sdBLEsgCommand.sdBLErmCommandBtn3; break;
            case 106: remBtn = sdBLEsgCommand.sdBLErmCommandBtn4; break;
            default: break;
        }

        if(remBtn != -1) {
            int cmd = remBtn;
            byte[] cmdData = null;

            if(RemoUniqID.REMO_UNIQ_ID_WT1_RTS426 == sGrg.uniqID) {
                // The button index, 0 to 3, selects a key code from SomfyKeySel. The encoder also
                // takes the current counter, rolling code and address, which sRemoSomfyCounterUP
                // advances once the device reports the send.
                byte key = SomfyCommand.SomfyKeySel[remBtn-sdBLEsgCommand.sdBLErmCommandBtn1];

                byte[] data = SomfyDataEnc(sGrg.somfy_count, key, sGrg.somfy_rolling_cd, sGrg.somfy_addr);
                cmdData = new byte[2+data.length];
                cmdData[0] = (byte)sGrg.remoPos;
                cmdData[1] = (byte)data.length;
                System.arraycopy(data, 0, cmdData, 2, data.length);
                cmd = sdBLEsgCommand.sdBLErmCommandBtnD;

            } else if(RemoUniqID.REMO_UNIQ_ID_STX9531 == sGrg.uniqID || RemoUniqID.REMO_UNIQ_ID_STX9511 == sGrg.uniqID) {
                // STX9511 keeps button code 4 whatever was pressed, while STX9531 maps the index
                // through its key table.
                byte btn = 4;
                if(RemoUniqID.REMO_UNIQ_ID_STX9531 == sGrg.uniqID)
                    btn = STX9531param.STX9531KeySel[remBtn-sdBLEsgCommand.sdBLErmCommandBtn1];

                byte[] data = STX9531DataEnc(btn, sGrg.somfy_rolling_cd, sGrg.somfy_addr);
                cmdData = new byte[2+data.length];
                cmdData[0] = (byte)sGrg.remoPos;
                cmdData[1] = (byte)data.length;
                System.arraycopy(data, 0, cmdData, 2, data.length);
                cmd = sdBLEsgCommand.sdBLErmCommandBtnD;
            } else if((RemoUniqID.REMO_UNIQ_ID_EXT_BOARD == sGrg.uniqID || RemoUniqID.REMO_UNIQ_ID_EXT_BOARD_1B == sGrg.uniqID) && 2 < (remBtn-sdBLEsgCommand.sdBLErmCommandBtn1)) {
                // fourth button of these remotes is sent as a fixed data frame
                cmdData = new byte[7];
                cmdData[0] = (byte)sGrg.remoPos;
                cmdData[1] = 5;
                cmdData[2] = (byte)0xFF;
                cmdData[3] = 0;
                cmdData[4] = 0;
                cmdData[5] = 0;
                cmdData[6] = (byte)0xFF;
                cmd = sdBLEsgCommand.sdBLErmCommandBtnD;
            } else {
                // The frame holds the button index 0 to 3; for example, Btn3 gives [remoPos, 2].
                cmdData = new byte[2];
                cmdData[0] = (byte)sGrg.remoPos;
                cmdData[1] = (byte)(remBtn-sdBLEsgCommand.sdBLErmCommandBtn1);
            }
            glbs.BleCtrl.sgCommand(cmd, cmdData);
            // Sending a button ends any pending extension timeout.
            sStopExtTimer();
            result = true;
        }
        return result;
    }
    /**
     * Both notifiers reset sg_state to idle before playing the sound. They skip the sound when the
     * fragment has no context.
     */
    private void sOKsoundNorify() {
        sg_state = 0;
        if(null != this.getContext()) glbs.OKsound(this.getContext());
    }
    private void sNGsoundNotify() {
        sg_state = 0;
        if(null != this.getContext()) glbs.NGsound(this.getContext());
    }
    /**
     * Checks the option bits in sFirst.flag against this remote. If none of bits 0x3F0 are set,
     * FX_1, RAX_330 and RAX_110 do not match. Otherwise FX_1 needs bit 0x20, and the RAX models
     * need bit 0x10. Any other remote matches. On a mismatch the CONNECT handlers cancel the link
     * and show the option hint.
     */
    private boolean sChkConverterOptFlag() {

        final int MODT_RTS_INV = (0x20);
        final int MODT_SRTS_INV = (0x10);

        boolean match = true;
        if(0x0000 == (0x3F0 & glbs.BleCtrl.sFirst.flag)) {
            switch(sGrg.uniqID) {
                case RemoUniqID.REMO_UNIQ_ID_FX_1:
                case RemoUniqID.REMO_UNIQ_ID_RAX_330:
                case RemoUniqID.REMO_UNIQ_ID_RAX_110: match = false; break;
                default: break;
            }
        } else {
            switch(sGrg.uniqID) {
                case RemoUniqID.REMO_UNIQ_ID_FX_1: if(MODT_RTS_INV != (MODT_RTS_INV&glbs.BleCtrl.sFirst.flag)) match = false; break;
                case RemoUniqID.REMO_UNIQ_ID_RAX_330:
                case RemoUniqID.REMO_UNIQ_ID_RAX_110: if(MODT_SRTS_INV != (MODT_SRTS_INV&glbs.BleCtrl.sFirst.flag)) match = false; break;
                default: break;
            }
        }
        return match;
    }
    /**
     * Shows the prefix followed by the programming hint for WT1_RTS426 and the STX remotes, or the
     * button-registration hint for other remotes. For those remotes it also enables rBtn4
     * (WT1_RTS426) or BtnStop (STX).
     */
    private void sTourokuText(String prefix) {
        String resd_str = "";
        if(null != prefix) resd_str += prefix;

        if(RemoUniqID.REMO_UNIQ_ID_WT1_RTS426 == sGrg.uniqID || RemoUniqID.REMO_UNIQ_ID_STX9531 == sGrg.uniqID || RemoUniqID.REMO_UNIQ_ID_STX9511 == sGrg.uniqID) {
            resd_str += getString(R.string.ble_rem_somfy_prog);
            if(RemoUniqID.REMO_UNIQ_ID_WT1_RTS426 == sGrg.uniqID) rBtn4.setEnabled(true);
            else BtnStop.setEnabled(true);
        } else {
            resd_str += getString(R.string.ble_rem_btn_reg);
        }
        TxSupportLbl.setText(resd_str);
    }
    /**
     * Enables the manual move buttons that suit the reported position. With no valid position both
     * are enabled; at 0 only up; at or beyond count_range only down; in between both. It never
     * disables a move button, so buttons turned off elsewhere stay off.
     */
    private void sUpDownBtnCtrl() {
        if(sscSGconfSet_Default.sscINVALID == glbs.BleCtrl.sConf.position) {
            BtnReset.setEnabled(false);
            TxPosition.setText("");
            BtnUpM.setEnabled(true); BtnDownM.setEnabled(true);
        } else {
            if(0 == glbs.BleCtrl.sConf.position) {BtnUpM.setEnabled(true);}
            else if(glbs.BleCtrl.sConf.set.count_range <= glbs.BleCtrl.sConf.position) {BtnDownM.setEnabled(true);}
            else {BtnUpM.setEnabled(true); BtnDownM.setEnabled(true);}
        }
    }
    /**
     * Finds the first entry that, times scale, equals value, or returns −1. For example,
     * 1000 with a factor of 50 matches "20". strAryLen lets callers stop before "OPEN", which
     * Float.parseFloat cannot parse.
     */
    private int sGetNumPickerIndex(int value, float scale, String[] compStr, int strAryLen) {
        int index = -1;
        for(int i=0; i<strAryLen; i++){
            if(value == (int)(Float.parseFloat(compStr[i])*scale)) {
                index = i;
                break;
            }
        }
        return index;
    }
    /**
     * Selects picker entries for the current settings. Without Bluetooth it shows 1000 (index 11,
     * "20", in the long list) and safety back 0. With bit 0x2000 of sFirst.flag the end-area
     * picker follows down_end_area; otherwise it follows up_end_area. A safety back of
     * sOPEN_BACK_VAL selects the OPEN entry directly; other values are matched numerically, so 500
     * gives "10" at index 2. A value that matches no entry gives -1.
     */
    private void sSetNumPickerIndex() {
        int index = -1;
        if(!sIsBLenb()) {
            index = sGetNumPickerIndex(1000, 50, curPick_end_area_str, curPick_end_area_str.length);
        } else {
            if(0 != (glbs.BleCtrl.sFirst.flag&0x2000)) {
                index = sGetNumPickerIndex(glbs.BleCtrl.sConf.set.down_end_area, 50, curPick_end_area_str, curPick_end_area_str.length);
            } else {
                index = sGetNumPickerIndex(glbs.BleCtrl.sConf.set.up_end_area, 50, curPick_end_area_str, curPick_end_area_str.length);
            }
        }
        Pick_end_area.setValue(index);
        if(!sIsBLenb()) {
            index = sGetNumPickerIndex(0, 50, Pick_safty_back_str, Pick_safty_back_str.length-1);
            Pick_safty_back.setValue(index);
        } else {
            if(sOPEN_BACK_VAL == glbs.BleCtrl.sConf.set.safty_back) {Pick_safty_back.setValue(sOPEN_BACK_INDEX); }
            else {
                index = sGetNumPickerIndex(glbs.BleCtrl.sConf.set.safty_back, 50, Pick_safty_back_str, Pick_safty_back_str.length-1);
                Pick_safty_back.setValue(index);
            }
        }
    }
    /**
     * Makes a stroke paint. A null interval array gives a solid line; otherwise the array holds
     * on/off lengths, such as {10, 2} times the view scale.
     */
    private Paint sInitPaint_DashLine(int color, int wid, float[] iv) {
        Paint paint = new Paint();
        if(null != iv) paint.setPathEffect(new DashPathEffect(iv, 0f));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth((float)wid);
        paint.setColor(color);
        return paint;
    }

    /**
     * Renders whichever view the mode needs into a new bitmap and sets it on that view. The remote
     * view gets the car image centred on a transparent canvas. In maintenance the garage view gets
     * the settings graph, with its handles laid out over it. Otherwise it gets the car, the
     * shutter at the current position and the garage frame. Nothing is drawn until the layout
     * listeners have recorded a nonzero size.
     */
    private void sDrawGarage(int mode) {
        // draw remote garage
        if(null != RemoImgView && (0 != RemoImgView.getWidth() || 0 == RemoImgView.getHeight()) &&
                0 != (glbs.CtrlFlg & CtrlFlagConst.CtrlFlg_Remo) &&
                0 != RemoImgView_Width && 0 != RemoImgView_Height) {

            // The previous frame is recycled before a new one is made; the view receives the new
            // bitmap at the end of this block.
            if(null != rbase_pic) {
                rbase_pic.recycle();
                rbase_pic = null;
            }

            rbase_pic = Bitmap.createBitmap(RemoImgView_Width, RemoImgView_Height, Bitmap.Config.ARGB_8888);
            Canvas canvasF = new Canvas(rbase_pic);
            canvasF.drawColor(Color.argb(0x00, 0x00, 0x00, 0x00));

            if((-1)<glbs.GarageSel) {
                Bitmap tmpImg = null;
                if(null != sCarImg) {
                    // A stored car picture is scaled by width / 270 on both axes, so a view 540 px
                    // wide gives 2.0. The default picture is scaled so its width fills the view.
                    // Both keep their aspect ratio because x and y use the same factor.
                    float xSc2 = RemoImgView_Width /270f;
                    float ySc2 = RemoImgView_Width /270f;
                    tmpImg = GraphicUtil.ResizeImg_AtScale(sCarImg, xSc2, ySc2);
                } else {
                    float xSc2 = (float)RemoImgView_Width / def_car_img.getWidth();
                    float ySc2 = (float)RemoImgView_Width / def_car_img.getWidth();

                    tmpImg = GraphicUtil.ResizeImg_AtScale(def_car_img, xSc2, ySc2);
                }
                canvasF.drawBitmap(tmpImg,
                        (RemoImgView_Width-tmpImg.getWidth())/2,
                        (RemoImgView_Height-tmpImg.getHeight())/2, null);
            }

            RemoImgView.setImageBitmap(rbase_pic);
        }

        // draw smart garage
        if(null != GrgImgView && (null == GrgImgView || (0 != GrgImgView.getWidth() || 0 == GrgImgView.getHeight())) &&
                0 == (glbs.CtrlFlg & CtrlFlagConst.CtrlFlg_Remo) &&
                0 != GrgImgView_Width && 0 != GrgImgView_Height) {

            if (null != base_pic) {
                base_pic.recycle();
                base_pic = null;
            }

            base_pic = Bitmap.createBitmap(GrgImgView_Width, GrgImgView_Height, Bitmap.Config.ARGB_8888);
            Canvas canvasF = new Canvas(base_pic);

            // Graph axes: x maps a value from 0 to 1024 onto the full width as VIEW_X_scale * (v *
            // 270 / 1024). y maps position counts onto 400 units spanning range, with up_end_area
            // at the top. Example: width 540 (scale 2.0) and v 512 give x 270, the middle.
            if (0 != (glbs.CtrlFlg & CtrlFlagConst.CtrlFlg_MAINTENANCE)) {
                canvasF.drawColor(Color.argb(0xFF, 0xFF, 0xFF, 0xFF));
                int range;

                // The vertical axis spans count_range plus both end areas. A total of 0 returns
                // early to avoid dividing by zero, and the view shows the blank picture.
                if (0 == (range = (glbs.BleCtrl.sConf.set.count_range + glbs.BleCtrl.sConf.set.up_end_area + glbs.BleCtrl.sConf.set.down_end_area))) {
                    GrgImgView.setImageBitmap(base_pic);
                    return;
                }
                float frange = range;

                float[] iv = {10f * glbs.VIEW_X_scale, 2f * glbs.VIEW_X_scale};
                float[] fType = {2f * glbs.VIEW_Y_scale, 6f * glbs.VIEW_Y_scale};
                Paint paint = sInitPaint_DashLine(this.color_Gray, this.line_thickness_h, iv);
                Paint paintV = sInitPaint_DashLine(this.color_Red, this.line_thickness_v, null);
                float pos = 0;

                // H-UP
                pos = glbs.VIEW_Y_scale * (glbs.BleCtrl.sConf.set.up_end_area * 400) / frange;
                // pos is the up end-area boundary measured from the top. With count_range 20000,
                // both end areas 1000 (range 22000) and VIEW_Y_scale 2, it is 2 * 400000 / 22000,
                // about 36.4 px. The handle is centred on that line.
                canvasF.drawLine(0, pos, GrgImgView_Width, pos, paint);
                Pup_end_limit_Pos.imgTop = GrgImgView_Top + (int) pos - Pup_end_limit.getHeight() / 2;

                // V
                float upX = (int) (glbs.VIEW_X_scale * (glbs.BleCtrl.sConf.set.up_end_limit * 270 / 1024));
                // The vertical up-end marker uses 800 instead of 400, so it reaches twice that
                // depth. Here the arithmetic is integer: 1000 * 800 / 22000 = 36, which gives 72
                // px at scale 2.
                float upY = glbs.VIEW_Y_scale * (glbs.BleCtrl.sConf.set.up_end_area * 800 / range);
                canvasF.drawLine(upX, 0, upX, upY, paintV);
                // The handle's left edge is the marker x minus half the handle width, in parent
                // coordinates. sLayoutImageView then clamps the handle and moves it.
                Pup_end_limit_Pos.imgLeft = GrgImgView_Left + (int) upX - Pup_end_limit.getWidth() / 2;
                Pup_end_limit_Pos = sLayoutImageView(Pup_end_limit, Pup_end_limit_Pos);

                // H-DOWN
                pos = GrgImgView_Height - glbs.VIEW_Y_scale * (glbs.BleCtrl.sConf.set.down_end_area * 400 / range);
                // The down end-area line is measured up from the bottom, using the same 400-unit
                // scale as the up line.
                canvasF.drawLine(0, pos, GrgImgView_Width, pos, paint);
                Pdown_end_limit_Pos.imgTop = GrgImgView_Top + (int) pos - Pup_end_limit.getHeight() / 2;

                // V
                paintV = sInitPaint_DashLine(this.color_Blue, this.line_thickness_v, null);
                // The blue vertical marker starts at downY, twice the down end area above the
                // bottom as on the up side, and runs to the bottom edge.
                float downX = (int) (glbs.VIEW_X_scale * (glbs.BleCtrl.sConf.set.down_end_limit * 270 / 1024));
                float downY = GrgImgView_Height - glbs.VIEW_Y_scale * (glbs.BleCtrl.sConf.set.down_end_area * 800 / range);
                canvasF.drawLine(downX, downY, downX, GrgImgView_Height, paintV);
                Pdown_end_limit_Pos.imgLeft = GrgImgView_Left + (int) downX - Pup_end_limit.getWidth() / 2;
                Pdown_end_limit_Pos = sLayoutImageView(Pdown_end_limit, Pdown_end_limit_Pos);

                // RED TIME Light
                Paint paintTime = sInitPaint_DashLine(this.color_Red, this.line_thickness_v, fType);
                // The dashed markers for up_limit, down_limit and safty_delta span from downY to
                // upY at their own x. Their handles sit 70 units above the vertical centre, at the
                // centre, and 70 units below it, respectively.
                pos = (int) (glbs.VIEW_X_scale * (glbs.BleCtrl.sConf.set.up_limit * 270 / 1024));
                canvasF.drawLine(pos, downY, pos, upY, paintTime);
                Pup_limit_Pos.imgLeft = GrgImgView_Left + (int) pos - Pup_limit.getWidth() / 2;
                Pup_limit_Pos.imgTop = GrgImgView_Top + GrgImgView_Height / 2 - (int) (glbs.VIEW_Y_scale * 70) - Pup_limit.getHeight() / 2;
                Pup_limit_Pos = sLayoutImageView(Pup_limit, Pup_limit_Pos);

                // BLUE TIME Light
                paintTime = sInitPaint_DashLine(this.color_Blue, this.line_thickness_v, fType);
                pos = (int) (glbs.VIEW_X_scale * (glbs.BleCtrl.sConf.set.down_limit * 270 / 1024));
                canvasF.drawLine(pos, downY, pos, upY, paintTime);
                Pdown_limit_Pos.imgLeft = GrgImgView_Left + (int) pos - Pdown_limit.getWidth() / 2;
                Pdown_limit_Pos.imgTop = GrgImgView_Top + GrgImgView_Height / 2 - Pdown_limit.getHeight() / 2;
                Pdown_limit_Pos = sLayoutImageView(Pdown_limit, Pdown_limit_Pos);

                // Green Safty Light
                paintTime = sInitPaint_DashLine(this.color_Green, this.line_thickness_v, fType);
                pos = (int) (glbs.VIEW_X_scale * (glbs.BleCtrl.sConf.set.safty_delta * 270 / 1024));
                canvasF.drawLine(pos, downY, pos, upY, paintTime);
                Psafty_delta_Pos.imgLeft = GrgImgView_Left + (int) pos - Psafty_delta.getWidth() / 2;
                Psafty_delta_Pos.imgTop = GrgImgView_Top + GrgImgView_Height / 2 + (int) (glbs.VIEW_Y_scale * 70) - Psafty_delta.getHeight() / 2;
                Psafty_delta_Pos = sLayoutImageView(Psafty_delta, Psafty_delta_Pos);

                // Draw Reject area
                if (0 == (0x8000 & glbs.BleCtrl.sConf.set.reject_width)) {
                    // Bit 0x8000 of reject_width switches the band off (SwReject sets and clears
                    // it). The band is drawn only when that bit is clear.
                    paintTime = sInitPaint_DashLine(this.color_Syan, this.line_thickness_v, null);
                    Path path = new Path();
                    // rejCenter is reject_point shifted onto the y axis by down_end_area, and
                    // lines are drawn at rejCenter - reject_width and rejCenter + reject_width.
                    // Example with range 22000, height 800 and scale 2: reject_point 9000 and
                    // down_end_area 1000 put the centre at 10000. That is 800 - 2 * (10000 * 400 /
                    // 22000) = 800 - 362 = 438 px.
                    int rejCenter = glbs.BleCtrl.sConf.set.reject_point + glbs.BleCtrl.sConf.set.down_end_area;
                    pos = GrgImgView_Height - glbs.VIEW_Y_scale * ((rejCenter - glbs.BleCtrl.sConf.set.reject_width) * 400 / range);
                    path.moveTo(0, pos);//y-position
                    path.lineTo(GrgImgView_Width, pos);
                    canvasF.drawPath(path, paintTime);

                    pos = GrgImgView_Height - glbs.VIEW_Y_scale * ((glbs.BleCtrl.sConf.set.reject_width + rejCenter) * 400 / range);
                    path.moveTo(0, pos);
                    path.lineTo(GrgImgView_Width, pos);
                    canvasF.drawPath(path, paintTime);

                    pos = GrgImgView_Height - glbs.VIEW_Y_scale * (rejCenter * 400 / range);
                    // The handle's x moves left as reject_width grows: view width minus
                    // VIEW_X_scale * (reject_width / 8 + 5). Example: width 540, scale 2 and
                    // reject_width 400 give 540 - 110 = 430.
                    float posX = GrgImgView_Width - glbs.VIEW_X_scale * ((glbs.BleCtrl.sConf.set.reject_width / sREJECT_MULX) + sREJECT_OFSX);

                    Reject_area_Pos.imgTop = GrgImgView_Top + (int) pos - Reject_area.getHeight() / 2;
                    Reject_area_Pos.imgLeft = GrgImgView_Left + (int) posX - Reject_area.getWidth() / 2;
                    Reject_area_Pos = sLayoutImageView(Reject_area, Reject_area_Pos);
                } else {
                    // With the band off, the handle record, including its last-touch fields, is
                    // reset to the graph's top-left corner.
                    Reject_area_Pos.imgLeft = Reject_area_Pos.preX = GrgImgView_Left;
                    Reject_area_Pos.imgTop = Reject_area_Pos.preY = GrgImgView_Top;
                }

                // When up samples exist, only the up trace is drawn; otherwise the down samples
                // give two traces. Each point is Cur_currnt[i] on x and Cur_count[i] +
                // down_end_area on y. Samples before index rush_delay are skipped, and the first
                // one kept starts the path. If rush_delay is at or beyond the count, the path
                // stays empty.
                if (0 < glbs.BleCtrl.sUPcount) {
                    Path path = new Path();
                    int cmp = glbs.BleCtrl.sUPcount;
                    int minX = glbs.BleCtrl.sConf.set.rush_delay;//Ignore start position operation

                    paintTime = sInitPaint_DashLine(this.color_Red, this.line_thickness_h, null);

                    for (int i = 0; i < cmp; i++) {
                        float posX = (int) (glbs.VIEW_X_scale * (glbs.BleCtrl.Cur_currnt[i] * 270 / 1024));
                        pos = GrgImgView_Height - glbs.VIEW_Y_scale * ((glbs.BleCtrl.Cur_count[i] + glbs.BleCtrl.sConf.set.down_end_area) * 400 / frange);
                        if (minX <= i) {
                            if (minX == i) {
                                path.moveTo(posX, pos);//y-position
                            } else {
                                path.lineTo(posX, pos);
                            }
                        }
                    }
                    canvasF.drawPath(path, paintTime);
                    path.close();
                } else {
                    {
                        Path path = new Path();
                        int cmp = glbs.BleCtrl.sDOWNcount;
                        int minX = glbs.BleCtrl.sConf.set.rush_delay;//Ignore start position operation

                        paintTime = sInitPaint_DashLine(this.color_Blue, this.line_thickness_h, null);
                        int ave_dt = 0;
                        for (int i = 0; i < cmp; i++) {
                            if (minX <= i) {
                                // The blue trace smooths the samples with a running average over
                                // safty_ave_cur, in integer arithmetic: ave = (ave * (n - 1) +
                                // sample) / n. Example: n 4, ave 100 and sample 200 give (300 +
                                // 200) / 4 = 125.
                                if (minX == i) ave_dt = glbs.BleCtrl.Cur_currnt[i];
                                else
                                    ave_dt = ((ave_dt * (glbs.BleCtrl.sConf.set.safty_ave_cur - 1)) + glbs.BleCtrl.Cur_currnt[i]) / glbs.BleCtrl.sConf.set.safty_ave_cur;
                                float posX = (int) (glbs.VIEW_X_scale * (ave_dt * 270 / 1024));
                                pos = GrgImgView_Height - glbs.VIEW_Y_scale * ((glbs.BleCtrl.Cur_count[i] + glbs.BleCtrl.sConf.set.down_end_area) * 400 / frange);
                                if (i == minX) {
                                    path.moveTo(posX, pos);//y-position
                                } else {
                                    path.lineTo(posX, pos);
                                }
                            }
                        }

                        canvasF.drawPath(path, paintTime);
                        path.close();
                    }

                    {
                        Path path = new Path();
                        int cmp = glbs.BleCtrl.sDOWNcount;
                        int minX = glbs.BleCtrl.sConf.set.rush_delay;//Ignore start position operation
                        paintTime = sInitPaint_DashLine(this.color_Green, this.line_thickness_h, null);
                        int ave_dt = 0;
                        for (int i = 0; i < cmp; i++) {
                            if (minX <= i) {
                                if (minX == i) ave_dt = glbs.BleCtrl.Cur_currnt[i];
                                else
                                    ave_dt = ((ave_dt * (glbs.BleCtrl.sConf.set.safty_ave_limit - 1)) + glbs.BleCtrl.Cur_currnt[i]) / glbs.BleCtrl.sConf.set.safty_ave_limit;
                                // The green trace uses a second running average, over
                                // safty_ave_limit. It plots (safty_mul + 100) percent of that
                                // average plus safty_delta. Example: safty_mul 20, average 125 and
                                // safty_delta 50 give 150 + 50 = 200, which is then mapped with
                                // the same 270 / 1024 scale.
                                float posX = (int) (glbs.VIEW_X_scale * ((((glbs.BleCtrl.sConf.set.safty_mul + 100) * ave_dt) / 100 + glbs.BleCtrl.sConf.set.safty_delta) * 270 / 1024));
                                pos = GrgImgView_Height - glbs.VIEW_Y_scale * ((glbs.BleCtrl.Cur_count[i] + glbs.BleCtrl.sConf.set.down_end_area) * 400) / frange;
                                if (i == minX) {
                                    path.moveTo(posX, pos);//y-position
                                } else {
                                    path.lineTo(posX, pos);
                                }
                            }
                        }

                        canvasF.drawPath(path, paintTime);
                        path.close();
                    }
                }
            } else {
                // Outside maintenance the view shows a picture instead of the graph. On a white
                // background the car sits at the bottom centre, 6 px above the edge; the shutter
                // and the garage frame are drawn on top.
                canvasF.drawColor(Color.argb(0xFF, 0xFF, 0xFF, 0xFF));
                if (-1 < glbs.GarageSel) {
                    if (null != tmp_grage_pic) {
                        tmp_grage_pic.recycle();
                        tmp_grage_pic = null;
                    }
                    // A stored car picture is scaled by 0.99 times VIEW_X_scale; the default
                    // picture is scaled to 85% of the view width.
                    if (null != sCarImg) {
                        tmp_grage_pic = GraphicUtil.ResizeImg_AtScale(sCarImg, glbs.VIEW_X_scale * 0.99f, glbs.VIEW_X_scale * 0.99f);
                    } else {
                        float xSc2 = (float)GrgImgView_Width / def_car_img.getWidth() * 0.850f;
                        float ySc2 = (float)GrgImgView_Width / def_car_img.getWidth() * 0.850f;

                        tmp_grage_pic = GraphicUtil.ResizeImg_AtScale(def_car_img, xSc2, ySc2);
                    }
                    final int car_ofs_y = 6;
                    canvasF.drawBitmap(tmp_grage_pic,
                            (GrgImgView_Width - tmp_grage_pic.getWidth()) / 2,
                            GrgImgView_Height - tmp_grage_pic.getHeight() - car_ofs_y, null);
                }
                // The shutter bitmap is drawn 17.25 dp from the left, with its bottom edge at
                // ShutterSt_Y, and the garage frame is drawn over it. sResizeGrageImg builds
                // sGrgImg and sShutterImg together.
                if (null != sGrgImg) {
                    int ShutterSt_X = (int) (17.25f * getResources().getDisplayMetrics().density);
                    int ShutterSt_Y;

                    int pos = sGetPosition();

                    // The bottom edge depends on the state. Idle puts it at 165 dp. Otherwise it
                    // is 280 - pos * 230 / count_range dp, so position 0 gives 280 dp and
                    // count_range gives 50 dp. A count_range of 0 uses 25000 instead, so there is
                    // no division by zero. Example: count_range 20000 and pos 10000 give 280 - 115
                    // = 165 dp.
                    if (0 == sg_state) ShutterSt_Y = (int) (165 * getResources().getDisplayMetrics().density);
                    else ShutterSt_Y = (int) ((280 - ((pos * 230) / ((0 == glbs.BleCtrl.sConf.set.count_range) ? 25000 : glbs.BleCtrl.sConf.set.count_range))) * getResources().getDisplayMetrics().density);

                    // Past count_range the edge is pinned at 50 dp; in closed mode it is 280 dp.
                    // Both round the scaled float half up by adding 1 when the dropped fraction is
                    // at least 0.5, so 50 * 2.625 = 131.25 stays 131.
                    if (0 == (mode & sDrawGarage_Closed) && 0 <= pos) {
                        if (glbs.BleCtrl.sConf.set.count_range < pos) {
                            float fY = 50 * getResources().getDisplayMetrics().density;
                            ShutterSt_Y = (int) fY;
                            if (0.5f <= (fY - ShutterSt_Y))
                                ShutterSt_Y++;
                        }
                    } else {
                        // closed: shutter drawn at the bottom
                        float fY = 280 * getResources().getDisplayMetrics().density;
                        ShutterSt_Y = (int) fY;
                        if (0.5f <= (fY - ShutterSt_Y))
                            ShutterSt_Y++;
                    }
                    // Subtracting the shutter height turns the bottom edge into the top coordinate
                    // that drawBitmap needs.
                    ShutterSt_Y -= sShutterImg.getHeight();

                    canvasF.drawBitmap(sShutterImg, ShutterSt_X, ShutterSt_Y, null);
                    canvasF.drawBitmap(sGrgImg, 0, 0, null);
                }
            }

            GrgImgView.setImageBitmap(base_pic);
        }
    }
    /**
     * Builds a state-list background from three cached bitmaps. StateListDrawable uses the first
     * entry that matches, so the order is pressed-and-enabled, then disabled, then the empty state
     * set as the default; another order would hide the pressed or disabled image. The Up, Stop and
     * Down variants below work the same way with their own images.
     */
    private void sSetBackGround_PlainBtn(ImageButton btn) {
        if(null == PlainPressedBMP) {
            PlainPressedBMP  = BitmapFactory.decodeResource(requireActivity().getResources(), R.drawable.r_btn_p);
        }
        if(null == PlainDisableBMP) {
            PlainDisableBMP  = BitmapFactory.decodeResource(requireActivity().getResources(), R.drawable.r_btn_d);
        }
        if(null == PlainDefBMP) {
            PlainDefBMP  = BitmapFactory.decodeResource(requireActivity().getResources(), R.drawable.r_btn);
        }

        BitmapDrawable drawablePressed = new BitmapDrawable(getResources(), PlainPressedBMP);
        BitmapDrawable drawableDisable = new BitmapDrawable(getResources(), PlainDisableBMP);
        BitmapDrawable drawableDef = new BitmapDrawable(getResources(), PlainDefBMP);
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, drawablePressed);
        states.addState(new int[]{-android.R.attr.state_enabled}, drawableDisable);
        states.addState(new int[]{}, drawableDef);

        btn.setBackground(states);
    }
    private void sSetBackGround_UpBtn(ImageButton btn) {
        if(null == UPpressedBMP) {
            UPpressedBMP  = BitmapFactory.decodeResource(requireActivity().getResources(), R.drawable.up_btn_p);
        }
        if(null == UPdisableBMP) {
            UPdisableBMP  = BitmapFactory.decodeResource(requireActivity().getResources(), R.drawable.up_btn_d);
        }
        if(null == UPdefBMP) {
            UPdefBMP  = BitmapFactory.decodeResource(requireActivity().getResources(), R.drawable.up_btn);
        }

        BitmapDrawable drawablePressed = new BitmapDrawable(getResources(), UPpressedBMP);
        BitmapDrawable drawableDisable = new BitmapDrawable(getResources(), UPdisableBMP);
        BitmapDrawable drawableDef = new BitmapDrawable(getResources(), UPdefBMP);
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, drawablePressed);
        states.addState(new int[]{-android.R.attr.state_enabled}, drawableDisable);
        states.addState(new int[]{}, drawableDef);

        btn.setBackground(states);
    }
    private void sSetBackGround_StopBtn(ImageButton btn) {
        if(null == StopPressedBMP) {
            StopPressedBMP  = BitmapFactory.decodeResource(requireActivity().getResources(), R.drawable.stop_btn_p);
        }
        if(null == StopDisableBMP) {
            StopDisableBMP  = BitmapFactory.decodeResource(requireActivity().getResources(), R.drawable.stop_btn_d);
        }
        if(null == StopDefBMP) {
            StopDefBMP  = BitmapFactory.decodeResource(requireActivity().getResources(), R.drawable.stop_btn);
        }

        BitmapDrawable drawablePressed = new BitmapDrawable(getResources(), StopPressedBMP);
        BitmapDrawable drawableDisable = new BitmapDrawable(getResources(), StopDisableBMP);
        BitmapDrawable drawableDef = new BitmapDrawable(getResources(), StopDefBMP);
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, drawablePressed);
        states.addState(new int[]{-android.R.attr.state_enabled}, drawableDisable);
        states.addState(new int[]{}, drawableDef);

        btn.setBackground(states);
    }
    private void sSetBackGround_DownBtn(ImageButton btn) {
        if(null == DownPressedBMP) {
            DownPressedBMP  = BitmapFactory.decodeResource(requireActivity().getResources(), R.drawable.down_btn_p);
        }
        if(null == DownDisableBMP) {
            DownDisableBMP  = BitmapFactory.decodeResource(requireActivity().getResources(), R.drawable.down_btn_d);
        }
        if(null == DownDefBMP) {
            DownDefBMP  = BitmapFactory.decodeResource(requireActivity().getResources(), R.drawable.down_btn);
        }

        BitmapDrawable drawablePressed = new BitmapDrawable(getResources(), DownPressedBMP);
        BitmapDrawable drawableDisable = new BitmapDrawable(getResources(), DownDisableBMP);
        BitmapDrawable drawableDef = new BitmapDrawable(getResources(), DownDefBMP);
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, drawablePressed);
        states.addState(new int[]{-android.R.attr.state_enabled}, drawableDisable);
        states.addState(new int[]{}, drawableDef);

        btn.setBackground(states);
    }
    /**
     * Number of buttons of the selected remote, read from its RemoList descriptor; it is 3 when
     * the uniqID is not in the list.
     */
    private int sGetButtonNum() {
        int data_ref = 0;
        int result = 3;
        data_ref = glbs.GetRemoListNumber_fromUniqID(sGrg.uniqID);
        if(0 <= data_ref) result = (int)glbs.RemoList.get(data_ref).remo_dat.button_num;
        return result;
    }
    /**
     * Sets up the remote-control layout. It hides the smart-garage graph, handles, pickers and
     * position labels, shows the remote image, and chooses the visible buttons and their images by
     * button count. In maintenance the connect button and the address and rolling labels are
     * shown, and the remote buttons stay disabled until connected.
     */
    private void sSetRemoItemDisp() {
        IdxRange.setVisibility(View.INVISIBLE);
        TxRange.setVisibility(View.INVISIBLE);
        IdxPosition.setVisibility(View.INVISIBLE);
        TxPosition.setVisibility(View.INVISIBLE);
        txGarageName.setVisibility(View.VISIBLE);
        BtnReset.setVisibility(View.INVISIBLE);
        if (0 != (glbs.CtrlFlg & CtrlFlagConst.CtrlFlg_MAINTENANCE)) {
            BtnDisConnect.setVisibility(View.INVISIBLE);
            BtnConnect.setVisibility(View.VISIBLE);
        } else {
            BtnDisConnect.setVisibility(View.INVISIBLE);
            BtnConnect.setVisibility(View.INVISIBLE);
        }

        TxStatusLbl.setVisibility(View.VISIBLE);
        TxStatusLbl.setText("");
        SwReject.setVisibility(View.INVISIBLE);
        txRejectLbl.setVisibility(View.INVISIBLE);
        Reject_area.setVisibility(View.INVISIBLE);
        GrgImgView.setVisibility(View.INVISIBLE);
        Pup_end_limit.setVisibility(View.INVISIBLE);
        Pdown_end_limit.setVisibility(View.INVISIBLE);
        Pup_limit.setVisibility(View.INVISIBLE);
        Pdown_limit.setVisibility(View.INVISIBLE);
        Psafty_delta.setVisibility(View.INVISIBLE);
        BtnDownM.setVisibility(View.INVISIBLE);
        BtnUpM.setVisibility(View.INVISIBLE);
        BtnStopM.setVisibility(View.INVISIBLE);
        BtnConf.setVisibility(View.INVISIBLE);
        BtnAjst.setVisibility(View.INVISIBLE);
        sSetNumberPickerVisibility(View.INVISIBLE);
        AlertImgView.setVisibility(View.INVISIBLE);
        TxSupportLbl.setVisibility(View.VISIBLE);

        RemoImgView.setVisibility(View.VISIBLE);
        // A negative selection clears sGrg. All four remote buttons then stay visible and the name
        // is blank.
        if(0 > glbs.GarageSel) sGrg = null;

        if (0 != (glbs.CtrlFlg & CtrlFlagConst.CtrlFlg_MAINTENANCE)) {
            TxAddrLbl.setVisibility(View.VISIBLE);
            TxRollingLbl.setVisibility(View.VISIBLE);
            if(null != sGrg) {
                if(RemoUniqID.REMO_UNIQ_ID_WT1_RTS426 == sGrg.uniqID || RemoUniqID.REMO_UNIQ_ID_STX9531 == sGrg.uniqID || RemoUniqID.REMO_UNIQ_ID_STX9511 == sGrg.uniqID) {
                    TxAddrLbl.setText(String.format("addr:%08X", sGrg.somfy_addr));
                    TxRollingLbl.setText(String.format("rolling:%04X", sGrg.somfy_rolling_cd));
                }
            }
            sSetEnb_RemoBtn(false);
        } else {
            TxAddrLbl.setVisibility(View.INVISIBLE);
            TxRollingLbl.setVisibility(View.INVISIBLE);
        }

        if(null != sGrg) {
            switch (sGetButtonNum()) {
                case 1: {
                    BtnUp.setVisibility(View.VISIBLE);
                    sSetBackGround_PlainBtn(BtnUp);
                    BtnStop.setVisibility(View.INVISIBLE);
                    BtnDown.setVisibility(View.INVISIBLE);
                    rBtn4.setVisibility(View.INVISIBLE);
                }
                break;
                case 2: {
                    BtnUp.setVisibility(View.VISIBLE);
                    sSetBackGround_UpBtn(BtnUp);
                    BtnStop.setVisibility(View.VISIBLE);
                    sSetBackGround_DownBtn(BtnStop);
                    BtnDown.setVisibility(View.INVISIBLE);
                    rBtn4.setVisibility(View.INVISIBLE);
                }
                break;
                case 3: {
                    // In maintenance an STX9531 shows only the middle button, with the plain
                    // image; sTourokuText enables BtnStop for it. The hidden buttons still get
                    // their images.
                    if (RemoUniqID.REMO_UNIQ_ID_STX9531 == sGrg.uniqID && 0 != (glbs.CtrlFlg & CtrlFlagConst.CtrlFlg_MAINTENANCE)) {
                        BtnUp.setVisibility(View.INVISIBLE);
                        sSetBackGround_UpBtn(BtnUp);
                        BtnStop.setVisibility(View.VISIBLE);
                        sSetBackGround_PlainBtn(BtnStop);
                        BtnDown.setVisibility(View.INVISIBLE);
                        sSetBackGround_DownBtn(BtnDown);
                    } else {
                        BtnUp.setVisibility(View.VISIBLE);
                        sSetBackGround_UpBtn(BtnUp);
                        BtnStop.setVisibility(View.VISIBLE);
                        sSetBackGround_StopBtn(BtnStop);
                        BtnDown.setVisibility(View.VISIBLE);
                        sSetBackGround_DownBtn(BtnDown);
                    }
                    rBtn4.setVisibility(View.INVISIBLE);
                }
                break;
                case 4: {
                    // A four-button WT1_RTS426 shows only rBtn4 in maintenance, and up, stop and
                    // down in normal use. Other four-button remotes show all four buttons with the
                    // images set earlier.
                    if (RemoUniqID.REMO_UNIQ_ID_WT1_RTS426 == sGrg.uniqID) {
                        if (0 != (glbs.CtrlFlg & CtrlFlagConst.CtrlFlg_MAINTENANCE)) {
                            BtnUp.setVisibility(View.INVISIBLE);
                            BtnStop.setVisibility(View.INVISIBLE);
                            BtnDown.setVisibility(View.INVISIBLE);
                            rBtn4.setVisibility(View.VISIBLE);
                            sSetBackGround_PlainBtn(rBtn4);
                        } else {
                            BtnUp.setVisibility(View.VISIBLE);
                            sSetBackGround_UpBtn(BtnUp);
                            BtnStop.setVisibility(View.VISIBLE);
                            sSetBackGround_StopBtn(BtnStop);
                            BtnDown.setVisibility(View.VISIBLE);
                            sSetBackGround_DownBtn(BtnDown);
                            rBtn4.setVisibility(View.INVISIBLE);
                        }
                    } else sSetVisible_RemoBtn(View.VISIBLE);
                }
                break;
            }
        } else {
            sSetVisible_RemoBtn(View.VISIBLE);
        }
        // A CheckTerm result of 1 or more, or Bluetooth being off, disables the remote buttons.
        // This runs only while CtrlFlg bit 0x10 is clear.
        if(0<=glbs.GarageSel) {
            sGrg = glbs.GarageList.get(glbs.GarageSel);
            long[] card_info = new long[4];
            int reged = glbs.CheckTerm(requireActivity(), glbs.GarageSel, card_info);
            if(0 == (glbs.CtrlFlg & 0x10)) {
                boolean ret = sIsBLenb();
                sSetEnb_RemoBtn(((1<=reged) || !ret) ? false:true);
            }
        }

        if(null != sGrg && null != sGrg.label && !sGrg.label.isEmpty()) {
            this.txGarageName.setText(sGrg.label);
        } else {
            this.txGarageName.setText("");
        }
    }
    /**
     * Sets up the smart-garage layout. Maintenance shows the graph handles, pickers, position and
     * range labels, manual move buttons, configure, adjust and reset; most stay disabled until a
     * connection is reported, and the alert image moves to 434 dp from the top. Normal use shows
     * up, stop and down with the garage name and puts the alert image at 362 dp.
     */
    private void sSetSmaGraItemDisp() {

        rBtn4.setVisibility(View.INVISIBLE);
        RemoImgView.setVisibility(View.INVISIBLE);
        TxAddrLbl.setVisibility(View.INVISIBLE);
        TxRollingLbl.setVisibility(View.INVISIBLE);
        GrgImgView.setVisibility(View.VISIBLE);
        BtnReset.setEnabled(false);
        ViewGroup.MarginLayoutParams fStatusParams = (ViewGroup.MarginLayoutParams)AlertImgView.getLayoutParams();

        sSetNumberPickerEnb(false);

        AlertImgView.setVisibility(View.VISIBLE);

        if(0 != (glbs.CtrlFlg & CtrlFlagConst.CtrlFlg_MAINTENANCE)) {
            BtnReset.setVisibility(View.VISIBLE);
            BtnDisConnect.setVisibility(View.INVISIBLE);
            BtnConnect.setVisibility(View.VISIBLE);
            // Inside this branch sIsBLenb is true, so glbs, BleCtrl and the adapter are all
            // present. The test therefore comes down to whether a garage is selected.
            if(sIsBLenb()) {
                if(null == glbs || null == glbs.BleCtrl || !glbs.BleCtrl.isBLenabled() || 0 <= glbs.GarageSel) BtnConnect.setEnabled(true);
                else BtnConnect.setEnabled(false);
            } else BtnConnect.setEnabled(false);
            BtnDownM.setEnabled(false); BtnUpM.setEnabled(false); BtnStopM.setEnabled(false);
            BtnDownM.setVisibility(View.VISIBLE); BtnUpM.setVisibility(View.VISIBLE); BtnStopM.setVisibility(View.VISIBLE);
            BtnDown.setEnabled(false); BtnUp.setEnabled(false); BtnStop.setEnabled(false);
            BtnDown.setVisibility(View.INVISIBLE); BtnUp.setVisibility(View.INVISIBLE); BtnStop.setVisibility(View.INVISIBLE);

            BtnConf.setVisibility(View.VISIBLE);
            BtnAjst.setVisibility(View.VISIBLE);
            BtnConf.setEnabled(false);
            BtnAjst.setEnabled(false);
            sSetNumberPickerVisibility(View.VISIBLE);
            IdxPosition.setVisibility(View.VISIBLE);
            TxPosition.setVisibility(View.VISIBLE);
            IdxRange.setVisibility(View.VISIBLE);
            TxRange.setVisibility(View.VISIBLE);
            txGarageName.setVisibility(View.INVISIBLE);
            this.Pup_end_limit.setVisibility(View.VISIBLE);
            this.Pdown_end_limit.setVisibility(View.VISIBLE);
            this.Pup_limit.setVisibility(View.VISIBLE);
            this.Pdown_limit.setVisibility(View.VISIBLE);
            this.Psafty_delta.setVisibility(View.VISIBLE);
            TxPosition.setText("");
            TxRange.setText("");
            if(SwReject.isChecked()) {
                Reject_area.setVisibility(View.VISIBLE);
            } else {
                Reject_area.setVisibility(View.INVISIBLE);
            }
            SwReject.setVisibility(View.VISIBLE);
            SwReject.setEnabled(false);
            txRejectLbl.setVisibility(View.VISIBLE);
            fStatusParams.topMargin = (int)(434 * requireActivity().getResources().getDisplayMetrics().density);
        } else {
            BtnReset.setVisibility(View.INVISIBLE);
            BtnDisConnect.setVisibility(View.INVISIBLE);
            BtnConnect.setVisibility(View.INVISIBLE);

            sSetBackGround_UpBtn(BtnUp);
            sSetBackGround_StopBtn(BtnStop);
            BtnDownM.setVisibility(View.INVISIBLE); BtnUpM.setVisibility(View.INVISIBLE); BtnStopM.setVisibility(View.INVISIBLE);
            BtnDown.setVisibility(View.VISIBLE); BtnUp.setVisibility(View.VISIBLE); BtnStop.setVisibility(View.VISIBLE);
            // The same reduction applies here: up and down are enabled when Bluetooth is on and a
            // garage is selected. Stop stays off until a connection is made.
            if(sIsBLenb()) {
                if(null == glbs || null == glbs.BleCtrl || !glbs.BleCtrl.isBLenabled() || 0 <= glbs.GarageSel){
                    BtnDown.setEnabled(true);
                    BtnUp.setEnabled(true);
                } else {
                    BtnDown.setEnabled(false);
                    BtnUp.setEnabled(false);
                }
            } else {
                BtnDown.setEnabled(false);
                BtnUp.setEnabled(false);
            }
            BtnStop.setEnabled(false);

            sSetNumberPickerVisibility(View.INVISIBLE);
            BtnConf.setVisibility(View.INVISIBLE);
            BtnAjst.setVisibility(View.INVISIBLE);
            IdxPosition.setVisibility(View.INVISIBLE);
            TxPosition.setVisibility(View.INVISIBLE);
            IdxRange.setVisibility(View.INVISIBLE);
            TxRange.setVisibility(View.INVISIBLE);
            txGarageName.setVisibility(View.VISIBLE);
            this.Pup_end_limit.setVisibility(View.INVISIBLE);
            this.Pdown_end_limit.setVisibility(View.INVISIBLE);
            this.Pup_limit.setVisibility(View.INVISIBLE);
            this.Pdown_limit.setVisibility(View.INVISIBLE);
            this.Psafty_delta.setVisibility(View.INVISIBLE);
            Reject_area.setVisibility(View.INVISIBLE);
            SwReject.setVisibility(View.INVISIBLE);
            txRejectLbl.setVisibility(View.INVISIBLE);
            if(null != sGrg && null != sGrg.label && !sGrg.label.isEmpty()) {
                this.txGarageName.setText(sGrg.label);
            } else {
                this.txGarageName.setText("");
            }
            fStatusParams.topMargin = (int)(362 * requireActivity().getResources().getDisplayMetrics().density);
        }
        AlertImgView.setLayoutParams(fStatusParams);

        if(0<=glbs.GarageSel) {
            sGrg = glbs.GarageList.get(glbs.GarageSel);
            long[] dat = new long[4];
            int reged = glbs.CheckTerm(requireActivity(), glbs.GarageSel, dat);

            // A CheckTerm result of 1 or more disables the move buttons: the maintenance set when
            // CtrlFlg bit 0x10 is set, the normal set otherwise.
            if(0 != (glbs.CtrlFlg & 0x10)){
                if(1<=reged) {
                    BtnDownM.setEnabled(false); BtnUpM.setEnabled(false); BtnStopM.setEnabled(false);
                }
            } else {
                if(1<=reged) {
                    BtnDown.setEnabled(false); BtnUp.setEnabled(false); BtnStop.setEnabled(false);
                }
            }
        } else {
            sGrg = null;
        }

        if(0 == (glbs.CtrlFlg & CtrlFlagConst.CtrlFlg_MAINTENANCE)) {
            if(null != sGrg && null != sGrg.label && !sGrg.label.isEmpty()) {
                this.txGarageName.setText(sGrg.label);
            } else {
                this.txGarageName.setText("");
            }
        }
    }
    /**
     * Entry point for the layout. It resets the reset button and label texts, and shows the
     * change-garage button only outside maintenance with more than one garage. It then hands over
     * to the remote or smart-garage setup by CtrlFlg_Remo, which sGetCarImg must have set first.
     */
    private void sSetItemDisp() {
        BtnReset.setEnabled(false);

        if(null != glbs) {
            if (0 != (glbs.CtrlFlg & CtrlFlagConst.CtrlFlg_MAINTENANCE)) {
                rChange.setVisibility(View.INVISIBLE);
            } else {
                if(1<glbs.GarageList.size()) {
                    rChange.setVisibility(View.VISIBLE);
                } else {
                    rChange.setVisibility(View.INVISIBLE);
                }
            }

            txVerLbl.setText("");
            TxAddrLbl.setText("");
            TxRollingLbl.setText("");

            if(debug_log_enb) {
                DbgLogList.setVisibility(View.VISIBLE);
            } else {
                DbgLogList.setVisibility(View.INVISIBLE);
            }

            if (0 != (glbs.CtrlFlg & CtrlFlagConst.CtrlFlg_Remo)) {
                sSetRemoItemDisp();
            } else {
                sSetSmaGraItemDisp();
            }
        }
    }

    /**
     * Receives each state the BLE controller reports, together with the device address. First the
     * address list is kept in step: a connect stores the uppercased address if it changed, and
     * DISCONNCT_T2 clears the stored one. The rest splits by mode. Maintenance drives the
     * adjustment steps and remote registration, while normal use completes the pending up, down or
     * remote request.
     */
    @Override
    public void onSDbleStateChange(int rslt, String mac_addr) {
        if(null == glbs) return;

        if(sdBLEstate.sdBLEstateCONNECT == rslt) {
            if(!glbs.gDevAddr.get(glbs.GarageSel).equals(mac_addr.toUpperCase())) {
                glbs.gDevAddr.set(glbs.GarageSel, mac_addr.toUpperCase());
                glbs.Write_gDevAddr(requireActivity(), glbs.GarageSel, mac_addr.toUpperCase());
            }
        } else if(sdBLEstate.sdBLEstateDISCONNCT_T2 == rslt) {
            glbs.gDevAddr.set(glbs.GarageSel, ""); glbs.Write_gDevAddr(requireActivity(), glbs.GarageSel, "");
        }
        if(0 != (glbs.CtrlFlg & CtrlFlagConst.CtrlFlg_MAINTENANCE)) {
            switch (rslt) {
                case sdBLEstate.sdBLEstateSCAN1:
                    TxStatusLbl.setText(R.string.ble_stt_scan1);
                    break;
                case sdBLEstate.sdBLEstateFOUND1:
                    TxStatusLbl.setText(R.string.ble_stt_found1);
                    break;
                case sdBLEstate.sdBLEstateNO_DEVICE:
                    sPostDbgMsg("m NO_DEVICE");
                    TxStatusLbl.setText(R.string.ble_stt_nodevice);
                    BtnDisConnect.setVisibility(View.INVISIBLE);
                    BtnConnect.setVisibility(View.VISIBLE);
                    BtnConnect.setEnabled(true);
                    break;
                case sdBLEstate.sdBLEstateDISCONNCT_T2:
                    sPostDbgMsg("m DISCONNCT2");
                    Log.d("sdi", "m DISCONNCT2");
                    break;
                case sdBLEstate.sdBLEstateINVALID:
                case sdBLEstate.sdBLEstateDISCONNCT:
                    if(sdBLEstate.sdBLEstateDISCONNCT == rslt) {
                        sPostDbgMsg("m DISCONNCT");
                    } else {
                        sPostDbgMsg("m INVALID");
                    }

                    BtnDisConnect.setVisibility(View.INVISIBLE);
                    BtnConnect.setVisibility(View.VISIBLE);
                    BtnConnect.setEnabled(true);

                    if(sdBLEstate.sdBLEstateDISCONNCT == rslt)
                        TxStatusLbl.setText(R.string.ble_stt_disconnect);
                    else
                        TxStatusLbl.setText(R.string.ble_stt_invalid);

                    if(0 != (glbs.CtrlFlg & CtrlFlagConst.CtrlFlg_Remo)) {
                        sSetEnb_RemoBtn(false);
                    } else {
                        BtnDownM.setEnabled(false); BtnUpM.setEnabled(false); BtnStopM.setEnabled(false); BtnConf.setEnabled(false);
                        sSetNumberPickerEnb(false);
                        BtnAjst.setEnabled(false);
                        SwReject.setEnabled(false); SwReject.setChecked(false); Reject_area.setVisibility(View.INVISIBLE);

                        // Clearing both sample counts before redrawing removes the dropped
                        // session's traces from the graph.
                        glbs.BleCtrl.sUPcount = glbs.BleCtrl.sDOWNcount = 0;
                        sDrawGarage(0x00);
                    }
                    break;
                // STOP during adjustment: states 2 and 6 reset the device to defaults and move to
                // 7 or 3, chosen by bit 0x2000 of sFirst.flag. States 4 and 8 enable configure and
                // move to 5, where BtnConf takes the measured range. Any other non-idle state ends
                // here without touching the position display.
                case sdBLEstate.sdBLEStateSTOP:
                    ClrConnTmoTmr();
                    BtnDisConnect.setEnabled(true);
                    BtnStopM.setEnabled(false);
                    sSetNumberPickerEnb(true);
                    if(0 != sg_state) {
                        if(2 == sg_state || 6 == sg_state) {
                            TxPosition.setText("");
                            glbs.BleCtrl.sgCommand(sdBLEsgCommand.sdBLEsgCommandDefault, null);
                            if(0 != (glbs.BleCtrl.sFirst.flag & 0x2000)) sg_state = 7;
                            else sg_state = 3;
                        } else if(4 == sg_state || 8 == sg_state) {
                            if(0 != (glbs.BleCtrl.sFirst.flag & 0x2000)) TxSupportLbl.setText(R.string.ble_stt_close2);
                            else TxSupportLbl.setText(R.string.ble_stt_full_open1);
                            sSetNumberPickerEnb(true);
                            BtnConf.setEnabled(true);
                            BtnUpM.setEnabled(false);
                            BtnStopM.setEnabled(true);
                            BtnDownM.setEnabled(false);
                            sg_state = 5;
                        }
                        break;
                    }
                    // An idle stop shows the reported position and enables reset only when the
                    // position is valid. It then enables the move buttons allowed at that
                    // position, much as sUpDownBtnCtrl does.
                    if(sscSGconfSet_Default.sscINVALID == glbs.BleCtrl.sConf.position) {
                        BtnReset.setEnabled(false);
                        TxPosition.setText("");
                    } else {
                        BtnReset.setEnabled(true);
                        TxPosition.setText(String.format(Locale.getDefault(), "%d", glbs.BleCtrl.sConf.position));
                    }
                    if(glbs.BleCtrl.sConf.position == glbs.BleCtrl.sConf.set.count_range) BtnDownM.setEnabled(true);
                    else if(0 == glbs.BleCtrl.sConf.position) BtnUpM.setEnabled(true);
                    else {BtnDownM.setEnabled(true); BtnUpM.setEnabled(true);}
                    // Firmware version 4147 or later also shows rem_sts after a fixed text.
                    if(4147 <= glbs.BleCtrl.sFirst.version) {
                        TxSupportLbl.setText("\u505c\u6b62 " + String.format(Locale.getDefault(), "%d", glbs.BleCtrl.rem_sts));
                    }
                    break;
                case sdBLEstate.sdBLEstateRemoOK:
                {
                    // Registration reply, acted on only while sg_state is 102. It clears the
                    // add-new flag and enables the three buttons for remotes other than WT1_RTS426
                    // and STX. It shows the hint and records in the local copy of the device table
                    // that the slot now holds this uniqID, with its button word set to sscINVALID.
                    // The BtnOK handler later clears button bits from that word.
                    if(102 != sg_state) break;
                    String tmpSt = getString(R.string.ble_rem_reg_new) + "\n";
                    glbs.CtrlFlg &= ~CtrlFlagConst.CtrlFlag_ADD_NEW;
                    int uniqID = sGrg.uniqID;

                    if(RemoUniqID.REMO_UNIQ_ID_WT1_RTS426 != uniqID && RemoUniqID.REMO_UNIQ_ID_STX9531 != uniqID && RemoUniqID.REMO_UNIQ_ID_STX9511 != uniqID) {
                        BtnUp.setEnabled(true); BtnStop.setEnabled(true); BtnDown.setEnabled(true);
                    }
                    sTourokuText(tmpSt);
                    glbs.BleCtrl.sConfRem.set.rem_uniqID[sGrg.remoPos] = sGrg.uniqID;
                    glbs.BleCtrl.sConfRem.set.rem_button[sGrg.remoPos] = sscSGconfSet_Default.sscINVALID;
                }
                break;
                case sdBLEstate.sdBLEStateMOTER_ON:
                    TxStatusLbl.setText(R.string.ble_stt_motor);
                    TxSupportLbl.setText(R.string.ble_stt_motor_str);
                    break;
                case sdBLEstate.sdBLEStateOBSTACLES:
                    TxStatusLbl.setText(R.string.ble_stt_obstacles);
                    TxSupportLbl.setText(R.string.ble_stt_obstacles_str);
                    break;
                case sdBLEstate.sdBLEstateSECURITY:
                    sPostDbgMsg("m SECURITY");
                    TxSupportLbl.setText(R.string.ble_stt_sec_err);
                    break;
                case sdBLEstate.sdBLEstateCONNECT:
                    TxStatusLbl.setText(R.string.ble_stt_connect);
                    if(0 != (glbs.CtrlFlg & CtrlFlagConst.CtrlFlg_Remo)) {
                        // A mismatch cancels the link at once and shows the option hint; nothing
                        // below it runs.
                        if(!sChkConverterOptFlag()) {
                            sg_state = 0;
                            glbs.BleCtrl.Cancel();
                            TxSupportLbl.setText(R.string.ble_rem_opt_send);
                            break;
                        }
                    }

                    BtnConnect.setVisibility(View.INVISIBLE);
                    BtnDisConnect.setVisibility(View.VISIBLE);
                    BtnConnect.setEnabled(true);
                    BtnDisConnect.setEnabled(true);
                    glbs.BleCtrl.getBatt();
                    if(0 != (glbs.CtrlFlg & CtrlFlagConst.CtrlFlg_Remo)) {
                        // A registered remote outside add-new mode goes straight to button use.
                        // Otherwise the remote is written to the device (sg_state 102), and the
                        // reply arrives as sdBLEstateRemoOK.
                        int chk_result = sChkRemReged();
                        if(0 == (glbs.CtrlFlg & CtrlFlagConst.CtrlFlag_ADD_NEW) && sRem_Reged == chk_result) {
                            BtnUp.setEnabled(true); BtnStop.setEnabled(true); BtnDown.setEnabled(true);
                            sTourokuText(null);
                        } else {
                            sg_state = 102;
                            glbs.BleCtrl.sgCommand(sdBLEsgCommand.sdBLErmRemoRegist, null);
                            if(0 != (glbs.CtrlFlg & CtrlFlagConst.CtrlFlag_ADD_NEW)) TxSupportLbl.setText(R.string.ble_rem_reg_new_wr);
                            else TxSupportLbl.setText(R.string.ble_rem_reg_rewrite_wr);
                        }
                    } else {
                        sSetNumberPickerEnb(true);
                        BtnAjst.setEnabled(true);
                        SwReject.setEnabled(true);
                        sg_state = 0;
                        // For the smart garage, this enables adjusting and shows the range and
                        // position when they are valid. It sets the reject switch from bit 0x8000,
                        // where a set bit means off, and redraws the graph.
                        if (sscSGconfSet_Default.sscINVALID == glbs.BleCtrl.sConf.set.count_range)
                            TxRange.setText("");
                        else
                            TxRange.setText(String.format(Locale.getDefault(), "%d", glbs.BleCtrl.sConf.set.count_range));
                        if (sscSGconfSet_Default.sscINVALID != glbs.BleCtrl.sConf.position) {
                            TxPosition.setText(String.format(Locale.getDefault(), "%d", glbs.BleCtrl.sConf.position));
                            BtnReset.setEnabled(true);
                        }

                        sUpDownBtnCtrl();
                        if (0x8000 == (glbs.BleCtrl.sConf.set.reject_width & 0x8000)) {
                            SwReject.setChecked(false);
                            Reject_area.setVisibility(View.INVISIBLE);
                        } else {
                            SwReject.setChecked(true);
                            Reject_area.setVisibility(View.VISIBLE);
                        }

                        sDrawGarage(0x00);
                    }
                    break;
                case sdBLEstate.sdBLEstateOn:
                    TxStatusLbl.setText(R.string.ble_stt_state_on);
                    TxSupportLbl.setText("");
                    if(0 <= glbs.GarageSel && glbs.BleCtrl.isBLenabled()) BtnConnect.setEnabled(true);
                    else BtnConnect.setEnabled(false);
                    break;
                case sdBLEstate.sdBLEstateOff:
                    TxStatusLbl.setText(R.string.ble_stt_state_off);
                    TxSupportLbl.setText("");
                    break;
                case sdBLEstate.sdBLEstateCURRENT:
                    // Each sample report re-arms the 6-second watchdog, so the link drops 6 s
                    // after reports stop. The graph and position label are then refreshed.
                    SetConnTmoTmr();
                    sDrawGarage(0x00);
                    TxPosition.setText(String.format(Locale.getDefault(), "%d", sGetPosition()));
                    break;
                // Command acknowledgements drive the adjustment run that BtnAjst starts at 1. From
                // 1 the next step depends on bit 0x2000 of sFirst.flag: set enables up and goes to
                // 6, clear enables down and goes to 2. In 2, 4 and 6, an acknowledged move shows
                // the running hint and enables stop. States 3 and 7 follow the defaults reset
                // after the first stop and move to 4 and 8.
                case sdBLEstate.sdBLEStateCMD_WRITE:
                    switch(sg_state) {
                        case 1:
                            if(0 != (glbs.BleCtrl.sFirst.flag & 0x2000)) {
                                TxSupportLbl.setText(R.string.ble_stt_safety_chk1up);
                                BtnDownM.setEnabled(false); BtnUpM.setEnabled(true);
                                sg_state = 6;
                            } else {
                                TxSupportLbl.setText(R.string.ble_stt_safety_chk1);
                                BtnDownM.setEnabled(true); BtnUpM.setEnabled(false);
                                sg_state = 2;
                            }
                            BtnStopM.setEnabled(false);
                            break;
                        case 2:
                            TxSupportLbl.setText(R.string.ble_stt_down1);
                            BtnDownM.setEnabled(false); BtnStopM.setEnabled(true);
                            break;
                        case 3:
                            TxSupportLbl.setText(R.string.ble_stt_close1);
                            BtnUpM.setEnabled(true); BtnStopM.setEnabled(true);
                            sg_state = 4;
                            break;
                        case 4:
                        case 6:
                            TxSupportLbl.setText(R.string.ble_stt_up1);
                            BtnUpM.setEnabled(false); BtnStopM.setEnabled(true);
                            break;
                        case 7:
                            TxSupportLbl.setText(R.string.ble_stt_full_open2);
                            BtnDownM.setEnabled(true); BtnStopM.setEnabled(true);
                            sg_state = 8;
                            break;
                    }
                    break;
                case sdBLEstate.sdBLEstateBtnOK:
                    switch(sg_state) {
                        case 103:
                        case 104:
                        case 105:
                        case 106:
                        {
                            int uniqID = sGrg.uniqID;
                            if(RemoUniqID.REMO_UNIQ_ID_WT1_RTS426 != uniqID && RemoUniqID.REMO_UNIQ_ID_STX9531 != uniqID && RemoUniqID.REMO_UNIQ_ID_STX9511 != uniqID) {
                                TxSupportLbl.setText(R.string.ble_rem_reged_btn);
                            } else {
                                TxSupportLbl.setText(R.string.ble_rem_proged_btn);
                                sRemoSomfyCounterUP();
                            }
                            // The button bit is cleared 200 ms later on the main looper, using the
                            // value of sg_state at that moment; 103 clears bit 0 and 106 clears
                            // bit 3. The buttons are re-enabled and a sound is played at the same
                            // time.
                            mHndlr.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    sSetEnb_RemoBtn(true);
                                    if(null != getContext()) glbs.Decisionsound(getContext());
                                    glbs.BleCtrl.sConfRem.set.rem_button[sGrg.remoPos] &= ~(1 << (sg_state - 103));
                                }
                            }, 200L);
                        }
                        break;
                    }
                    break;
                case sdBLEstate.sdBLEstateBtnTmo:
                    sSetEnb_RemoBtn(true);
                    switch(sg_state) {
                        case 103:
                        case 104:
                        case 105:
                        case 106:
                            TxSupportLbl.setText(R.string.ble_rem_reg_btn_tmo);
                            break;
                    }
                    break;
                case sdBLEstate.sdBLEstateBtnFull:
                    sSetEnb_RemoBtn(true);
                    TxSupportLbl.setText(R.string.ble_rem_btm_data_max);
                    break;
            }
        } else {
            // Normal mode, connection ended or failed: the progress animation stops and the garage
            // can be changed again. For remotes, a pending button (103 to 106) cancels the link
            // and plays the NG sound, while an idle drop posts the cancelled text through the
            // handler. For the smart garage, up and down are re-enabled and the labels cleared.
            switch (rslt) {
                case sdBLEstate.sdBLEstateINVALID:
                case sdBLEstate.sdBLEstateDISCONNCT:
                {
                    if(sdBLEstate.sdBLEstateDISCONNCT == rslt) {
                        sPostDbgMsg("n DISCONNCT");
                    } else {
                        sPostDbgMsg("n INVALID");
                    }

                    rChange.setEnabled(true);
                    sStopProgress();

                    if(0 != (glbs.CtrlFlg & CtrlFlagConst.CtrlFlg_Remo)) {
                        sSetEnb_RemoBtn(true);
                        if(0 != sg_state) {
                            switch (sg_state) {
                                case 103:
                                case 104:
                                case 105:
                                case 106:
                                    glbs.BleCtrl.Cancel();
                                    sNGsoundNotify();
                                    break;
                            }
                        } else {
                            mHndlr.obtainMessage(sEXTTMR_MSG_DSP, 0, 0, null).sendToTarget();
                        }
                        break;
                    }

                    BtnDown.setEnabled(true); BtnUp.setEnabled(true); BtnStop.setEnabled(false);
                    TxPosition.setText("");
                    TxRange.setText("");
                }
                break;
                case sdBLEstate.sdBLEstateDISCONNCT_T1:
                    sPostDbgMsg("n DISCONNCT T1");
                    Log.d("sdi", "n DISCONNCT T1");
                    break;
                case sdBLEstate.sdBLEstateNO_DEVICE:
                    TxSupportLbl.setText(R.string.ble_stt_not_communication);
                    sStopProgress();
                    sPostDbgMsg("n NO_DEVICE");
                    sNGsoundNotify();
                    rChange.setEnabled(true);

                    if(0 != (glbs.CtrlFlg & CtrlFlagConst.CtrlFlg_Remo)) {
                        sSetEnb_RemoBtn(true);
                        break;
                    }
                    BtnUp.setEnabled(true);
                    BtnDown.setEnabled(true);
                    break;
                case sdBLEstate.sdBLEStateSTOP:
                    Log.d("sdi", "n STOP");
                    ClrConnTmoTmr();
                    TxSupportLbl.setText(R.string.ble_stt_stop);
                    BLEdisconnect();
                    // After a stop in the down direction at position 0, the last down sample is
                    // forced to that position. sGetPosition then returns 0, so the shutter is
                    // drawn fully down.
                    if(0 == (glbs.BleCtrl.sFLGstatus & 0x2000) && 0 < glbs.BleCtrl.sDOWNcount && 0 == glbs.BleCtrl.sConf.position) {
                        glbs.BleCtrl.Cur_count[glbs.BleCtrl.sDOWNcount - 1] = (short) glbs.BleCtrl.sConf.position;
                        sDrawGarage(0x00);
                    }
                    break;
                case sdBLEstate.sdBLEstateDISCONNCTc:
                    Log.d("sdi", "n DISCONNCTc");
                    TxSupportLbl.setText("");
                    break;
                // A motor or obstacle report moves the screen to state 12, so later sample reports
                // no longer run the state-11 closing check.
                case sdBLEstate.sdBLEStateMOTER_ON:
                    TxSupportLbl.setText(R.string.ble_stt_motor_str);
                    sg_state = 12;
                    break;
                case sdBLEstate.sdBLEStateOBSTACLES:
                    TxSupportLbl.setText(R.string.ble_stt_obstacles_str);
                    sg_state = 12;
                    break;
                case sdBLEstate.sdBLEstateSECURITY:
                    TxSupportLbl.setText(R.string.ble_stt_security);
                    break;
                case sdBLEstate.sdBLEstateCONNECT:
                {
                    sPostDbgMsg("n CONNECT");

                    sStopProgress();

                    // For a remote in normal use, the slot must hold this remote once the option
                    // check has passed. An empty slot shows an error and cancels. Another remote's
                    // ID is copied into this garage, saved, and the screen redrawn for it before
                    // cancelling. Every button must then be confirmed before the pending button is
                    // sent.
                    if(0 != (glbs.CtrlFlg & CtrlFlagConst.CtrlFlg_Remo)) {
                        if(!sChkConverterOptFlag()) {
                            sg_state = 0;
                            glbs.BleCtrl.Cancel();
                            TxSupportLbl.setText(R.string.ble_rem_opt_send);
                            break;
                        }
                        {
                            int chk_result = sChkRemReged();
                            if (sRem_Reged != chk_result) {
                                if (sRem_NotReged == chk_result) {
                                    TxSupportLbl.setText(R.string.ble_rem_no_reg_rem_err);
                                    glbs.BleCtrl.Cancel();
                                } else {
                                    TxSupportLbl.setText(R.string.ble_rem_change);
                                    glbs.GarageList.get(glbs.GarageSel).uniqID = glbs.BleCtrl.sConfRem.set.rem_uniqID[sGrg.remoPos];
                                    sSaveGarageList();
                                    sSetItemDisp();
                                    sDrawGarage(0);
                                    sg_state = 0;
                                    glbs.BleCtrl.Cancel();
                                }
                                sSetEnb_RemoBtn(true);
                                break;
                            }
                        }

                        if(0 != sChkRemBtnReged()) {
                            TxSupportLbl.setText(R.string.ble_rem_no_btn_err);
                            sSetEnb_RemoBtn(true);
                            sg_state = 0;
                            glbs.BleCtrl.Cancel();
                            break;
                        }
                        sSendRemoData();
                        glbs.BleCtrl.getBatt();
                        break;
                    }

                    // A count_range of 25000 or 32000 shows ble_stt_no_adjest and disconnects
                    // instead of sending a move.
                    if(25000 == glbs.BleCtrl.sConf.set.count_range || 32000 == glbs.BleCtrl.sConf.set.count_range) {
                        TxSupportLbl.setText(R.string.ble_stt_no_adjest);
                        BLEdisconnect();
                        break;
                    }

                    sDrawGarage(0x00);

                    // The request chosen before connecting is carried out now. State 10 sends UP
                    // unless the position already equals count_range, and 11 sends DOWN unless it
                    // is 0. An end already reached shows the opened or closed text and
                    // disconnects, while an invalid position always sends.
                    if(10 == sg_state) {
                        Boolean sendOn = false;
                        if(sscSGconfSet_Default.sscINVALID != glbs.BleCtrl.sConf.position) {
                            if(glbs.BleCtrl.sConf.position == glbs.BleCtrl.sConf.set.count_range) {
                                TxSupportLbl.setText(R.string.ble_stt_opened);
                                BLEdisconnect();
                            } else sendOn = true;
                        } else sendOn = true;

                        if(sendOn) {
                            glbs.OKsound(getContext());
                            // When either flag bit in 0x600 is set, the label also shows 65535
                            // minus reject_point2; for example, 65000 shows 535.
                            if(0 == (sGrg.flag & 0x600)) TxSupportLbl.setText(R.string.ble_stt_rising);
                            else {
                                String disp_str = null;
                                disp_str = getResources().getString(R.string.ble_stt_rising) + "(" + String.valueOf(65535 - glbs.BleCtrl.sConf.set.reject_point2) + ")";
                                TxSupportLbl.setText(disp_str);
                            }
                            glbs.BleCtrl.sgCommand(sdBLEsgCommand.sdBLEsgCommandUP, null);
                        }

                    }
                    else if(11 == sg_state) {
                        Boolean sendOn = false;
                        if(sscSGconfSet_Default.sscINVALID != glbs.BleCtrl.sConf.position) {
                            if(0 == glbs.BleCtrl.sConf.position) {
                                TxSupportLbl.setText(R.string.ble_stt_closed);
                                BLEdisconnect();
                            } else sendOn = true;
                        } else sendOn = true;

                        if(sendOn) {
                            if(null != this.getContext()) glbs.OKsound(getContext());
                            TxSupportLbl.setText(R.string.ble_stt_descending);
                            glbs.BleCtrl.sgCommand(sdBLEsgCommand.sdBLEsgCommandDOWN, null);
                        }
                    }

                    BtnStop.setEnabled(true);
                }
                break;
                case sdBLEstate.sdBLEstateOn:
                    TxSupportLbl.setText("");
                    TxStatusLbl.setText(R.string.ble_stt_state_on);
                    sg_state = 0;

                    // Turning Bluetooth on resets the state and re-enables the controls for a
                    // selected garage. Turning it off sets state 14 and disables them.
                    if(0<=glbs.GarageSel) {
                        if (0 == (glbs.CtrlFlg & CtrlFlagConst.CtrlFlg_Remo)) {
                            BtnDown.setEnabled(true);
                            BtnUp.setEnabled(true);
                            break;
                        }
                        sSetEnb_RemoBtn(true);
                    }
                    break;
                case sdBLEstate.sdBLEstateOff:
                    TxSupportLbl.setText(R.string.ble_stt_ble_on);
                    TxStatusLbl.setText(R.string.ble_stt_state_off);
                    sg_state = 14;

                    if (0 == (glbs.CtrlFlg & CtrlFlagConst.CtrlFlg_Remo)) {
                        BtnDown.setEnabled(false);
                        BtnUp.setEnabled(false);
                        break;
                    }
                    sSetEnb_RemoBtn(false);
                    break;
                case sdBLEstate.sdBLEstateCURRENT:
                {
                    SetConnTmoTmr();
                    sDrawGarage(0x00);
                    TxPosition.setText(String.format(Locale.getDefault(), "%d", sGetPosition()));
                    if(11 == sg_state) {
                        // While closing (state 11), more than 10 down samples are needed. The
                        // sample four places back is then compared with the newest one, and a
                        // newer count above the earlier one flags an obstacle and moves to 13.
                        // Example: with 12 samples, Cur_count[7] of 3000 and Cur_count[11] of 3200
                        // trigger it.
                        int cnt = glbs.BleCtrl.sDOWNcount;
                        // the door moved back up while closing
                        if(10 < cnt && glbs.BleCtrl.Cur_count[cnt - 5] < glbs.BleCtrl.Cur_count[cnt - 1]) {
                            TxSupportLbl.setText(R.string.ble_stt_obstacles_detect);
                            sg_state = 13;
                        }
                    }
                }
                break;
                case sdBLEstate.sdBLEstateRemoOK:
                    sPostDbgMsg("n sttRemoOK");
                    sSetEnb_RemoBtn(true);
                    break;
                case sdBLEstate.sdBLEstateBtnSend:
                    sPostDbgMsg("n sttBtnSnd");
                    switch(sg_state) {
                        case 103:
                        case 104:
                        case 105:
                        case 106:
                            TxSupportLbl.setText(R.string.ble_rem_send_end);
                            // The remote frame has been sent. The rolling values advance, the
                            // animation stops, and the OK sound plays, which also returns sg_state
                            // to 0.
                            sRemoSomfyCounterUP();
                            sStopProgress();
                            sOKsoundNorify();
                            break;
                    }
                    break;
                case sdBLEstate.sdBLEstateBtnOK:
                    sPostDbgMsg("n sttBtnOK");
                    sSetEnb_RemoBtn(true);
                    // Once the button is confirmed the remote buttons come back. The link is kept
                    // for the garage's extensionTime seconds before sStartExtTimer cancels it.
                    sStartExtTimer(glbs.GarageList.get(glbs.GarageSel).extensionTime);
                    break;
            }
        }
    }

    /**
     * Counts consecutive nonzero notification codes in test_cnt and resets the count on 0. It
     * always returns false.
     */
    @Override
    public boolean onSDbleNotification(int notifyCode) {
        if (notifyCode == 0) {
            test_cnt = 0;
        } else {
            test_cnt++;
        }
        return false;
    }

    /**
     * Shows the firmware version in hex. For the smart garage it also picks the end-area list:
     * versions 4114 and 4115 use the 20-to-60 list and raise both end areas to 1000 if up_end_area
     * is below it.
     */
    @Override
    public void onSDbleBatt( int bat_pc,  int bat_in, int version) {
        if(null != txVerLbl) {
            txVerLbl.setText(String.format("ver:%04X", version));

            if (0 == (glbs.CtrlFlg & CtrlFlagConst.CtrlFlg_Remo)) {
                if (4114 == version || 4115 == version) {
                    curPick_end_area_str = Pick_end_area_str2;

                    if (1000 > glbs.BleCtrl.sConf.set.up_end_area) {
                        glbs.BleCtrl.sConf.set.up_end_area = 1000;
                        glbs.BleCtrl.sConf.set.down_end_area = 1000;
                    }
                } else {
                    curPick_end_area_str = Pick_end_area_str;
                }

                // NumberPicker rejects a displayed-values array shorter than its current range.
                // The labels are therefore cleared and the value and range reset before the new
                // list is set. sSetNumPickerIndex then selects the entry for the stored setting.
                Pick_end_area.setDisplayedValues(null);
                Pick_end_area.setValue(0);
                Pick_end_area.setMinValue(0);
                Pick_end_area.setMaxValue(curPick_end_area_str.length - 1);
                Pick_end_area.setDisplayedValues(curPick_end_area_str);
                sSetNumPickerIndex();
            }
        }
    }
    @Override
    public void onSDbleDbgLog(String log) {
        sPostDbgMsg(log);
    }

    /**
     * Clamps a handle position in the same way as sLayoutImageView, but does not move the view.
     */
    private ImageView_PosInfo sCheckRangeImageView(ImageView imgView, ImageView_PosInfo pInfo) {
        if(pInfo.imgLeft <= (GrgImgView_Left-imgView.getWidth()/2)) pInfo.imgLeft = GrgImgView_Left-imgView.getWidth()/2;
        if((GrgImgView_Left+GrgImgView_Width+imgView.getWidth()/2) < (pInfo.imgLeft+imgView.getWidth())) pInfo.imgLeft = GrgImgView_Left+GrgImgView_Width-imgView.getWidth()/2;

        if(pInfo.imgTop <= (GrgImgView_Top-imgView.getHeight()/2)) pInfo.imgTop = GrgImgView_Top-imgView.getHeight()/2;
        if((GrgImgView_Top+GrgImgView_Height+imgView.getHeight()/2) < (pInfo.imgTop+imgView.getHeight())) pInfo.imgTop = GrgImgView_Top+GrgImgView_Height-imgView.getHeight()/2;

        return pInfo;
    }
    /**
     * Keeps a handle's centre inside the garage view and moves the view there. Example: view left
     * 100, width 540 and a handle 40 wide hold the handle's left edge between 80 and 620, so its
     * centre stays between 100 and 640. The view is placed by calling layout() with its current
     * size.
     */
    private ImageView_PosInfo sLayoutImageView(ImageView imgView, ImageView_PosInfo pInfo) {
        if(pInfo.imgLeft <= (GrgImgView_Left-imgView.getWidth()/2)) pInfo.imgLeft = GrgImgView_Left-imgView.getWidth()/2;
        if((GrgImgView_Left+GrgImgView_Width+imgView.getWidth()/2) < (pInfo.imgLeft+imgView.getWidth())) pInfo.imgLeft = GrgImgView_Left+GrgImgView_Width-imgView.getWidth()/2;

        if(pInfo.imgTop <= (GrgImgView_Top-imgView.getHeight()/2)) pInfo.imgTop = GrgImgView_Top-imgView.getHeight()/2;
        if((GrgImgView_Top+GrgImgView_Height+imgView.getHeight()/2) < (pInfo.imgTop+imgView.getHeight())) pInfo.imgTop = GrgImgView_Top+GrgImgView_Height-imgView.getHeight()/2;

        imgView.layout(pInfo.imgLeft, pInfo.imgTop, pInfo.imgLeft+imgView.getWidth(), pInfo.imgTop+imgView.getHeight());

        return pInfo;
    }
    /**
     * Turns a drag on a handle into a settings change. rawY is made relative to the garage view by
     * removing the view's top and the tab height. DOWN records the start point, including the
     * vertical start for the reject handle. A move shifts the handle by the x delta, converts the
     * delta to settings units, applies and clamps it, and redraws.
     */
    private ImageView_PosInfo sMoveImageView(View v, MotionEvent e, ImageView imgView, ImageView_PosInfo pInfo) {
        int rawX = (int) e.getRawX();
        int rawY = (int) e.getRawY() - (GrgImgView_Top+glbs.tabHeigth);

        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:{
                pInfo.imgLeft = imgView.getLeft();
                pInfo.preX = rawX;
                if(R.id.Reject_area == v.getId()) {
                    pInfo.imgTop = imgView.getTop();
                    pInfo.preY = rawY;
                }
                v.getParent().requestDisallowInterceptTouchEvent(true);
            }
            break;
            // ACTION_UP has no break, so it runs the same move step as ACTION_MOVE.
            case MotionEvent.ACTION_UP: {

            }
            case MotionEvent.ACTION_MOVE: {
                v.performClick();
                int move_x = (pInfo.preX - rawX);
                pInfo.imgLeft -= move_x;
                int param_diff_x = (rawX - pInfo.preX);
                int param_diff_y = 0;

                // track converts pixels into the 0-to-1024 units used on x. On a 540 px view, a 54
                // px drag to the right adds 54 * 1024 / 540 = 102.
                int track = param_diff_x*1024/GrgImgView_Width;

                if(R.id.Pup_end_limit == v.getId()) {
                    glbs.BleCtrl.sConf.set.up_end_limit += track;
                    if(glbs.BleCtrl.sConf.set.up_end_limit < sscSGconfSet_Default.sMinUP_END_LIMIT) glbs.BleCtrl.sConf.set.up_end_limit = sscSGconfSet_Default.sMinUP_END_LIMIT;
                    if(glbs.BleCtrl.sConf.set.up_end_limit > sscSGconfSet_Default.sMaxUP_END_LIMIT) glbs.BleCtrl.sConf.set.up_end_limit = sscSGconfSet_Default.sMaxUP_END_LIMIT;
                } else if(R.id.Pdown_end_limit == v.getId()) {
                    glbs.BleCtrl.sConf.set.down_end_limit += track;
                    if(glbs.BleCtrl.sConf.set.down_end_limit < sscSGconfSet_Default.sMinDOWN_END_LIMIT) glbs.BleCtrl.sConf.set.down_end_limit = sscSGconfSet_Default.sMinDOWN_END_LIMIT;
                    if(glbs.BleCtrl.sConf.set.down_end_limit > sscSGconfSet_Default.sMaxDOWN_END_LIMIT) glbs.BleCtrl.sConf.set.down_end_limit = sscSGconfSet_Default.sMaxDOWN_END_LIMIT;
                } else if(R.id.Pup_limit == v.getId()) {
                    glbs.BleCtrl.sConf.set.up_limit += track;
                    if(glbs.BleCtrl.sConf.set.up_limit < sscSGconfSet_Default.sMinUP_LIMIT) glbs.BleCtrl.sConf.set.up_limit = sscSGconfSet_Default.sMinUP_LIMIT;
                    if(glbs.BleCtrl.sConf.set.up_limit > sscSGconfSet_Default.sMaxUP_LIMIT) glbs.BleCtrl.sConf.set.up_limit = sscSGconfSet_Default.sMaxUP_LIMIT;
                } else if(R.id.Pdown_limit == v.getId()) {
                    glbs.BleCtrl.sConf.set.down_limit += track;
                    if(glbs.BleCtrl.sConf.set.down_limit < sscSGconfSet_Default.sMinDOWN_LIMIT) glbs.BleCtrl.sConf.set.down_limit = sscSGconfSet_Default.sMinDOWN_LIMIT;
                    if(glbs.BleCtrl.sConf.set.down_limit > sscSGconfSet_Default.sMaxDOWN_LIMIT) glbs.BleCtrl.sConf.set.down_limit = sscSGconfSet_Default.sMaxDOWN_LIMIT;
                } else if(R.id.Psafty_delta == v.getId()) {
                    glbs.BleCtrl.sConf.set.safty_delta += track;
                    if(glbs.BleCtrl.sConf.set.safty_delta < sscSGconfSet_Default.sMinSAFTY_DELTA) glbs.BleCtrl.sConf.set.safty_delta = sscSGconfSet_Default.sMinSAFTY_DELTA;
                    if(glbs.BleCtrl.sConf.set.safty_delta > sscSGconfSet_Default.sMaxSAFTY_DELTA) glbs.BleCtrl.sConf.set.safty_delta = sscSGconfSet_Default.sMaxSAFTY_DELTA;
                } else if(R.id.Reject_area == v.getId()) {
                    param_diff_y = (pInfo.preY - rawY);
                    pInfo.imgTop -= param_diff_y;

                    // Dragging the reject handle left (positive move_x) widens the band by move_x
                    // * 8 / VIEW_X_scale. Dragging up raises reject_point by dy / VIEW_Y_scale
                    // times range / 400, using integer division. Example: at scale 2 with range
                    // 22000 (55 per unit), a 10 px drag up adds 5 * 55 = 275. sCheckReject then
                    // clamps both values.
                    glbs.BleCtrl.sConf.set.reject_width += (int)((move_x*sREJECT_MULX)/glbs.VIEW_X_scale);
                    glbs.BleCtrl.sConf.set.reject_point += (int)(param_diff_y/glbs.VIEW_Y_scale*((glbs.BleCtrl.sConf.set.count_range + glbs.BleCtrl.sConf.set.up_end_area + glbs.BleCtrl.sConf.set.down_end_area)/400));

                    sCheckReject();
                } else {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    break;
                }

                // The redraw recomputes handle positions from the edited settings, so a setting
                // held at its limit also holds its handle there.
                sDrawGarage(0x00);

                pInfo.preX = rawX;
                pInfo.preY = rawY;

                // A changed setting must be written with configure, so configure is enabled and
                // the manual move buttons are disabled until then.
                BtnConf.setEnabled(true); BtnDownM.setEnabled(false); BtnUpM.setEnabled(false);

                v.getParent().requestDisallowInterceptTouchEvent(true);
            }
            break;
        }

        return pInfo;
    }
    /**
     * Touch entry for the root view and the handles. Every down, up and move calls performClick
     * for accessibility. Handles go to sMoveImageView with their own position record, and a touch
     * on the background hides the keyboard. The hint for the touched handle is shown on DOWN, and
     * returning true consumes every event.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int res_str = -1;

        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE:
                view.performClick();
                break;
        }

        if(R.id.Pup_end_limit == view.getId()) {
            res_str = R.string.ble_adj_pup_end_limit_tx;
            Pup_end_limit_Pos = sMoveImageView(view, event, Pup_end_limit, Pup_end_limit_Pos);
        } else if(R.id.Pdown_end_limit == view.getId()) {
            res_str = R.string.ble_adj_pup_down_limit_tx;
            Pdown_end_limit_Pos = sMoveImageView(view, event, Pdown_end_limit, Pdown_end_limit_Pos);
        } else if(R.id.Pup_limit == view.getId()) {
            res_str = R.string.ble_adj_pup_limit_tx;
            Pup_limit_Pos = sMoveImageView(view, event, Pup_limit, Pup_limit_Pos);
        } else if(R.id.Pdown_limit == view.getId()) {
            res_str = R.string.ble_adj_pdown_limit_tx;
            Pdown_limit_Pos = sMoveImageView(view, event, Pdown_limit, Pdown_limit_Pos);
        }  else if(R.id.Psafty_delta == view.getId()) {
            res_str = R.string.ble_adj_psafty_delta_tx;
            Psafty_delta_Pos = sMoveImageView(view, event, Psafty_delta, Psafty_delta_Pos);
        }  else if(R.id.Reject_area == view.getId()) {
            res_str = R.string.ble_adj_reject_area_tx;
            Reject_area_Pos = sMoveImageView(view, event, Reject_area, Reject_area_Pos);
		} else if(R.id.frg_main== view.getId()) {
			if(null != getActivity()) {
				InputMethodManager imm = (InputMethodManager)requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
		}

        if(MotionEvent.ACTION_DOWN == event.getAction() && 0 < res_str) TxSupportLbl.setText(res_str);

        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (null != glbs) {
            glbs = null;
        }
        // Takes the shared state from the Application, which must be a Globals. The default car
        // picture is decoded once for sDrawGarage.
        glbs = (Globals)requireActivity().getApplication();

        if(null == def_car_img) {
            def_car_img = BitmapFactory.decodeResource(getResources(), R.drawable.default_car);
        }
    }

    /**
     * Builds the scaled garage frame and shutter only when sGrgImg is null. The garage resource is
     * stretched to the current view size: the garage view or the remote view, chosen by
     * CtrlFlg_Remo. The shutter gets 0.005 more horizontal scale than the frame. A zero-size view
     * gives a scale below 1e-6 and nothing is built, so the next layout call tries again.
     */
    private void sResizeGrageImg() {
        if(null==sGrgImg) {
            Bitmap calc_bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.garage);
            float xScale = 1f;
            float yScale = 1f;

            if(0 == (glbs.CtrlFlg & CtrlFlagConst.CtrlFlg_Remo)) {
                xScale = (float)GrgImgView_Width/(float)calc_bitmap.getWidth();
                yScale = (float)GrgImgView_Height/(float)calc_bitmap.getHeight();
            } else {
                xScale = (float)RemoImgView_Width/(float)calc_bitmap.getWidth();
                yScale = (float)RemoImgView_Height/(float)calc_bitmap.getHeight();
            }

            if(null != sShutterImg && null != sGrgImg) { sGrgImg.recycle(); sGrgImg = null; }
            if(!(xScale < 1e-6) && !(yScale < 1e-6)) {
                sGrgImg = GraphicUtil.ResizeImg_AtScale(calc_bitmap, xScale, yScale);
                if(null != sShutterImg) {
                    sShutterImg.recycle();
                    sShutterImg = null;
                }
                sShutterImg = GraphicUtil.ResizeImg_AtScale(BitmapFactory.decodeResource(getResources(), R.drawable.shutter), xScale + 0.005f, yScale);
                calc_bitmap.recycle();
            }
        }
    }
    /**
     * Refreshes sGrg and the mode flag from the selection. CtrlFlg_Remo is cleared and set again
     * only if the garage has SGdatFlagRemo. The car bitmap is rebuilt from the stored pixel array
     * when SGdatFlagCar is set, and debug logging follows the label.
     */
    private void sGetCarImg() {
        if(null != glbs) {
            glbs.CtrlFlg &= ~CtrlFlagConst.CtrlFlg_Remo;

            if(-1<glbs.GarageSel) {
                sGrg = glbs.GarageList.get(glbs.GarageSel);
                if(null != sCarImg) {
                    sCarImg.recycle();
                    sCarImg = null;
                }
                if(0 != (sGrg.flag & GarageDataConst.SGdatFlagCar)) {
                    sCarImg = Bitmap.createBitmap(sGrg.car_pix, GarageDataConst.sCAR_PICT_CX, GarageDataConst.sCAR_PICT_CY, Bitmap.Config.ARGB_8888);
                }
                else sCarImg = null;

                if(0 != (sGrg.flag & GarageDataConst.SGdatFlagRemo)) glbs.CtrlFlg |= CtrlFlagConst.CtrlFlg_Remo;

                if(null != sGrg.label && debug_log_CHKn.equals(sGrg.label)) debug_log_enb = true;
                else debug_log_enb = false;
            } else {
                if(null != sCarImg) {
                    sCarImg.recycle();
                    sCarImg = null;
                }

                debug_log_enb = false;
            }
        }
    }
    /**
     * Re-initialises the whole screen, and the order matters. sGetCarImg sets the remote flag and
     * sGrg, which sSetItemDisp branches on. The picker is set after the layout and sg_state is
     * reset; the hint and status texts are set last, and the views are redrawn if requested.
     */
    private void sDispInitDisp(boolean img_disp) {
        if(null == glbs) return;

        sGetCarImg();

        sSetItemDisp();

        sSetNumPickerIndex();

        sg_state = 0;

        if(null != glbs) {
            if(0 != (glbs.CtrlFlg & CtrlFlagConst.CtrlFlg_MAINTENANCE)) {
                if(0 != (glbs.CtrlFlg & CtrlFlagConst.CtrlFlg_Remo)) TxSupportLbl.setText(R.string.ble_rem_connect);
                else TxSupportLbl.setText("");
            } else {
                if(0 != (glbs.CtrlFlg&CtrlFlagConst.CtrlFlag_ADD_NEW)) TxSupportLbl.setText(R.string.ble_rem_new_rem_tap_stop);
                else TxSupportLbl.setText("");
            }

            if(null != glbs.BleCtrl) {
                if (!glbs.BleCtrl.isBLenabled())
                    TxStatusLbl.setText(R.string.ble_stt_state_off);
                else TxStatusLbl.setText("");
            }

            if(img_disp)
                sDrawGarage(0x00);
        }
    }
    /**
     * Reloads the saved selection and the garage list from storage, then points sGrg at the
     * selected entry.
     */
    public void reGet() {
        if(null != glbs) {
            int read_sel = glbs.ReadGarageSel(requireActivity().getApplicationContext());

            glbs.GarageSel = read_sel;
            glbs.loadGarageList(-1, null);

            sGrg = glbs.GarageList.get(glbs.GarageSel);
        }
    }
    /**
     * Redisplays at once when getCurDate needs no network check. Otherwise the background task
     * started by getCurDate calls sDispInitDisp when it finishes.
     */
    public void reDisp() {
        if(getCurDate()) {
            Log.d("norneria", "frgMain reDisp sel:" + glbs.GarageSel);
            sDispInitDisp(true);
        }
    }
    /**
     * Sets the labels before the range, which runs from 0 to length - 1.
     */
    private void sSetNumberPickerData(NumberPicker picker, String[] str) {
        picker.setDisplayedValues(str);
        picker.setMinValue(0);
        picker.setMaxValue(str.length - 1);
    }
    /**
     * Finds a picker, gives it labels if any are provided, and attaches the shared listeners. Only
     * the two adjustment pickers get the touch listener.
     */
    private NumberPicker sInitNumberPicker(View iniView, int id, String[] str) {
        NumberPicker ret = iniView.findViewById(id);
        if(null != str) sSetNumberPickerData(ret, str);
        if(R.id.Pick_end_area == id || R.id.Pick_safty_back == id) {
            ret.setOnTouchListener(sNumberPickerListener);
        }
        ret.setOnValueChangedListener(sNumberPickerOnValueChangeListner);

        return ret;
    }
    /**
     * Stops the progress timeout and the connecting animation if one is running. Clearing the GIF
     * is skipped when the fragment is detached.
     */
    private void sStopProgress() {
        if(null != sProgTmoTmr) {
            sProgTmoTmr.cancel();
            sProgTmoTmr = null;
            if(null == getActivity()) return;
            Glide.with(requireActivity()).clear(GIFmovie);
        }
    }
    /**
     * Shows the connecting animation and arms a timeout of tmo_milli ms (the callers pass 10000).
     * If the timeout fires first, the remote buttons come back through the handler, the link is
     * dropped from the timer thread, and 10 ms later the animation is cleared on the main looper.
     * A CONNECT, NO_DEVICE or disconnect callback stops it earlier through sStopProgress.
     */
    private void sDispProgress(final int tmo_milli) {
        sStopProgress();

        if(null == getActivity()) return;

        Glide.with(requireActivity()).load(R.raw.connecting).into(GIFmovie);
        sProgTmoTmr = new Timer(true);
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                sSetEnb_RemoBtn(true);
                if(null != glbs && null != glbs.BleCtrl) BLEdisconnect();
                mHndlr.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(null != getActivity() && null != GIFmovie) Glide.with(requireActivity()).clear(GIFmovie);
                        sProgTmoTmr = null;
                    }
                }, 10L);

            }
        };
        sProgTmoTmr.schedule(task, tmo_milli);
    }
    /**
     * Handles a remote button press. It sets sg_state to 103 plus the button index, with a hint
     * text for buttons 1 to 3. In maintenance the frame is sent directly on the open link. In
     * normal use a connection is started when sFLGstatus bit 4 is clear, and the CONNECT handler
     * sends the frame later; when the bit is set the frame is sent directly. The buttons are
     * disabled if anything was started.
     */
    private void sRemoBtnProc(int btn) {
        TxStatusLbl.setText("");
        if(null == glbs || (null != glbs && null == glbs.BleCtrl)) return;

        if(null != glbs && null != glbs.BleCtrl && !glbs.BleCtrl.isBLenabled()) {
            Toast.makeText(this.requireActivity(),getString(R.string.ble_stt_ble_on), Toast.LENGTH_SHORT).show();
            return;
        }

        if(0 == (glbs.CtrlFlg & CtrlFlagConst.CtrlFlg_Remo)) return;

        String tmp_msg = "";
        boolean result = true;
        switch(btn){
            case sdBLEsgCommand.sdBLErmCommandBtn1:
                sg_state = 103;
                if(1 < sGetButtonNum()) {
                    tmp_msg = getString(R.string.ble_rem_reg_btn_up);
                } else {
                    tmp_msg = getString(R.string.ble_rem_reg_btn);
                }
                break;
            case sdBLEsgCommand.sdBLErmCommandBtn2:
                sg_state = 104;
                tmp_msg = getString(R.string.ble_rem_reg_btn_stop);
                break;
            case sdBLEsgCommand.sdBLErmCommandBtn3:
                sg_state = 105;
                tmp_msg = getString(R.string.ble_rem_reg_btn_down);
                break;
            // Button 4 has no hint text; it falls into default, which does nothing more.
            case sdBLEsgCommand.sdBLErmCommandBtn4:
                sg_state = 106;
            default:
                break;
        }
        if(0 != (glbs.CtrlFlg & CtrlFlagConst.CtrlFlg_MAINTENANCE)) {
            if(0 < tmp_msg.length()) TxSupportLbl.setText(tmp_msg);
            result = sSendRemoData();
        } else if(0 == (glbs.BleCtrl.sFLGstatus & 4)) {
            if(result = BLEconnect()) {
                TxSupportLbl.setText(R.string.ble_rem_connecting);
                sDispProgress(10000); rChange.setEnabled(false);
            }
        } else {
            rChange.setEnabled(false);
            result = sSendRemoData();
        }
        if(result) sSetEnb_RemoBtn(false);
    }
    /**
     * Records the garage view's geometry and recomputes the scales as VIEW_X_scale = width / 270
     * and VIEW_Y_scale = height / 400, so 540 × 800 gives 2.0 and 2.0. Any change in geometry
     * recycles the scaled garage frame so that sResizeGrageImg rebuilds it at the new size.
     */
    private void sUpdateImagViewScale() {
        int left = GrgImgView.getLeft();
        int top = GrgImgView.getTop();
        int width = GrgImgView.getWidth();
        int height = GrgImgView.getHeight();

        if(GrgImgView_Left != left || GrgImgView_Top != top || GrgImgView_Width != width || GrgImgView_Height != height) {
            if(null != sGrgImg) {
                sGrgImg.recycle();
                sGrgImg = null;
            }
        }
        GrgImgView_Left = left;
        GrgImgView_Top = top;
        GrgImgView_Width = width;
        GrgImgView_Height = height;

        if(null != glbs && 0 != width && 0 != height) {
            glbs.VIEW_X_scale = width / 270f;
            glbs.VIEW_Y_scale = GrgImgView_Height / 400f;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frg_main, container, false);

        // Colors and stroke widths are recomputed on each view creation from the current resources
        // and density.
        color_Gray = ContextCompat.getColor(requireActivity(), R.color.gray1) | 0xFF000000;
        color_Red = ContextCompat.getColor(requireActivity(), R.color.red) | 0xFF000000;
        color_Blue = ContextCompat.getColor(requireActivity(), R.color.blue) | 0xFF000000;
        color_Green = ContextCompat.getColor(requireActivity(), R.color.green) | 0xFF000000;
        color_Syan = ContextCompat.getColor(requireActivity(), R.color.syan) | 0xFF000000;
        line_thickness_h = (int)(1.0f * requireActivity().getResources().getDisplayMetrics().density);
        line_thickness_v = (int)(1.5f * requireActivity().getResources().getDisplayMetrics().density);

        // The root view listens for touches, so a tap on the background hides the keyboard through
        // onTouch.
        view.setOnTouchListener(this);
        txGarageName = view.findViewById(R.id.txName);
        IdxPosition = view.findViewById(R.id.idxPosition);
        TxPosition = view.findViewById(R.id.txPosition);
        IdxRange = view.findViewById(R.id.idxRange);
        TxRange = view.findViewById(R.id.txRange);
        GrgImgView = view.findViewById(R.id.imgViewG);
        BtnUpM = view.findViewById(R.id.imgBtnUpM);
        BtnStopM = view.findViewById(R.id.imgBtnStopM);
        BtnDownM = view.findViewById(R.id.imgBtnDownM);
        BtnUp = view.findViewById(R.id.imgBtnUp);
        BtnStop = view.findViewById(R.id.imgBtnStop);
        BtnDown = view.findViewById(R.id.imgBtnDown);
        BtnConf = view.findViewById(R.id.imgBtnConf);
        BtnAjst = view.findViewById(R.id.imgBtnAjust);
        BtnConnect = view.findViewById(R.id.imgBtnConnect);
        BtnDisConnect = view.findViewById(R.id.imgBtnDisconnect);
        TxSupportLbl = view.findViewById(R.id.txSupportLbl);
        TxStatusLbl = view.findViewById(R.id.txStatusLbl);
        BtnReset = view.findViewById(R.id.imgBtnReset);
        SwReject = view.findViewById(R.id.swReject);
        txRejectLbl = view.findViewById(R.id.txRejectLbl);
        TxAddrLbl = view.findViewById(R.id.txAddrLbl);
        TxRollingLbl = view.findViewById(R.id.txRollingLbl);
        txVerLbl = view.findViewById(R.id.txVerLbl);
        RemoImgView = view.findViewById(R.id.imgViewRemo);
        rBtn4 = view.findViewById(R.id.imgBtn4);
        rChange = view.findViewById(R.id.imgBtnChange);
        Pup_end_limit = view.findViewById(R.id.Pup_end_limit);
        Pup_end_limit.setOnTouchListener(this);
        Pdown_end_limit = view.findViewById(R.id.Pdown_end_limit);
        Pdown_end_limit.setOnTouchListener(this);
        Pup_limit = view.findViewById(R.id.Pup_limit);
        Pup_limit.setOnTouchListener(this);
        Pdown_limit = view.findViewById(R.id.Pdown_limit);
        Pdown_limit.setOnTouchListener(this);
        Psafty_delta = view.findViewById(R.id.Psafty_delta);
        Psafty_delta.setOnTouchListener(this);
        Reject_area = view.findViewById(R.id.Reject_area);
        Reject_area.setOnTouchListener(this);
        // The pickers are created with the current end-area list, which onSDbleBatt may replace
        // later.
        Pick_end_area = sInitNumberPicker(view, R.id.Pick_end_area, curPick_end_area_str);
        Pick_safty_back = sInitNumberPicker(view, R.id.Pick_safty_back, Pick_safty_back_str);
        txPick_end_area = view.findViewById(R.id.txPick_end_area);
        txPick_safty_back = view.findViewById(R.id.txPick_safty_back);
        AlertImgView = view.findViewById(R.id.alertImgView);

        BtnUpM.setOnClickListener(sBtnUpClickListnr);
        BtnUp.setOnClickListener(sBtnUpClickListnr);
        BtnStopM.setOnClickListener(sBtnStopClickListnr);
        BtnStop.setOnClickListener(sBtnStopClickListnr);
        BtnDownM.setOnClickListener(sBtnDownClickListnr);
        BtnDown.setOnClickListener(sBtnDownClickListnr);
        rChange.setOnClickListener(sBtnChangeClickListnr);
        rBtn4.setOnClickListener(sBtn4ClickListnr);

        // Configure. In state 5, the end of the adjustment run, count_range is taken from the
        // measured position, and the local position is set to 0 or to count_range by bit 0x2000 of
        // sFirst.flag. Example: with the bit set and position 4000, count_range becomes 25000 -
        // 4000 = 21000. The settings are then sent with the Conf command in every state.
        BtnConf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TxStatusLbl.setText("");
                BtnConf.setEnabled(false);
                if(5 == sg_state) {
                    sg_state = 0;
                    if(0 != (glbs.BleCtrl.sFirst.flag & 0x2000)) {
                        glbs.BleCtrl.sConf.set.count_range = 25000 - sGetPosition();
                        glbs.BleCtrl.sConf.position = 0;
                        BtnUpM.setEnabled(true);
                        BtnReset.setEnabled(true);
                        TxPosition.setText(String.format(Locale.getDefault(), "%d", glbs.BleCtrl.sConf.position));
                    } else {
                        glbs.BleCtrl.sConf.set.count_range = sGetPosition();
                        glbs.BleCtrl.sConf.position = glbs.BleCtrl.sConf.set.count_range;
                        BtnDownM.setEnabled(true);
                        BtnReset.setEnabled(true);
                    }
                    TxRange.setText(String.format(Locale.getDefault(), "%d", glbs.BleCtrl.sConf.set.count_range));
                    sDrawGarage(0x00);
                }
                glbs.BleCtrl.sgCommand(sdBLEsgCommand.sdBLEsgCommandConf, null);
                TxSupportLbl.setText(R.string.g_conf);
                sUpDownBtnCtrl();
            }
        });
        // Adjust starts the run at state 1, resets the device to defaults and shows 25000 as the
        // working range until BtnConf measures it. The next CMD_WRITE callback advances the run.
        BtnAjst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TxStatusLbl.setText("");
                sg_state = 1;
                BtnAjst.setEnabled(false);
                BtnReset.setEnabled(false);
                glbs.BleCtrl.sgCommand(sdBLEsgCommand.sdBLEsgCommandDefault, null);
                if(0 != (glbs.BleCtrl.sFirst.flag & 0x2000)) {
                    glbs.BleCtrl.sConf.set.count_range = 25000;
                } else {
                    glbs.BleCtrl.sConf.set.count_range = 25000;
                }
                TxRange.setText(String.format(Locale.getDefault(), "%d", glbs.BleCtrl.sConf.set.count_range));
                sDrawGarage(0x00);
            }
        });
        // Connect, in maintenance, needs a selected garage and Bluetooth on. The button stays
        // disabled once a connection has started, and the state callbacks enable it again.
        BtnConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(0 > glbs.GarageSel) return;
                if(null != sGrg) {
                    if(!glbs.BleCtrl.isBLenabled()) {
                        Toast.makeText(requireActivity(), getString(R.string.ble_stt_ble_on), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    TxStatusLbl.setText("");
                    TxSupportLbl.setText("");
                    if(BLEconnect()) {
                        BtnConnect.setEnabled(false);
                    }
                }
            }
        });
        BtnDisConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TxStatusLbl.setText("");
                BLEdisconnect();
            }
        });
        // Reset sends the reset command and clears the position label. Both move directions are
        // enabled afterwards.
        BtnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TxStatusLbl.setText("");
                BtnReset.setEnabled(false);
                glbs.BleCtrl.sgCommand(sdBLEsgCommand.sdBLEsgCommandReset, null);
                TxPosition.setText("");
                BtnUpM.setEnabled(true);
                BtnDownM.setEnabled(true);
                TxSupportLbl.setText(R.string.g_reset);
            }
        });
        // Reject switch. Turning it on gives reject_point the middle of count_range if it was
        // invalid, clears the off bit 0x8000 and clamps the band. Turning it off sets the bit.
        // Either way the change must then be sent with configure.
        SwReject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(SwReject.isChecked()) {
                    if(sscSGconfSet_Default.sscINVALID == glbs.BleCtrl.sConf.set.reject_point) {
                        glbs.BleCtrl.sConf.set.reject_point = glbs.BleCtrl.sConf.set.count_range / 2;
                    }
                    glbs.BleCtrl.sConf.set.reject_width &= ~0x8000;
                    sCheckReject();
                    Reject_area.setVisibility(View.VISIBLE);
                } else {
                    glbs.BleCtrl.sConf.set.reject_width |= 0x8000;
                    Reject_area.setVisibility(View.INVISIBLE);
                }
                BtnConf.setEnabled(true);
                BtnUpM.setEnabled(false);
                BtnDownM.setEnabled(false);
                sDrawGarage(0x00);
            }
        });

        GIFmovie = view.findViewById(R.id.gif_movie);
        start_mp = MediaPlayer.create(getContext(), R.raw.start_sound);
        DbgLogList = view.findViewById(R.id.log_list);
        DbgLogListAdptr = new DebugLogAdapter(requireActivity(), 0, new ArrayList<>());
        DbgLogAry = new ArrayList<>();

        // The BLE controller is created once and kept in glbs, with this fragment as its callback
        // target, and its receiver listens for adapter state-change broadcasts. From API 33 the
        // registerReceiver call takes an export flag. onDestroy unregisters the receiver and
        // clears the controller.
        if(null == glbs.BleCtrl) {
            glbs.BleCtrl = new SDSGbleCtrl(requireActivity(), this, true);
            if(Build.VERSION_CODES.TIRAMISU <= Build.VERSION.SDK_INT) {
                requireActivity().registerReceiver(glbs.BleCtrl.mBLreceiver,
                        new IntentFilter("android.bluetooth.adapter.action.STATE_CHANGED"), Context.RECEIVER_EXPORTED);
            } else {
                requireActivity().registerReceiver(glbs.BleCtrl.mBLreceiver,
                        new IntentFilter("android.bluetooth.adapter.action.STATE_CHANGED"));
            }
        }
        // Without BLE support the app shows a message and closes the activity.
        if(null != glbs.BleCtrl && !glbs.BleCtrl.isSupputed()) {
            Toast.makeText(requireActivity(),
                    "BLE\u306b\u5bfe\u5fdc\u3057\u3066\u3044\u306a\u3044\u306e\u3067\u3001\u8d77\u52d5\u3067\u304d\u307e\u305b\u3093",
                    Toast.LENGTH_SHORT).show();
            requireActivity().finish();
        }

        // While the screen is visible, each layout pass recomputes the garage view's geometry,
        // rebuilds the scaled frame when needed, and redraws.
        GrgImgView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if(!frg_visible) return;
                sUpdateImagViewScale();
                sResizeGrageImg();
                sDrawGarage(0x00);
            }
        });
        RemoImgView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if(!frg_visible) return;
                int width = RemoImgView.getWidth();
                int height = RemoImgView.getHeight();
                // A change in the remote view's size drops the scaled frame so that it is rebuilt
                // at the new size.
                if((RemoImgView_Width != width || RemoImgView_Height != height) && null != sGrgImg) {
                    sGrgImg.recycle();
                    sGrgImg = null;
                }
                RemoImgView_Width = width;
                RemoImgView_Height = height;

                // shrink the remote image once so the debug log list fits
                if(debug_log_enb && !debug_log_ImgResize) {
                    int img_w;
                    int img_h;
                    if(debug_log_enb) {
                        img_w = (int)(102 * getResources().getDisplayMetrics().density);
                        img_h = (int)(112 * getResources().getDisplayMetrics().density);
                    } else {
                        img_w = (int)(204 * getResources().getDisplayMetrics().density);
                        img_h = (int)(224 * getResources().getDisplayMetrics().density);
                    }
                    // The new size is applied through layout params, which requests another
                    // layout. The listener therefore runs again, now with the flag already set.
                    ViewGroup.LayoutParams params = RemoImgView.getLayoutParams();
                    params.width = img_w;
                    params.height = img_h;
                    RemoImgView.setLayoutParams(params);
                    debug_log_ImgResize = true;
                }
                sDrawGarage(0x00);
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Lays out the controls as soon as the view exists, before onResume fills them in for the
        // selection.
        sSetItemDisp();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Marks the screen visible, allows the debug resize again, clears the log, reinitialises
        // the BLE manager, and redisplays either directly or after getCurDate's check.
        frg_visible = true;
        debug_log_ImgResize = false;
        if(null != DbgLogListAdptr) DbgLogListAdptr.clear();
        if(null != glbs && null != glbs.BleCtrl) glbs.BleCtrl.ManagerInit();
        if(getCurDate()) sDispInitDisp(true);
    }

    @Override
    public void onPause() {
        // On leaving the screen, scaled images are recycled and rebuilt by the layout listener
        // after resume. Logs are cleared, any link is dropped with sg_state reset, timers are
        // stopped, and add-new mode ends.
        super.onPause();
        frg_visible = false;
        if(null != sGrgImg) {
            sGrgImg.recycle();
            sGrgImg = null;
        }
        if(null != sShutterImg) {
            sShutterImg.recycle();
            sShutterImg = null;
        }
        if(null != DbgLogListAdptr) DbgLogListAdptr.clear();
        if(null != DbgLogListAdptr) {
            DbgLogAry.clear();
            DbgLogListAdptr.clear();
        }
        if(null != glbs) {
            if(null != glbs.BleCtrl) {
                sg_state = 0;
                BLEdisconnect();
                BtnConnect.setEnabled(true);
            }
            sStopProgress();
            sStopExtTimer();
            glbs.CtrlFlg &= ~CtrlFlagConst.CtrlFlag_ADD_NEW;
        }
        System.gc();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Releases bitmaps, the BLE controller and its receiver, the media players and the cached
        // button images. Clearing glbs.BleCtrl lets the next onCreateView create a new controller
        // bound to the new fragment.
        super.onDestroy();
        if(null != sCarImg) {
            sCarImg.recycle();
            sCarImg = null;
        }
        if(null != sGrgImg) {
            sGrgImg.recycle();
            sGrgImg = null;
        }
        if(null != sShutterImg) {
            sShutterImg.recycle();
            sShutterImg = null;
        }
        if(null != glbs.BleCtrl) {
            if(null != getActivity()) requireActivity().unregisterReceiver(glbs.BleCtrl.mBLreceiver);
            glbs.BleCtrl = null;
        }
        glbs = null;

        if(null != start_mp) {
            if(start_mp.isPlaying()) start_mp.stop();
            start_mp.reset();
            start_mp.release();
            start_mp = null;
        }
        if(null != poko_mp) {
            if(poko_mp.isPlaying()) poko_mp.stop();
            poko_mp.reset();
            poko_mp.release();
            poko_mp = null;
        }
        if(null != decision3_mp) {
            if(decision3_mp.isPlaying()) decision3_mp.stop();
            decision3_mp.reset();
            decision3_mp.release();
            decision3_mp = null;
        }
        if(null != DbgLogListAdptr) {
            DbgLogListAdptr.clear();
            DbgLogListAdptr = null;
        }
        if(null != DbgLogList) DbgLogList = null;

        if(null != PlainPressedBMP) { PlainPressedBMP.recycle(); PlainPressedBMP = null; }
        if(null != PlainDisableBMP) { PlainDisableBMP.recycle(); PlainDisableBMP = null; }
        if(null != PlainDefBMP) { PlainDefBMP.recycle(); PlainDefBMP = null; }
        if(null != UPpressedBMP) { UPpressedBMP.recycle(); UPpressedBMP = null; }
        if(null != UPdisableBMP) { UPdisableBMP.recycle(); UPdisableBMP = null; }
        if(null != UPdefBMP) { UPdefBMP.recycle(); UPdefBMP = null; }
        if(null != StopPressedBMP) { StopPressedBMP.recycle(); StopPressedBMP = null; }
        if(null != StopDisableBMP) { StopDisableBMP.recycle(); StopDisableBMP = null; }
        if(null != StopDefBMP) { StopDefBMP.recycle(); StopDefBMP = null; }
        if(null != DownPressedBMP) { DownPressedBMP.recycle(); DownPressedBMP = null; }
        if(null != DownDisableBMP) { DownDisableBMP.recycle(); DownDisableBMP = null; }
        if(null != DownDefBMP) { DownDefBMP.recycle(); DownDefBMP = null; }
    }

    /**
     * Returns true when the screen can be shown at once: with no garage selected, or with no
     * stored hash key. Otherwise it sets the local date, starts a background check and returns
     * false. The check takes the date from a server response and runs CheckTerm on every garage,
     * deleting the hash key when none returns 0 or 1. It then posts sDispInitDisp to the main
     * looper, even after an IOException.
     */
    private boolean getCurDate(){

        final StringBuffer out = new StringBuffer();
        if(0 > glbs.GarageSel) return true;

        Calendar cal = Calendar.getInstance();
        Date date = cal.getTime(); cal.clear();
        // The local date is stored first, so CheckTerm has a date even if the request fails.
        glbs.SetCurYMD(date);

        boolean result = true;
        if(!glbs.Read_sHASH_KEY(this.requireActivity()).isEmpty()) {

            ExecutorService BKGthr = Executors.newSingleThreadExecutor();
            BKGthr.execute(new Runnable() {
                @Override
                public void run() {
                    HttpsURLConnection postCon = null;
                    InputStream inst = null;
                    InputStreamReader intsr = null;
                    BufferedReader rdr = null;
                    String tmp = "";
                    int res = 0;
                    boolean remove = true;

                    try {
                        // the server date of this response is used as the current date
                        postCon = SDnet.ini_HttpConn_Get("https://www.google.com/", 3000);

                        postCon.connect();
                        res = postCon.getResponseCode();
                        if (res == 200) {
                            inst = postCon.getInputStream();
                            intsr = new InputStreamReader(inst, StandardCharsets.UTF_8);
                            rdr = new BufferedReader(intsr);

                            tmp = null;
                            while ((tmp = rdr.readLine()) != null) {
                                out.append(tmp);
                            }

                            long date = postCon.getDate();
                            Date setdate = new Date(date);
                            glbs.SetCurYMD(setdate);
                        }

                        // Each garage is checked against the updated date; a result of 0 or 1 from
                        // any of them keeps the hash key.
                        for(int i=0; i<glbs.GarageList.size(); i ++) {
                            int comp_rslt = glbs.CheckTerm(requireActivity(), i, null);
                            if((0 == comp_rslt || 1 == comp_rslt)){
                                remove = false;
                            }
                        }
                        if(remove) {
                            glbs.Delete_sHASH_KEY(requireActivity());
                        }
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    } finally {
                        if (rdr != null) {
                            try {
                                rdr.close();
                            } catch (IOException e2) {
                            }
                        }
                        if (intsr != null) {
                            try {
                                intsr.close();
                            } catch (IOException e3) {
                            }
                        }
                        if (inst != null) {
                            try {
                                inst.close();
                            } catch (IOException e4) {
                            }
                        }
                        if (postCon != null) postCon.disconnect();
                    }

                    mHndlr.post(new Runnable() {
                        @Override
                        public void run() {
                            sDispInitDisp(true);
                        }
                    });
                }
            });
            BKGthr.shutdown();
            result = false;
        }
        return result;
    }
    /**
     * Touch hints for the two adjustment pickers. DOWN shows the hint, and UP enables configure
     * and disables manual moves. Both stop the parent from intercepting, so the picker keeps the
     * gesture. Returning false lets the picker handle the touch itself.
     */
    private final View.OnTouchListener sNumberPickerListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                        view.performClick();

                        int res_str = -1;
                        int id = view.getId();

                        if(R.id.Pick_end_area == id) res_str = R.string.ble_adj_end_tx;
                        else if(R.id.Pick_safty_back == id) res_str = R.string.ble_adj_safty_back_tx;

                        if(0 < res_str) {
                            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                TxSupportLbl.setText(res_str);
                            }else if(MotionEvent.ACTION_UP == event.getAction()) {
                                BtnConf.setEnabled(true); BtnDownM.setEnabled(false); BtnUpM.setEnabled(false);
                            }
                            view.getParent().requestDisallowInterceptTouchEvent(true);
                        }
                        else view.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                    case MotionEvent.ACTION_MOVE:
                    default:
                        // Allow the parent to intercept touch events.
                        view.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
                return false;
            }
        }
    };
    /**
     * Writes picker choices into the settings. The end-area entry times 50 goes into
     * down_end_area, and also into up_end_area when bit 0x2000 of sFirst.flag is clear; "12" gives
     * 600. The safety-back entry is also multiplied by 50, with OPEN giving 20000. The graph is
     * redrawn for either picker.
     */
    private final NumberPicker.OnValueChangeListener sNumberPickerOnValueChangeListner = new NumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal){

            if(picker.equals(Pick_end_area)) {
                if(0 == (0x2000 & glbs.BleCtrl.sFirst.flag)) {
                    glbs.BleCtrl.sConf.set.up_end_area = (int) (50 * Float.parseFloat(curPick_end_area_str[newVal]));
                }
                glbs.BleCtrl.sConf.set.down_end_area = (int) (50 * Float.parseFloat(curPick_end_area_str[newVal]));
            }
            else if(picker.equals(Pick_safty_back)) {
                if(sOPEN_BACK_INDEX == newVal) glbs.BleCtrl.sConf.set.safty_back = sOPEN_BACK_VAL;
                else {
                    glbs.BleCtrl.sConf.set.safty_back = (int) (50 * Float.parseFloat(Pick_safty_back_str[newVal]));
                }
            }
            else return;

            sDrawGarage(0x00);
        }
    };
    /**
     * Up: remotes go to sRemoBtnProc with button 1. In maintenance the UP command goes out on the
     * open link, and the controls stay locked until stop. In normal use a connection is started,
     * state 10 records the request, and the CONNECT handler sends UP.
     */
    private final View.OnClickListener sBtnUpClickListnr  = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(0 != (glbs.CtrlFlg&CtrlFlagConst.CtrlFlg_Remo)) {sRemoBtnProc(sdBLEsgCommand.sdBLErmCommandBtn1);return;}
            TxStatusLbl.setText("");
            if( 0 != (glbs.CtrlFlg&CtrlFlagConst.CtrlFlg_MAINTENANCE)) {
                TxSupportLbl.setText(""); glbs.BleCtrl.sgCommand(sdBLEsgCommand.sdBLEsgCommandUP, null);
                BtnDown.setEnabled(false); BtnDownM.setEnabled(false);
                BtnStop.setEnabled(true); BtnStopM.setEnabled(true); BtnConf.setEnabled(false); sSetNumberPickerEnb(false);BtnDisConnect.setEnabled(false);
                if(0 == sg_state) BtnAjst.setEnabled(false);
                BtnUp.setEnabled(false); BtnUpM.setEnabled(false);
            } else if (null != glbs && (null != glbs && null != glbs.BleCtrl)) {
                if(null != glbs && null != glbs.BleCtrl && !glbs.BleCtrl.isBLenabled()) {
                    Toast.makeText(requireActivity(),getString(R.string.ble_stt_ble_on), Toast.LENGTH_SHORT).show();
                    return;
                }

                if(BLEconnect()) {
                    rChange.setEnabled(false);
                    sDispProgress(10000);
                    sg_state = 10;
                    BtnDown.setEnabled(false); BtnDownM.setEnabled(false);
                    BtnUp.setEnabled(false); BtnUpM.setEnabled(false);
                }
            }
        }
    };
    /**
     * Stop: in maintenance during an adjustment run it cancels the run, and at state 5 no STOP
     * command is sent. In normal use it sends STOP and moves to state 12.
     */
    private final View.OnClickListener sBtnStopClickListnr  = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(0 != (glbs.CtrlFlg&CtrlFlagConst.CtrlFlg_Remo)) {sRemoBtnProc(sdBLEsgCommand.sdBLErmCommandBtn2); return;}
            TxStatusLbl.setText(""); BtnStop.setEnabled(false); BtnStopM.setEnabled(false);
            if(0!= (glbs.CtrlFlg&CtrlFlagConst.CtrlFlg_MAINTENANCE)) {
                BtnConf.setEnabled(true);sSetNumberPickerEnb(true); BtnDisConnect.setEnabled(true);
                if(0 != sg_state) {
                    TxSupportLbl.setText(R.string.g_adjst_cancel);
                    BtnUp.setEnabled(true); BtnUpM.setEnabled(true); BtnDown.setEnabled(true); BtnDownM.setEnabled(true);
                    if(5 != sg_state) glbs.BleCtrl.sgCommand(sdBLEsgCommand.sdBLEsgCommandSTOP, null);
                    sg_state =  0;
                } else {
                    glbs.BleCtrl.sgCommand(sdBLEsgCommand.sdBLEsgCommandSTOP, null);
                    TxSupportLbl.setText("");
                    BtnUp.setEnabled(true); BtnUpM.setEnabled(true); BtnDown.setEnabled(true); BtnDownM.setEnabled(true);
                }
            } else {
                rChange.setEnabled(false);
                glbs.BleCtrl.sgCommand(sdBLEsgCommand.sdBLEsgCommandSTOP, null); sg_state = 12;
            }
        }
    };
    /**
     * Down mirrors Up. A remote sends button 3 and maintenance sends DOWN. Normal use connects
     * with state 11, so CONNECT sends DOWN and sample reports run the closing check.
     */
    private final View.OnClickListener sBtnDownClickListnr = new View.OnClickListener() {
        @Override
        public void onClick(View v){
            if(0 != (glbs.CtrlFlg&CtrlFlagConst.CtrlFlg_Remo)) {sRemoBtnProc(sdBLEsgCommand.sdBLErmCommandBtn3);return;}
            TxStatusLbl.setText("");
            if( 0 != (glbs.CtrlFlg&CtrlFlagConst.CtrlFlg_MAINTENANCE)) {
                TxSupportLbl.setText(""); glbs.BleCtrl.sgCommand(sdBLEsgCommand.sdBLEsgCommandDOWN, null);
                BtnUp.setEnabled(false); BtnUpM.setEnabled(false);
                BtnStop.setEnabled(true); BtnStopM.setEnabled(true); BtnDown.setEnabled(false); BtnDownM.setEnabled(false);
                BtnConf.setEnabled(false);sSetNumberPickerEnb(false); BtnDisConnect.setEnabled(false);
                if(0 == sg_state) BtnAjst.setEnabled(false);
            } else if(null != glbs  && (null != glbs && null != glbs.BleCtrl)) {
                if(null != glbs && null != glbs.BleCtrl && !glbs.BleCtrl.isBLenabled()) {
                    Toast.makeText(requireActivity(),getString(R.string.ble_stt_ble_on), Toast.LENGTH_SHORT).show();
                    return;
                }

                if(BLEconnect()) {
                    rChange.setEnabled(false);
                    sDispProgress(10000);
                    sg_state = 11;
                    BtnUp.setEnabled(false); BtnUpM.setEnabled(false);
                    BtnDown.setEnabled(false); BtnDownM.setEnabled(false);
                }
            }
        }
    };
    /**
     * Change garage works only outside maintenance. It drops the link and the extension timer,
     * ends add-new mode, and moves to the next garage, wrapping to 0 after the last. master is
     * 0x100 when the current garage has SGdatFlagRemo. If the next garage's masked flag differs
     * from master, the cached size of the view about to be shown is zeroed and the redraw is left
     * to its layout listener.
     */
    private final View.OnClickListener sBtnChangeClickListnr = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(0 == (glbs.CtrlFlg&CtrlFlagConst.CtrlFlg_MAINTENANCE)) {
                int master = 0;
                if(0!=(sGrg.flag&GarageDataConst.SGdatFlagRemo))
                    master = 0x100;
                BLEdisconnect();
                sStopExtTimer();
                glbs.CtrlFlg &= (~CtrlFlagConst.CtrlFlag_ADD_NEW);
                glbs.GarageSel++;
                boolean adnew = true;
                if(glbs.GarageList.size() <= glbs.GarageSel) glbs.GarageSel = 0;
                if((glbs.GarageList.get(glbs.GarageSel).flag & GarageDataConst.SGdatFlagRemo) != master) {
                    if(0 == master) {RemoImgView_Width = RemoImgView_Height = 0;}
                    else {GrgImgView_Left=GrgImgView_Top=GrgImgView_Width=GrgImgView_Height=0;}
                    adnew = false;
                }
                sDispInitDisp(adnew);
            }
        }
    };
    private final View.OnClickListener sBtn4ClickListnr  = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // rBtn4 sends remote button 4 through sRemoBtnProc, which checks the mode itself.
            sRemoBtnProc(sdBLEsgCommand.sdBLErmCommandBtn4);
        }
    };
    /**
     * Native encoders from native-lib. Each returns the payload that sSendRemoData wraps as [slot,
     * length, payload].
     */
    public static native byte[] STX9531DataEnc(byte btn_id, int rolling, int addr);
    public static native byte[] SomfyDataEnc(int counter, byte btn_id, int rolling, int addr);
}
