/*
 * Hosts the app's two-tab screen: a ViewPager2 with swiping turned off, joined to a TabLayout
 * whose pages come from SmartGarageFrgAdpt. A VIEW intent's query string goes from onCreate or
 * onNewIntent into sUlink and then into chkValidPeriod. On a worker thread, chkValidPeriod runs a
 * Globals.add_garage check in mode 1, then asks an HTTPS endpoint for a result code, retrying up
 * to three times; result 3 makes add_garage run on the main thread in mode 0 and refresh both
 * tabs. The FCM token callback stores a changed device token in Globals, and chkValidPeriod waits
 * for that token. A RECV_PUSH broadcast refreshes the selected tab, and lifecycle hooks switch the
 * Bluetooth controller's background mode and request runtime permissions.
 */
package com.norneria.smagara;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class acMain extends AppCompatActivity
                    implements TabCallbacks
{
    /**
     * Holds this activity from onCreate on. getInstance returns it to the adapter and to the
     * permission Toast.
     */
    private acMain instance = null;
    /**
     * The Application object cast to Globals. It is set in onCreate and nulled in onDestroy, so
     * posted callbacks check it for null before use.
     */
    Globals		   glbs = null;
    private ViewPager2 sPgr = null;
    private SmartGarageFrgAdpt sPgrAdptr = null;
    private TabLayout tabLayout = null;
    /**
     * Created with the activity, registered in onCreate and unregistered in onDestroy.
     */
    private final MsgPushReceiver sMsgPushRcvr = new MsgPushReceiver();
    /**
     * Runs when the asynchronous FCM getToken task started in onCreate completes.
     */
    private final OnCompleteListener<String> OnDevTokenRcvLsnr = new OnCompleteListener<String>()
    {
        @Override
        public void onComplete(@NonNull Task<String> task)
        {
            // 正常に取得できたかチェック
            if( !task.isSuccessful() )
            {
                Log.d( "SmartGarage", "Fetching FCM registration token failed:"+ task.getException() );
                return;
            }

            // デバイストークンを取得
            final String token = task.getResult();
            // Posts the compare-and-store to the main looper, so glbs.d_tknPPK is read and written
            // on the main thread.
            Handler MainHndlr = new Handler( Looper.getMainLooper() );
            MainHndlr.post(new Runnable() {
                public void run(){
                    // Makes up to 15 passes. While glbs or its stored token is null it sleeps 200
                    // ms and tries again, so it waits about 3 s at most. Once a stored token
                    // exists it compares once and stops.
                    for(int iii = 15; iii > 0; iii--) {
                        if ( null == glbs || null == glbs.d_tknPPK) {
                            try {
                                Thread.sleep(200);
                            } catch (Exception e) {
                                break;
                            }
                        }else{
                            try { Thread.sleep(100); }
                            catch (Exception e) { break; }
                            // Persists only when the new token differs from the stored one in
                            // length or content. An identical token leaves storage untouched.
                            if (glbs.d_tknPPK.length() != token.length()
                                    || (glbs.d_tknPPK.length() == token.length() && !glbs.d_tknPPK.equals(token)))
                            {
                                Log.d("SmartGarage", "getInstanceId update");
                                glbs.Write_sDevTokenPPK(getApplicationContext(), token);
                                glbs.d_tknPPK = token;
                            }
                            break;
                        }
                    }
                }
            });
        }
    };
    /**
     * Query string of the last VIEW intent. A delayed runnable reads it when it runs, not when it
     * is posted.
     */
    private String sUlinkPar = null;
    // Once the user has denied a permission, onResume asks no more.
    private boolean sPermDenied = false;
    /**
     * Registered at field initialization because registerForActivityResult has to be called before
     * the activity reaches STARTED.
     */
    private final ActivityResultLauncher<String[]> activityResultLauncher =
            registerForActivityResult( new ActivityResultContracts.RequestMultiplePermissions(), new ActivityResultCallback<Map<String, Boolean>>()
            {
                /** Permission Request Result */
                @Override
                public void onActivityResult(Map<String, Boolean> result)
                {
                    // Starts true and, because of the continue, stays false once any value is
                    // false. The result is the AND of all grants, so an empty map counts as
                    // granted.
                    boolean isGranted = true;
                    for( Boolean elem : result.values())
                    {
                        if( !isGranted)
                            continue;
                        isGranted = elem;
                    }

                    // Result check
                    if( !isGranted)
                    {
                        // Stops onResume from launching the request again, so the user is not
                        // prompted on every resume after a denial.
                        sPermDenied = true;
                        Toast.makeText( getInstance(), "Androidの仕様上、権限の許可が必要です", Toast.LENGTH_LONG).show();
                    }
                }
            });
    /**
     * Server result code as a decimal string. An empty string means no valid answer yet. The
     * chkValidPeriod worker thread writes it.
     */
    private String chkValid_rslt = "";
    /**
     * Bytes of the link query. The chkValidPeriod worker sets them, and add_garage consumes and
     * clears them.
     */
    private byte[] set_param = null;
    public acMain getInstance()
    {
        return instance;
    }

    @Override
    public void onMoveFragment(int cur_tab)
    {
        // requireNonNull throws if cur_tab has no tab, which means any value other than 0 or 1.
        Objects.requireNonNull(tabLayout.getTabAt(cur_tab)).select();
        if (glbs != null)
            glbs.cur_tab = cur_tab;
    }

    /**
     * Handles only ACTION_VIEW intents. A null intent means the activity's launching intent.
     */
    private final void sUlink(final long delayTime, Intent intent)
    {
        if(null == intent)
            intent = getIntent();
        Uri url_link = intent.getData();
        if (!Intent.ACTION_VIEW.equals(intent.getAction()))
        {
            return;
        }

        // Clears the previous query so a stale value is not reused when the new intent carries no
        // data.
        if(null!=sUlinkPar)//解析済み
        {
            sUlinkPar = null;
        }
        if (null != url_link)
        {
            sUlinkPar = url_link.getQuery();
        }
        // Blanking the action and data marks the intent as consumed. A later sUlink call on the
        // same intent then returns at the action check.
        intent.setAction("");
        intent.setData(Uri.parse(""));
        if(null!=sUlinkPar)
        {
            Log.d("SmartGarage", "url param:" + sUlinkPar);
            if (null == glbs) return;
            // Both callers pass 1000 ms. Because the runnable reads sUlinkPar when it runs, a
            // newer link that arrives during the delay replaces the value it uses.
            if (0L !=delayTime)
            {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("SmartGarage", "sU delay");
                        if (null == glbs) return;
                        chkValidPeriod(sUlinkPar);

                    }
                },delayTime);
            }
            else
            {
                chkValidPeriod(sUlinkPar);
            }
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Edge-to-edge and the theme are applied before super.onCreate and setContentView, so the
        // layout inflates with them in effect.
        EdgeToEdge.enable(this);
        try { Thread.sleep(1000); }catch(InterruptedException e){;}
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_main);
        // Pads the root view by the system bar insets, so content under edge-to-edge is not drawn
        // beneath the status or navigation bars.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        instance = this;
        if (null != glbs)
            glbs = null;
        // Throws ClassCastException if the application class is not Globals. glbs must be ready
        // before the adapter and the link handling below use it.
        glbs = (Globals) Objects.requireNonNull(getApplication());
        glbs.init(getApplicationContext());

        //Initialize Tab Fragment
        sPgrAdptr = new SmartGarageFrgAdpt(this, getInstance());
        sPgr = findViewById(R.id.pager);
        // With swiping off, pages change only through tab taps or onMoveFragment.
        sPgr.setUserInputEnabled(false);
        sPgr.setAdapter(sPgrAdptr);

        tabLayout = findViewById(R.id.tabL);
        new TabLayoutMediator(tabLayout, sPgr,
                new TabLayoutMediator.TabConfigurationStrategy() {
                    @Override
                    public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                        if (position == 0) {
                            tab.setText(R.string.tab_main);
                        } else if (position == 1) {
                            tab.setText(R.string.tab_setting);
                        }
                    }
                }
        ).attach();
        Objects.requireNonNull(tabLayout.getTabAt(0)).setCustomView(R.layout.page_tab_main);
        Objects.requireNonNull(tabLayout.getTabAt(1)).setCustomView(R.layout.page_tab_maintenance);
        // Fires on every layout pass, so glbs.tabHeigth follows the tab bar's current height.
        tabLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (glbs != null) glbs.tabHeigth = tabLayout.getHeight();
            }
        });
        // Handle link parameters of the launching intent
        sUlink(1000,null);

        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(OnDevTokenRcvLsnr);
        final IntentFilter filter = new IntentFilter();
        // The sender has to broadcast this exact action string for sMsgPushRcvr to receive it.
        filter.addAction( "RECV_PUSH");
        if (33 <= Build.VERSION.SDK_INT)
        {
            // API 33 and newer: register with an export flag
            registerReceiver( sMsgPushRcvr, filter, Context.RECEIVER_EXPORTED);
        }
        else
        {
            registerReceiver( sMsgPushRcvr, filter);
        }
    }
    @Override
    public void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // Handles links that arrive while the activity is already running. The new intent is
        // passed explicitly because getIntent still returns the launching one.
        sUlink(1000,intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart and onStop tell BleCtrl whether the app is in the foreground (false) or the
        // background (true).
        if (null != glbs)
            if (null != glbs.BleCtrl)
                glbs.BleCtrl.setBackGroud(false);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // パーミッション設定
        String[] permissions;
        // API 33+ asks for READ_MEDIA_IMAGES instead of the storage pair. API 31–32 adds Bluetooth
        // scan and connect. API 30 and below use fine location, and those last two branches are
        // identical.
        if (33 <= Build.VERSION.SDK_INT) {
            permissions = new String[]{
                    Manifest.permission.BLUETOOTH_SCAN,
                    Manifest.permission.BLUETOOTH_CONNECT,
                    Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.CAMERA,
            };
        } else if (31 <= Build.VERSION.SDK_INT) {
            permissions = new String[]{
                    Manifest.permission.BLUETOOTH_SCAN,
                    Manifest.permission.BLUETOOTH_CONNECT,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA,
            };
        } else if (30 <= Build.VERSION.SDK_INT) {
            permissions = new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA,
            };
        } else {
            permissions = new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA,
            };
        }
        // Runs on every resume until a denial. Permissions that are already granted come back as
        // granted without any dialog.
        if (!sPermDenied) activityResultLauncher.launch(permissions);
    }
    @Override
    protected void onStop() {
        super.onStop();
        if (null != glbs)
            if (null != glbs.BleCtrl)
                glbs.BleCtrl.setBackGroud(true);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the receiver outlives neither the activity
        // nor its nulled fields.
        unregisterReceiver(sMsgPushRcvr);
        if (null != glbs)
        {
            if (null != glbs.NotifMng)
                glbs.NotifMng.cancel(1);// notification ID
            glbs = null;
        }
        if (null != tabLayout)
            tabLayout = null;
        if (null != sPgrAdptr)
            sPgrAdptr = null;
        if (null != sPgr)
            sPgr = null;
    }
    /*
    *   Add Smart garage from the stored link parameter
    */
    private void add_garage( )
    {
        // One-element array that add_garage fills with the selected garage index.
        int[] sRet = { -1 };
        int sStt = -1;

        // Clears the bit with value 2 in CtrlFlg before adding. For example, 7 becomes 5 and 5
        // stays 5.
        glbs.CtrlFlg = (glbs.CtrlFlg & ~2);
        // Mode 0 with the bytes that chkValidPeriod stored. It is called only from the runnable
        // that chkValidPeriod posts to the main thread.
        sStt = glbs.add_garage(set_param,null
                               ,getApplicationContext(),0,sRet,true, null);
        Log.d("SmartGarage", "ac add frg stt:"+sStt);
        // For any status other than -103, -104 or -105, it selects and persists the returned
        // index. Only on this path is set_param cleared afterward.
        if (-103 != sStt && -104 != sStt && -105 != sStt)
        {
            glbs.GarageSel = sRet[0];
            glbs.WriteGarageSel(getApplicationContext());
            // Runs on the main thread. It reloads and redraws the maintenance tab, reloads the
            // main tab, then either selects tab 0 or, if tab 0 is already selected, redraws it
            // directly.
            sHndlr_frgMain_ReDisp.post(new Runnable() {
                @Override
                public void run(){
                    // Returns if onDestroy has already nulled the views.
                    if( null==tabLayout )
                        return;
                    if( null==sPgrAdptr )
                        return;
                    ((frgMaintenance) sPgrAdptr
                            .getFragment(1))
                            .reGet();
                    ((frgMaintenance) sPgrAdptr
                            .getFragment(1))
                            .reDisp();

                    ((frgMain) sPgrAdptr
                            .getFragment(0))
                            .reGet();
                    // Pauses the main thread for 50 ms between reloading and switching tabs.
                    try { Thread.sleep(50); }catch(Exception e){;}
                    if (tabLayout.getSelectedTabPosition() != 0)
                    {
                        tabLayout.getTabAt(0).select();
                    }
                    else
                    {
                        ((frgMain) sPgrAdptr
                                .getFragment(0))
                                .reDisp();
                    }

                }
            });
            set_param = null;
        }
    }
    /**
     * Clears the previous result and bytes, then runs the check on a fresh single-thread executor.
     * The shutdown at the end lets that one task finish.
     */
    private void chkValidPeriod(String url_param)
    {
        //MainHandler
        Handler handler = new Handler(Looper.getMainLooper());
        StringBuffer result = new StringBuffer();
        chkValid_rslt = "";
        if(null != set_param)
        {
            set_param = null;
        }

        ExecutorService executor = Executors.newSingleThreadExecutor();
        final Activity tmpAct = this;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                //バックグラウンド処理
                HttpsURLConnection con = null;
                InputStream is = null;
                InputStreamReader isr = null;
                BufferedReader reader = null;
                JSONObject obj = null;
                String sRet = null;
                // retry allows three request attempts.
                int sStt = -1, retry = 3;

                // Labeled block: each break no_param skips the network request and the result
                // handling.
                no_param:
                {
                    // The query is taken as bytes in the platform default charset. If it is empty
                    // or its first byte is not 0x30, the check stops.
                    set_param = url_param.getBytes();
                    if(0 == set_param.length || 0x30!=set_param[0])
                        break no_param;

                    int[] garageIdx = {-1};
                    // Mode 1 pass. Statuses -103 to -106 end the check before any request is made.
                    sStt = glbs.add_garage(set_param,null
                                            ,tmpAct.getApplicationContext(),1,garageIdx,true, null);
                    Log.d("SmartGarage", "cVP add stt:"+sStt);
                    if (-103 == sStt || -104 == sStt || -105 == sStt || -106 == sStt)
                    {
                        break no_param;
                    }
                    while (0 < retry)
                    {
                        try {
                            // 接続先URLを組み立て
                            sRet = "https://backend.example/api/fcm";
                            if (null != url_param)
                                if (!url_param.isEmpty())
                                {
                                    // The URL is the base, then "/" plus the URL-encoded query,
                                    // then "/" plus the device token.
                                    sRet += "/"+Uri.encode(url_param);
                                    // デバイストークン取得待ち
                                    while (glbs.d_tknPPK.length() < 100)
                                    {
                                        try { Thread.sleep(1000); }catch(InterruptedException e){;}
                                        Log.d("SmartGarage", "chkValidPeriod d_tknPPK wait");
                                    }
                                    sRet += "/"+glbs.d_tknPPK;
                                }
                            con = SDnet.ini_HttpConn_Get(sRet, GarageDataConst.PPK_REQ_TMO_MILLIS);
                            // 接続
                            con.connect();
                            // レスポンスコード取得
                            if (con.getResponseCode() == 200) {
                                is = con.getInputStream();
                                isr = new InputStreamReader(is, StandardCharsets.UTF_8);
                                reader = new BufferedReader(isr);
                                String line;
                                while ((line = reader.readLine()) != null) {
                                    result.append(line);
                                }
                                //JSONを変換。
                                try {
                                    obj = new JSONObject(result.toString());
                                    // "result" must be an int; otherwise JSONException leaves the
                                    // attempt failed.
                                    chkValid_rslt = Integer.toString(obj.getInt("result"));
                                    // This break still runs the finally block, so the streams and
                                    // the connection are closed.
                                    break;
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        catch (IOException e) {
                            e.printStackTrace();
                        }
                        finally {
                            // Closes the reader, then the stream reader, then the stream, then the
                            // connection, in reverse order of opening.
                            if (reader != null) {
                                try {
                                    reader.close();
                                }
                                catch (IOException e) {;}
                            }
                            if (isr != null) {
                                try {
                                    isr.close();
                                }
                                catch (IOException e) {;}
                            }
                            if (is != null) {
                                try {
                                    is.close();
                                }
                                catch (IOException e) {;}
                            }
                            if (null != con)
                            {
                                con.disconnect();
                            }
                        }
                        // An empty result uses up one attempt. After three failures the loop ends
                        // and nothing is posted.
                        if (chkValid_rslt.isEmpty()) {
                            chkValid_rslt = "";
                            retry--;
                        }
                        else
                             break;
                    }

                    //処理が終わったらメインUIに戻す
                    if( !chkValid_rslt.isEmpty())
                    {
                        Log.d("SmartGarage", "s_rslt:" + chkValid_rslt);
                        // Only result 3 leads to adding the garage; other codes are just logged.
                        // parseInt cannot fail here because the string came from Integer.toString.
                        if (3 == Integer.parseInt(chkValid_rslt))//有効期限内
                        {
                            // Returns to the main thread. add_garage reads the set_param this
                            // worker stored, then the current token is copied to d_tknPPKr and
                            // persisted.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    add_garage();
                                    glbs.d_tknPPKr = glbs.d_tknPPK;
                                    glbs.Write_sDevTokenPPKr(getApplicationContext(),
                                                                glbs.d_tknPPK);
                                }
                            });
                        }
                    }
                }
            }
        });
        // Takes no further tasks; the task already submitted runs to completion.
        executor.shutdown();
    }
    /**
     * Message Receiver
     */
    private final Handler sHndlr_frgMain_ReDisp = new Handler( Looper.getMainLooper());
    /**
     * Reads the NotifType extra. Type 3 refreshes whichever tab is selected, on the main thread.
     * An intent without extras is ignored, and a missing key reads as 0, which matches no case.
     */
    protected class MsgPushReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final Bundle bndl = intent.getExtras();
            if (null == bndl) {
                return;
            }
            int iSubNotifType = bndl.getInt("NotifType");
            bndl.remove("NotifType");//Return to default
            switch (iSubNotifType) {
                case 3://Manipulate key
                    //Re-display
                    sHndlr_frgMain_ReDisp.post(new Runnable() {
                        @Override
                        public void run(){
                            if( null==tabLayout )
                                return;

                            // Only the selected tab is reloaded and redrawn.
                            if (tabLayout.getSelectedTabPosition() == 0)
                            {
                                ((frgMain) sPgrAdptr
                                        .getFragment(0))
                                        .reGet();
                                ((frgMain) sPgrAdptr
                                        .getFragment(0))
                                        .reDisp();
                            }
                            else
                            {
                                ((frgMaintenance) sPgrAdptr
                                        .getFragment(1))
                                        .reGet();
                                ((frgMaintenance) sPgrAdptr
                                        .getFragment(1))
                                        .reDisp();
                            }

                        }
                    });
                    break;
            }
        }
    }
}
