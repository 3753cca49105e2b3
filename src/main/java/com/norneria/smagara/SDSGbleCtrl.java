/*
 * Drives a Bluetooth LE session with one of several device variants, chosen by sMode, and reports
 * progress to listener callbacks on the main thread. A connect call stores a key and pass code,
 * derives a 128-bit service UUID from the key, and starts a batched scan filtered by device name;
 * a result whose service UUIDs contain that UUID stops the scan and opens GATT. After service
 * discovery, notifications are enabled on the data and command characteristics, and a handshake
 * runs. The command protocol is then driven by GATT callbacks that read and update sSSCcommand and
 * the bit flags in sFLGstatus. A timer limits scan and connect time, and disconnects restart or
 * report according to the mode.
 */
package com.norneria.smagara;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelUuid;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.norneria.smagara.SDSGbleConst.sdBLEsgCommand;
import com.norneria.smagara.SDSGbleConst.sdBLEstate;
import com.norneria.smagara.SDSGbleConst.sdSSCsgCommand;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat;
import no.nordicsemi.android.support.v18.scanner.ScanCallback;
import no.nordicsemi.android.support.v18.scanner.ScanFilter;
import no.nordicsemi.android.support.v18.scanner.ScanResult;
import no.nordicsemi.android.support.v18.scanner.ScanSettings;

/**
 * Missing-permission lint is suppressed for the whole class because every scanner and GATT call
 * below assumes the caller already holds the Bluetooth permissions.
 */
@SuppressLint("MissingPermission")
public class SDSGbleCtrl {
    /**
     * Supplies the application context for BluetoothManager and the package manager, and serves as
     * the context for connectGatt.
     */
    private Activity sActvty = null;
    /**
     * Gates only sLogStr output; debug strings sent through sCB.onSDbleDbgLog are not affected by
     * it.
     */
    private boolean sLogEnb = true;

    /**
     * Status that the remote-state callback receives together with the mode. It is zeroed by the
     * remote, bridge and transponder connects, set to TIMEOUT by sTmoProc, read from bytes 4-5 of
     * a STOP notification, and set to REMfinish when a remote transfer ends.
     */
    public int rem_sts = -1;

    /**
     * what codes for msg_hndlr; each post helper below uses one of them so every listener call is
     * made on the main looper.
     */
    private final int sBLE_MSG_HNDLR_STATE_CHANGE = 1;
    private final int sBLE_MSG_HNDLR_NOTIF = 3;
    private final int sBLE_MSG_HNDLR_BATT = 5;
    private final int sBLE_MSG_HNDLR_REM_STT = 6;

    /**
     * Runs on the main looper, so listener methods are called on the UI thread even when the post
     * came from a binder callback or from the Timer thread.
     */
    private final Handler msg_hndlr = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            // With no main listener set, every message is dropped, including remote-state messages
            // meant for sRemCB.
            if (sCB == null) return;

