package com.norneria.smagara;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * Stand-in for the remote-control programmer and the bridge ("SSCr", devices that can't be had
 * here), played through Robolectric's Bluetooth shadows (BleDevice): it advertises the UUID of its
 * key, checks the phone's 16-byte code of that key, takes USER_START (04 00), the coded payload on
 * data and USER_END (06 00), decodes the payload with the keystream of its key and keeps it, and
 * drops the link on the disconnect command (28 00).
 */
public final class RemoteProgrammer extends BleDevice {
    /** The payload that the phone sent, decoded; null until one came. */
    public byte[] payload;
    private boolean checked;

    public RemoteProgrammer(String address, byte[] key) {
        super(address, key, "SSCr");
    }

    @Override
    protected void linked() {
        checked = false;
    }

    @Override
    protected void received(byte[] v) {
        if (!checked) {
            byte[] check = new byte[16];
            SDSGbleCtrl.sscHARF128(check, key);
            checked = Arrays.equals(check, v);
            if (!checked) drop();
            return;
        }
        switch (get(v, 0)) {
            case 4: incoming = new ByteArrayOutputStream(); break;
            case 6:
                byte[] p = incoming.toByteArray(), rnd = new byte[32];
                SDSGbleCtrl.sscSHA256(rnd, key, 32);
                SDSGbleCtrl.sscBLEdataCoding(0, rnd, p, p.length, 0);
                payload = p;
                break;
            case 40: drop(); break;
            default: break;
        }
    }
}
