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
import java.util.Arrays;
import java.util.UUID;

/**
 * The part that the app's BLE devices (stand-ins for hardware that can't be had here) share, played
 * through Robolectric's Bluetooth shadows: advertising a name and the service UUID that the
 * device's key gives, the GATT service (cmd, data and battery characteristics), the link to the
 * phone's callbacks, notifications, the first packet and the check of the phone's answer.
 */
public abstract class BleDevice {
    private static UUID uuid(int n) {
        return UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", n));
    }
    private static final UUID SERVICE = uuid(0x3333), CMD = uuid(0x9001), DATA = uuid(0x9002), BATT = uuid(0x9003);

    public final String address;
    protected final byte[] key;
    private final String name;
    /** The first packet's version and flag (0x0001: a passcode is sent derived). */
    public int version = 0x1050, flag = 0x0001;

    protected final Handler handler = new Handler(Looper.getMainLooper());
    protected BluetoothGatt gatt;
    private BluetoothGattCallback app;
    protected BluetoothGattCharacteristic cmd, data, batt;
    private final byte[] random = new byte[16];
    /** Where the phone's writes to the data characteristic go, while it is not null. */
    protected ByteArrayOutputStream incoming;

    protected BleDevice(String address, byte[] key, String name) {
        this.address = address;
        this.key = key.clone();
        this.name = name;
    }

    protected static void put(byte[] b, int at, int v) {
        b[at] = (byte) v;
        b[at + 1] = (byte) (v >> 8);
    }

    protected static int get(byte[] b, int at) {
        return (b[at] & 0xFF) | (b[at + 1] & 0xFF) << 8;
    }

    protected static byte[] le4(long v) {
        return new byte[] {(byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24)};
    }

    /** Advertises the name and the service UUID of the key: SHA-256, folded to 16 bytes. */
    public void advertise() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setGattConnectionInterceptor(this::attach);
        byte[] u = new byte[32];
        SDSGbleCtrl.sscSHA256(u, key, 32);
        SDSGbleCtrl.sscHARF128(null, u);
        byte[] adv = new byte[27];
        System.arraycopy(new byte[] {2, 1, 6, 5, 9}, 0, adv, 0, 5);
        System.arraycopy(name.getBytes(), 0, adv, 5, 4);
        adv[9] = 17;
        adv[10] = 7;
        System.arraycopy(u, 0, adv, 11, 16);
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(
                new ScanResult(device, ScanRecord.parseFromBytes(adv), -50, SystemClock.elapsedRealtimeNanos()));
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
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(cmd = characteristic(CMD));
        service.addCharacteristic(data = characteristic(DATA));
        service.addCharacteristic(batt = characteristic(BATT));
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
            if (d.getCharacteristic() == cmd) handler.post(BleDevice.this::linked);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] value = c.getValue().clone();
            app.onCharacteristicWrite(g, c, status);
            handler.post(() -> {
                if (gatt == null) return;
                if (c == cmd) received(value);
                else if (incoming != null) incoming.write(value, 0, value.length);
            });
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
            app.onCharacteristicRead(g, c, value, status);
        }
    }

    /** The phone has turned on the notifications of the cmd characteristic. */
    protected abstract void linked();

    /** The phone wrote `v` to the cmd characteristic. */
    protected abstract void received(byte[] v);

    protected void send(BluetoothGattCharacteristic c, byte[] value) {
        if (gatt != null) app.onCharacteristicChanged(gatt, c, value);
    }

    protected void sendCmd(int code, byte... more) {
        byte[] v = new byte[2 + more.length];
        put(v, 0, code);
        System.arraycopy(more, 0, v, 2, more.length);
        send(cmd, v);
    }

    /** The first packet: a new random, the version and the flag. */
    protected void sendFirst() {
        new SecureRandom().nextBytes(random);
        byte[] first = Arrays.copyOf(random, 20);
        put(first, 16, version);
        put(first, 18, flag);
        send(cmd, first);
    }

    /**
     * The phone's 20-byte answer to the first packet: the key's check of the random, then the
     * "no passcode" marker or one of the passcodes, derived from the random when flag 0x0001 is set.
     */
    protected boolean answerIsRight(byte[] answer, long... passcodes) {
        if (answer.length != 20) return false;
        byte[] s = new byte[32], check = new byte[16];
        SDSGbleCtrl.sgMakeConnChkCode(key, random, s, 32, 16);
        SDSGbleCtrl.sscHARF128(check, s);
        byte[] pass = Arrays.copyOfRange(answer, 16, 20);
        boolean passOk = Arrays.equals(pass, le4(-1));
        for (long passcode : passcodes) {
            byte[] expected = le4(passcode);
            if ((flag & 1) != 0) {
                SDSGbleCtrl.sgMakeConnChkCode(random, le4(passcode), s, 16, 4);
                expected = le4(SDSGbleCtrl.sgConvToUINT32t(s));
            }
            passOk |= Arrays.equals(pass, expected);
        }
        return Arrays.equals(check, Arrays.copyOf(answer, 16)) && passOk;
    }

    /** Drops the link. */
    protected void drop() {
        BluetoothGatt g = gatt;
        gatt = null;
        if (g != null) shadowOf(g).notifyDisconnection(address);
    }
}
