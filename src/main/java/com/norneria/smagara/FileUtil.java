/*
 * Wraps a data directory and a native library. Plain byte-file helpers (exist, create, delete,
 * read, write) work on names under that directory, while getGarageData, saveGarageData and
 * getRemoData convert between Java record lists and fixed-size native structs through the
 * native-lib methods. Reading pulls entries one by one from the native list via the FromList
 * calls. Saving serializes each entry with convToStructGarageData into one byte buffer and writes
 * it with fileWrite. fileWrite only writes a file that already exists, so fileCreate has to run
 * first.
 */
package com.norneria.smagara;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class FileUtil{

    private String sPrDataRootDir;

    static {
        // Loads native-lib when the class is initialised, before any native method below can be
        // called.
        System.loadLibrary("native-lib");
    }

    private String sGetAppDataDir()
    {
        // Adds a trailing slash; every file method resolves its name relative to this directory.
        return (sPrDataRootDir + "/" );
    }

    FileUtil(String s, String DataRootDir )
    {

        // The path is stored first because sGetAppDataDir builds from it. The directory is created
        // if missing, and a failed mkdirs is only logged; the object is still constructed.
        sPrDataRootDir = DataRootDir;

        File oDataDir = new File(sGetAppDataDir());
        if(!oDataDir.exists()) {
            if( !oDataDir.mkdirs() )
            {
                Log.d("norneria","data dir: NG");
            }
            else
            {
                Log.d("norneria","data dir: create");
            }
        }
        else
        {
            Log.d("norneria","data dir : OK");
        }
    }

    public boolean fileExist(String sFname)
    {
        File f = new File( sGetAppDataDir(),sFname);
        return  f.exists();
    }

    public boolean fileCreate(String sFname) {

        boolean bResult = false;

        File f = new File( sGetAppDataDir(),sFname);

        try {
            // Returns true both when the file already existed and when it was newly created; false
            // when creation fails or throws.
            bResult = f.exists();
            if( !bResult )
            {
                bResult = f.createNewFile();
                if(bResult){
                    Log.d("norneria","fileCreate:" + sFname + " OK");
                }
                else
                {
                    Log.d("norneria", "fileCreate:" + sFname + " NG");
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return bResult;
    }


    public boolean fileDelete(String sFname){
        File f = new File(sGetAppDataDir(),sFname);
        boolean bResult;
        // Assignment inside the condition: a missing file yields false without attempting the
        // delete.
        if( bResult = f.exists()) {
            bResult = f.delete();
        }
        return bResult;
    }

    public byte[]  fileRead(String sFname, int dlength){

        byte[] byBuff = null;

        int nFileLen;
        try {
            if(fileExist(sFname)) {
                File f = new File(sGetAppDataDir(),sFname);
                // A dlength of zero or less sizes the buffer to the whole file; a positive value
                // sets the buffer size, e.g. 100 gives a 100-byte buffer. A missing file returns
                // null.
                if (dlength <= 0) {
                    nFileLen = (int) f.length();
                }
                else {
                    nFileLen = dlength;
                }
                byBuff = new byte[nFileLen];

                BufferedInputStream bi = new BufferedInputStream(new FileInputStream(f));
                bi.read(byBuff);
                bi.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return byBuff;
    }

    public  boolean  fileWrite(String sFname, byte[] byBuff){
        boolean bResult = false;

        try {
            // Only an existing file is written. FileOutputStream truncates it, so the new bytes
            // replace the whole content, and the finally block closes the stream even when the
            // write throws.
            if(fileExist(sFname)) {
                File f = new File(sGetAppDataDir(), sFname);
                BufferedOutputStream bi =
                        new BufferedOutputStream(new FileOutputStream(f));
                try {
                    bi.write(byBuff);
                    bi.flush();
                } finally {
                    bi.close();
                }
                bResult = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bResult;
    }

    //ガレージﾘｽﾄﾃﾞｰﾀを取得する
    public  ArrayList<GarageData> getGarageData( final  int iIdx, final  GarageData tmLoc ) {

        // Scratch buffers reused for every entry. The single-element arrays act as out parameters
        // that getGarageDataFromList fills, and their contents are copied into each new GarageData
        // so entries never share them.
        int carPix[] = new int[GarageDataConst.sCAR_PICT_CX * GarageDataConst.sCAR_PICT_CY * GarageDataConst.SGdatFlagCar];    // 画像
        byte secKey[] = new byte[GarageDataConst.sSEC256_SIZ];                  // ｾｷｭﾘﾃｲｷｰ
        byte label[] = new byte[GarageDataConst.sMAX_NAME_SIZ];                 // ﾗﾍﾞﾙ
        long passCode[] = new long[1];                                          // パスコード
        double latitude[] = new double[1];                                      // 緯度
        double longitude[] = new double[1];                                     // 経度

        int i;          // ループ用
        int flag[] = new int[1];                                                // 各データのフラグ
        int uniqId[] = new int[1];                                              // DB内を特定するﾕﾆｰｸID
        int remoPos[] = new int[1];                                             // リモコンDB位置

        int somfy_count[] = new int[1];
        int somfy_rolling_cd[] = new int[1];
        int somfy_addr[] = new int[1];
        int extensionTime[] = new int[1];
        byte transponder[] = new byte[GarageDataConst.sSEC256_SIZ];

        ////設定値をGarageListDataクラスにセット
        ArrayList<GarageData> list2a = null;
        GarageData data = null;

        // The entry count comes from the native list; zero or less returns null rather than an
        // empty list.
        int listSize = getGarageListSize();

        if (listSize > 0) {
            list2a = new ArrayList<GarageData>();

            for( i = 0; i < listSize; i++){

                data = new GarageData();

                //選択データの場合は、選択ﾃﾞｰﾀを入れる
                if(tmLoc != null && i == iIdx){
                    // Entry iIdx takes the caller's tmLoc instead of the native copy. Its arrays
                    // are copied, so the list does not alias tmLoc, while label refers to the same
                    // immutable String. With tmLoc null, every entry comes from native data.
                    System.arraycopy(tmLoc.car_pix   ,0,data.car_pix   ,0,GarageDataConst.sCAR_PICT_CX*GarageDataConst.sCAR_PICT_CY*GarageDataConst.SGdatFlagCar);
                    System.arraycopy(tmLoc.sec_key   ,0,data.sec_key   ,0,GarageDataConst.sSEC256_SIZ);
                    System.arraycopy(tmLoc.transponder,0,data.transponder,0,GarageDataConst.sSEC256_SIZ);
                    data.label         = tmLoc.label;
                    data.passCode      = tmLoc.passCode;
                    data.latitude  = tmLoc.latitude;
                    data.longitude = tmLoc.longitude;
                    data.flag          = tmLoc.flag;
                    data.uniqID        = tmLoc.uniqID;
                    data.remoPos       = tmLoc.remoPos;
                    data.somfy_count       = tmLoc.somfy_count;
                    data.somfy_rolling_cd  = tmLoc.somfy_rolling_cd;
                    data.somfy_addr        = tmLoc.somfy_addr;
                    data.extensionTime       = tmLoc.extensionTime;
                }
                else{
                    // A non-zero return stops the loop and returns the entries read so far; e.g. a
                    // failure at index 2 yields a list of two.
                    if(getGarageDataFromList(i, carPix, secKey, label, passCode, latitude, longitude, flag, uniqId, remoPos, somfy_count, somfy_rolling_cd, somfy_addr, extensionTime, transponder) == 0) {

                        System.arraycopy(carPix, 0, data.car_pix, 0, GarageDataConst.sCAR_PICT_CX * GarageDataConst.sCAR_PICT_CY * GarageDataConst.SGdatFlagCar);
                        System.arraycopy(secKey, 0, data.sec_key, 0, GarageDataConst.sSEC256_SIZ);
                        System.arraycopy(transponder, 0, data.transponder, 0, GarageDataConst.sSEC256_SIZ);

                        int len = 0;
                        // The length is the number of bytes before the first zero, capped at 32:
                        // bytes 'A','B',0 give "AB". new String then decodes them with the
                        // platform default charset.
                        for(int j = 0; j < GarageDataConst.sMAX_NAME_SIZ; j++) {
                            if(label[j] == 0) {
                                break;
                            }
                            len++;
                        }
                        byte temp[] = new byte[len];
                        System.arraycopy(label, 0, temp, 0, len);
                        data.label = new String(temp);

                        data.passCode = passCode[0];
                        data.latitude = latitude[0];
                        data.longitude = longitude[0];
                        data.flag = flag[0];
                        data.uniqID = uniqId[0];
                        data.remoPos = remoPos[0];
                        data.somfy_count = somfy_count[0];
                        data.somfy_rolling_cd = somfy_rolling_cd[0];
                        data.somfy_addr = somfy_addr[0];
                        data.extensionTime = extensionTime[0];

                    }
                    else{
                        break;
                    }
                }
                list2a.add(data);
            }

        }
        return list2a;      // nullの場合はﾃﾞｰﾀなし
    }

    public  int   saveGarageData( final ArrayList<GarageData> list2a, final String sFname ) {
        // Size of one native record in bytes; each entry occupies exactly this many bytes in the
        // file.
        final  int dataSize = getStructGarageSize();
        int rtn = -1;
        // A null list throws NullPointerException here; an empty list returns -1 without writing
        // anything.
        if(!list2a.isEmpty()) {

            // Entries are packed back to back: three entries of size S fill a 3S-byte buffer at
            // offsets 0, S and 2S.
            byte[] set_byte = new byte[dataSize * list2a.size()];
            int offset = 0;
            int i;
            GarageData data = null;
            for (i = 0; i < list2a.size(); i++) {
                data = list2a.get(i);

                byte byLabel[] = new byte[GarageDataConst.sMAX_NAME_SIZ];
                // The unused tail stays zero, which is the terminator getGarageData looks for; a
                // longer label keeps its first 32 bytes.
                System.arraycopy(data.label.getBytes(), 0, byLabel, 0, Math.min(data.label.getBytes().length, GarageDataConst.sMAX_NAME_SIZ));
                byte[] resultData = convToStructGarageData(data.car_pix, data.sec_key, byLabel,
                        data.passCode, data.latitude, data.longitude, data.flag,
                        data.uniqID, data.remoPos , data.somfy_count, data.somfy_rolling_cd, data.somfy_addr ,  data.extensionTime ,  data.transponder );

                // A null conversion stops the loop, leaving i below the list size.
                if(resultData == null){
                    break;
                }
                System.arraycopy(resultData, 0, set_byte, offset, dataSize);
                offset += dataSize;
            }
            // Any failed conversion means nothing is written and -1 is returned. Otherwise the
            // method returns 0 only if fileWrite succeeds, which requires the file to exist
            // already.
            if(i < list2a.size()) {
                rtn = -1;
                Log.d("norneria","saveGarageData: NG");
            }
            else if (fileWrite(sFname, set_byte)) {
                rtn = 0;
            }
        }
        return rtn;
    }


    //リモﾃﾞｰﾀを取得する
    public  ArrayList<SvRemoData> getRemoData( final int iIdx, final SvRemoData tmLoc ) {
        ArrayList<SvRemoData> list2a = null;

        // Follows the same pattern as getGarageData, with scratch buffers sized from
        // DeviceRemoConst and refilled by getRemoDataFromList for each entry. The name is kept as
        // the raw 128-byte buffer rather than trimmed to a string.
        int carPix[] = new int[GarageDataConst.sCAR_PICT_CX * GarageDataConst.sCAR_PICT_CY * GarageDataConst.SGdatFlagCar];         // 画像
        byte remoName[] = new byte[DeviceRemoConst.REMO_NAME_MAX];             // ﾗﾍﾞﾙ
        int uniqId[] = new int[1];                                                  // DB内を特定するﾕﾆｰｸID
        byte buttonNum[] = new byte[1];                                             // リモ送信回数指定
        int repeatNum[] = new int[1];                                               // リモ送信回数
        int sndIntvl[] = new int[1];                                                // リモ送信間隔(0.1sec)
        byte radioNum[] = new byte[DeviceRemoConst.RADIO_BUTTON_MAX];                         // ラジオﾎﾞﾀﾝ対応No
        byte chipConf[]= new byte[DeviceRemoConst.SILAB_CHIP_CONF_SIZ];                       // RadioChipSetting

        int i;                                                                  // ループ用

        int listSize = getRemoListSize();

        SvRemoData data = null;

        if (listSize > 0) {
            list2a = new ArrayList<SvRemoData>();
            for (i = 0; i < listSize; i++) {

                data = new SvRemoData();

                //選択データの場合は、選択ﾃﾞｰﾀを入れる
                if (tmLoc != null && i == iIdx) {
                    // Entry iIdx copies tmLoc's arrays and scalar fields instead of reading native
                    // data.
                    System.arraycopy(tmLoc.car_pix, 0, data.car_pix, 0, GarageDataConst.sCAR_PICT_CX * GarageDataConst.sCAR_PICT_CY * GarageDataConst.SGdatFlagCar);
                    System.arraycopy(tmLoc.remo_name, 0, data.remo_name, 0, DeviceRemoConst.REMO_NAME_MAX);
                    data.remo_dat.button_num = tmLoc.remo_dat.button_num;
                    data.remo_dat.radio.repeat_num = tmLoc.remo_dat.radio.repeat_num;
                    data.remo_dat.radio.send_intvl = tmLoc.remo_dat.radio.send_intvl;
                    data.remo_dat.radio.uniqID = tmLoc.remo_dat.radio.uniqID;
                    System.arraycopy(tmLoc.remo_dat.radio.send_length, 0, data.remo_dat.radio.send_length, 0, DeviceRemoConst.RADIO_BUTTON_MAX);
                    System.arraycopy(tmLoc.remo_dat.radio.chipConf, 0, data.remo_dat.radio.chipConf, 0, DeviceRemoConst.SILAB_CHIP_CONF_SIZ);
                } else {
                    if (getRemoDataFromList(i, carPix, remoName, buttonNum, repeatNum, sndIntvl, radioNum, uniqId, chipConf) == 0) {
                        System.arraycopy(carPix, 0, data.car_pix, 0, GarageDataConst.sCAR_PICT_CX * GarageDataConst.sCAR_PICT_CY * GarageDataConst.SGdatFlagCar);
                        System.arraycopy(remoName, 0, data.remo_name, 0, DeviceRemoConst.REMO_NAME_MAX);
                        data.remo_dat.button_num = buttonNum[0];
                        data.remo_dat.radio.repeat_num = repeatNum[0];
                        data.remo_dat.radio.send_intvl = sndIntvl[0];
                        data.remo_dat.radio.uniqID = uniqId[0];
                        // The radioNum buffer fills send_length, 16 bytes.
                        System.arraycopy(radioNum, 0, data.remo_dat.radio.send_length, 0, DeviceRemoConst.RADIO_BUTTON_MAX);
                        System.arraycopy(chipConf, 0, data.remo_dat.radio.chipConf, 0, DeviceRemoConst.SILAB_CHIP_CONF_SIZ);
                    } else {
                        // As for garages, the first non-zero return ends the list early.
                        break;
                    }
                }
                list2a.add(data);
            }
        }
        return list2a;      // nullの場合はﾃﾞｰﾀなし
    }

    //=================================================================================================
    // native-lib.cppから参照
    //=================================================================================================
    public static native int         setRemoListData(final  byte[] byListData);            //Remoﾃﾞｰﾀをﾗｯﾌﾟする
    /**
     * Implemented in native-lib. Callers in this class treat a zero return from the FromList
     * methods as success and read results from the passed arrays, and treat a null result from
     * convToStructGarageData as failure.
     */
    public static native byte[] convToStructRemoData( int[] carPix, byte[] remoName, byte buttonNum, int repeatNum, int sndIntvl, byte[] radioNum, int	uniqId, byte[] chipConf );//Remoﾃﾞｰﾀをﾗｯﾌﾟする
    public static native int     getRemoListSize();
    public static native int         getStructRemoSize();
    public static native int     getRemoDataFromList(final  int iIdx,  int[] carPix, byte[] remoName, byte[] buttonNum, int[] repeatNum, int[] sndIntvl, byte[] radioNum, int[] uniqId ,  byte[] chipConf);

    public static native int     setGarageListData(final  byte[] byListData);            //Garageﾃﾞｰﾀをﾗｯﾌﾟする
    public static native byte[]  convToStructGarageData( final int[] carPix, final byte[] sec_key, final byte[] label,
                                                         final long passCode, final double latitude, final double longitude, final int flag,
                                                         final int   uniqID, final int  remoPos , final int somfy_count , final int somfy_rolling_cd, final int somfy_addr , final int extensionTime,  final byte[] transponder);//Garageﾃﾞｰﾀをﾗｯﾌﾟする
    /**
     * These give the loop count and the per-record byte size used by getGarageData and
     * saveGarageData.
     */
    public static native int     getGarageListSize();
    public static native int     getStructGarageSize();
    public static native int     getGarageDataFromList( final  int iIdx,  final int[] carPix,  final byte[] sec_key,  final byte[] label,
                                                        final long[] passCode,  final double[] latitude,  final double[] longitude,  final int[] flag,  final int[] uniqID
            ,  final int[] remoPos, final int[] somfyCount, final int[] somfyRollingCd, final int[] somfyAddr, final int[] extensionTime, final byte[] transponder);
    public static native int     clearGarageListData();//Garageﾃﾞｰﾀをﾗｯﾌﾟする
    public static native int     clearRemoListData();

    public static native byte[] convIntArrayToByteArray(final  int[] intBuff);
}
