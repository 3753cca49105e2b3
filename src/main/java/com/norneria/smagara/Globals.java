/*
 * Holds the app-wide state on the Android Application object: the garage list, the remote list, a
 * per-garage address list kept index-aligned with the garages, tokens, the selected garage and the
 * sound players. Small settings go to one SharedPreferences file, while list data is read and
 * written through FileUtil in the external files directory. init must run first: it loads
 * settings, creates file_u, refreshes the remote data file from the bundled resource, and loads
 * both lists before building the address list. add_garage takes a scanned QR payload, classifies
 * its header, and then either starts a BLE connection through BleCtrl or finds, updates or builds
 * a GarageData entry. Term checks, date setting and flag encoding are done by the native library
 * loaded in the static block.
 */
package com.norneria.smagara;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.icu.util.Calendar;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Objects;

public class Globals extends Application
{
    //Hashの設定
    private final int sEXP_KEY_SIZ = 38;
    /**
     * Two bytes copied by add_garage from bytes 36-37 of a decoded pay-per-key payload; they stay
     * here after the call for other code to read.
     */
    public byte[] HashRandom = new byte[2];

    //add_garageの動作モード
    public static final int     add_garage_PARAM_MODE_ADD    = 0;  //ガレージの追加
    /**
     * Values for add_garage's param: CHECK only reports whether the key already exists, UPDATE
     * also rewrites the matched entry, and any other value (ADD) builds a new entry.
     */
    public static final int     add_garage_PARAM_MODE_CHECK  = 1;  //QRデータチェックのみ
    public static final int     add_garage_PARAM_MODE_UPDATE = 2;  //ガレージのアップデート

    //失敗事由
    public static final int     add_garage_R_BLE_OFF_ERR    = -107; //BLEオフ
    public static final int     add_garage_R_ULINK_ERR      = -106; //対応していません
    public static final int     add_garage_R_ULINK_TERM_OVER= -105; //利用期限切れ
    public static final int     add_garage_R_ULINK_DATA_NONE= -104; //キーデータなし
    public static final int     add_garage_R_CAPTURE_NO_DATA2= -102; //QRデータなし
    public static final int     add_garage_R_CAPTURE_DUP_QR = -103; //QRデータが重複
    public static final int     add_garage_R_CAPTURE_DATA_ERROR= -101; //QRデータが対応していない
    public static final int     add_garage_R_CAPTURE_NO_DATA= -100; //QRデータの解読失敗

    static {
        // Runs once when the class is initialised, before any native method below is called; if
        // the library cannot be loaded, initialisation fails with UnsatisfiedLinkError.
        System.loadLibrary("native-lib");
    }

    // JNIメソッドの宣言
    public static native int nCheckTerm(int    adrs, int    mode, byte[] key, long[] cur_date);
    /**
     * Fed by SetCurYMD with the four-element year/month/day/hour array.
     */
    public static native void nSetCurDate(long[] cur_date);

    //
    // 以下、バグ探し用のメソッド群
    //
    public static String DBmsg_bytes(byte[] dat)
    {
        // Builds a debug string with a space and unpadded lowercase hex per byte, e.g. {0x0A,
        // 0xFF} gives " a ff"; an empty array gives "".
        String str = "";
        for (int i=0; i<dat.length; i++)
        {
            str += " "+Integer.toHexString(dat[i] & 0xff);
        }
        return str;
    }

    //------------------------------------
    //		ハッシュ保存のKEY
    //		(ファイル名は変更しない)
    //------------------------------------
    private static final String SETTING_sHASH_KEY = "hash256";

    /**
     * Name of the one preferences file that every Read_/Write_/Delete_ method and init use, so all
     * keys below share it.
     */
    private static final String SETTING_FNAME = "SmartGarageSetting";

    //------------------------------------
    //		キーのデフォルト
    //------------------------------------
    private static final String DEFAULT_sHASH_KEY = "";
    /**
     * -1 means no garage is selected; init and sSaveGarageList pull the value back to this when
     * the list is empty.
     */
    private static final int DEFAULT_GARAGE_SEL = -1;
    private static final String DEFAULT_sDevToken = "";

    public final int NotifId = 1;
    public NotificationManager NotifMng = null;

    private static final String DEFAULT_sUUID_KEY = "";

    /**
     * May stay null; add_garage checks it before each use, and when it is null the Bluetooth-on
     * check and the connect calls are skipped while add_garage still returns -1.
     */
    public  SDSGbleCtrl BleCtrl = null;

    /**
     * Null until loadGarageList runs; every reload first empties the old list and nulls each
     * entry's picture, label and key, so references held elsewhere to old entries lose those
     * fields.
     */
    public ArrayList<GarageData> GarageList = null;

    //前回選択していたガレージ
    public int GarageSel = -1;
    /**
     * Preferences key under which WriteGarageSel stores GarageSel and init reads it back.
     */
    private final String SETTING_GARAGE_SEL = "GarageSelectPos";

    //通信を行うデバイス情報
    public ArrayList<String> gDevAddr = null;

    //保存しているリモコンのリスト
    public ArrayList<SvRemoData> RemoList = null;

    //------------------------------------
    //		保存のKEY
    //------------------------------------
    public final String SETTING_sUUID_KEY = "uuid-%d";
    /**
     * Preferences keys for the two token strings, which init copies into d_tknPPK and d_tknPPKr.
     */
    public final String SETTING_sDevTokenPPK = "devTokenPPK";
    public final String SETTING_sDevTokenPPKr = "devTokenPPKr";

    //------------------------------------
    //		タブの動作フラグ
    //------------------------------------
    public int CtrlFlg = 0x00;
    public int cur_tab = 0;

    /**
     * Created in init and set to null by sDestruction; every load and save below goes through it,
     * so they need init to have run.
     */
    private FileUtil file_u = null;

    //------------------------------------
    //		ファイル名
    //------------------------------------
    public final String fGarageListFname = "s_garage.dat";
    /**
     * Remote data file; its first S_DEV_CNF_VER_CNT_SIZ bytes are a little-endian version number
     * that init compares with the same bytes of the bundled resource.
     */
    public final String S_DEV_DAT_FNAME = "s_remo.dat";
    public final int S_DEV_CNF_VER_CNT_SIZ = 2;

    /**
     * Token strings loaded by init from preferences; sDestruction resets them to "".
     */
    public String d_tknPPK = "";
    public String d_tknPPKr = "";

    public int tabHeigth = -1;
    public float VIEW_X_scale = 1;
    public float VIEW_Y_scale = 1;

    private MediaPlayer start_mp = null;
    private MediaPlayer decision3_mp = null;
    private MediaPlayer poko_mp = null;

    /**
     * Filled by SetCurYMD; month is 1-12 and hour 0-23.
     */
    public long cur_date[] = new long[4]; // 0:year 1:month 2:day 3:hour(0-23)

    //-----------------------------------
    // ファイルが存在するかをチェックするメソッド
    //-----------------------------------
    private boolean sConfFileExist(String fname)
    {
        // requireNonNull throws NullPointerException when getExternalFilesDir returns null, so
        // this check cannot report "missing" for an unavailable directory.
        File f = new File(Objects.requireNonNull(this.getExternalFilesDir(null))+"/"+fname);
        return f.exists();
    }

