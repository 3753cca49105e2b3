package com.norneria.smagara;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the garage door controller (a device that can't be had here), played through
 * Robolectric's Bluetooth shadows. It holds the garage's 32-byte key, a passcode, its settings
 * (the 46-byte sscSGconf: 22 values and the position, little-endian) and a door; it advertises
 * "SSCg" with the service UUID its key gives, sends the first packet (random, version, flag),
 * checks the phone's answer with the same natives as the app and drops the link when it is wrong,
 * then sends its settings, obeys UP / DOWN / STOP / DEFAULT (range learning) / RESET and a new
 * 44-byte settings block, moves the door step by step while it streams current samples, reports
 * the stop with the position and the status word (69 00 PP PP SS SS, as the firmware version it
 * claims sends it; status 0: nothing else to report), and drops the link on the disconnect
 * command. Linked with the transponder pass code instead, it is a transponder: it keeps the 32
 * plain bytes that follow.
 */
public final class GarageDevice extends BleDevice {
    /** Door counts per sample record, and the current the motor draws. */
    private static final int STEP = 200, CURRENT = 300;

    /** The pass code that the phone sends to a transponder (SDSGbleCtrl.connect_transponder). */
    private static final long TRANSPONDER = 0x80000001L;
    private final long passcode;
    /** sscSGconf as the device holds it: settings[0..44) and the position at 44. */
    public final byte[] settings = new byte[46];
    /** The door's travel from closed (0) to fully open. */
    public int travel = 20000;
    /** Every command code the phone wrote, in order. */
    public final List<Integer> commands = new ArrayList<>();
    /** What a phone linked as to a transponder sent. */
    public byte[] transponderData;

    private boolean checked, learning, transponder;
    private Runnable motion;

    /** A controller set up for a range of `range` counts with the door at `position`. */
    public GarageDevice(String address, byte[] key, long passcode, int range, int position) {
        super(address, key, "SSCg");
        this.passcode = passcode;
        int[] values = {range, 400, 1000, 340, 1000, 650, 650, 200, 20, 30, 200, 5, 100, 300, 25, 0, 1,
                65535, 0x8064, 65535, 0x8064, 500, position};
        for (int i = 0; i < values.length; i++) put(settings, 2 * i, values[i]);
    }

    public int value(int index) {
        return get(settings, 2 * index);
    }

    public int position() {
        return value(22);
    }

    @Override
    protected void linked() {
        checked = false;
        sendFirst();
    }

    @Override
    protected void drop() {
        halt();
        super.drop();
    }

    @Override
    protected void received(byte[] v) {
        if (!checked) {
            if (!answerIsRight(v, passcode, TRANSPONDER)) {
                drop();
                return;
            }
            checked = true;
            transponder = !answerIsRight(v, passcode);
            incoming = transponder ? new ByteArrayOutputStream() : null;
            if (!transponder) sendSettings();
            return;
        }
        int code = get(v, 0);
        commands.add(code);
        switch (code) {
            case 100: move(learning ? travel : value(0)); break;  // UP
            case 101: move(0); break;                               // DOWN
            case 105: halt(); reportStop(); break;                 // STOP
            case 108: learning = true; break;                      // DEFAULT: learn the range
            case 110: put(settings, 44, 65535); break;             // RESET
            case 102: incoming = new ByteArrayOutputStream(); break;
            case 6:
                if (transponder) transponderData = incoming.toByteArray();
                else if (incoming != null && incoming.size() == 44) {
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
        byte[] p = new byte[4];   // the position, then status 0
        put(p, 0, position());
        sendCmd(105, p);
    }
}
