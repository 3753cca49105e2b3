/*
 * Handles incoming push data messages whose "body" starts with "00". The app state is worked out
 * first from the Application cast to Globals, and Globals.init runs when the garage list is
 * absent. The text after "00" goes to Globals.add_garage, and only a non-negative result leads on.
 * A worker thread then sends an HTTPS GET built from that text and the token held in Globals. A
 * JSON "result" of 6, with the app classed as foreground, sends a RECV_PUSH broadcast carrying
 * NotifType 3 so an open screen can redraw.
 */
package com.norneria.smagara;

import android.content.Intent;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMsgService extends FirebaseMessagingService {
    /**
     * Extra key put into the outgoing broadcast; receivers read the notification kind from it.
     */
    public static final String cBrdCast_Type = "NotifType";
    /**
     * The only NotifType value this class sends; it goes out with a server result of 6 while in
     * foreground.
     */
    public static final int cBrdCast_Type_PaperkeyReDsip = 3;
    public static final String cBrdCast_ACTION_PUSH = "RECV_PUSH";
    /**
     * App state values held in app_state; -1 marks an unknown state and stops all further
     * handling.
     */
    public static final int Notif_APP_NOTACTIVE = 0;//not active
    public static final int Notif_APP_FOREGROUND = 1;//active and running
    public static final int Notif_APP_BACKGROUND = 2;//active but not running
    public static final int Notif_APP_CALL_FLAG = 0x4000;
    private static final String TAG = "norneria";

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

        /**
         * Only delegates to the superclass; nothing here keeps the new token.
         */
        @Override
        public void onNewToken(String s) {
            super.onNewToken(s);
        }

        @Override
        public void onMessageReceived(RemoteMessage message) {
            // Only data payloads with a "body" entry are handled; other messages fall through
            // doing nothing.
            if (!message.getData().isEmpty()) {
                String d_msg = message.getData().get("body");//for ForeGround
                if(d_msg != null) {
                    Globals glbs = (Globals)(this.getApplication());
                    // A one-element array lets the anonymous Runnable read the state that is
                    // settled on this thread.
                    final int[] app_state = new int[1];
                    app_state[0] = -1;

                    if(glbs==null){//no
                        Log.d(TAG, "onMsgR Message data   app not active");
                    }
                    else if(glbs.GarageList == null){//available
                        app_state[0] = Notif_APP_NOTACTIVE;
                    }
                    else if( ( glbs.BleCtrl.sFLGstatus & 0x100) == 0) {
                        app_state[0] = Notif_APP_FOREGROUND;
                    }
                    else {
                        app_state[0] = Notif_APP_BACKGROUND;
                    }
                    if(app_state[0] >= 0 ){// app state known
                        if (app_state[0] == Notif_APP_NOTACTIVE) {//no
                            // Init comes before add_garage so that Globals holds its data when the
                            // garage list was null.
                            glbs.init(getApplicationContext());
                        }

                        // The body needs at least two characters here, since substring(0,2) throws
                        // on shorter text.
                        if( "00".equals(d_msg.substring(0,2))) {//check PPKR
                            final String[] chkValid_rslt = {""};
                            // For a body of "00ABC", ppk_str becomes "ABC", which feeds both
                            // add_garage and the request URL.
                            final String ppk_str = d_msg.substring("00".length());

                            // Filled only on the worker thread with the response lines joined
                            // together, so the parsed text carries no line breaks.
                            StringBuffer sb =new StringBuffer();

                            final int[] add_rslt = {-1};
                            // add_rslt is an out-parameter; a negative value ends handling before
                            // any network request is made.
                            glbs.add_garage(ppk_str.getBytes(StandardCharsets.UTF_8),null,getApplicationContext(),2,add_rslt, true, null);

                            if (add_rslt[0] < 0) {
                                return;
                            } else {
                                // A new single-thread executor per message; shutdown below lets
                                // the queued task finish without this thread waiting for it.
                                ExecutorService executorService = Executors.newSingleThreadExecutor();
                                executorService.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        BufferedReader reader = null;
                                        InputStreamReader isr = null;
                                        InputStream input = null;

                                        HttpsURLConnection con = null;
                                        try {
                                            // The URL path joins ppk_str and glbs.d_tknPPKr, and
                                            // GarageDataConst.PPK_REQ_TMO_MILLIS sets the request
                                            // timeout.
                                            con = SDnet.ini_HttpConn_Get("https://keyservice.example/api/fcm/" + ppk_str + "/" + glbs.d_tknPPKr, GarageDataConst.PPK_REQ_TMO_MILLIS);

                                            con.connect();
                                            // Any status other than 200 skips parsing, and no
                                            // broadcast is sent.
                                            if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {//HTTP_OK:200
                                                input = con.getInputStream();
                                                isr = new InputStreamReader(input, StandardCharsets.UTF_8);
                                                reader = new BufferedReader(isr);
                                                String line;
                                                while ((line = reader.readLine()) != null) {
                                                    sb.append(line);
                                                }
                                                try {
                                                    JSONObject json = new JSONObject(sb.toString());
                                                    // getInt throws JSONException when "result" is
                                                    // missing or not numeric; the catch below handles
                                                    // it, so no broadcast follows.
                                                    chkValid_rslt[0] = json.getInt("result") + "";
                                                    if (!chkValid_rslt[0].isEmpty()) {
                                                        // Result 6 with the app in background or not active
                                                        // does nothing, while any other value only logs.
                                                        if (6 == Integer.parseInt(chkValid_rslt[0])) {
                                                            if (app_state[0] == Notif_APP_FOREGROUND) {//active Front
                                                                Intent intent = new Intent();
                                                                intent.putExtra(cBrdCast_Type, cBrdCast_Type_PaperkeyReDsip);//paperkey redraw server setting
                                                                intent.setAction(cBrdCast_ACTION_PUSH);
                                                                getBaseContext().sendBroadcast(intent);
                                                            }
                                                        } else {
                                                            Log.d(TAG, "onMsgR PAYPERKEY_PUSH_NG");
                                                        }
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        } finally {
                                            // Resources close from the outermost reader inward,
                                            // then the connection is dropped; each close error is
                                            // ignored so the later steps still run.
                                            if (reader != null) {
                                                try {
                                                    reader.close();
                                                } catch (IOException ignored) {
                                                }
                                            }
                                            if (isr != null) {
                                                try {
                                                    isr.close();
                                                } catch (IOException ignored) {
                                                }
                                            }
                                            if (input != null) {
                                                try {
                                                    input.close();
                                                } catch (IOException ignored) {
                                                }
                                            }
                                            if (con != null) {
                                                con.disconnect();
                                            }
                                        }
                                    }

                                });
                                executorService.shutdown();
                            }
                        }
                    }
                }
            }
        }
    }
