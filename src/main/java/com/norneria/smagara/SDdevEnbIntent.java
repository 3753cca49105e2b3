/*
 * Static helpers that check whether location and Bluetooth are on and, when they are not, open the
 * matching system screen through startActivityForResult, plus little-endian conversions between
 * numbers and byte arrays. The Enable_ methods return before the user answers, so the calling
 * Activity must handle onActivityResult for REQUEST_ENABLE_GPS and REQUEST_ENABLE_BT.
 * IsEnable_PosiInfo combines the GPS checks into one code and shows a toast when location is off.
 * Each byte helper returns a newly allocated array.
 */
package com.norneria.smagara;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

public class SDdevEnbIntent {
    /**
     * Negative results of IsEnable_PosiInfo: -1 when a GPS provider exists but is off, -2 when
     * none exists and the network provider is off; 0 means no problem was found.
     */
    public static final int ExistGPS_Info_OFF = (-1);
    public static final int NotExistGPS_Info_OFF = (-2);
    public static final short REQUEST_ENABLE_BT = (10000);
    public static final short REQUEST_ENABLE_GPS = (10001);
    /**
     * A compile-time false, so sLogStr writes nothing unless this value is changed.
     */
    private static final boolean sLogEnb = false;

    /**
     * sDestruction has an empty body, so finalizing only runs Object's finalize.
     */
    @SuppressWarnings("EmptyMethod")
    @Override
    protected void finalize() throws Throwable {
        try {
            super.finalize();
        } finally {
            sDestruction();
        }
    }

    public static boolean IsExist_GPS(Activity act) {
        boolean ret;
        LocationManager MyLocation =
                (LocationManager) act.getApplicationContext()
                        .getSystemService(Context.LOCATION_SERVICE);


        List<String> providers = MyLocation.getAllProviders();

        ret = false;

        // Returns true as soon as any provider name equals GPS_PROVIDER; null entries are skipped.
        for (String provider : providers) {
            if (provider != null) {
                if (LocationManager.GPS_PROVIDER.equals(provider)) {
                    ret = true;
                    break;
                }
            }
        }

        return ret;
    }

    public static boolean IsEnable_GPS(Activity act) {
        boolean ret;
        LocationManager service = (LocationManager) act.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        // False when the location service is unavailable, so a missing service counts as disabled.
        ret = service != null &&
                service.isProviderEnabled(LocationManager.GPS_PROVIDER);

        return ret;
    }

    public static boolean IsEnable_GPS_network(Activity act) {
        boolean ret;
        LocationManager service = (LocationManager) act.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        ret = service != null &&
                service.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        return ret;
    }

    public static void Enable_GPS(Activity act) {
        LocationManager service;
        service = (LocationManager) act.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);

        // Opens the location settings when the service is missing or GPS is off; the result
        // arrives later with REQUEST_ENABLE_GPS.
        if (service == null || !service.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            Intent enableGPS_Intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);