            switch (msg.what) {
                case sBLE_MSG_HNDLR_STATE_CHANGE:
                    if (sCB != null) {
                        String sAddress = "";
                        // The address is read from sDev when the message is handled, so it is the
                        // device of the latest scan match, or empty if nothing has matched yet.
                        if (sDev != null) sAddress = sDev.getAddress();
                        sCB.onSDbleStateChange(msg.arg1, sAddress);
                    }
                    break;

                case sBLE_MSG_HNDLR_NOTIF:
                    if (sCB != null) {
                        // A true return sets the NOTIF_SET bit, which stops sConChkDev from
                        // posting more background RSSI notices until ManagerInit or setBackGroud
                        // clears the bit.
                        if (sCB.onSDbleNotification(msg.arg1)) {
                            sFLGstatus |= sFlgN_SSC_NOTIF_SET;
                        }
                    }
                    break;

                case sBLE_MSG_HNDLR_BATT:
                    if (sCB != null) {
                        int[] INT_ary;
                        // obj is the three-element array built by sPostBatt, in the order percent,
                        // in, out.
                        INT_ary = (int[]) msg.obj;
                        sCB.onSDbleBatt(INT_ary[0], INT_ary[1], INT_ary[2]);
                    }
                    break;

                case sBLE_MSG_HNDLR_REM_STT:
                    if (sRemCB != null) {
                        // arg1 carries the sMode value from when the message was posted, while
                        // rem_sts is read when the message is handled.
                        sRemCB.onSDbleRemState(rem_sts, msg.arg1);
                    }
                    break;
            }
        }
    };

    /**
     * In the three remote-style modes, general state changes are suppressed here, so those modes
     * learn their outcome only through rem_sts and sPostRemStateChange.
     */
    private void sPostStateChange(int stt) {
        // modes 1, 3 and 4 report through sPostRemStateChange
        if (sMode == SDSGbleConst.sMode_sb6310 || sMode == SDSGbleConst.sMode_tp2000 || sMode == SDSGbleConst.sMode_rm9000) {
        } else {
            // arg2 is unused and stays 0.
            msg_hndlr.obtainMessage(sBLE_MSG_HNDLR_STATE_CHANGE, stt, 0, null).sendToTarget();
        }
    }

    private void sPostNotif(int NotifPar) {
        msg_hndlr.obtainMessage(sBLE_MSG_HNDLR_NOTIF, NotifPar, 0, null).sendToTarget();
    }

    /**
     * Packs the three battery values into one array, so they reach onSDbleBatt together in one
     * main-thread message.
     */
    private void sPostBatt(int bat_pc, int bat_in, int bat_out) {
        int[] INT_ary = new int[3];

        INT_ary[0] = bat_pc;
        INT_ary[1] = bat_in;
        INT_ary[2] = bat_out;
        msg_hndlr.obtainMessage(sBLE_MSG_HNDLR_BATT, 0, 0, INT_ary).sendToTarget();
    }

    /**
     * Sends the current mode as arg1, and the handler pairs it with rem_sts.
     */
    private void sPostRemStateChange() {
        msg_hndlr.obtainMessage(sBLE_MSG_HNDLR_REM_STT, sMode, 0, null).sendToTarget();
    }

    /**
     * Teardown runs only when the garbage collector finalizes this object, so GATT and scan
     * resources are held until then unless the link is closed earlier.
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            super.finalize();
        } finally {
            sDestruction();
        }
    }

    /**
     * Stops any running scan, closes GATT and drops every reference. Afterwards sConf, sConfRem
     * and sFirst are null, so this instance cannot run another connection.
     */
    private void sDestruction() {
        if ((sFLGstatus & sFlgS_SSC_SCAN) != 0) {
            StopScan();
        }

        // The GATT handle is closed under mLock before the flags are cleared, so a callback that
        // races with teardown sees null handles.
        sGatt_Close();
        sDev = null;
        sAdptr = null;
        sMngr = null;
        sActvty = null;
        sDevConfId = -1;
        sFLGstatus = 0;

        if (save_sec != null) save_sec = null;
        if (sSndUsrData != null) sSndUsrData = null;
        if (sRcvUsrData != null) sRcvUsrData = null;
        sCB = null;
        sRemCB = null;
        // sConf is always non-null up to this point because the constructor creates it.
        sConf.set = null;
        sConf = null;
        sFirst = null;

        // remConf exists only after connect was given a registered phone configuration, so it is
        // checked before its radio arrays are released.
        if (sConfRem != null) {
            if (sConfRem.set != null) {
                sConfRem.set.rem_button = null;
                sConfRem.set.rem_uniqID = null;
                sConfRem.set = null;
            }
            sConfRem._remConf_bytes = null;

            if (sConfRem.remConf != null) {
                sConfRem.remConf.radio.send_length = null;
                sConfRem.remConf.radio.chipConf = null;
                sConfRem.remConf = null;
            }
        }
        sConfRem = null;

        if (sSendTmp != null) sSendTmp = null;
    }

    private SDSGbleCallbacks sCB = null;
    private SDSGbleRemStateCallbacks sRemCB = null;

    /**
     * Fixes the model-specific timing index once and builds default configuration objects.
     * ManagerInit must still run before any connect, because sAdptr stays null until then and
     * StartScan returns early without it.
     */
    SDSGbleCtrl(Activity actvty, final SDSGbleCallbacks cb, boolean logEnable) {
        sActvty = actvty;
        sLogEnb = logEnable;

        sCB = cb;
        sDevConfId = sGetDevBleConfID();
        sFLGstatus = 0;

        sConf = new sscSGconf();
        sConf.set = new sscSGconfSet();
        // setDef_sscSGconf fills the object it is given and returns that same object.
        sConf.set = setDef_sscSGconf(sConf.set);

        sConfRem = new sscSGconf_Rem();
        sConfRem.set = new sscSGconfSet_Rem();
        setDef_sscSGconfRem();

        sFirst = new sscSGfirst();
    }

    /**
     * Registers the listener for remote-state messages; those are posted only in the remote,
     * bridge and transponder modes.
     */
    public void setBleRemCBs(SDSGbleRemStateCallbacks c) {
        sRemCB = c;
    }

    private void sLogStr(String l) {
        if (sLogEnb) Log.d("norneria", l);
    }

    public static final float sCOUNT2CM = 50.0f;
    /**
     * Write indices into Cur_currnt and Cur_count for the up and down directions. The UP, DOWN,
     * Default and Reset commands reset both, and each current-data notification advances one of
     * them by 5.
     */
    public int sUPcount, sDOWNcount;
    /**
     * When registered for adapter state broadcasts, it keeps the ADPT bit in step with the adapter
     * and reports on and off as state changes.
     */
    BroadcastReceiver mBLreceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothAdapter.ACTION_STATE_CHANGED == Objects.requireNonNull(intent.getAction())) {
                switch (Objects.requireNonNull(intent.getExtras()).getInt(BluetoothAdapter.EXTRA_STATE)) {
                    case BluetoothAdapter.STATE_OFF:
                        // sFlgB_ALLOK equals the ADPT bit, so turning the adapter off makes every
                        // connect method return false until the adapter comes back on or
                        // ManagerInit runs again.
                        sFLGstatus &= (~sFlgB_ALLOK);
                        sPostStateChange(sdBLEstate.sdBLEstateOff);
                        break;

                    case BluetoothAdapter.STATE_ON:
                        sFLGstatus |= sFlgB_ADPT;
                        sPostStateChange(sdBLEstate.sdBLEstateOn);
                        break;

                    default:
                        break;
                }
            }
        }
    };

    /**
     * Index into the per-model timing tables, from 0 to 10; 10 selects the default last column
     * when the device model is not listed.
     */
    private int sDevConfId = -1;
    private final String DevStr_Nexus7 = "Nexus 7";
    private final String DevStr_HWV31 = "HWV31";
    private final String DevStr_WAS_LX2J = "WAS-LX2J";
    private final String DevStr_PLA_LX2J = "PRA-LX2";
    private final String DevStr_VNS_L22J = "VNS-L22J";
    private final String DevStr_ANE_LX2J = "ANE-LX2J";
    private final String DevStr_HWV32 = "HWV32";
    private final String DevStr_MAR_LX2J = "MAR-LX2J";
    private final String DevStr_HWV33 = "HWV33";
    private final String DevStr_HWU36 = "HWU36";

    /**
     * The trailing null ends the model search, and the index reached at that point, 10, lines up
     * with the last entry of each 11-entry timing table.
     */
    private final String[] DevStr = {DevStr_Nexus7, DevStr_HWV31, DevStr_WAS_LX2J,
            DevStr_PLA_LX2J, DevStr_VNS_L22J, DevStr_ANE_LX2J, DevStr_HWV32, DevStr_MAR_LX2J, DevStr_HWV33, DevStr_HWU36, null

    };

    /**
     * Millisecond delay that sReStart waits before it retries after a failed or dropped connection
     * attempt.
     */
    private final int[] BLEscanRestartWait = {900, 600, 600, 600, 600, 700, 700, 700, 700, 700, 400};    // 開発機種・端末毎の遅延処理時間
    /**
     * Millisecond delay between a scan match and connectGatt on SDK 31 and below.
     */
    private final int[] BLEconnGattWait = {700, 40, 40, 40, 40, 40, 40, 40, 40, 40, 20};
    /**
     * Millisecond timeout for the one-shot scan and connect timer set by SetConnTmoTmr.
     */
    private final int[] BLEconnTmo = {7000, 9000, 9000, 9000, 9000, 15000, 15000, 15000, 15000, 15000, 10000};

    /**
     * Linear search of Build.MODEL against the table. A model equal to the third string yields 2,
     * which selects restart 600, GATT wait 40 and timeout 9000. A model that is not listed passes
     * all ten strings, stops at the null with i equal to 10, and gets 400, 20 and 10000.
     */
    private int sGetDevBleConfID() {
        int i;

        // 端末のモデル種別を取得し、機種毎にidを取得する
        String model = android.os.Build.MODEL;

        sLogStr("model:" + model);
        i = 0;

        for (String TStr : DevStr) {
            if (TStr == null) break;

            if (TStr.equals(model)) {
                break;
            } else {
                i++;
            }
        }
        return i;
    }

    /**
     * Returns -1 for an index outside the table; sDestruction sets sDevConfId to -1, so the same
     * lookup after teardown would fall into this case.
     */
    private int sGetDevBLEscanRestartWait(int sDevID) {
        if ((BLEscanRestartWait.length - 1) >= sDevID) {
            if (0 <= sDevID) {
                return BLEscanRestartWait[sDevID];
            }
        }
        return -1;
    }

    private int sGetDevBLEconnGattWait(int sDevID) {
        if ((BLEconnGattWait.length - 1) >= sDevID) {
            if (0 <= sDevID) {
                return BLEconnGattWait[sDevID];
            }
        }
        return -1;
    }

    /**
     * Each time the timeout timer is armed, this also sends the matched model string to the debug
     * log callback; for the default index the entry is null and nothing is logged.
     */
    private int sGetDevBLEconnTmo(int sDevID) {
        if ((BLEconnTmo.length - 1) >= sDevID) {
            if (0 <= sDevID) {
                if (DevStr[sDevID] != null) {
                    sCB.onSDbleDbgLog("MDL:" + DevStr[sDevID]);
                }
                return BLEconnTmo[sDevID];
            }
        }
        return -1;
    }

    private BluetoothManager sMngr = null;
    private BluetoothAdapter sAdptr = null;

    /**
     * Device taken from the scan result that matched; connectGatt is called on it and its address
     * goes into state reports.
     */
    private BluetoothDevice sDev = null;
    /**
     * Handle returned by connectGatt, held until service discovery succeeds; sTmoProc and sReStart
     * close it, and the connect callback calls discoverServices on it.
     */
    private BluetoothGatt s_tGatt = null;
    /**
     * Established handle, set only once the service is found. Every write goes through it, and a
     * non-null value tells the disconnect callback that a working link has dropped.
     */
    private BluetoothGatt sGatt = null;
    /**
     * Handle last seen in a callback; it is cleared on disconnect and used to disconnect when
     * service discovery fails.
     */
    private BluetoothGatt tGatt = null;
    private BluetoothGattCharacteristic sGattChar_Cmd = null;
    private BluetoothGattCharacteristic sGattChar_Data = null;
    private BluetoothGattCharacteristic sGattChar_Batt = null;
    /**
     * True from the moment connectGatt is requested until the first connection-state callback;
     * sTmoProc uses it to pick its cleanup path.
     */
    private boolean sIsConnGatt = false;
    /**
     * True from a successful connect until the service is found, marking the discovery phase for
     * sTmoProc.
     */
    private boolean sIsGattSearch = false;


    private Timer sTrmChkTmr = null;
    private Timer sConnTmoTmr = null;
    /**
     * Time at which background mode began; sConChkDev posts no RSSI notice until BG_DELAY_TIMER,
     * 5000 ms, has passed since then.
     */
    private long sBG_time = 0;
    private final long BG_DELAY_TIMER = 5000;

    /**
     * The connect methods copy exactly this many bytes of the caller's key, so a shorter key array
     * makes System.arraycopy throw.
     */
    public final int sSEC_KEY_SIZ = 32;
    private byte[] sSEC_KEY = new byte[sSEC_KEY_SIZ];
    /**
     * UUID bytes matched against advertised services, filled by sMakeUUID or copied from
     * uuid128rem, and turned into text by ConvByteArrayToStringUUID.
     */
    private final byte[] sUUID128 = new byte[16];
    /**
     * Optional service UUID string for the scan filter; StartScan sets it from its argument, so
     * every call shown leaves it null.
     */
    private String sFltr_uuid128 = "";
    private BluetoothGattCallback sGattCallback = null;
    /**
     * Set once the battery notification descriptor write is accepted in rm8000 mode; it stops
     * getBatt and read errors from enabling notification again.
     */
    private boolean sSetBattNotif = false;
    /**
     * Posts sequencing steps and delays to the main thread, separately from the listener handler.
     */
    private final Handler mHndlr = new Handler(Looper.getMainLooper());
    /**
     * Current protocol step. sSend_Cmd writes it, and the write and notification callbacks branch
     * on it to decide what comes next.
     */
    private short sSSCcommand = SDSGbleConst.sscCMD_SSC_INI;
    /**
     * Remembers the command that opened a transfer, so that the handling of USER_END can tell
     * which transfer just ended.
     */
    private short sSSCcommand_r = SDSGbleConst.sscCMD_SSC_INI;
    /**
     * Counter passed to sscBLEdataCoding and replaced by its return value; service discovery
     * resets it to 0 in the sb6310 and rm9000 modes.
     */
    private int sha_cnt;
    /**
     * Outgoing payload, streamed in chunks from sUserDatPnt while sUserDatLen bytes remain.
     */
    private byte[] sSndUsrData = null;
    /**
     * Incoming configuration buffer, sized to sConf.length() and filled by data notifications
     * while the step is USER_NEXT.
     */
    private byte[] sRcvUsrData = null;
    private int sUserDatPnt;
    private int sUserDatLen;
    /**
     * Write offset and byte count for sRcvUsrData; USER_END applies the data only when the count
     * equals sConf.length().
     */
    private int sRcvUserPnt, sRcvUserLen;

    /**
     * Connection-check packet. The first 16 bytes come from sscHARF128; sSendConnCheck fills bytes
     * 16-19 with the pass-code field and sends all 20, while the remote modes send only the first
     * 16.
     */
    private byte[] sConnCheck = new byte[20];
    /**
     * Copy of the 32-byte key used by the remote and bridge handshake; sRND256 gets the output of
     * sscSHA256 over it and is later passed to sscBLEdataCoding.
     */
    private byte[] sSEC256 = new byte[32];
    private byte[] sSEC256t = new byte[32];
    private byte[] sRND256 = new byte[32];
    /**
     * UUID derived from the key by connect_r_z before it is copied into sUUID128.
     */
    private final byte[] uuid128rem = new byte[16];

    // 0: connect, 1: remote, 2: connect with phone config, 3: transponder, 4: zBRIDGE
    private int sMode = -1;
    private byte[] save_sec = null;
    /**
     * Pass code from connect; the value -1 is sent as it is, and the transponder connect sets it
     * to -2147483647.
     */
    private long sPassCode = 0;

    /**
     * Bit set shared by scanning, GATT, background and direction logic; the bit values are
     * declared here and further down.
     */
    public int sFLGstatus = 0;
    /**
     * Set while a scan is running; StartScan and sReStartScan refuse to start a second one while
     * it is set.
     */
    private static final int sFlgS_SSC_SCAN = 0x1;
    private static final int sFlgS_SSC_STOP = 0x2;
    /**
     * Set between a successful GATT connect and a disconnect or timeout; sGattChar_SetNotif does
     * nothing while it is clear.
     */
    private static final int sFlgB_GATT_CONN = 0x4;
    private static final int sFlgB_ADPT = 0x1000;
    // current samples are stored in the up buffer while set
    private static final int sFlgS_UP_DIR = 0x2000;

    private static final int sFlgS_PHN_ENB = 0x4000;

    /**
     * Current samples and their counts, filled by data notifications at the indices sUPcount and
     * sDOWNcount; writes are bounded by the array lengths.
     */
    public int[] Cur_currnt = new int[SDSGbleConst.sMAX_CURRENT_NN];
    public short[] Cur_count = new short[SDSGbleConst.sMAX_CURRENT_NN];

    /**
     * The two flags settle a race between the command-descriptor write finishing and the first
     * command notification arriving: whichever event comes second calls sSendConnCheck. StartScan
     * clears both.
     */
    private boolean CmdNotifEndFlg = false;
    private boolean RcvFirstFlg = false;

    /**
     * Serializes changes to the GATT handles between main-thread runnables, the Timer thread in
     * sTmoProc and the binder callbacks.
     */
    private final Object mLock = new Object();

    /**
     * Native routines from the libraries loaded in the static block; the code treats the first
     * array argument of each void routine as its output buffer.
     */
    public static native void sscHARF128(byte[] out128, byte[] sec256);

    public static native void sscSHA256(byte[] nl, byte[] challenge, int challenge_len);

    public static native void sscBLEconnectCheck(byte[] sConnID, byte[] sec_key, byte[] rand);

    public static native int sscBLEdataCoding(int sha_cnt, byte[] bRND256, byte[] sSndUsrData, int len, int kk);

    public static native void sgMakeSH256fromHashRandom(byte[] output, int seed, byte[] cmp);

    public static native void sgMakeConnChkCode(byte[] indata, byte[] rnd, byte[] outdata, int len1, int len2);

    public static native long sgConvToUINT32t(byte[] indata);

    /**
     * Copies in reversed; with size 16, out[0] gets in[15] and out[15] gets in[0], and any bytes
     * of in beyond size are ignored.
     */
    private void sReverse(byte[] out, byte[] in, int size) {
        int i;
        for (i = 0; i < size; i++) {
            out[i] = in[size - i - 1];
        }
    }

    /**
     * Runs the key through sscSHA256 into a 32-byte buffer, then reverses the first 16 bytes of
     * that buffer into sUUID128.
     */
    private void sMakeUUID(byte[] sSEC_KEY, byte[] sUUID128) {
        byte[] tmpSEC = new byte[32];
        sscSHA256(tmpSEC, sSEC_KEY, 32);
        sscHARF128(null, tmpSEC);
        sReverse(sUUID128, tmpSEC, 16);
    }

    /**
     * Writes 16 bytes as uppercase hex in UUID layout. A nibble ORed with 0x30 gives '0'-'9' for
     * 0-9; values 10-15 give 0x3A-0x3F, and adding 7 turns these into 'A'-'F'. The byte 0x3C
     * becomes "3C", and dashes after bytes 3, 5, 7 and 9 give the 8-4-4-4-12 form.
     */
    private String ConvByteArrayToStringUUID(byte[] sUUID128) {
        byte[] hx = new byte[2];
        int i;
        int asc;
        StringBuilder sb = new StringBuilder();

        for (i = 0; i < 16; i++) {
            asc = ((sUUID128[i] >> 4) & 0x0f) | 0x30;
            if (0x39 < asc) {
                asc += 0x7;
            }
            hx[0] = (byte) asc;

            asc = (sUUID128[i] & 0x0f) | 0x30;
            if (0x39 < asc) {
                asc += 0x7;
            }
            hx[1] = (byte) asc;

            String ss = new String(hx);
            sb.append(ss);

            // Byte counts of 4, 2, 2, 2 and 6 match the text form of java.util.UUID, so the string
            // can equal an uppercased ParcelUuid.toString().
            if ((i == 3) || (i == 5) || (i == 7) || (i == 9)) {
                sb.append("-");
            }
        }
        return sb.toString();
    }

    /**
     * The scan settings use a 1000 ms report delay, so results arrive through onBatchScanResults;
     * the single-result and failure callbacks only log.
     */
    private final ScanCallback sScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, final ScanResult result) {
            sLogStr("sScanCallback onScanResult ");
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            if (results != null) {
                for (int i = 0; i < results.size(); i++) {
                    ScanResult listResult = results.get(i);

                    // requireNonNull throws NullPointerException when a result carries no scan
                    // record; results without service UUIDs are skipped.
                    if (Objects.requireNonNull(listResult.getScanRecord()).getServiceUuids() != null) {
                        if (sConChkDev(listResult.getScanRecord().getServiceUuids(), listResult.getScanRecord().getDeviceName(), listResult.getRssi())) {  // デバイス一致・接続中以外で接続開始します。
                            sCB.onSDbleDbgLog("b found");
                            // The first matching result stops the scan before connecting, and the
                            // return below ignores any later results in the same batch.
                            StopScan();
                            sDev = listResult.getDevice();

                            // On SDK 31 and below, connectGatt is delayed by the per-model wait;
                            // newer SDKs connect straight away on the callback thread.
                            if (31 >= Build.VERSION.SDK_INT) {
                                mHndlr.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // The lock keeps this connect from running at the same
                                            // time as sTmoProc cleanup on the Timer thread.
                                            synchronized (mLock) {
                                                sIsConnGatt = true;
                                                tGatt = null;
                                                sBleGattConn();
                                            }
                                        } catch (Exception e) {
                                            sLogStr("sConnGattHandler.postDelayed Exception");
                                        }
                                    }
                                }, sGetDevBLEconnGattWait(sDevConfId));
                            } else {
                                sIsConnGatt = true;
                                tGatt = null;
                                sBleGattConn();
                            }
                            return;
                        }
                    }
                }
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            sLogStr("sScanCallback onScanFailed ");
        }
    };

    /**
     * Runs on the Timer thread when the scan or connect time runs out. While scanning, it stops
     * the scan on the main thread and reports NO_DEVICE, or TIMEOUT in the remote modes. Otherwise
     * it closes whichever GATT handle is pending, clears the connect bit, and reports TIMEOUT or
     * INVALID.
     */
    private void sTmoProc() {
        if ((sFLGstatus & sFlgS_SSC_SCAN) != 0) {

            sLogStr("sTmoProc scanning");

            mHndlr.post(new Runnable() {
                @Override
                public void run() {
                    StopScan();
                    sPostStateChange(sdBLEstate.sdBLEstateNO_DEVICE);
                    // NO_DEVICE is suppressed in the remote modes by sPostStateChange, so those
                    // modes get TIMEOUT through the remote-state path instead.
                    if ((sMode == SDSGbleConst.sMode_sb6310) || (sMode == SDSGbleConst.sMode_tp2000) || (sMode == SDSGbleConst.sMode_rm9000)) {
                        rem_sts = sdBLEstate.sdBLEstateTIMEOUT;
                        sPostRemStateChange();
                    }
                }
            });
        } else {
            sLogStr("sTmoProc no scanning");

            synchronized (mLock) {
                try {
                    // A connect that is still pending gets both disconnect and close; during
                    // discovery, only close is called, and only when a connect callback has
                    // already stored tGatt.
                    if (sIsConnGatt) {
                        if (s_tGatt != null) {
                            s_tGatt.disconnect();
                            s_tGatt.close();
                            s_tGatt = null;
                        }
                    } else if (sIsGattSearch) {
                        if (s_tGatt != null) {
                            if ((sFLGstatus & sFlgB_GATT_CONN) != 0) {
                                if (tGatt != null) {
                                    s_tGatt.close();
                                    s_tGatt = null;
                                }
                            }
                        }
                    } else {
                        sLogStr("sTmoProc gatt etc");
                    }
                } catch (Exception e) {
                }
            }

            // Clearing the bit makes any notification retries that are still queued return early.
            sFLGstatus &= (~sFlgB_GATT_CONN);

            if ((sMode == SDSGbleConst.sMode_sb6310) || (sMode == SDSGbleConst.sMode_tp2000) || (sMode == SDSGbleConst.sMode_rm9000)) {
                rem_sts = sdBLEstate.sdBLEstateTIMEOUT;
                sPostRemStateChange();
            } else {
                sPostStateChange(sdBLEstate.sdBLEstateINVALID);
            }
        }
    }

    /**
     * Replaces any armed timer with a daemon Timer, so a stale timeout cannot fire for a later
     * attempt and the thread does not keep the process alive.
     */
    private void SetConnTmoTmr() {
        ClrConnTmoTmr();

        sConnTmoTmr = new Timer(true);
        TimerTask ctmrTask = new TimerTask() {
            @Override
            public void run() {
                sCB.onSDbleDbgLog("b tmo conn");
                sTmoProc();
            }
        };
        // One-shot delay taken from the model table, for example 10000 ms on an unlisted model.
        sConnTmoTmr.schedule(ctmrTask, sGetDevBLEconnTmo(sDevConfId));
    }

    /**
     * Called once both characteristics are found, so the handshake itself runs without a deadline.
     */
    private void ClrConnTmoTmr() {
        if (sConnTmoTmr != null) {
            sConnTmoTmr.cancel();
            sConnTmoTmr = null;
        }
    }


    private void sClrTrmChkTmr() {
        if (sTrmChkTmr != null) {
            sTrmChkTmr.cancel();
            sTrmChkTmr = null;
        }
    }

    /**
     * Only requests a disconnect; the handle is closed later by sDisconnProc when the callback
     * reports STATE_DISCONNECTED.
     */
    private void DevDisconn() {
        if (sGatt != null) {
            sCB.onSDbleDbgLog("b discon");
            sGatt.disconnect();
        }
    }

    /**
     * Uppercases each advertised UUID with the default locale and returns true on the first one
     * equal to chk_uuid, which ConvByteArrayToStringUUID already produces in uppercase.
     */
    private boolean sUuidCheck(List<ParcelUuid> uuids, String chk_uuid) {
        for (ParcelUuid uuid : uuids) {
            String uuid2 = uuid.toString();
            uuid2 = uuid2.toUpperCase(Locale.getDefault());

            if (chk_uuid.equals(uuid2)) return true;
        }
        return false;
    }

    /**
     * Holds the bytes of the latest write; on SDK 33 and above the posted runnable reads this
     * field when it runs rather than when it is posted.
     */
    private byte[] sSendTmp = null;

    /**
     * A positive size copies the first size bytes, so sending sConnCheck with 16 sends 16 of its
     * 20 bytes. A size of 0 sends the whole array that was passed.
     */
    private void sSend(final BluetoothGatt bleGatt, final BluetoothGattCharacteristic bleGattChar, byte[] data, int size) {
        if (sSendTmp != null) sSendTmp = null;
        if (size > 0) {
            sSendTmp = new byte[size];
            System.arraycopy(data, 0, sSendTmp, 0, size);
        } else {
            sSendTmp = data;
        }

        // SDK 33 and above use the writeCharacteristic overload that takes the value, posted to
        // the main thread; older SDKs store the value on the characteristic and write on the
        // caller's thread.
        if (33 <= Build.VERSION.SDK_INT) {
            Handler hnd = new Handler(Looper.getMainLooper());
            hnd.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        bleGatt.writeCharacteristic(bleGattChar, sSendTmp, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                    } catch (RuntimeException e) {
                        Log.e("norneria", "wr char e1");
                        System.out.println(e);
                    }
                }
            });
        } else {
            try {
                bleGattChar.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                bleGattChar.setValue(sSendTmp);
                bleGatt.writeCharacteristic(bleGattChar);
            } catch (RuntimeException e) {
                Log.e("norneria", "wr char e2");
                System.out.println(e);
            }
        }
    }

    /**
     * Sends only the two-byte little-endian command, so a command of 0x0102 goes out as 02 01;
     * nothing is sent before sGatt and the command characteristic exist.
     */
    private void sSend_Cmd() {
        if (sGatt != null) {
            if (sGattChar_Cmd != null) {
                byte[] dat;
                ByteBuffer bb = ByteBuffer.allocate(Short.SIZE / Byte.SIZE);
                bb.order(ByteOrder.LITTLE_ENDIAN);
                bb.putShort(sSSCcommand);
                dat = bb.array();
                sSend(sGatt, sGattChar_Cmd, dat, 0);
            }
        }
    }

    /**
     * Same two-byte header followed by the whole payload in one write; button commands use this
     * form and have no data phase.
     */
    private void sSend_Cmd(byte[] data) {
        if (sGatt != null && sGattChar_Cmd != null) {
            ByteBuffer bb = ByteBuffer.allocate(Short.SIZE / Byte.SIZE);
            bb.order(ByteOrder.LITTLE_ENDIAN);
            bb.putShort(sSSCcommand);

            byte[] cmdData = new byte[bb.array().length + data.length];
            System.arraycopy(bb.array(), 0, cmdData, 0, bb.array().length);
            System.arraycopy(data, 0, cmdData, bb.array().length, data.length);

            sSend(sGatt, sGattChar_Cmd, cmdData, 0);
        } else {
            sLogStr("sSend_Cmd2 sGatt=null");
        }
    }

    /**
     * Closes and clears the established handle and all characteristic references under mLock, so
     * callbacks never use a closed handle through these fields.
     */
    private void sGatt_Close() {
        synchronized (mLock) {
            if (sGatt != null) {
                sGatt.close();
                sGatt = null;
            }

            if (sGattCallback != null) sGattCallback = null;

            sGatt = null;
            sGattChar_Cmd = null;
            sGattChar_Data = null;
            sGattChar_Batt = null;
        }
    }

    /**
     * Only for a live connection and a characteristic that has both READ and WRITE properties:
     * enables notification locally, then writes the enable value to the configuration descriptor.
     * A failed write on the data or command characteristic is retried after 50 ms, or 10 ms above
     * SDK 31, until it succeeds or the connect bit is cleared.
     */
    private void sGattChar_SetNotif(final BluetoothGatt gatt, final BluetoothGattCharacteristic gattChar) {
        int prop;
        BluetoothGattDescriptor desc;
        boolean ret_ste = false;

        try {
            if ((sFLGstatus & sFlgB_GATT_CONN) == 0) return;
            prop = gattChar.getProperties();
            if ((prop & (BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE))
                    == (BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE)) {
                // set Notification on
                ret_ste = gatt.setCharacteristicNotification(gattChar, true);
                if (ret_ste == false) {
                    sLogStr("sBleGattaCharCheck Notification Not Register");
                }

                desc = gattChar.getDescriptor(UUID.fromString(SDSGbleConst._sscCHAR_DESC_CONF_UUID));
                if (desc != null) {
                    int ret = 0;
                    try {
                        if (33 <= Build.VERSION.SDK_INT) {
                            // On SDK 33 and above writeDescriptor returns a status code, and 0 is
                            // the success code.
                            ret = gatt.writeDescriptor(desc, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                            if (ret == 0) {
                                ret_ste = true;
                            } else {
                                ret_ste = false;
                            }
                        } else {
                            desc.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                            ret_ste = gatt.writeDescriptor(desc);
                        }

                        if (ret_ste != true) {
                            if ((sFLGstatus & sFlgB_GATT_CONN) != 0) {
                                if (sGattChar_Cmd.equals(gattChar)) {
                                    long plus_tm = 50;
                                    if (31 < Build.VERSION.SDK_INT) {
                                        plus_tm = 10;
                                    }
                                    mHndlr.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The retry reads sGatt and sGattChar_Cmd again when
                                            // it runs, so it follows the current connection rather
                                            // than the one that failed.
                                            sGattChar_SetNotif(sGatt, sGattChar_Cmd);
                                        }
                                    }, plus_tm);
                                } else if (sGattChar_Data.equals(gattChar)) {
                                    sCB.onSDbleDbgLog("b notf ng d");
                                    long plus_tm = 50;
                                    if (31 < Build.VERSION.SDK_INT) {
                                        plus_tm = 10;
                                    }
                                    mHndlr.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            sGattChar_SetNotif(sGatt, sGattChar_Data);
                                        }
                                    }, plus_tm);
                                } else {
                                    sCB.onSDbleDbgLog("b notf ng e");
                                }
                            }
                        } else {
                            // A successful descriptor write for the battery characteristic in
                            // rm8000 mode records that battery notification is on.
                            if (sMode == SDSGbleConst.sMode_rm8000) {
                                if (sGattChar_Batt != null) {
                                    if (sGattChar_Batt.equals(gattChar)) {
                                        sCB.onSDbleDbgLog("b notif b ok");
                                        sSetBattNotif = true;
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        sLogStr("sBleGattaCharCheck retry exception");
                    }
                } else {
                    sLogStr("sBleGattaCharCheck  Not exist descripterUUID");
                }
            }
        } catch (Exception e) {
            sLogStr("sBleGattaCharCheck  Exception");
        }
    }

    /**
     * Clears the connect bit and its timer, then on the main thread closes GATT and reports after
     * a mode-specific pause: 1300 ms for rm6100, 10 ms for rm8000, 900 ms otherwise. The remote
     * modes post their rem_sts; other modes post DISCONNCT.
     */
    private void sDisconnProc() {
        sFLGstatus &= (~sFlgB_GATT_CONN);

        sClrTrmChkTmr();

        mHndlr.post(new Runnable() {
            @Override
            public void run() {
                long dly_tm = 900;

                if (sMode == SDSGbleConst.sMode_rm6100) {
                    dly_tm = 1300;
                } else if (sMode == SDSGbleConst.sMode_rm8000) {
                    dly_tm = 10;
                }

                sGatt_Close();

                mHndlr.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if ((sMode == SDSGbleConst.sMode_sb6310) || (sMode == SDSGbleConst.sMode_tp2000) || (sMode == SDSGbleConst.sMode_rm9000)) {
                            sPostRemStateChange();
                        } else {
                            // A disconnect while the step is still GET_FIRST, which sSendConnCheck
                            // sets, means the check was not accepted. SECURITY or DISCONNCT_T2 is
                            // posted first, followed by DISCONNCT.
                            if (sSSCcommand == sdSSCsgCommand.sscCMD_SG_GET_FIRST) {
                                if ((sFLGstatus & sFlgS_PHN_ENB) == 0) {
                                    sPostStateChange(sdBLEstate.sdBLEstateSECURITY);
                                } else {
                                    sPostStateChange(sdBLEstate.sdBLEstateDISCONNCT_T2);
                                }
                            }
                            sPostStateChange(sdBLEstate.sdBLEstateDISCONNCT);
                        }
                    }
                }, dly_tm);
            }
        });
    }

    /**
     * In rm6100 mode, bit 2 or bit 4 of sFirst.flag disconnects and reports MOTER_ON or OBSTACLES
     * instead of sending. Otherwise it builds the 20-byte check from the key and sFirst.sRND16 and
     * writes it on the command characteristic, moving the step to GET_FIRST.
     */
    private void sSendConnCheck() {
        byte[] sec = new byte[32];

        if (sMode == SDSGbleConst.sMode_rm6100) {
            if ((sFirst.flag & 2) != 0) {
                DevDisconn();
                sPostStateChange(sdBLEstate.sdBLEStateMOTER_ON);
                return;
            } else if ((sFirst.flag & 4) != 0) {
                DevDisconn();
                sPostStateChange(sdBLEstate.sdBLEStateOBSTACLES);
                return;
            }
        }

        sSSCcommand = sdSSCsgCommand.sscCMD_SG_GET_FIRST;

        sgMakeConnChkCode(sSEC_KEY, sFirst.sRND16, sec, 32, 16);
        sscHARF128(sConnCheck, sec);

        // Bytes 16-19 hold the pass code as is when it is -1 or when bit 0 of sFirst.flag is
        // clear; when bit 0 is set they hold a value derived from sRND16 and the pass code.
        if (sPassCode == -1) {
            byte[] tmp16 = SDdevEnbIntent.sConv_LongTo4Bytes(sPassCode);
            System.arraycopy(tmp16, 0, sConnCheck, 16, 4);
        } else if ((sFirst.flag & 1) != 0) {
            long ttmp16;

            byte[] tmp16 = SDdevEnbIntent.sConv_LongTo4Bytes(sPassCode);
            sgMakeConnChkCode(sFirst.sRND16, tmp16, sec, 16, 4);
            ttmp16 = sgConvToUINT32t(sec);
            // A derived value of -1 becomes -2, so only the branch that sends the code as is ever
            // puts -1 in this field.
            if (ttmp16 == -1) {
                ttmp16 = -2;
            }
            tmp16 = SDdevEnbIntent.sConv_LongTo4Bytes(ttmp16);
            System.arraycopy(tmp16, 0, sConnCheck, 16, 4);
        } else {
            byte[] tmp16 = SDdevEnbIntent.sConv_LongTo4Bytes(sPassCode);
            System.arraycopy(tmp16, 0, sConnCheck, 16, 4);
        }

        sSend(sGatt, sGattChar_Cmd, sConnCheck, sConnCheck.length);
        // In transponder mode the step becomes USER_START, so the write confirmation for this
        // check starts streaming the 32-byte payload.
        if (sMode == SDSGbleConst.sMode_tp2000) {
            sSSCcommand = SDSGbleConst.sscCMD_USER_START;
        }
    }


    /**
     * In background mode, returns false so nothing connects; it only posts the RSSI once 5000 ms
     * have passed, the name is the garage name and NOTIF_SET is clear. In the foreground, the name
     * expected for the mode must match, and the result is true only when the derived UUID is among
     * those advertised.
     */
    private boolean sConChkDev(List<ParcelUuid> uuids, String devStr, int rssi) {
        boolean ret = false;
        String sDevName = SDSGbleConst.sscBLE_NAME_GARAGE;

        if (devStr == null) return ret;
        if ((sFLGstatus & sFlgB_SSC_BK) != 0) {
            if (System.currentTimeMillis() >= (sBG_time + BG_DELAY_TIMER)) {
                if (SDSGbleConst.sscBLE_NAME_GARAGE.equals(devStr)) {
                    if ((sFLGstatus & sFlgN_SSC_NOTIF_SET) == 0) {
                        sPostNotif(rssi);
                    }
                }
            }
        } else {
            if ((sMode == SDSGbleConst.sMode_sb6310) || (sMode == SDSGbleConst.sMode_rm9000)) {
                sDevName = SDSGbleConst.sscBLE_NAME_RMT;
            } else if (sMode == SDSGbleConst.sMode_rm8000) {
                sDevName = SDSGbleConst.sscBLE_NAME_REPEATER;
            }

            if (!sDevName.equals(devStr)) {
                Log.e("norneria", "mismatch devname");
                return false;
            }

            String uuid128Str = ConvByteArrayToStringUUID(sUUID128);

            ret = sUuidCheck(uuids, uuid128Str);
            if (ret == true) {
                sPostStateChange(sdBLEstate.sdBLEstateFOUND1);
            }
        }
        return ret;
    }

    /**
     * Builds a new callback object for each connect attempt; sBleGattConn installs it.
     */
    private BluetoothGattCallback sGetGattCallback() {
        BluetoothGattCallback BLEcb;

        BLEcb = new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                int bond_state;

                // Any connection-state report ends the pending-connect phase that sTmoProc checks.
                sIsConnGatt = false;
                if ((status == BluetoothGatt.GATT_SUCCESS)
                        && (newState == BluetoothProfile.STATE_CONNECTED)) {
                    sFLGstatus |= sFlgB_GATT_CONN;

                    if ((sFLGstatus & sFlgS_PHN_ENB) != 0) {
                        sFLGstatus &= ~sFlgS_SSC_SCAN;
                    }
                    tGatt = gatt;
                    sIsGattSearch = true;
                    sSetBattNotif = false;
                    // Service discovery waits 50 ms, or 1600 ms when the device is already bonded;
                    // it runs on s_tGatt, the handle from connectGatt.
                    bond_state = 50;
                    if (gatt.getDevice().getBondState() == BluetoothDevice.BOND_BONDED) {
                        bond_state = 1600;
                    }

                    mHndlr.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (s_tGatt != null) s_tGatt.discoverServices();
                        }
                    }, bond_state);

                    sCB.onSDbleDbgLog("b cb con");
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    sLogStr("status=" + Integer.toString(status));

                    tGatt = null;
                    sSetBattNotif = false;
                    sFLGstatus &= (~sFlgB_GATT_CONN);

                    // sGatt is non-null only after a successful discovery, so this separates the
                    // drop of a working link from a failed attempt.
                    if (sGatt != null) {  // established state
                        sCB.onSDbleDbgLog("b cb discon");
                        sLogStr("onConnStateChng STATE_DISCONNECTE1");
                        sDisconnProc();
                    } else if (status == SDSGbleConst.BLE_GATT_CONN_FAIL_ESTABLISH) {
                        sCB.onSDbleDbgLog("b cb discon e");
                        sPostStateChange(sdBLEstate.sdBLEstateDISCONNCT_T1);
                        sLogStr("onConnStateChng BLE_GATT_CONN_FAIL_ESTABLISH");
                        sReStart(true);
                    } else {
                        sCB.onSDbleDbgLog("b cb discon t2");
                        sLogStr("onConnStateChng STATE_DISCONNECTED T2");
                        sPostStateChange(sdBLEstate.sdBLEstateDISCONNCT_T2);
                        if ((sFLGstatus & sFlgS_PHN_ENB) != 0) sFLGstatus &= (~(sFlgS_PHN_ENB | sFlgS_SSC_SCAN));
                        sReStart(false);
                    }
                } else {
                    sLogStr("onConnStateChng etc. status=" + newState);
                }
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                BluetoothGattCharacteristic TGattChar;

                // Success requires the service and both the data and command characteristics;
                // otherwise the main thread disconnects the handle and clears every
                // characteristic.
                tGatt = gatt;
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    BluetoothGattService gattServ = null;
                    gattServ = gatt.getService(UUID.fromString(SDSGbleConst._sscSERVICE_UUID));
                    if (gattServ != null) {
                        // The coding counter for the remote and bridge handshake starts again from
                        // 0 on each new link.
                        if ((sMode == SDSGbleConst.sMode_sb6310) || (sMode == SDSGbleConst.sMode_rm9000)) {
                            sha_cnt = 0;
                        }

                        sIsGattSearch = false;
                        s_tGatt = null;
                        sGatt = gatt;

                        // On SDK 31 and below, data notification is enabled first and command
                        // notification 50 ms later; newer SDKs request both at once. The timeout
                        // timer is cleared once both characteristics are found.
                        if (31 >= Build.VERSION.SDK_INT) {
                            TGattChar = gattServ.getCharacteristic(UUID.fromString(SDSGbleConst._sscDATA_CHAR_UUID));
                            if (TGattChar != null) {
                                sGattChar_Data = TGattChar;
                                mHndlr.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        sGattChar_SetNotif(sGatt, sGattChar_Data);
                                    }
                                });
                                TGattChar = gattServ.getCharacteristic(UUID.fromString(SDSGbleConst._sscCMD_CHAR_UUID));
                                if (TGattChar != null) {
                                    sGattChar_Cmd = TGattChar;
                                    mHndlr.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            sGattChar_SetNotif(sGatt, sGattChar_Cmd);
                                        }
                                    }, 50);
                                    ClrConnTmoTmr();
                                    return;
                                } else {
                                    sLogStr("onServicesDiscovered mismatch charUUID:" + SDSGbleConst._sscCMD_CHAR_UUID);
                                }
                            } else {
                                sLogStr("onServicesDiscovered mismatch charUUID:" + SDSGbleConst._sscDATA_CHAR_UUID);
                            }
                        } else {
                            TGattChar = gattServ.getCharacteristic(UUID.fromString(SDSGbleConst._sscDATA_CHAR_UUID));
                            if (TGattChar != null) {
                                sGattChar_Data = TGattChar;
                                TGattChar = gattServ.getCharacteristic(UUID.fromString(SDSGbleConst._sscCMD_CHAR_UUID));
                                if (TGattChar != null) {
                                    sGattChar_Cmd = TGattChar;
                                    sGattChar_SetNotif(sGatt, sGattChar_Data);
                                    sGattChar_SetNotif(sGatt, sGattChar_Cmd);
                                    ClrConnTmoTmr();
                                    return;
                                } else {
                                    sLogStr("onServicesDiscovered mismatch charUUID:" + SDSGbleConst._sscCMD_CHAR_UUID);
                                }
                            } else {
                                sLogStr("onServicesDiscovered mismatch charUUID:" + SDSGbleConst._sscDATA_CHAR_UUID);
                            }
                        }
                    } else {
                        sLogStr("onServicesDiscovered  Not exist BaseService UUID");
                    }

                    mHndlr.post(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (mLock) {
                                sLogStr("mismatched");
                                if (tGatt != null) {
                                    tGatt.disconnect();
                                    tGatt = null;
                                }
                                sGattChar_Cmd = null;
                                sGattChar_Data = null;
                                sGattChar_Batt = null;
                                sGatt = null;
                            }
                        }
                    });
                } else {
                    // A discovery failure status only disconnects; the disconnect callback then
                    // decides whether to restart.
                    sLogStr("onServicesDiscovered mismatched:" + status);
                    mHndlr.post(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (mLock) {
                                if (tGatt != null) {
                                    tGatt.disconnect();
                                    tGatt = null;
                                }
                            }
                        }
                    });
                }
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                // Only the command characteristic's descriptor write moves the handshake on; other
                // descriptor completions, including the data one, are ignored.
                if (status == BluetoothGatt.GATT_SUCCESS) {

                    if (sGattChar_Cmd != null) {
                        if (sGattChar_Cmd.equals(descriptor.getCharacteristic())) {

                            if (RcvFirstFlg == true) {
                                sSendConnCheck();
                            } else if ((sMode == SDSGbleConst.sMode_sb6310) || (sMode == SDSGbleConst.sMode_rm9000)) {
                                mHndlr.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        {
                                            sSSCcommand = SDSGbleConst.sscCMD_CHECK;
                                            sSend(sGatt, sGattChar_Cmd, sConnCheck, 16);
                                        }
                                    }
                                });
                            } else {
                                if (CmdNotifEndFlg == false) CmdNotifEndFlg = true;
                            }
                        }
                    }
                } else {
                    sLogStr("onDescriptorWrite GATT_SUCCESS mismatched:" + status);
                }
            }

            // Command notifications whose length equals sFirst.length() carry the device's first
            // packet; any other command notification starts with a two-byte command code that
            // replaces sSSCcommand. Data notifications are read according to the current step.
            private void sCharChangedProc(BluetoothGatt gatt, BluetoothGattCharacteristic gattChar, byte[] gcdata) {
                int cnt, cnt2;
                byte[] gc;

                gc = gcdata;

                if (gattChar.equals(sGattChar_Cmd)) {
                    if (gc.length == sFirst.length()) {  // sFIRST
                        sFirst.setBytes(gc);

                        if (CmdNotifEndFlg == false) {
                            RcvFirstFlg = true;
                        } else {
                            sCB.onSDbleDbgLog("b cb r F B");
                            sSendConnCheck();
                        }
                    } else {
                        sCB.onSDbleDbgLog("b cb r C");
                        sSSCcommand = SDdevEnbIntent.sConv_2ByteToShort(gc, 0);

                        switch (sSSCcommand) {
                            case sdSSCsgCommand.sscCMD_SG_CONFIG:
                                // A configuration reply allocates a buffer of sConf.length() and
                                // switches to USER_NEXT, so the data notifications that follow are
                                // appended to it.
                                if (sRcvUsrData != null) sRcvUsrData = null;

                                if (sSSCcommand == sdSSCsgCommand.sscCMD_SG_CONFIG) {
                                    sRcvUsrData = new byte[sConf.length()];
                                } else {
                                    sLogStr("onCharChngd cmd unknown:" + sSSCcommand);
                                }
                                sRcvUserPnt = 0;
                                sRcvUserLen = 0;

                                sSSCcommand_r = sSSCcommand;
                                sSSCcommand = SDSGbleConst.sscCMD_USER_NEXT;
                                break;

                            case SDSGbleConst.sscCMD_USER_END:
                                if (sSSCcommand_r != 102) {
                                    sLogStr("onCharChngd cmd sscCMD_USER_END unknown=" + sSSCcommand);
                                } else if (sConf.length() != sRcvUserLen) {
                                    sLogStr("Rcv SG_CONFIG_DATA Length Mismatch");
                                } else {
                                    // The received configuration is applied and CONNECT posted
                                    // only when the byte count matches exactly; in every case
                                    // sSSCcommand_r is reset to -1.
                                    sConf.setBytes(sRcvUsrData);
                                    sRcvUsrData = null;
                                    sPostStateChange(sdBLEstate.sdBLEstateCONNECT);
                                }
                                sSSCcommand_r = -1;
                                break;

                            case sdSSCsgCommand.sscCMD_SG_CURRENT:
                                break;

                            case sdSSCsgCommand.sscCMD_SG_STOP:
                                // Bytes 2-3 give the stop position, and bytes 4-5 give rem_sts
                                // when the packet is longer than 4 bytes.
                                sConf.position = SDdevEnbIntent.sConv_2ByteToInt(gc, 2);
                                if (4 < gc.length) {
                                    rem_sts = SDdevEnbIntent.sConv_2ByteToInt(gc, 4);
                                }
                                sPostStateChange(sdBLEstate.sdBLEStateSTOP);
                                break;

                            case sdSSCsgCommand.sscCMD_DEV_CONNECTED:
                                // The payload after the two-byte code must be exactly as long as
                                // sConfRem.set, otherwise it is only logged.
                                if (sConfRem.set.length() != (gc.length - 2)) {
                                    sLogStr("Rcv DEV_CONNECTED Length Mismatch");
                                } else {
                                    sConfRem.set.setBytes(gc, 2);
                                    sPostStateChange(sdBLEstate.sdBLEstateCONNECT);
                                }
                                break;

                            case sdSSCsgCommand.sscCMD_DEV_BTN_OK:
                                sPostStateChange(sdBLEstate.sdBLEstateBtnOK);
                                break;

                            case sdSSCsgCommand.sscCMD_DEV_BTM_REG_TMO:
                                sPostStateChange(sdBLEstate.sdBLEstateBtnTmo);
                                break;

                            case sdSSCsgCommand.sscCMD_DEV_BTM_DATA_FULL:
                                sPostStateChange(sdBLEstate.sdBLEstateBtnFull);
                                break;

                            default:
                                sLogStr("onCharChngd cmd sSSCcommand unknown");
                                break;
                        }
                    }
                } else if (gattChar.equals(sGattChar_Data)) {
                    // Each data notification holds up to five 4-byte samples: a value read from
                    // offset cnt2 and a count from cnt2+2. With sUPcount 10, a 20-byte packet
                    // fills indices 10-14, a 12-byte packet fills 10-12, and the index still
                    // advances by 5.
                    if (sSSCcommand == sdSSCsgCommand.sscCMD_SG_CURRENT) {
                        if ((sFLGstatus & sFlgS_UP_DIR) != 0) {
                            for (cnt = 0, cnt2 = 0; (cnt2 + (Integer.SIZE / Byte.SIZE)) <= gc.length && 5 > cnt
                                    && (sUPcount + cnt) >= 0
                                    && (sUPcount + cnt) < Cur_currnt.length
                                    && (sUPcount + cnt) < Cur_count.length; cnt2 += (Integer.SIZE / Byte.SIZE), cnt++) {
                                Cur_currnt[sUPcount + cnt] = SDdevEnbIntent.sConv_2ByteToInt(gc, cnt2);
                                Cur_count[sUPcount + cnt] = SDdevEnbIntent.sConv_2ByteToShort(gc, cnt2 + (Short.SIZE / Byte.SIZE));
                            }
                            sUPcount += 5;
                        } else {
                            for (cnt = 0, cnt2 = 0; (cnt2 + (Integer.SIZE / Byte.SIZE)) <= gc.length && 5 > cnt
                                    && (sDOWNcount + cnt) >= 0
                                    && (sDOWNcount + cnt) < Cur_currnt.length
                                    && (sDOWNcount + cnt) < Cur_count.length; cnt2 += (Integer.SIZE / Byte.SIZE), cnt++) {
                                Cur_currnt[sDOWNcount + cnt] = SDdevEnbIntent.sConv_2ByteToInt(gc, cnt2);
                                Cur_count[sDOWNcount + cnt] = SDdevEnbIntent.sConv_2ByteToShort(gc, cnt2 + (Short.SIZE / Byte.SIZE));
                            }
                            sDOWNcount += 5;
                        }
                        sPostStateChange(sdBLEstate.sdBLEstateCURRENT);

                    } else if (sSSCcommand == SDSGbleConst.sscCMD_USER_NEXT) {
                        if (sRcvUsrData != null) {
                            // A chunk is appended only if it fits the remaining space; a chunk
                            // that would overflow is logged and dropped, so the later length check
                            // fails.
                            if (sRcvUserPnt >= 0 && gc.length <= (sRcvUsrData.length - sRcvUserPnt)) {
                                System.arraycopy(gc, 0, sRcvUsrData, sRcvUserPnt, gc.length);
                                sRcvUserPnt += gc.length;
                                sRcvUserLen += gc.length;
                            } else {
                                sLogStr("onCharChngd DATA NEXT length over");
                            }
                        } else {
                            sLogStr("onCharChngd DATA NEXT RcvBuf=null");
                        }
                    } else if (sdSSCsgCommand.sscCMD_SG_STOP == sSSCcommand) {
                        sPostStateChange(sdBLEstate.sdBLEstateCURRENT);
                    } else {
                        sPostStateChange(sdBLEstate.sdBLEstateCURRENT);
                    }
                } else {
                    sLogStr("onCharChngd etc");
                }
            }

            // The value-carrying overload handles SDK 33 and above; the legacy overload checks the
            // SDK so each notification is processed only once.
            @RequiresApi(api = Build.VERSION_CODES.TIRAMISU)
            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
                sCharChangedProc(gatt, characteristic, value);
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                if (33 > Build.VERSION.SDK_INT) {
                    sCharChangedProc(gatt, characteristic, characteristic.getValue());
                }
            }

            // On a read error in rm8000 mode, it tries again to enable battery notification if
            // that is not on yet. A successful battery read is three little-endian signed shorts
            // at offsets 0, 2 and 4; bytes 50 00 give 80, and a value shorter than 6 bytes makes
            // wrap throw.
            private void sCharReadProc(BluetoothGatt gatt, BluetoothGattCharacteristic gattChar, byte[] gcdata, int status) {
                byte[] gc;
                ByteBuffer bb1, bb2, bb3;
                gc = gcdata;

                if (status != BluetoothGatt.GATT_SUCCESS) {
                    sLogStr("onCharRead err=" + status);
                    if ((sMode == SDSGbleConst.sMode_rm8000) && (sSetBattNotif == false)) {
                        if (sGatt != null) {
                            if (sGattChar_Batt != null) {
                                sLogStr("onCharRead sGattChar_SetNotif");
                                sGattChar_SetNotif(sGatt, sGattChar_Batt);
                            }
                        }
                    }
                    return;
                }

                if (gattChar.equals(sGattChar_Batt)) {   // BATT
                    int bat_pc = 0, bat_in = 0, bat_out = 0;

                    {
                        bb1 = ByteBuffer.wrap(gc, 0, 2);
                        bb2 = ByteBuffer.wrap(gc, 2, 2);
                        bb3 = ByteBuffer.wrap(gc, 4, 2);
                        bb1.order(ByteOrder.LITTLE_ENDIAN);
                        bb2.order(ByteOrder.LITTLE_ENDIAN);
                        bb3.order(ByteOrder.LITTLE_ENDIAN);
                        bat_pc = bb1.getShort();
                        bat_in = bb2.getShort();
                        bat_out = bb3.getShort();
                    }
                    sPostBatt(bat_pc, bat_in, bat_out);
                } else {
                    sLogStr("onCharacteristicRead etc");
                }
            }

            @RequiresApi(api = Build.VERSION_CODES.TIRAMISU)
            @Override
            public void onCharacteristicRead(@NonNull BluetoothGatt gatt, @NonNull BluetoothGattCharacteristic characteristic,
                                             @NonNull byte[] value, int status) {
                sCharReadProc(gatt, characteristic, value, status);
            }

            @Override
            public void onCharacteristicRead(@NonNull BluetoothGatt gatt, @NonNull BluetoothGattCharacteristic characteristic, int status) {
                if (33 > Build.VERSION.SDK_INT) {
                    sCharReadProc(gatt, characteristic, characteristic.getValue(), status);
                }
            }

            // Each confirmed write moves the send process on by one step, so only one write is in
            // flight at a time.
            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic gattChar, int status) {
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    sLogStr("onCharacteristicWrite err=" + status);
                } else {
                    if (gattChar.equals(sGattChar_Cmd)) {
                        sCB.onSDbleDbgLog("b cb w cmd");
                        // These commands start a payload. The first chunk, at most
                        // sscMAX_BLE_DATA_SIZE bytes, goes on the data characteristic, and each
                        // later chunk follows its data-write confirmation. If that limit is 20, as
                        // the comment below states, the 32-byte transponder payload goes as 20
                        // bytes and then 12.
                        if ((sdSSCsgCommand.sscCMD_SG_CONFIG == sSSCcommand)
                                || (SDSGbleConst.sscCMD_USER_START == sSSCcommand)
                                || (sdSSCsgCommand.sscCMD_DEV_REGST == sSSCcommand)
                                || (sdSSCsgCommand.sscCMD_DEV_BTM_D == sSSCcommand)) {
                            int len = sUserDatLen;
                            if ((sdSSCsgCommand.sscCMD_DEV_REGST == sSSCcommand)
                                    || (sdSSCsgCommand.sscCMD_DEV_BTM_D == sSSCcommand)) {
                                sSSCcommand_r = sSSCcommand;
                                // Delete-all registration has no payload, so it goes straight to
                                // USER_END.
                                if ((sdSSCsgCommand.sscCMD_DEV_REGST == sSSCcommand)
                                        && (sSndUsrData == null)) {
                                    sSSCcommand = SDSGbleConst.sscCMD_USER_END;
                                    sSend_Cmd();
                                    return;
                                }
                            }

                            if ((sMode == SDSGbleConst.sMode_rm9000) && (sSndUsrData == null)) {
                                sSSCcommand = SDSGbleConst.sscCMD_USER_END;
                                sSend_Cmd();
                            } else {
                                // send at most 20 bytes per write
                                if (len > SDSGbleConst.sscMAX_BLE_DATA_SIZE) {
                                    len = SDSGbleConst.sscMAX_BLE_DATA_SIZE;
                                }

                                sSend(sGatt, sGattChar_Data, sSndUsrData, len);
                                sUserDatPnt += len;
                                sUserDatLen -= len;

                                sSSCcommand = SDSGbleConst.sscCMD_USER_NEXT;
                            }
                        } else if (SDSGbleConst.sscCMD_USER_END == sSSCcommand) {
                            // The confirmation of USER_END finishes a transfer. rm6100 reports
                            // DATA_WRITE; rm8000 reports by the command that opened the transfer;
                            // the other modes set REMfinish and send the disconnect command 500 ms
                            // later, and the disconnect path then posts rem_sts.
                            if (sMode == SDSGbleConst.sMode_rm6100) {
                                sPostStateChange(sdBLEstate.sdBLEStateDATA_WRITE);
                            } else if (sMode == SDSGbleConst.sMode_rm8000) {
                                if (sSSCcommand_r == sdSSCsgCommand.sscCMD_DEV_REGST) {
                                    sPostStateChange(sdBLEstate.sdBLEstateRemoOK);
                                } else if (sSSCcommand_r == sdSSCsgCommand.sscCMD_DEV_BTM_D) {
                                    sPostStateChange(sdBLEstate.sdBLEstateBtnSend);
                                }
                            } else {
                                mHndlr.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        Cancel_D();
                                    }
                                }, 500);
                                rem_sts = sdBLEstate.sdBLEStateREMfinish;
                            }
                        } else if (SDSGbleConst.sscCMD_CHECK == sSSCcommand) {
                            if (sSndUsrData != null) {
                                sha_cnt = sscBLEdataCoding(sha_cnt, sRND256, sSndUsrData, sUserDatLen, 0);
                            }
                            sSSCcommand = SDSGbleConst.sscCMD_USER_START;
                            sSend_Cmd();
                        } else if (sdSSCsgCommand.sscCMD_DEV_BTM == sSSCcommand) {
                            sPostStateChange(sdBLEstate.sdBLEstateBtnSend);
                        } else {
                            // Any other confirmed command in rm6100 mode reports CMD_WRITE; this
                            // includes the write sent by Cancel_D, whose step is already reset to
                            // INI.
                            if (sMode == SDSGbleConst.sMode_rm6100) {
                                sPostStateChange(sdBLEstate.sdBLEStateCMD_WRITE);
                            }
                        }
                    } else if (gattChar.equals(sGattChar_Data)) {
                        // Each data-write confirmation sends the next chunk from sUserDatPnt; when
                        // no bytes remain, USER_END is sent on the command characteristic.
                        if (sSSCcommand == SDSGbleConst.sscCMD_USER_NEXT) {
                            int len = sUserDatLen;
                            if (len > SDSGbleConst.sscMAX_BLE_DATA_SIZE) {
                                len = SDSGbleConst.sscMAX_BLE_DATA_SIZE;
                            }

                            if (len > 0) {
                                byte[] data;
                                data = new byte[len];

                                System.arraycopy(sSndUsrData, sUserDatPnt, data, 0, len);
                                sUserDatLen -= len;
                                sUserDatPnt += len;

                                sSend(sGatt, sGattChar_Data, data, 0);
                            } else {
                                sSSCcommand = SDSGbleConst.sscCMD_USER_END;
                                sSend_Cmd();
                                sUserDatLen = 0;
                            }
                        }
                    } else {
                        sLogStr("onCharacteristicWrite etc.");
                    }
                }
            }
        };
        return BLEcb;
    }

    /**
     * Opens an LE-only connection without auto-connect through a new callback object; the handle
     * goes to s_tGatt until discovery succeeds.
     */
    private void sBleGattConn() {
        if (sGattCallback != null) {
            sGattCallback = null;
        }
        sGattCallback = sGetGattCallback();

        s_tGatt = sDev.connectGatt(sActvty, false, sGattCallback, BluetoothDevice.TRANSPORT_LE);
    }

    /**
     * Uses low-power mode in background and low-latency mode otherwise, both with a 1000 ms batch
     * delay. The filter holds the device name for the mode and, when set, the service UUID.
     */
    private void sStartScan() {
        BluetoothLeScannerCompat scanner = BluetoothLeScannerCompat.getScanner();
        List<ScanFilter> filters = new ArrayList<>();
        ScanSettings settings;

        ScanFilter.Builder filterBuilder = new ScanFilter.Builder();

        if ((sFLGstatus & sFlgB_SSC_BK) != 0) {
            settings = new ScanSettings.Builder()
                    .setScanMode(ScanSettings.SCAN_MODE_LOW_POWER)
                    .setReportDelay(1000)
                    .setUseHardwareBatchingIfSupported(false)
                    .build();
        } else {
            settings = new ScanSettings.Builder()
                    .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                    .setReportDelay(1000)
                    .setUseHardwareBatchingIfSupported(false)
                    .build();
        }

        String sDevNam = SDSGbleConst.sscBLE_NAME_GARAGE;
        if ((sMode == SDSGbleConst.sMode_sb6310) || (sMode == SDSGbleConst.sMode_rm9000)) {
            sDevNam = SDSGbleConst.sscBLE_NAME_RMT;
        } else if (sMode == SDSGbleConst.sMode_rm8000) {
            sDevNam = SDSGbleConst.sscBLE_NAME_REPEATER;
        }
        filterBuilder.setDeviceName(sDevNam);


        if (sFltr_uuid128 != null) {
            ParcelUuid puuid = new ParcelUuid(UUID.fromString(sFltr_uuid128));
            filterBuilder.setServiceUuid(puuid);
        }
        filters.add(filterBuilder.build());

        scanner.startScan(filters, settings, sScanCallback);
    }

    /**
     * After the per-model wait, it closes any pending handle and then either rescans, when asked
     * and the phone-enable bit is set, or reconnects to the same sDev.
     */
    private void sReStart(boolean rcmd) {
        mHndlr.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    synchronized (mLock) {
                        if (s_tGatt != null) {
                            s_tGatt.close();
                            s_tGatt = null;
                        }
                        if ((rcmd == true) && ((sFLGstatus & sFlgS_PHN_ENB) != 0)) {
                            sFLGstatus &= (~(sFlgS_PHN_ENB | sFlgS_SSC_SCAN));
                            sReStartScan();
                        } else {
                            sBleGattConn();
                        }
                    }
                } catch (Exception e) {
                    sLogStr("sHndlr_RestartScan.postDelayed Exception");
                }
            }
        }, sGetDevBLEscanRestartWait(sDevConfId));
    }

    /**
     * Does nothing while a scan is running; otherwise it clears STOP, starts the scan and arms the
     * timeout.
     */
    private void sReStartScan() {
        if ((sFLGstatus & sFlgS_SSC_SCAN) != 0) {
        } else {
            sFLGstatus &= ~sFlgS_SSC_STOP;
            sFLGstatus |= sFlgS_SSC_SCAN;

            sStartScan();
            SetConnTmoTmr();
        }
    }

    /**
     * Fills every field of set with factory defaults; the second reject point and width take the
     * same defaults as the first.
     */
    public sscSGconfSet setDef_sscSGconf(sscSGconfSet set) {
        set.count_range = sscSGconfSet_Default.sDefCOUNT_RANGE;
        set.up_end_limit = sscSGconfSet_Default.sDefUP_END_LIMIT;
        set.up_end_area = sscSGconfSet_Default.sDefUP_END_AREA;
        set.down_end_limit = sscSGconfSet_Default.sDefDOWN_END_LIMIT;
        set.down_end_area = sscSGconfSet_Default.sDefDOWN_END_AREA;
        set.up_limit = sscSGconfSet_Default.sDefUP_LIMIT;
        set.down_limit = sscSGconfSet_Default.sDefDOWN_LIMIT;
        set.sec_limit = sscSGconfSet_Default.sDefSEC_LIMIT;
        set.regeneration = sscSGconfSet_Default.sDefREGENERATION;
        set.rush_delay = sscSGconfSet_Default.sDefRUSH_DELAY;
        set.free_time = sscSGconfSet_Default.sDefMOTOR_FREE_TIME;

        set.safty_ave_cur = sscSGconfSet_Default.sDefSAFTY_AVE_CUR;
        set.safty_ave_limit = sscSGconfSet_Default.sDefSAFTY_AVE_LIMIT;
        set.safty_delta = sscSGconfSet_Default.sDefSAFTY_DELTA;
        set.safty_mul = sscSGconfSet_Default.sDefSAFTY_MUL;
        set.safty_back = sscSGconfSet_Default.sDefSAFTY_BACK;

        set.safty_speed = sscSGconfSet_Default.sDefSAFTY_SPEED;
        set.reject_point = sscSGconfSet_Default.sDefREJECT_POINT;
        set.reject_width = sscSGconfSet_Default.sDefREJECT_WIDTH;
        set.reject_point2 = sscSGconfSet_Default.sDefREJECT_POINT;
        set.reject_width2 = sscSGconfSet_Default.sDefREJECT_WIDTH;
        set.up_end_judge = sscSGconfSet_Default.sDefUP_END_JUDGE;
        return set;
    }

    /**
     * Marks every registration slot invalid; both arrays need at least REMO_REG_MAX entries.
     */
    public void setDef_sscSGconfRem() {
        int i;
        for (i = 0; i < DeviceRemoConst.REMO_REG_MAX; i++) {
            sConfRem.set.rem_button[i] = sscSGconfSet_Default.sscINVALID;
            sConfRem.set.rem_uniqID[i] = DeviceRemoConst.REMO_INVALID_UNIQ_ID;
        }
    }

    public sscSGconf sConf;
    public sscSGconf_Rem sConfRem;
    public sscSGfirst sFirst;

    private final String DocomoGalaxyS10plus_Str = "SC-04L";
    private final String GooglePixel4a_Str = "Pixel 4a";

    public long ValidChkTmo = 4000;


    /**
     * Reports whether the device has the Bluetooth LE system feature.
     */
    public boolean isSupputed() {
        if (sActvty.getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE) == false) {
            return false;
        }
        return true;
    }

    /**
     * Must run before any connect, because the connect methods return false until the ADPT bit is
     * set. It gets the manager and adapter once, clears NOTIF_SET, and returns -1 when the adapter
     * is off.
     */
    public int ManagerInit() {
        int ret = 0;

        if ((sFLGstatus & sFlgN_SSC_NOTIF_SET) != 0) sFLGstatus &= ~sFlgN_SSC_NOTIF_SET;
        if (sMngr == null) {
            sMngr = (BluetoothManager) sActvty.getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);
            sAdptr = sMngr.getAdapter();
        } else if (sAdptr == null) {
            sAdptr = sMngr.getAdapter();
        }

        if (sAdptr.isEnabled() != true) {
            // Bluetooth disable
            sFLGstatus &= ~sFlgB_ADPT;
            ret = -1;
        } else {
            sFLGstatus |= sFlgB_ADPT;
        }
        return ret;
    }

    /**
     * NOTIF_SET limits background RSSI notices to one until it is cleared; BK marks background
     * mode for scanning and matching.
     */
    private static final int sFlgN_SSC_NOTIF_SET = 0x0200;
    private static final int sFlgB_SSC_BK = 0x0100;
    private static final int sFlgB_ALLOK = sFlgB_ADPT;

    public boolean isBLenabled() {
        if (sAdptr != null) {
            if (sAdptr.isEnabled() == true) {
                return true;
            }
        }
        return false;
    }

    /**
     * Entering background records the time, reports BLEbg and disconnects a live link; returning
     * to foreground clears BK and NOTIF_SET and reports BLEfg. Nothing changes unless the adapter
     * bit was set, and the return value tells whether a scan is still running.
     */
    public boolean setBackGroud(boolean back_ground) {
        boolean ret = false;

        int tmp = sFLGstatus;

        sFLGstatus &= ~sFlgN_SSC_NOTIF_SET;

        if ((tmp & sFlgB_ADPT) != 0) {
            if (back_ground == true) {
                sBG_time = System.currentTimeMillis();
                sFLGstatus |= sFlgB_SSC_BK;
                sFLGstatus &= ~sFlgN_SSC_NOTIF_SET;
                sPostStateChange(sdBLEstate.sdBLEStateBLEbg);
                if ((sFLGstatus & sFlgB_GATT_CONN) != 0) {
                    sSSCcommand = SDSGbleConst.sscCMD_SSC_INI;
                    disconnect();
                }
            } else {
                sFLGstatus &= ~(sFlgB_SSC_BK | sFlgN_SSC_NOTIF_SET);
                sPostStateChange(sdBLEstate.sdBLEStateBLEfg);
            }
        }
        if ((sFLGstatus & sFlgS_SSC_SCAN) != 0) ret = true;
        return ret;
    }

    /**
     * Sends the disconnect command on the command characteristic; without an established link
     * nothing is sent.
     */
    public void Cancel() {
        sSSCcommand = SDSGbleConst.sscCMD_DISCONNECT;
        sSend_Cmd();
    }

    public void Cancel_D() {
        StopScan();
        Cancel();
        // The step is reset only after sSend_Cmd has built its bytes, so the device still receives
        // the disconnect command.
        sSSCcommand = SDSGbleConst.sscCMD_SSC_INI;
    }

    /**
     * Does nothing unless a scan is running. The STOP bit is set and stays set until the next scan
     * start clears it.
     */
    private void StopScan() {
        if ((sFLGstatus & sFlgS_SSC_SCAN) == 0) return;
        sFLGstatus |= sFlgS_SSC_STOP;

        BluetoothLeScannerCompat scanner = BluetoothLeScannerCompat.getScanner();
        if (sScanCallback != null) scanner.stopScan(sScanCallback);
        sFLGstatus &= ~sFlgS_SSC_SCAN;
    }

    /**
     * Ignored while scanning or before ManagerInit has found an adapter. It resets both handshake
     * flags, so the new attempt waits for the descriptor write and the first packet again.
     */
    private void StartScan(String uuid128) {
        if ((sFLGstatus & sFlgS_SSC_SCAN) != 0) return;
        if (sAdptr == null) return;

        sFLGstatus |= sFlgS_SSC_SCAN;
        sFLGstatus &= (~sFlgS_SSC_STOP);

        if (uuid128 != null) {
            sFltr_uuid128 = uuid128;
        } else {
            sFltr_uuid128 = null;
        }

        sPostStateChange(sdBLEstate.sdBLEstateSCAN1);

        CmdNotifEndFlg = false;
        RcvFirstFlg = false;

        sStartScan();
        SetConnTmoTmr();
    }

    /**
     * Shorthand for a plain rm6100 connection with no registered phone.
     */
    public boolean connect(byte[] key, long pc, String name) {
        return connect(key, pc, -1, null, name);
    }

    /**
     * A registered phone with a positive uniqID selects rm8000 and copies its radio settings into
     * sConfRem.remConf; without one the mode is rm6100. Both paths copy the key and pass code,
     * derive the UUID and start the scan.
     */
    public boolean connect(byte[] key, long pc, int regePos, SiLabRadioConf_Phone regedPhone, String name) {
        if ((sFLGstatus & sFlgB_ADPT) == 0) return false;

        if (regedPhone != null) {
            if (regedPhone.radio.uniqID <= 0) return false;
            sMode = SDSGbleConst.sMode_rm8000;

            if (sConfRem.remConf == null) sConfRem.remConf = new SiLabRadioConf_Send();
            sConfRem.remConf.regePos = regePos;
            sConfRem.remConf.radio.uniqID = regedPhone.radio.uniqID;
            sConfRem.remConf.radio.repeat_num = regedPhone.radio.repeat_num;
            sConfRem.remConf.radio.send_intvl = regedPhone.radio.send_intvl;
            System.arraycopy(regedPhone.radio.send_length, 0, sConfRem.remConf.radio.send_length, 0, DeviceRemoConst.RADIO_BUTTON_MAX);
            System.arraycopy(regedPhone.radio.chipConf, 0, sConfRem.remConf.radio.chipConf, 0, DeviceRemoConst.SILAB_CHIP_CONF_SIZ);
        } else {
            sMode = SDSGbleConst.sMode_rm6100;
            if (sConfRem.remConf != null) sConfRem.remConf.radio = null;
            sConfRem.remConf = null;
        }

        sPassCode = pc;

        System.arraycopy(key, 0, sSEC_KEY, 0, sSEC_KEY_SIZ);

        sSSCcommand = SDSGbleConst.sscCMD_SSC_INI;
        sUserDatPnt = 0;
        sUserDatLen = 0;

        // The scan filter leaves the UUID out, so sConChkDev matches the derived UUID to pick the
        // one device advertising it.
        sMakeUUID(sSEC_KEY, sUUID128);

        sFLGstatus &= (~sFlgS_PHN_ENB);

        if (DocomoGalaxyS10plus_Str.toUpperCase(Locale.ROOT).equals(android.os.Build.MODEL.toUpperCase(Locale.ROOT))) {
        } else if (name.length() == 0) {
        }

        StartScan(null);

        return true;
    }

    /**
     * Remote mode: the caller's data array is kept as the payload itself, not a copy, and streamed
     * after the handshake.
     */
    public boolean connect_rem(byte[] key, byte[] dat) {
        if ((sFLGstatus & sFlgB_ADPT) == 0) return false;

        sMode = SDSGbleConst.sMode_sb6310;
        sUserDatPnt = 0;
        sUserDatLen = dat.length;

        if (sSndUsrData != null) sSndUsrData = null;
        sSndUsrData = dat;

        return connect_r_z(key);
    }

    /**
     * Derives the UUID from the key, keeps copies of the key, computes sRND256 and the first 16
     * bytes of sConnCheck, and starts scanning; rem_sts starts at 0.
     */
    private boolean connect_r_z(byte[] key) {
        rem_sts = 0;
        sMakeUUID(key, uuid128rem);
        System.arraycopy(key, 0, sSEC256, 0, 32);
        System.arraycopy(sSEC256, 0, sSEC256t, 0, 32);
        System.arraycopy(uuid128rem, 0, sUUID128, 0, 16);
        sSSCcommand = SDSGbleConst.sscCMD_SSC_INI;
        byte[] ss = new byte[32];
        System.arraycopy(sSEC256t, 0, ss, 0, 32);
        sscSHA256(sRND256, ss, 32);

        sscHARF128(sConnCheck, sSEC256);

        StartScan(null);
        return true;
    }

    public boolean connect_transponder(byte[] key, byte[] sSndData32) {
        long pc;

        if ((sFLGstatus & sFlgB_ADPT) == 0) return false;

        rem_sts = 0;

        // Fixed pass code for transponder mode; it is not -1, so sSendConnCheck goes by flag bit 0
        // of sFirst.
        pc = (long) -2147483647;

        sPassCode = pc;
        System.arraycopy(key, 0, sSEC_KEY, 0, sSEC_KEY_SIZ);

        sMakeUUID(sSEC_KEY, sUUID128);
        sSSCcommand = SDSGbleConst.sscCMD_SSC_INI;
        sUserDatPnt = 0;
        sUserDatLen = 32;

        if (sSndUsrData != null) sSndUsrData = null;
        sSndUsrData = new byte[32];
        // Copies exactly 32 bytes, so sSndData32 must be at least that long.
        System.arraycopy(sSndData32, 0, sSndUsrData, 0, 32);
        sMode = SDSGbleConst.sMode_tp2000;

        StartScan(null);

        return true;
    }

    /**
     * Bridge mode: a null payload is allowed and leads to USER_END straight after USER_START.
     */
    public boolean connect_zBRIDGE(byte[] key, byte[] sSndData32) {
        if ((sFLGstatus & sFlgB_ADPT) == 0) return false;
        sMode = SDSGbleConst.sMode_rm9000;

        sUserDatPnt = 0;
        sUserDatLen = 0;
        if (sSndUsrData != null) sSndUsrData = null;
        if (sSndData32 != null) {
            sSndUsrData = sSndData32;

            sUserDatLen = sSndData32.length;
        }
        return connect_r_z(key);
    }

    /**
     * Posted to the main thread so that disconnect, scan stop and step reset happen in order with
     * the GATT runnables.
     */
    public void disconnect() {
        mHndlr.post(new Runnable() {
            @Override
            public void run() {
                {
                    DevDisconn();
                    StopScan();
                    sSSCcommand = SDSGbleConst.sscCMD_SSC_INI;
                }
            }
        });
    }

    /**
     * Sets the step and any payload for the command, then sends the two-byte command; when there
     * is a payload, onCharacteristicWrite streams it after the command is confirmed.
     */
    public void sgCommand(int cmd, byte[] dat) {
        if (sSndUsrData != null) sSndUsrData = null;

        switch (cmd) {
            case sdBLEsgCommand.sdBLEsgCommandUP:
                sSSCcommand = sdSSCsgCommand.sscCMD_SG_UP;
                sUPcount = 0;
                sDOWNcount = 0;
                // The direction bit sends the following current samples into the up indices; DOWN
                // clears it.
                sFLGstatus |= sFlgS_UP_DIR;
                break;

            case sdBLEsgCommand.sdBLEsgCommandDOWN:
                sSSCcommand = sdSSCsgCommand.sscCMD_SG_DOWN;
                sFLGstatus &= ~sFlgS_UP_DIR;
                sUPcount = 0;
                sDOWNcount = 0;
                break;

            case sdBLEsgCommand.sdBLEsgCommandSTOP:
                sSSCcommand = sdSSCsgCommand.sscCMD_SG_STOP;
                break;

            case sdBLEsgCommand.sdBLEsgCommandConf:
                sSSCcommand = sdSSCsgCommand.sscCMD_SG_CONFIG;
                sSndUsrData = sConf.set.getBytes();
                sUserDatPnt = 0;
                sUserDatLen = sConf.set.length();
                break;

            case sdBLEsgCommand.sdBLEsgCommandDefault:
                sSSCcommand = sdSSCsgCommand.sscCMD_SG_DEFAULT;
                sUPcount = 0;
                sDOWNcount = 0;
                break;

            case sdBLEsgCommand.sdBLEsgCommandReset:
                sSSCcommand = sdSSCsgCommand.sscCMD_SG_RESET;
                sUPcount = 0;
                sDOWNcount = 0;
                break;

            case sdBLEsgCommand.sdBLErmCommandBtnD:
                sSSCcommand = sdSSCsgCommand.sscCMD_DEV_BTM_D;
                sSndUsrData = dat;
                sUserDatPnt = 0;
                sUserDatLen = dat.length;
                break;

            case sdBLEsgCommand.sdBLErmCommandBtn1:
            case sdBLEsgCommand.sdBLErmCommandBtn2:
            case sdBLEsgCommand.sdBLErmCommandBtn3:
            case sdBLEsgCommand.sdBLErmCommandBtn4:
                // Button commands send their data inside the command write and return without the
                // shared sSend_Cmd.
                sSSCcommand = sdSSCsgCommand.sscCMD_DEV_BTM;
                sSend_Cmd(dat);
                return;

            case sdBLEsgCommand.sdBLErmRemoRegist:
                sSSCcommand = sdSSCsgCommand.sscCMD_DEV_REGST;
                sSndUsrData = sConfRem.getByte_remConf();
                sUserDatPnt = 0;
                sUserDatLen = sSndUsrData.length;
                break;

            case sdBLEsgCommand.sdBLErmDbgRemoDelete:
                sSSCcommand = sdSSCsgCommand.sscCMD_DEV_REGST;
                // Deleting one registration sends the stored position as 2 bytes; this needs
                // sConfRem.remConf from a connect made with a phone configuration.
                sSndUsrData = SDdevEnbIntent.sConv_IntTo2Bytes(sConfRem.remConf.regePos);
                sUserDatPnt = 0;
                sUserDatLen = sSndUsrData.length;
                break;

            case sdBLEsgCommand.sdBLErmDbgRemoAllDelete:
                sSSCcommand = sdSSCsgCommand.sscCMD_DEV_REGST;
                sSndUsrData = null;
                sUserDatPnt = 0;
                sUserDatLen = 0;
                break;

            default:
                return;
        }
        sSend_Cmd();
    }

    /**
     * In rm8000 mode it finds the battery characteristic on first use, enables its notification if
     * needed, and reads it 100 ms later; the result arrives through sCharReadProc. In rm6100 mode
     * it posts sFirst.version as the third battery value.
     */
    void getBatt() {
        try {
            if (sMode == SDSGbleConst.sMode_rm8000) {
                mHndlr.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (sGattChar_Batt == null) {
                            if (sGatt != null) {
                                BluetoothGattService gattServ = sGatt.getService(UUID.fromString(SDSGbleConst._sscSERVICE_UUID));
                                sGattChar_Batt = gattServ.getCharacteristic(UUID.fromString(SDSGbleConst._sscBATTERY_LEVEL_UUID));
                                if (sGattChar_Batt == null) {
                                    sLogStr("getBatt sGattChar_Batt=null 22");
                                    return;
                                }
                            }
                        }

                        if (sSetBattNotif == false) {
                            sCB.onSDbleDbgLog("b set notif B");
                            sGattChar_SetNotif(sGatt, sGattChar_Batt);
                        }

                        mHndlr.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    sCB.onSDbleDbgLog("b req B");
                                    sGatt.readCharacteristic(sGattChar_Batt);
                                } catch (Exception e) {
                                    sLogStr("sHndlr_Read_Batt.postDelayed Exception");
                                }
                            }
                        }, 100);
                    }
                }, 10);
            } else if (sMode == SDSGbleConst.sMode_rm6100) {
                sPostBatt(0, 0, sFirst.version);
            }
        } catch (Exception e) {
            sLogStr("getBatt Exception");
        }
    }

    static {
        // Both native libraries load when the class loads, before any native method can be called.
        System.loadLibrary("sd_ble");
        System.loadLibrary("native-lib");
    }
}
