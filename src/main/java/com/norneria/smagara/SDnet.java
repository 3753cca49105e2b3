/*
 * Builds a GET HttpsURLConnection that is configured but not yet connected, using vTo milliseconds
 * for both the connect and read timeouts (0 means no limit); an http URL fails the cast with
 * ClassCastException.
 */
package com.norneria.smagara;

import java.io.IOException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class SDnet {
    public static HttpsURLConnection ini_HttpConn_Get(String pstrUrl, int vTo) {
        HttpsURLConnection pHttpConn = null;

        try {

            /* Create Net object. */
            pHttpConn = (HttpsURLConnection) new URL(pstrUrl).openConnection();


            /* Set Time out       */
            pHttpConn.setConnectTimeout(vTo);
            pHttpConn.setReadTimeout(vTo);

            pHttpConn.setRequestMethod("GET");
            pHttpConn.setUseCaches(false);

            pHttpConn.setDoOutput(false);   /* get only */
            pHttpConn.setDoInput(true);

        } catch (IOException ignored) {
        }

        // Null if openConnection threw; an IOException is not reported to the caller.
        return pHttpConn;
    }
}