    //--------------------------------------------//
    // ファイルコピーメソッド(InputStream → File)
    //--------------------------------------------//
    private void fileCopy(InputStream in, OutputStream out) throws IOException
    {
        // Copies in 512-byte chunks until read returns 0 or -1; the finally block flushes and
        // closes both streams even when a read or write throws, so the caller must not use either
        // stream afterwards.
        byte[] tmp = new byte[512];
        int len;
        try
        {
            while( 0 < (len = in.read(tmp,0,512)) )
            {
                out.write(tmp, 0, len);
            }
        }
        finally
        {
            out.flush();
            out.close();
            in.close();
        }
    }

    //------------------------------------------------//
    // ApplicationクラスのonCreateの代わりにInitメソッド //
    //------------------------------------------------//
    public void init(Context dContext)
    {
        //設定データをロード
        {
            // Settings are loaded first so GarageSel can be clamped once the garage list is known.
            SharedPreferences sp = dContext.getSharedPreferences(SETTING_FNAME, Context.MODE_PRIVATE);
            GarageSel = sp.getInt(SETTING_GARAGE_SEL, DEFAULT_GARAGE_SEL);
            d_tknPPK = sp.getString(SETTING_sDevTokenPPK, DEFAULT_sDevToken);
            d_tknPPKr = sp.getString(SETTING_sDevTokenPPKr, DEFAULT_sDevToken);
        }

        // file_u is rooted at the external files directory and must exist before the remote and
        // garage files below are read.
        file_u = new FileUtil("",Objects.requireNonNull(this.getExternalFilesDir(null)).toString());

        // 無いか古ければコピー
        {
            // Decides whether to copy the bundled remote file over the local one: it copies when
            // the local file is missing or its version is lower than the resource's.
            boolean update = false;
            byte[] b = new byte[2];
            int remo_ver = -1; //リソースから読み出せなければ-1
            Resources res = getResources();
            try
            {
                InputStream in = res.openRawResource(R.raw.s_remo);
                int raw_len = in.available();

                // The version is read only when available() reports at least two bytes; otherwise
                // remo_ver stays -1.
                if( S_DEV_CNF_VER_CNT_SIZ <= raw_len )
                {
                    if( 0 < in.read(b,0,2) )
                    {
                        // Little-endian decode, e.g. bytes {0x05, 0x01} give 0x0105 = 261.
                        remo_ver =  (b[1]&0xff) << 8
                                | (b[0]&0xff);
                    }
                }
                in.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }

            // A missing local file always forces the copy.
            update = sConfFileExist(S_DEV_DAT_FNAME) ? false : true;

            if( !update )
            {
                // Only the first two bytes of the local file are read, enough for its version.
                byte[] buf = file_u.fileRead(S_DEV_DAT_FNAME,S_DEV_CNF_VER_CNT_SIZ);

                int uni16 = (buf[1]&0xff) << 8 | (buf[0]&0xff);
                // With remo_ver at -1 this never sets update, because a 16-bit version is at least
                // 0; e.g. local 260 against resource 261 sets update, and local 261 does not.
                if( !(uni16 >= remo_ver) ) update = true;
            }

            if( update )
            {
                Resources raw_res = getResources();

                // リソースからアプリケーションの領域にファイルコピー
                File db_file = new File( Objects.requireNonNull(this.getExternalFilesDir(null)) +"/"+ S_DEV_DAT_FNAME );
                try
                {
                    // FileOutputStream replaces the existing file contents, so the copy overwrites
                    // an older local file; fileCopy closes both streams.
                    OutputStream raw_out = new FileOutputStream(db_file);
                    InputStream raw_in = raw_res.openRawResource(R.raw.s_remo);
                    fileCopy(raw_in, raw_out);
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
                Log.d("norneria", "remo write");
            }
        }

        // リモコン情報読み込み
        loadRemoListData(-1, null);
        // ガレージ情報読み込み
        if( !file_u.fileCreate(fGarageListFname) ) file_u.fileCreate(fGarageListFname);
        else loadGarageList(-1, null);

        // e.g. a saved selection of 5 with three garages becomes 2; with no garages it becomes -1.
        if( GarageList.size() <= GarageSel ) GarageSel = GarageList.size()-1;

        // Rebuilds the address list so index i holds the string saved under "uuid-i", matching
        // GarageList index i.
        gDevAddr = new ArrayList<String>();
        for(int i=0; i<GarageList.size(); i++)
        {
            gDevAddr.add(i, Read_gDevAddr(dContext, i));
        }
    }

    @Override
    protected void finalize() throws Throwable
    {
        // sDestruction runs in finally so it still runs when super.finalize throws.
        try
        {
            super.finalize();
        }
        finally
        {
            sDestruction();
        }
    }

    //--------------------------------------------//
    // ガレージリストの廃棄メソッド
    //--------------------------------------------//
    private void clearGarageList()
    {
        // Null-safe, so a second call or a call before any load does nothing.
        if( GarageList == null ) return;
        for(int i=0; i<GarageList.size(); i++)
        {
            GarageList.get(i).car_pix = null;
            GarageList.get(i).label = null;
            GarageList.get(i).sec_key = null;
        }
        GarageList.clear();
        GarageList = null;
    }
    //--------------------------------------------//
    // リモコンリストの廃棄メソッド
    //--------------------------------------------//
    private void clearRemoList()
    {
        // Nulls the picture, name and radio fields of each remote before dropping the list, the
        // same way clearGarageList treats garages.
        for(int i=0; i<RemoList.size(); i++)
        {
            RemoList.get(i).car_pix = null;
            RemoList.get(i).remo_name = null;
            RemoList.get(i).remo_dat.radio.chipConf = null;
            RemoList.get(i).remo_dat.radio.send_length = null;
        }
        RemoList.clear();
        RemoList = null;
    }
    //--------------------------------------------//
    // finalize時の廃棄処理
    //--------------------------------------------//
    private void sDestruction()
    {
        // Empties both lists, releases the decision and error players, clears the address list and
        // tokens, and drops file_u.
        clearGarageList();
        clearRemoList();

        if( decision3_mp != null )
        {
            if (decision3_mp.isPlaying()) decision3_mp.stop();
            decision3_mp.reset();
            decision3_mp.release();
            decision3_mp = null;
        }

        if( poko_mp != null )
        {
            if (poko_mp.isPlaying()) poko_mp.stop();
            poko_mp.reset();
            poko_mp.release();
            poko_mp = null;
        }

        gDevAddr.clear();

        d_tknPPK = "";
        d_tknPPKr = "";

        file_u = null;
    }

    //--------------------------------------
    //		HASHKEY読み込み(File)
    //			→ インターフェイス切り替え
    //--------------------------------------
    public String Read_sHASH_KEY(Context dContext)
    {
        // Returns the stored Base64 string for the hash key, or "" when none has been written.
        String str = DEFAULT_sHASH_KEY;
        SharedPreferences sp = dContext.getSharedPreferences(SETTING_FNAME, Context.MODE_PRIVATE);
        str = sp.getString(SETTING_sHASH_KEY, DEFAULT_sHASH_KEY);
        return(str);
    }

    //----------------------------------------------
    //		ハッシュキーを読み込み
    //----------------------------------------------
    public static byte[] ReadHashKey(Context dContext)
    {
        // Decodes the stored Base64 hash key into a 32-byte array; when nothing is stored the
        // array is zero-filled.
        String str = DEFAULT_sHASH_KEY;
        SharedPreferences sp = dContext.getSharedPreferences(SETTING_FNAME, Context.MODE_PRIVATE);
        str = sp.getString(SETTING_sHASH_KEY, DEFAULT_sHASH_KEY);
        byte[] KeyR =  new byte[32];
        // Flag 0 is Base64.DEFAULT; only the first 32 decoded bytes are copied, and arraycopy
        // throws if the decoded data is shorter than 32 bytes.
        if( !str.isEmpty() ) System.arraycopy(Base64.decode(str, 0),0,KeyR,0, 32);
        else Arrays.fill(KeyR, (byte)(0x00&0xff));

        return KeyR;
    }

    //--------------------------------------
    //		HASHKEY保存(File)
    //			→ インターフェイス切り替え
    //--------------------------------------
    public void Write_sHASH_KEY(Context dContext, String str)
    {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a Read_ call right after sees the new value.
        SharedPreferences sp = dContext.getSharedPreferences(SETTING_FNAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(SETTING_sHASH_KEY, str);
        editor.apply();
    }
    //--------------------------------------
    //		HASHKEY削除(File)
    //			→ インターフェイス切り替え
    //--------------------------------------
    public void Delete_sHASH_KEY(Context dContext)
    {
        SharedPreferences sp = dContext.getSharedPreferences(SETTING_FNAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(SETTING_sHASH_KEY);
        editor.apply();
    }
    //--------------------------------------
    //		ペイパーキートークン読み込み
    //--------------------------------------
    public String Read_sDevTokenPPK(Context dContext)
    {
        // The three token pairs below follow the same pattern: read with "" as default, write with
        // apply(), delete by removing the key.
        String str = DEFAULT_sDevToken;
        SharedPreferences sp = dContext.getSharedPreferences(SETTING_FNAME, Context.MODE_PRIVATE);
        str = sp.getString(SETTING_sDevTokenPPK, DEFAULT_sDevToken);
        return(str);
    }

    //--------------------------------------
    //		ペイパーキートークン保存
    //--------------------------------------
    public void Write_sDevTokenPPK(Context dContext ,String str)
    {
        SharedPreferences sp = dContext.getSharedPreferences(SETTING_FNAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(SETTING_sDevTokenPPK, str);
        editor.apply();
    }

    //--------------------------------------
    //		ペイパーキートークン削除
    //--------------------------------------
    public void Delete_sDevTokenPPK(Context dContext)
    {
        SharedPreferences sp = dContext.getSharedPreferences(SETTING_FNAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(SETTING_sDevTokenPPK);
        editor.apply();
    }

    //--------------------------------------
    //		ペイパーキートークン(Rolling)読み込み
    //--------------------------------------
    public String Read_sDevTokenPPKr(Context dContext)
    {
        String str = DEFAULT_sDevToken;
        SharedPreferences sp = dContext.getSharedPreferences(SETTING_FNAME, Context.MODE_PRIVATE);
        str = sp.getString(SETTING_sDevTokenPPKr, DEFAULT_sDevToken);
        return(str);
    }
    //--------------------------------------
    //		ペイパーキートークン(Rolling)保存
    //--------------------------------------
    public void Write_sDevTokenPPKr(Context dContext ,String str)
    {
        SharedPreferences sp = dContext.getSharedPreferences(SETTING_FNAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(SETTING_sDevTokenPPKr, str);
        editor.apply();
    }
    //--------------------------------------
    //		ペイパーキートークン(Rolling)削除
    //--------------------------------------
    public void Delete_sDevTokenPPKr(Context dContext)
    {
        SharedPreferences sp = dContext.getSharedPreferences(SETTING_FNAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(SETTING_sDevTokenPPKr);
        editor.apply();
    }
    //--------------------------------------
    //		UUID読み込み(File)
    //			→ インターフェイス切り替え
    //--------------------------------------
    public String Read_gDevAddr(Context dContext, int gpos)
    {
        String str = DEFAULT_sUUID_KEY;
        SharedPreferences sp = dContext.getSharedPreferences(SETTING_FNAME, Context.MODE_PRIVATE);
        // The key is built from the garage index, e.g. gpos 2 reads "uuid-2"; a missing key gives
        // "".
        str = sp.getString(String.format(SETTING_sUUID_KEY,gpos), DEFAULT_sUUID_KEY);
        return(str);
    }

    //--------------------------------------
    //		UUID保存(File)
    //			→ インターフェイス切り替え
    //--------------------------------------
    public void Write_gDevAddr(Context dContext ,int gpos ,String str)
    {
        SharedPreferences sp = dContext.getSharedPreferences(SETTING_FNAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(String.format(SETTING_sUUID_KEY,gpos), str);
        editor.apply();
    }
    //--------------------------------------
    //		UUID保存(File)
    //			→ インターフェイス切り替え
    //--------------------------------------
    public void Write_All_gDevAddr(Context dContext)
    {
        // Writes each entry under its own index, so the stored keys follow the current list order.
        for(int i=0; i<gDevAddr.size(); i++)
        {
            Write_gDevAddr(dContext, i, gDevAddr.get(i));
        }
    }
    //--------------------------------------
    //		UUID削除(File)
    //--------------------------------------
    public void Delete_All_gDevAddr(Context dContext)
    {
        // Removes the preferences keys for indices 0 to size-1 but leaves the in-memory list
        // untouched.
        for(int i=0; i<gDevAddr.size(); i++)
        {
            Delete_gDevAddr(dContext, i);
        }
    }

    //--------------------------------------
    //		UUID削除(File)
    //--------------------------------------
    public void Delete_gDevAddr(Context dContext, int gpos)
    {
        SharedPreferences sp = dContext.getSharedPreferences(SETTING_FNAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(String.format(SETTING_sUUID_KEY,gpos));
        editor.apply();
    }

    //--------------------------------------
    //		gDevAddrの更新
    //--------------------------------------
    public void Refresh_gDevAddr(Context dContext)
    {
        if( gDevAddr != null )
        {
            // The list is written back first, so the entries read below keep their addresses.
            Write_All_gDevAddr(dContext);
            gDevAddr.clear();
            gDevAddr = null;
        }

        // The new list has one entry per garage, so after garages are added or removed the list
        // again lines up with GarageList; indices with no saved key get "".
        gDevAddr = new ArrayList<String>();
        for(int i=0; i<GarageList.size(); i++)
        {
            gDevAddr.add(i, Read_gDevAddr(dContext, i));
        }
    }

    //--------------------------------------
    //		ガレージ選択のプリファレンス読み出し
    //--------------------------------------
    public int ReadGarageSel(Context dContext)
    {
        int val = DEFAULT_GARAGE_SEL;
        SharedPreferences sp = dContext.getSharedPreferences(SETTING_FNAME, Context.MODE_PRIVATE);
        // Returns the saved value only; unlike init it does not clamp it to the list size or
        // change GarageSel.
        val = sp.getInt(SETTING_GARAGE_SEL, val);
        return(val);
    }

    //--------------------------------------
    //		ガレージ選択のプリファレンス書き込み
    //--------------------------------------
    public void WriteGarageSel(Context dContext)
    {
        SharedPreferences sp = dContext.getSharedPreferences(SETTING_FNAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Persists the current in-memory GarageSel, so callers set the field before calling this.
        editor.putInt(SETTING_GARAGE_SEL, GarageSel);
        editor.apply();
    }

    //--------------------------------------------//
    // ガレージのセーブ
    //--------------------------------------------//
    public void saveGarageList( ArrayList<GarageData> ghl )
    {
        //ファイル削除 → クリエイト
        if( ghl.size() == 0 )
        {
            // An empty list is saved as an empty file by deleting and recreating it instead of
            // calling saveGarageData.
            file_u.fileDelete(fGarageListFname);
            file_u.fileCreate(fGarageListFname);
        }
        else file_u.saveGarageData(ghl,fGarageListFname);

        // Drops FileUtil's static parsed data and reloads, so afterwards GarageList is a new list
        // read back from the file; if ghl was GarageList itself, its old entries are emptied by
        // clearGarageList during the reload.
        FileUtil.clearGarageListData();
        loadGarageList(-1, null);
    }

    //---------------------------------------------//
    // ファイルからガレージリストの取得
    //		idx 1~	読み込むガレージの指定(-1なら全部)
    //  (インデックスなのでガレージ番号は1を引いた数)
    //--------------------------------------------//
    public void loadGarageList(int idx, GarageData gd)
    {
        // The previous list is emptied before reading, so on any path GarageList is replaced, not
        // merged.
        if( GarageList != null ) clearGarageList();
        byte[] buf = file_u.fileRead(fGarageListFname, 0);
        if( buf != null )
        {
            FileUtil.clearGarageListData();
            // FileUtil parses the file bytes into its static store and returns the item count;
            // getGarageData then builds entries from that store, with idx -1 for all.
            int garageListItemNum = FileUtil.setGarageListData(buf);
            if( 0 < garageListItemNum ) GarageList = file_u.getGarageData(idx,gd);
            else GarageList = new ArrayList<GarageData>();
        }
        else // ファイルが読み込めなければ新しく作り直す(空データ初期化)
        {
            // An unreadable file gives an empty list and clears FileUtil's static garage data too.
            FileUtil.clearGarageListData();
            GarageList = new ArrayList<GarageData>();
        }
    }

    //--------------------------------------------//
    // ファイルからリモコンリストの取得
    //		idx 1~	読み込むリモコンデータの指定(-1なら全部)
    //  (インデックスなのでリモコン番号は1を引いた数)
    //--------------------------------------------//
    public void loadRemoListData(int idx, SvRemoData rd)
    {
        // Same flow as loadGarageList for the remote file; a null read leaves FileUtil's remote
        // data as it was and gives an empty list.
        if( RemoList != null ) clearRemoList();
        byte[] buf = file_u.fileRead(S_DEV_DAT_FNAME, 0);
        if( buf != null )
        {
            FileUtil.clearRemoListData();
            int remoListItemNum = FileUtil.setRemoListData(buf); //ファイルから設定を取得
            if( 0 < remoListItemNum )
                RemoList = file_u.getRemoData(idx,rd);
            else
                RemoList = new ArrayList<SvRemoData>();
        }
        else // ファイルが読み込めなければ新しく作り直す(空データ初期化)
        {
            RemoList = new ArrayList<SvRemoData>();
        }
    }

    //--------------------------------------------//
    // uniqIDをRemoListの配列番号に変換
    //--------------------------------------------//
    public int GetRemoListNumber_fromUniqID(int uniqID)
    {
        // Linear search returning the index of the first remote whose radio uniqID matches, or -1
        // when none matches or RemoList is null.
        if( RemoList != null )
        {
            for(int i=0; i<RemoList.size(); i++)
            {
                if( uniqID == RemoList.get(i).remo_dat.radio.uniqID ) return i;
            }
        }
        return -1;
    }

    //-----------------------------------
    // 起動音を鳴らす
    //-----------------------------------
    public void OKsound(Context dContext)
    {
        // Keeps only non-directory entries whose name matches the regex ".+.mp3", e.g.
        // "intro.mp3".
        FilenameFilter filter = new FilenameFilter()
        {
            @Override
            public boolean accept(File dir, String filename)
            {
                File sub_file = new File(dir + "/" + filename);
                // ディレクトリを除外して、mp3以外を除外
                return !sub_file.isDirectory() && filename.matches(".+.mp3");
            }
        };
        File file = new File( Objects.requireNonNull(this.getExternalFilesDir(null)).toString() );
        File[] files = file.listFiles( filter );

        // Releases any earlier start player before making a new one.
        if( start_mp != null ) start_mp.release();

        if( 0 < files.length )
        {
            // The first entry returned by listFiles is used; listFiles gives no fixed order.
            Uri uri = Uri.parse(files[0].getPath());
            start_mp = new MediaPlayer();
            try
            {
                start_mp.setDataSource(dContext, uri);
                start_mp.prepare();
            }
            catch (Exception e)
            {
                // If the file cannot be set up, the bundled start sound is used instead.
                start_mp.release();
                start_mp = MediaPlayer.create(dContext, R.raw.start_sound);
            }
        }
        else start_mp = MediaPlayer.create(dContext, R.raw.start_sound); // リソースフォルダ
        // MediaPlayer.create returns null on failure, so playback only starts when a player
        // exists.
        if( start_mp != null ) start_mp.start();
    }
    //-----------------------------------
    // キーセレクトを選んだ時の鳴く音
    //-----------------------------------
    public void Decisionsound(Context dContext)
    {
        // Each call releases the previous player and creates a fresh one, so at most one decision
        // player is held at a time.
        if( decision3_mp != null ) decision3_mp.release();
        decision3_mp = MediaPlayer.create(dContext, R.raw.decision3);
        if( decision3_mp != null ) decision3_mp.start();
    }
    //---------------------------------------
    // キーセレクトを選んだ時のエラー音
    //---------------------------------------
    public void NGsound(Context dContext)
    {
        // Same pattern as Decisionsound for the error sound.
        if( poko_mp != null ) poko_mp.release();
        poko_mp = MediaPlayer.create(dContext, R.raw.poko_sound);
        if( poko_mp != null ) poko_mp.start();
    }

    //--------------------------------------
    //		期限チェック [JNI]
    //
    //	戻り値はいつもの nCheckTerm に合わせる
    //--------------------------------------
    public int CheckTerm(Context dContext, int pos, long[] cur_date)
    {
        int result;

        // A negative pos returns -1 without calling native code; pos must also be below
        // GarageList.size().
        if(0 <= pos)
        {
            // Passes the garage's address field, its flag and its key to the native check together
            // with the caller's date array.
            result = nCheckTerm(GarageList.get(pos).somfy_addr, GarageList.get(pos).flag, GarageList.get(pos).sec_key, cur_date);
            if( result == 3 )
            {
                // On result 3 the garage key is zeroed and its address cleared in both the list
                // and preferences; the garage file itself is not rewritten here.
                Arrays.fill(GarageList.get(pos).sec_key,(byte)0x00);
                gDevAddr.set(pos, DEFAULT_sUUID_KEY);
                Write_gDevAddr(dContext ,pos ,DEFAULT_sUUID_KEY);
            }
        }
        else result = -1; //エラー
        return result;
    }

    public static native void  sgDecToEXflag(int exflag, long[] p_screen_ret); //拡張フラグのデコード
    public static native int   sgEncEXflag(long[] p_screen); //拡張フラグのエンコード

    public static native void  sgConvToYMDperiod(int ymd, long[] time);    //期限YMDを構造体へ
    public static native void  sgPayPerKeyParam(byte[] p_param, byte[] p_rolling, int val); //ペイパーキーのFlag検索

    public void SetCurYMD( Date date )
    {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Calendar.MONTH counts from 0, so March (2) is stored as 3; HOUR_OF_DAY gives 0-23.
        cur_date[0] = cal.get(Calendar.YEAR);
        cur_date[1] = cal.get(Calendar.MONTH)+1;
        cur_date[2] = cal.get(Calendar.DATE);
        cur_date[3] = cal.get(Calendar.HOUR_OF_DAY);
        cal.clear();
        // Pushes the new date to the native side once all four fields are set.
        nSetCurDate(cur_date);
    }

    //--------------------------------------
    //		乱数生成
    //--------------------------------------
    public static int getRandom()
    {
        //乱数生成
        SecureRandom r = new SecureRandom();
        // A new SecureRandom per call; the result covers the full int range, negatives included.
        return(r.nextInt());
    }

    // QrHead チェック
    private boolean sChkQRdataHead(byte[] cmp, byte[] head)
    {
        int i;
        // Compares only the first cmp.length bytes, so head must be at least that long; e.g. cmp
        // {a, b} against head {a, c} stops at i = 1 and returns false.
        for(i=0; i<cmp.length; i++)
        {
            if( cmp[i] != head[i] ) break;
        }
        return i < cmp.length ? false : true;
    }

    //--------------------------------------------//
    // ガレージを新規生成
    //--------------------------------------------//
    private GarageData sCreateGarageData(int garage_num, byte[] key, long areaKey, int flg, int remo_pos)
    {
        // Builds an entry with a 1-based label, e.g. garage_num 3 gives "GARAGE 3", and copies
        // sSEC256_SIZ key bytes, so key must be at least that long.
        GarageData gd = new GarageData();
        gd.label = "GARAGE "+garage_num;
        System.arraycopy(key, 0, gd.sec_key, 0, GarageDataConst.sSEC256_SIZ);
        Arrays.fill(gd.transponder,(byte)0x00);
        gd.passCode = areaKey;
        gd.uniqID = DeviceRemoConst.REMO_INVALID_UNIQ_ID;
        gd.remoPos = remo_pos;
        gd.flag = flg;

        gd.somfy_addr = 0x00000000;
        gd.somfy_count = 0x0000;
        gd.somfy_rolling_cd = 0x0000;

        return gd;
    }
    //--------------------------------------------//
    // ガレージ情報を保存
    //--------------------------------------------//
    private void sSaveGarageList(Globals g)
    {
        // After saving, g.GarageSel is clamped to the list end the same way init does it.
        if( g != null )
        {
            //ガレージリスト書き出し
            saveGarageList(g.GarageList);
            if (g.GarageList.size() <= g.GarageSel) g.GarageSel = g.GarageList.size() - 1;
        }
    }

    //
    // QRチェックとガレージアドに成功したか
    //
    public int add_garage(byte[] dat, Globals gobal, Context dCont, int param, int sPos[], boolean f, ArrayList<GarageData> gDatL)
    {
        // Returns -1 when a connection is handed to BleCtrl, when a transponder entry is skipped,
        // or when a pay-per-key garage is saved; 0 for ignored headers or no match in CHECK/UPDATE
        // mode; -103 for a duplicate; otherwise a request code after a new entry is added to
        // gDatL.
        byte[] QrHead = new byte[2];	//QRヘッダー
        byte[] smHR = new byte[2];
        // Working buffer for the decoded payload: bytes 0-31 are the key, and on the pay-per-key
        // path 32-35 are the device token and 36-37 the random bytes.
        byte[] ky2fyCode = new byte[38];
        byte[] vs = new byte[32];
        byte[] smyad = new byte[4];
        byte[] DevToken = new byte[4];
        byte[] ggency = new byte[32];

        int key_num;
        int remo_pos = 0;
        int pos;
        int g_flag;
        int i;
        int result = -1;

        // vs is zeroed up front because it serves as scratch space for both the key derivation and
        // the duplicate comparison below.
        Arrays.fill(vs, (byte)0x00); //クリア(ChkQRしか動かなかったときの対策)

        Globals g;
        // All list and BLE state is read from g, which is this object when no other instance is
        // passed.
        if( gobal == null ) g = Globals.this;
        else g = gobal;

        // ロードしとく
        String d_hashL = g.Read_sHASH_KEY(dCont);
        // The stored hash key is loaded into ggency now because the duplicate search needs it and
        // the add path decides from d_hashL whether to create one.
        if( !d_hashL.isEmpty() )
            System.arraycopy(Base64.decode(d_hashL, 0),0,ggency,0,32);
        else
            Arrays.fill(ggency, (byte) 0x00);


        // The first byte picks the path: ASCII '0' is the pay-per-key form, '1' to '9' are
        // ignored, and anything else is the plain form.
        switch( dat[0] )
        {
            //------------------------------------
            // ペイパーキー(payperkey)
            //------------------------------------
            case 0x30: //先頭はチェックサムの意味あい
                // On this path the header starts after the first byte, and decoding starts right
                // after the header.
                System.arraycopy(dat, 1, QrHead, 0, SDSGbleConst.sscSGqrH_MOTOR_SYSTEM.length);
                int ret =  frgMaintenance.BRBase58Decode(ky2fyCode,38,dat,SDSGbleConst.sscSGqrH_MOTOR_SYSTEM.length + 1);
                // Any decoded length other than 38 rejects the payload with -106.
                if( ret != 38 )
                {
                    return add_garage_R_ULINK_ERR;
                }

                // Splits the payload tail: bytes 36-37 go to smHR and bytes 32-35 to smyad.
                System.arraycopy(ky2fyCode, 36, smHR, 0, 2);
                System.arraycopy(ky2fyCode, 32, smyad, 0, 4);

                System.arraycopy(smHR, 0, HashRandom, 0, 2);
                // A 32-byte value is derived from the two random bytes into vs.
                SDSGbleCtrl.sgMakeSH256fromHashRandom(smHR, 2, vs);

                System.arraycopy( smyad, 0, DevToken, 0, 4);
                // The device token is smyad XORed with the first four bytes of vs; it later
                // becomes the garage's address field.
                for(i=0; i<4; i++) DevToken[i] ^= vs[i];
                // vs is derived again from itself and smyad, and the result is XORed over the 32
                // key bytes.
                SDSGbleCtrl.sgMakeConnChkCode(vs, smyad, vs, 32, 4);
                for(i=0; i<32; i++) ky2fyCode[i] ^= vs[i];
                // The tail bytes are cleared once used, so only the 32 key bytes stay in
                // ky2fyCode.
                for(i=32; i<38; i++) ky2fyCode[i] = 0x00; //Rolling カウンターは使わない

                for( i=0; i<32; i++)
                {
                    if( ky2fyCode[i] != 0x00 ) break;
                }
                if( 32 < i )
                {
                    return add_garage_R_ULINK_DATA_NONE;
                }
                break;
            //--------------------------------------------------------
            // 数字始まりのQRは処理しない
            //--------------------------------------------------------
            case 0x31:
            case 0x32:
            case 0x33:
            case 0x34:
            case 0x35:
            case 0x36:
            case 0x37:
            case 0x38:
            case 0x39:
                // Returns before any list or preferences change.
                return 0;

            default:
                System.arraycopy(dat, 0, QrHead, 0, SDSGbleConst.sscSGqrH_MOTOR_SYSTEM.length);
                // The plain form decodes exactly 32 key bytes starting right after the header; any
                // other count gives -100.
                if( frgMaintenance.BRBase58Decode(ky2fyCode,32,dat,SDSGbleConst.sscSGqrH_MOTOR_SYSTEM.length) != 32 )
                    return add_garage_R_CAPTURE_NO_DATA; // 何か解読に問題があった時の最後の逃げ道
                break;
        }

        //----------------------------------------------------------
        // ペイパーキーのQr着弾処理
        //----------------------------------------------------------
        if( sChkQRdataHead(SDSGbleConst.sscSGqrH_MOTOR_SYSTEM, QrHead) ) //モーター型(ディーセイバー等)
        {
            // Both payload forms reach this classification; a header that matches none of the
            // constants returns -101.
            g_flag = SDSGbleConst.sscSGqrH_FLG_MS;
        }
        //----------------------------------------------------------
        // それ以外の処理
        //----------------------------------------------------------
        else
        {
            if ( sChkQRdataHead(SDSGbleConst.sscSGqrH_REMOTE1, QrHead) )
            {
                g_flag = SDSGbleConst.sscSGqrH_FLG_REMOTE;
                // The four remote and four remocon headers set remo_pos 0 to 3 by which variant
                // matched.
                remo_pos = 0;
            }
            else if ( sChkQRdataHead(SDSGbleConst.sscSGqrH_REMOTE2, QrHead) )
            {
                g_flag = SDSGbleConst.sscSGqrH_FLG_REMOTE;
                remo_pos = 1;
            }
            else if ( sChkQRdataHead(SDSGbleConst.sscSGqrH_REMOTE3, QrHead) )
            {
                g_flag = SDSGbleConst.sscSGqrH_FLG_REMOTE;
                remo_pos = 2;
            }
            else if ( sChkQRdataHead(SDSGbleConst.sscSGqrH_REMOTE4, QrHead) )
            {
                g_flag = SDSGbleConst.sscSGqrH_FLG_REMOTE;
                remo_pos = 3;
            }
            else if ( sChkQRdataHead(SDSGbleConst.sscSGqrH_REMOCON1, QrHead) )
            {
                g_flag = SDSGbleConst.sscSGqrH_FLG_REMOCON;
                remo_pos = 0;
            }
            else if ( sChkQRdataHead(SDSGbleConst.sscSGqrH_REMOCON2, QrHead) )
            {
                g_flag = SDSGbleConst.sscSGqrH_FLG_REMOCON;
                remo_pos = 1;
            }
            else if ( sChkQRdataHead(SDSGbleConst.sscSGqrH_REMOCON3, QrHead) )
            {
                g_flag = SDSGbleConst.sscSGqrH_FLG_REMOCON;
                remo_pos = 2;
            }
            else if ( sChkQRdataHead(SDSGbleConst.sscSGqrH_REMOCON4, QrHead) )
            {
                g_flag = SDSGbleConst.sscSGqrH_FLG_REMOCON;
                remo_pos = 3;
            }
            else if( sChkQRdataHead(SDSGbleConst.sscSGqrH_ZIGBEE_S, QrHead) )
                g_flag = SDSGbleConst.sscSGqrH_FLG_ZS;
            else if( sChkQRdataHead(SDSGbleConst.sscSGqrH_ZIGBEE_C, QrHead) )
                g_flag = SDSGbleConst.sscSGqrH_FLG_ZC;
            else if( sChkQRdataHead(SDSGbleConst.sscSGqrH_MOTOR_WINDOW, QrHead) )
                g_flag = SDSGbleConst.sscSGqrH_FLG_MW;
            else if ( sChkQRdataHead(SDSGbleConst.sscSGqrH_TRANSPONDER_S, QrHead) )
                g_flag = SDSGbleConst.sscSGqrH_FLG_TS;
            else if ( sChkQRdataHead(SDSGbleConst.sscSGqrH_TRANSPONDER_C, QrHead) )
                g_flag = SDSGbleConst.sscSGqrH_FLG_TC;
            else if ( sChkQRdataHead(SDSGbleConst.sscSGqrH_TRANSPONDER_M, QrHead) )
                g_flag = SDSGbleConst.sscSGqrH_FLG_TM;
            else
                return add_garage_R_CAPTURE_DATA_ERROR;
        }

        // Only headers with remo_pos 1 to 3 take this step; a copy of the first 32 decoded bytes
        // is passed together with the buffer.
        if( remo_pos > 0 )
        {
            //キーを復号
            byte  key[] = new byte[32];
            System.arraycopy(ky2fyCode, 0, key, 0, 32);
            frgMaintenance.RM8000upkeyDecode(ky2fyCode, key);
        }

        //----------------------------------------------------------
        // Transponderはglobalに置いておく
        // ポジションは復旧に使うので必ずセット
        //----------------------------------------------------------
        if( (g_flag & SDSGbleConst.sscSGqrH_FLG_REMOCON) != 0 ) //リモコンモード
        {
            //リモコンが見つからないと受け付けない為、蹴る
            if( g.BleCtrl != null )
            {
                // The Bluetooth-on check is done only when a controller exists; without one the
                // flow goes on and still returns -1.
                if( !g.BleCtrl.isBLenabled() ) return add_garage_R_BLE_OFF_ERR;
            }

            //ガレージリストから選択したものを使う
            if( sPos[0] < 0) return add_garage_R_CAPTURE_NO_DATA2; //QRデータなし

            //タイプ設定
            int typ = 0;
            byte[] skey;
            // sPos[0] is the index of the garage the caller selected, and it must be below
            // GarageList.size().
            int uId = g.GarageList.get(sPos[0]).uniqID;

            //シークレットキーをセット
            if( (g.GarageList.get(sPos[0]).flag & GarageDataConst.SGdatFlagTranponder) != 0 ) skey = g.GarageList.get(sPos[0]).transponder;
            else skey = g.GarageList.get(sPos[0]).sec_key;

            // For remote garages the type follows the uniqID: three IDs have fixed types, and the
            // rest are typed by the button count of the matching RemoList entry.
            if( (g.GarageList.get(sPos[0]).flag & GarageDataConst.SGdatFlagRemo) != 0 )
            {
                //リモコンでノーマルよりにタイプからボタン数を更に絞る
                switch (uId)
                {
                    case RemoUniqID.REMO_UNIQ_ID_WT1_RTS426:
                        typ = SDSGbleConst.SG_TYPE_CONV_SOMFY; break;
                    case RemoUniqID.REMO_UNIQ_ID_STX9531:
                        typ = SDSGbleConst.SG_TYPE_CONV_RC3;
                        break;
                    case RemoUniqID.REMO_UNIQ_ID_STX9511:
                        typ = SDSGbleConst.SG_TYPE_CONV_RC1;
                        break;
                    default:
                        i = g.GetRemoListNumber_fromUniqID(uId);
                        if (g.RemoList.get(i).remo_dat.button_num == 1) typ = SDSGbleConst.SG_TYPE_CONV_1;
                        else typ = SDSGbleConst.SG_TYPE_CONV_3;
                        break;
                }
                // Remote garages also pass their stored remote position and extensionTime; other
                // garages pass 0 for both.
                pos = g.GarageList.get(sPos[0]).remoPos;
                key_num = g.GarageList.get(sPos[0]).extensionTime;
            }
            else
            {
                //リモコン以外はタイプ1
                typ = SDSGbleConst.SG_TYPE_KIT;
                pos = 0;
                key_num = 0;
            }

            if( g.BleCtrl != null )
                g.BleCtrl.connect_rem(ky2fyCode, frgMaintenance.convToStructSGremoconDat(skey,typ,pos,remo_pos,key_num)); // connecting...
            return -1;
        }
        else if( (g_flag & SDSGbleConst.sscSGqrH_FLG_Z_Msk) != 0 ) //ZigbeeNetWork
        {
            //リモコンが見つからないと受け付けない為、蹴る
            if( g.BleCtrl != null )
            {
                if( !g.BleCtrl.isBLenabled() ) return add_garage_R_BLE_OFF_ERR;
            }

            //ガレージリストから選択したものを使う
            if( sPos[0] < 0) return add_garage_R_CAPTURE_NO_DATA2; //QRデータなし
            if( (g.GarageList.get(sPos[0]).flag & GarageDataConst.SGdatFlagRemo) != 0 )
            {
                // Garages with any of these three remote IDs are left out of this path and return
                // 0.
                if( g.GarageList.get(sPos[0]).uniqID == RemoUniqID.REMO_UNIQ_ID_WT1_RTS426 || g.GarageList.get(sPos[0]).uniqID == RemoUniqID.REMO_UNIQ_ID_STX9511 || g.GarageList.get(sPos[0]).uniqID == RemoUniqID.REMO_UNIQ_ID_STX9531 )
                    return 0;
            }

            //タイプ設定
            int typ = 0;
            // The zeroed 32-byte key, type 0 and position 0 stay as they are for the FLG_ZC
            // header.
            byte[] skey = new byte[32];
            pos = 0;
            key_num = 0;
            if( g_flag != SDSGbleConst.sscSGqrH_FLG_ZC ) //ZigbeeComは無条件でチャンネル0
            {
                int uId = g.GarageList.get(sPos[0]).uniqID;
                //シークレットキーをセット
                if( (g.GarageList.get(sPos[0]).flag & GarageDataConst.SGdatFlagTranponder) != 0 ) skey = g.GarageList.get(sPos[0]).transponder;
                else skey = g.GarageList.get(sPos[0]).sec_key;

                if( (g.GarageList.get(sPos[0]).flag & GarageDataConst.SGdatFlagRemo) != 0 )
                {
                    //リモコンでノーマルよりにタイプからボタン数を更に絞る
                    switch (uId)
                    {
                        case RemoUniqID.REMO_UNIQ_ID_WT1_RTS426:
                            typ = SDSGbleConst.SG_TYPE_CONV_SOMFY; break;
                        case RemoUniqID.REMO_UNIQ_ID_STX9531:
                            typ = SDSGbleConst.SG_TYPE_CONV_RC3;
                            break;
                        case RemoUniqID.REMO_UNIQ_ID_STX9511:
                            typ = SDSGbleConst.SG_TYPE_CONV_RC1;
                            break;
                        default:
                            i = g.GetRemoListNumber_fromUniqID(uId);
                            if (g.RemoList.get(i).remo_dat.button_num == 1) typ = SDSGbleConst.SG_TYPE_CONV_1;
                            else typ = SDSGbleConst.SG_TYPE_CONV_3;
                            break;
                    }
                    pos = g.GarageList.get(sPos[0]).remoPos;
                    key_num = g.GarageList.get(sPos[0]).extensionTime;
                }
                else
                {
                    // Non-remote garages get the window kit type for the FLG_MW header and the
                    // plain kit type otherwise.
                    if( g_flag == SDSGbleConst.sscSGqrH_FLG_MW ) typ = SDSGbleConst.SG_TYPE_KIT_WINDOW;
                    else typ = SDSGbleConst.SG_TYPE_KIT;
                }
            }


            if(g.BleCtrl != null)
                g.BleCtrl.connect_zBRIDGE(ky2fyCode, frgMaintenance.convToStructSGzigbeeBrgDat(skey,typ,pos,key_num)); // connecting...
            return -1;
        }
        // Earlier branches all return, so this is reached only for headers outside the remocon and
        // Z masks.
        if( (g_flag & SDSGbleConst.sscSGqrH_FLG_T_Msk) != 0 ) //RD1_Tansponderは無条件でチャンネル0
        {
            //リモコンが見つからないと受け付けない為、蹴る
            if( g.BleCtrl != null )
            {
                if( !g.BleCtrl.isBLenabled() ) return add_garage_R_BLE_OFF_ERR;
            }

            //ガレージリストから選択したものを使う
            if( sPos[0] < 0) return add_garage_R_CAPTURE_NO_DATA2; //QRデータなし

            //トランスポンダーのアドレスは一旦無効化
            g.gDevAddr.set(sPos[0], DEFAULT_sUUID_KEY);
            // The selected garage's address is cleared in memory and in preferences before the
            // flag checks, so even the early -1 returns below leave it blank.
            g.Write_gDevAddr(dCont, sPos[0], DEFAULT_sUUID_KEY);

            //トランスポーンターは紐付けがされているか、
            //追加だったら処理落ちさせない
            if( (g.GarageList.get(sPos[0]).flag & GarageDataConst.SGdatFlagTranponder2) != 0 ) return -1; // Transponder has been added.
            if( (g.GarageList.get(sPos[0]).flag & GarageDataConst.SGdatFlagRemo) != 0 ) return -1; //選択ガレージがリモコンだよ

            if( g.BleCtrl != null )
            {
                if( g_flag == SDSGbleConst.sscSGqrH_FLG_TC ) //RD1_Transponder
                {
                    //トランスポンダーのパスを削除
                    byte[] key = new byte[32];
                    // For FLG_TC the transponder is sent a 32-byte key of 0xFF, and the garage's
                    // stored transponder bytes and flag are cleared in memory only; nothing is
                    // saved here.
                    Arrays.fill(key, (byte) 0xFF);
                    g.BleCtrl.connect_transponder(ky2fyCode, key);
                    Arrays.fill(g.GarageList.get(sPos[0]).transponder, (byte)0x00);
                    g.GarageList.get(sPos[0]).flag &= ~GarageDataConst.SGdatFlagTranponder;
                }
                else //Transceiver
                {
                    // Otherwise the scanned code becomes the garage's transponder bytes, the flag
                    // is set, and both the transponder and the secret key are sent.
                    g.GarageList.get(sPos[0]).flag |= GarageDataConst.SGdatFlagTranponder; //新しいキーをセット
                    System.arraycopy(ky2fyCode, 0, g.GarageList.get(sPos[0]).transponder, 0, GarageDataConst.sSEC256_SIZ);
                    g.BleCtrl.connect_transponder(g.GarageList.get(sPos[0]).transponder, g.GarageList.get(sPos[0]).sec_key);
                }
            }
            return -1;
        }


        //----------------------------------------------------------
        // ローカルガレージのQR着弾処理
        //----------------------------------------------------------
        //ガレージに同じ鍵があるかチェック
        for(pos=0; pos<g.GarageList.size(); pos++)
        {
            // Duplicate search: after the loop, pos is the first matching index, or
            // GarageList.size() when none matches.
            GarageData mine = g.GarageList.get(pos);
            System.arraycopy(mine.sec_key, 0, vs, 0, 32);
            // Entries flagged 0x0800 store their key XORed with the hash key when added, so the
            // XOR is applied again here before comparing with the scanned key.
            if( (mine.flag & 0x0800) != 0 ) //ペイパーキー
            {
                for (i = 0; i < 32; i++) vs[i] ^= ggency[i];
            }
            for(i=0; i<32; i++)
            {
                // A full match leaves i at 32; it counts only if g_flag is 0x0000 or 0x2000, or
                // remo_pos equals the entry's remoPos.
                if (ky2fyCode[i] != vs[i]) break;
            }
            // マッチしたらチェック
            if( 32 <= i
                    && ( 0x0000 == g_flag || 0x2000 == g_flag || remo_pos == mine.remoPos )
                    ) break;
        }

        // チェック・アップデートモード
        if( (param == add_garage_PARAM_MODE_CHECK)
                ||  param == add_garage_PARAM_MODE_UPDATE)
        {
            // In CHECK and UPDATE modes a match returns -103 and writes the index to sPos[0]; no
            // match returns 0 and leaves sPos[0] unchanged.
            if( pos < g.GarageList.size() )
            {
                if( param == add_garage_PARAM_MODE_UPDATE ) // アップデートの場合書き込み
                {
                    // UPDATE stores the device token in the matched entry's address field and
                    // saves the list; on the plain path DevToken is still its zeroed start value.
                    g.GarageList.get(pos).somfy_addr = SDdevEnbIntent.sConv_4ByteToInt(DevToken, 0);
                    result = add_garage_R_CAPTURE_DUP_QR;

                    sSaveGarageList(g);
                }
                else result = add_garage_R_CAPTURE_DUP_QR; // QRチェックだけの場合
                sPos[0] = pos;
            }
            else result = 0;
        }
        else
        {
            // In add mode sPos[0] gets the match index, or the list size when no entry matched,
            // which is the index a new garage will take.
            sPos[0] = pos;
            result = add_garage_R_CAPTURE_DUP_QR; //被っていた
            if( g.GarageList.size() <= pos ) //被っていなかった
            {
                // Two-element array encoded by sgEncEXflag into the new entry; only the
                // pay-per-key path sets cel[1] to 1.
                long []cel = new long[2];
                Arrays.fill(cel,0); //クリア

                //ペイパーキーかどうか
                int g_flg = 0;
                int dev_adr;
                // A g_flag of 0x0001 starts the new entry's flag at 0x0100.
                if( g_flag == 0x0001 ) g_flg = 0x0100; //リモコンの扱いはTransponderと同じにする
                if( 0x30 == dat[0] )
                {
                    g_flg |= 0x0801; //ペイパーの印
                    dev_adr = SDdevEnbIntent.sConv_4ByteToInt(DevToken, 0);
                    cel[1] = 1; //add時にはlogチェック飛ばす

                    // The term check runs with a null date array; any result other than 0 or 1
                    // returns -105 before an entry is built.
                    key_num = nCheckTerm(dev_adr, g_flg , ky2fyCode, null);
                    if( !(key_num == 0 || key_num == 1) ) return add_garage_R_ULINK_TERM_OVER;
                }
                else dev_adr = 0;

                //ガレージを生成
                GarageData ngD = sCreateGarageData(pos + 1, ky2fyCode, 10000, 0, 0xFFFF);
                ngD.somfy_rolling_cd = sgEncEXflag(cel); //セット
                ngD.somfy_addr = dev_adr;
                ngD.flag = g_flg;

                if( 0x30 == dat[0] )
                {
                    // Only pay-per-key entries get remo_pos, the bundled picture scaled to the car
                    // picture size, and a key stored XORed with the hash key.
                    ngD.remoPos = remo_pos;
                    //画像セット
                    Bitmap bmpPic;
                    bmpPic = BitmapFactory.decodeResource(dCont.getResources(), R.drawable.payperkey_240x200_1);
                    Bitmap resized = GraphicUtil.ResizeBitmap(bmpPic, GarageDataConst.sCAR_PICT_CX, GarageDataConst.sCAR_PICT_CY);
                    resized.getPixels(ngD.car_pix, 0, GarageDataConst.sCAR_PICT_CX, 0, 0, GarageDataConst.sCAR_PICT_CX, GarageDataConst.sCAR_PICT_CY);
                    resized.recycle();
                    bmpPic.recycle();

                    //ハッシュキーが無ければ生成して保存
                    if( d_hashL == null || (d_hashL != null && d_hashL.length() == 0) )
                    {
                        new SecureRandom().nextBytes(ggency);
                        g.Write_sHASH_KEY(dCont, Base64.encodeToString(ggency, 0));
                    }
                    for(i=0; i<32; i++) ngD.sec_key[i] ^= ggency[i]; //ハッシュキーで暗号化

                    //セーブ
                    if( f )
                    {
                        // For g_flag 0x0001 the uniqID is taken from the first RemoList entry, so
                        // RemoList must not be empty there.
                        if( g_flag == 0x0001 ) ngD.uniqID = g.RemoList.get(0).remo_dat.radio.uniqID;
                        g.GarageList.add(ngD);
                        g.GarageSel = sPos[0];
                        g.WriteGarageSel(dCont);
                        g.Write_gDevAddr(dCont, sPos[0], DEFAULT_sUUID_KEY);
                        // The address is appended at the end, so gDevAddr stays aligned with
                        // GarageList as long as both had the same size before the add.
                        g.gDevAddr.add(g.Read_gDevAddr(dCont, sPos[0]));
                        sSaveGarageList(g);
                        return -1;
                    }
                }
                if( g_flag == SDSGbleConst.sscSGqrH_FLG_REMOTE ) //Rem
                {
                    // REMOTE headers return the remote-add request code and carry remo_pos into
                    // the entry; FLG_TM also sets the linked-transponder flag; the rest return the
                    // garage-add request code.
                    result = fragRemoSelectRequestCode.REMO_ADD;
                    if( ngD != null ) ngD.remoPos = remo_pos; //Create後に必ずRemo位置記録(無条件書き換えすると、botan0か1で保持することになる)
                }
                else if( g_flag == SDSGbleConst.sscSGqrH_FLG_TM ) //Transponder(ガレージリスト追加のみの方法としてQRは通らない)
                {
                    result = fragGarageEditRequestCode.GARAGE_ADD; //ガレージタブに飛ばすように
                    if( ngD != null ) ngD.flag |= GarageDataConst.SGdatFlagTranponder2; //紐付けあり
                }
                else result = fragGarageEditRequestCode.GARAGE_ADD; //ガレージタブに飛ばすように
                // The new entry goes only into the caller's list gDatL; GarageList and the files
                // stay unchanged, so the caller must finish the add.
                if( ngD != null ) gDatL.add(ngD);
            }
            else
            {
                // On a duplicate in add mode the result stays -103, and CtrlFlg gets bit 0x02 set
                // and bit 0x01 cleared.
                g.CtrlFlg |= 0x02;  //アップデート要求
                g.CtrlFlg &= ~0x01; //追加要求を解除
            }
        }
        return result;
    }

}
