package com.norneria.smagara;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the remote-control converter ("SSCs", a device that can't be had here), played
 * through Robolectric's Bluetooth shadows (BleDevice): after the first packet and the check of the
 * phone's answer it reports its four remote slots (CB 00: the button masks, a bit set for each
 * button not learnt yet, then the remotes' uniqIDs) and has a battery value (0, 0, version). It
 * takes a remote's registration block (C8 00 + 556 bytes: slot, uniqID, radio settings), learns or
 * sends button presses (C9 00 slot index) and keeps rolling-code frames (CA 00 + slot, length,
 * frame), and answers each press by its own state: OK (CC 00), no remote heard (CD 00) or no room
 * left to learn (CE 00). It drops the link on the disconnect command (28 00).
 */
public final class ConverterDevice extends BleDevice {
    private final long passcode;
    /** Per slot: the unlearnt-button mask and the remote's uniqID (65535: empty). */
    public final int[] buttons = {65535, 65535, 65535, 65535}, remotes = {65535, 65535, 65535, 65535};
    /** Buttons it can still learn, and whether the remote being learnt is heard. */
    public int room = 16;
    public boolean hearsRemote = true;
    /** What it sent over the radio: "slot:index" for a press, the frame bytes for a frame. */
    public final List<String> sent = new ArrayList<>();
    public final List<Integer> commands = new ArrayList<>();
    private boolean checked;
    private int incomingCode;

    public ConverterDevice(String address, byte[] key, long passcode) {
        super(address, key, "SSCs");
        this.passcode = passcode;
    }

    @Override
    protected void linked() {
        checked = false;
        batt.setValue(new byte[] {0, 0, 0, 0, (byte) version, (byte) (version >> 8)});
        sendFirst();
    }

    @Override
    protected void received(byte[] v) {
        if (!checked) {
            checked = answerIsRight(v, passcode);
            if (!checked) {
                drop();
                return;
            }
            byte[] slots = new byte[16];
            for (int i = 0; i < 4; i++) {
                put(slots, 2 * i, buttons[i]);
                put(slots, 8 + 2 * i, remotes[i]);
            }
            sendCmd(203, slots);
            return;
        }
        int code = get(v, 0);
        commands.add(code);
        switch (code) {
            case 200:
            case 202:
                incoming = new ByteArrayOutputStream();
                incomingCode = code;
                break;
            case 6:
                byte[] in = incoming.toByteArray();
                if (incomingCode == 200 && in.length == 556) {
                    remotes[get(in, 0)] = get(in, 2);
                    buttons[get(in, 0)] = 65535;
                } else if (incomingCode == 202) {
                    sent.add(Arrays.toString(Arrays.copyOfRange(in, 2, 2 + in[1])));
                    sendCmd(204);
                }
                incoming = null;
                break;
            case 201: press(v[2], v[3]); break;
            case 40: drop(); break;
            default: break;
        }
    }

    /** A button of a slot: learnt now if it was not, else sent. */
    private void press(int slot, int index) {
        if (remotes[slot] == 65535 || !hearsRemote) {
            sendCmd(205);
        } else if ((buttons[slot] & 1 << index) != 0) {
            if (room == 0) {
                sendCmd(206);
                return;
            }
            buttons[slot] &= ~(1 << index);
            room--;
            sendCmd(204);
        } else {
            sent.add(slot + ":" + index);
            sendCmd(204);
        }
    }
}