            act.startActivityForResult(enableGPS_Intent, REQUEST_ENABLE_GPS);
        } else {
            sLogStr("GPS already enabled");
        }
    }

    public static void Enable_GPS_network(Activity act) {
        LocationManager service;
        service = (LocationManager) act.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);

        // Uses the same settings screen and request code as Enable_GPS, so onActivityResult sees
        // the same code for both.
        if (service == null || !service.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            Intent enableGPS_Intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);

            act.startActivityForResult(enableGPS_Intent, REQUEST_ENABLE_GPS);
        } else {
            sLogStr("GPS already enabled");
        }
    }


    /**
     * Returns true only if Bluetooth is already on; false means the enable prompt was launched and
     * the answer comes later with REQUEST_ENABLE_BT, so false is not a refusal.
     */
    public static boolean Enable_Bluetooth(Activity act) {
        boolean ret;
        final BluetoothManager bluetoothManager =
                (BluetoothManager) act.getApplicationContext().
                        getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter btAdapter = (bluetoothManager != null) ? bluetoothManager.getAdapter() : null;

        if (btAdapter != null && btAdapter.isEnabled()) {
            ret = true;
            sLogStr("Bluetooth already enabled");
        } else {
            ret = false;
            Intent enableBT_Intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            act.startActivityForResult(enableBT_Intent, REQUEST_ENABLE_BT);
        }

        return ret;
    }

    public static int IsEnable_PosiInfo(Activity act) {
        int ret = 0;

        // The checks run only on API level 30 and below; newer versions always get 0.
        if (Build.VERSION.SDK_INT <= 30) {
            // With GPS hardware the GPS provider decides; without it the network provider does.
            // For example, no GPS and network off gives -2.
            if (IsExist_GPS(act)) {
                if (!IsEnable_GPS(act)) {
                    ret = ExistGPS_Info_OFF;
                }
            } else {
                if (!IsEnable_GPS_network(act)) {
                    ret = NotExistGPS_Info_OFF;
                }
            }

            if (ret < 0) {
                Toast.makeText(act, act.getString(R.string.ble_enb_req), Toast.LENGTH_SHORT).show();
            }
        }

        return ret;
    }

    private static void sLogStr(String str) {
        if (sLogEnb) {
            Log.v("SDdevEnbIntent", str);
        }
    }

    /**
     * Keeps only the low 16 bits, in little-endian order: 0x1234 gives {0x34, 0x12}, and 70000
     * (0x11170) gives {0x70, 0x11}.
     */
    public static byte[] sConv_IntTo2Bytes(int intNN) {
        ByteBuffer buf;
        byte[] bytes;
        byte[] Data2B;

        buf = ByteBuffer.allocate(4);
        Data2B = new byte[2];

        buf.order(ByteOrder.LITTLE_ENDIAN); // android is LittleEndian.
        buf.putInt(intNN);

        bytes = buf.array();

        // trans 4 byte to 2 byte.
        System.arraycopy(bytes, 0, Data2B, 0, 2);

        buf.clear();

        return Data2B;
    }

    /**
     * Example: 1 gives {1, 0, 0, 0}, and -1 gives four 0xFF bytes.
     */
    public static byte[] sConv_IntTo4Bytes(int intNN) {
        ByteBuffer buf;
        byte[] bytes;

        buf = ByteBuffer.allocate(4);

        buf.order(ByteOrder.LITTLE_ENDIAN); // android is LittleEndian.
        buf.putInt(intNN);

        bytes = buf.array();

        return bytes;

    }

    public static byte[] sConv_LongTo8Bytes(long longNN) {
        ByteBuffer buf;
        byte[] bytes;

        buf = ByteBuffer.allocate(8);

        buf.order(ByteOrder.LITTLE_ENDIAN); // android is LittleEndian.
        buf.putLong(longNN);

        bytes = buf.array();

        return bytes;
    }

    /**
     * Takes the low 32 bits of the long: 99999999 (0x05F5E0FF) gives {0xFF, 0xE0, 0xF5, 0x05}.
     */
    public static byte[] sConv_LongTo4Bytes(long longNN) {
        byte[] longb;
        byte[] longb4;

        longb = sConv_LongTo8Bytes(longNN);
        longb4 = new byte[4];

        System.arraycopy(longb, 0, longb4, 0, 4);

        return longb4;
    }

    /**
     * Reads two bytes at offset as a signed value, so {0xFF, 0xFF} gives -1; offset+2 must not
     * exceed the array length, or arraycopy throws.
     */
    public static short sConv_2ByteToShort(byte[] bytes, int offset) {
        ByteBuffer buf;
        byte[] bytes1;
        short resp;

        bytes1 = new byte[2];

        System.arraycopy(bytes, offset, bytes1, 0, 2);

        buf = ByteBuffer.wrap(bytes1);

        buf.order(ByteOrder.LITTLE_ENDIAN); // android is LittleEndian.

        resp = buf.getShort();

        return resp;
    }

    /**
     * The two upper bytes stay zero, so the result is unsigned: {0xFF, 0xFF} gives 65535, unlike
     * sConv_2ByteToShort.
     */
    public static int sConv_2ByteToInt(byte[] bytes, int offset) {
        byte[] bytes2I;
        ByteBuffer buf;
        int intNN;

        bytes2I = new byte[4];
        bytes2I[2] = 0x0;
        bytes2I[3] = 0x0;

        System.arraycopy(bytes, offset, bytes2I, 0, 2);
        buf = ByteBuffer.wrap(bytes2I);

        buf.order(ByteOrder.LITTLE_ENDIAN); // android is LittleEndian.

        intNN = buf.getInt();

        return intNN;

    }

    /**
     * A signed 32-bit read, so {0x01, 0x00, 0x00, 0x80} gives 0x80000001, which is negative.
     */
    public static int sConv_4ByteToInt(byte[] bytes, int offset) {
        byte[] bytes2I;
        ByteBuffer buf;
        int intNN;

        bytes2I = new byte[4];
        System.arraycopy(bytes, offset, bytes2I, 0, 4);
        buf = ByteBuffer.wrap(bytes2I);

        buf.order(ByteOrder.LITTLE_ENDIAN); // android is LittleEndian.

        intNN = buf.getInt();

        return intNN;

    }

    public static String sConv_ByteToString(byte[] bytes, int offset) {
        String str;
        int tmp;

        // scan for the terminating zero byte starting at offset
        tmp = offset;

        // Stops at the first zero byte or at the array end, so an unterminated string runs to the
        // end; an offset equal to the length gives an empty string.
        while (tmp < bytes.length) {
            if (bytes[tmp] == 0) {
                break;
            }
            tmp++;
        }

        // The bytes are decoded with the platform default charset.
        str = new String(bytes, offset, tmp - offset);

        return str;
    }

    private void sDestruction() {

    }
}
