package com.norneria.smagara;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the garage door controller (a device that can't be had here), played through
 * Robolectric's Bluetooth shadows. It holds the garage's 32-byte key, a passcode, its settings
 * (the 46-byte sscSGconf: 22 values and the position, little-endian) and a door; it advertises
 * "SSCg" with the service UUID its key gives, sends the first packet (random, version, flag),
 * checks the phone's answer with the same natives as the app and drops the link when it is wrong,
 * then sends its settings, obeys UP / DOWN / STOP / DEFAULT (range learning) / RESET and a new
 * 44-byte settings block, moves the door step by step while it streams current samples, reports
 * the stop with the position, and drops the link on the disconnect command.
 */
public final class GarageDevice {
    private static UUID uuid(int n) {
        return UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", n));
    }
    private static final UUID SERVICE = uuid(0x3333), CMD = uuid(0x9001), DATA = uuid(0x9002), BATT = uuid(0x9003);
    /** Door counts per sample record, and the current the motor draws. */
    private static final int STEP = 200, CURRENT = 300;

    public final String address;
    private final byte[] key;
    private final long passcode;
    /** sscSGconf as the device holds it: settings[0..44) and the position at 44. */
    public final byte[] settings = new byte[46];
    /** The first packet's version and flag (0x0001: the passcode is sent derived). */
    public int version = 0x1050, flag = 0x0001;
    /** The door's travel from closed (0) to fully open. */
    public int travel = 20000;
    /** Every command code the phone wrote, in order. */
    public final List<Integer> commands = new ArrayList<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic cmd, data;
    private final byte[] random = new byte[16];
    private boolean checked, learning;
    private ByteArrayOutputStream incoming;
    private Runnable motion;

    /** A controller set up for a range of `range` counts with the door at `position`. */
    public GarageDevice(String address, byte[] key, long passcode, int range, int position) {
        this.address = address;
        this.key = key.clone();
        this.passcode = passcode;
        int[] values = {range, 400, 1000, 340, 1000, 650, 650, 200, 20, 30, 200, 5, 100, 300, 25, 0, 1,
                65535, 0x8064, 65535, 0x8064, 500, position};
        for (int i = 0; i < values.length; i++) put(settings, 2 * i, values[i]);
    }

    public int value(int index) {
        return (settings[2 * index] & 0xFF) | (settings[2 * index + 1] & 0xFF) << 8;
    }

    public int position() {
        return value(22);
    }

    private static void put(byte[] b, int at, int v) {
        b[at] = (byte) v;
        b[at + 1] = (byte) (v >> 8);
    }

    private static byte[] le4(long v) {
        return new byte[] {(byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24)};
    }

    /** Advertises "SSCg" and the service UUID of the key: SHA-256, folded to 16 bytes. */
    public GarageDevice advertise() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setGattConnectionInterceptor(this::attach);
        byte[] u = new byte[32];
        SDSGbleCtrl.sscSHA256(u, key, 32);
        SDSGbleCtrl.sscHARF128(null, u);
        byte[] adv = new byte[27];
        System.arraycopy(new byte[] {2, 1, 6, 5, 9, 'S', 'S', 'C', 'g', 17, 7}, 0, adv, 0, 11);
        System.arraycopy(u, 0, adv, 11, 16);
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(
                new ScanResult(device, ScanRecord.parseFromBytes(adv), -50, SystemClock.elapsedRealtimeNanos()));
        return this;
    }

    private static BluetoothGattCharacteristic characteristic(UUID id) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(id,
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE
                        | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        c.addDescriptor(new BluetoothGattDescriptor(uuid(0x2902),
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        return c;
    }

    /** A phone connects: the GATT service is offered and the link comes up. */
    private void attach(BluetoothGatt g) {
        gatt = g;
        checked = false;
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(cmd = characteristic(CMD));
        service.addCharacteristic(data = characteristic(DATA));
        service.addCharacteristic(characteristic(BATT));
        shadowOf(g).addDiscoverableService(service);
        app = shadowOf(g).getGattCallback();
        shadowOf(g).setGattCallback(new Link());
        handler.post(() -> shadowOf(g).notifyConnection(address));
    }

    /** The phone's side of the link passes through here, and the device reads its writes. */
    private final class Link extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
            app.onConnectionStateChange(g, status, state);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            app.onDescriptorWrite(g, d, status);
            if (d.getCharacteristic() == cmd) handler.post(GarageDevice.this::sendFirst);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] value = c.getValue().clone();
            app.onCharacteristicWrite(g, c, status);
            handler.post(() -> received(c == cmd, value));
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
            app.onCharacteristicRead(g, c, value, status);
        }
    }

    private void send(BluetoothGattCharacteristic c, byte[] value) {
        if (gatt != null) app.onCharacteristicChanged(gatt, c, value);
    }

    private void sendCmd(int code, byte... more) {
        byte[] v = new byte[2 + more.length];
        put(v, 0, code);
        System.arraycopy(more, 0, v, 2, more.length);
        send(cmd, v);
    }

    private void sendFirst() {
        new SecureRandom().nextBytes(random);
        byte[] first = Arrays.copyOf(random, 20);
        put(first, 16, version);
        put(first, 18, flag);
        send(cmd, first);
    }

    /** The phone's 20-byte answer: the key's check of the random, then "no passcode" or the passcode. */
    private boolean answerIsRight(byte[] answer) {
        byte[] s = new byte[32], check = new byte[16];
        SDSGbleCtrl.sgMakeConnChkCode(key, random, s, 32, 16);
        SDSGbleCtrl.sscHARF128(check, s);
        byte[] pass = Arrays.copyOfRange(answer, 16, 20);
        byte[] expected = le4(passcode);
        if ((flag & 1) != 0) {
            SDSGbleCtrl.sgMakeConnChkCode(random, le4(passcode), s, 16, 4);
            expected = le4(SDSGbleCtrl.sgConvToUINT32t(s));
        }
        return Arrays.equals(check, Arrays.copyOf(answer, 16))
                && (Arrays.equals(pass, le4(-1)) || Arrays.equals(pass, expected));
    }

    private void drop() {
        halt();
        BluetoothGatt g = gatt;
        gatt = null;
        if (g != null) shadowOf(g).notifyDisconnection(address);
    }

    private void received(boolean onCmd, byte[] v) {
        if (gatt == null) return;
        if (!onCmd) {
            if (incoming != null) incoming.write(v, 0, v.length);
            return;
        }
        if (!checked) {
            if (v.length != 20 || !answerIsRight(v)) {
                drop();
                return;
            }
            checked = true;
            sendSettings();
            return;
        }
        int code = (v[0] & 0xFF) | (v[1] & 0xFF) << 8;
        commands.add(code);
        switch (code) {
            case 100: move(learning ? travel : value(0)); break;  // UP
            case 101: move(0); break;                               // DOWN
            case 105: halt(); reportStop(); break;                 // STOP
            case 108: learning = true; break;                      // DEFAULT: learn the range
            case 110: put(settings, 44, 65535); break;             // RESET
            case 102: incoming = new ByteArrayOutputStream(); break;
            case 6:
                if (incoming != null && incoming.size() == 44) {
                    System.arraycopy(incoming.toByteArray(), 0, settings, 0, 44);
                    learning = false;
                }
                incoming = null;
                break;
            case 40: drop(); break;                                // DISCONNECT
            default: break;
        }
    }

    private void sendSettings() {
        sendCmd(102);
        for (int at = 0; at < 46; at += 20) send(data, Arrays.copyOfRange(settings, at, Math.min(46, at + 20)));
        sendCmd(6);
    }

    /** Moves the door toward `target`, a sample packet of five records every 100 ms, then stops. */
    private void move(int target) {
        halt();
        if (position() == 65535) put(settings, 44, learning ? travel : value(0) / 2);
        sendCmd(103);
        motion = new Runnable() {
            @Override
            public void run() {
                byte[] samples = new byte[20];
                int p = position();
                for (int k = 0; k < 5; k++) {
                    p = target > p ? Math.min(target, p + STEP) : Math.max(target, p - STEP);
                    put(samples, 4 * k, CURRENT);
                    put(samples, 4 * k + 2, p);
                }
                put(settings, 44, p);
                send(data, samples);
                if (p == target) {
                    motion = null;
                    reportStop();
                } else {
                    handler.postDelayed(this, 100);
                }
            }
        };
        handler.postDelayed(motion, 100);
    }

    private void halt() {
        if (motion != null) handler.removeCallbacks(motion);
        motion = null;
    }

    private void reportStop() {
        byte[] p = new byte[2];
        put(p, 0, position());
        sendCmd(105, p);
    }
}
