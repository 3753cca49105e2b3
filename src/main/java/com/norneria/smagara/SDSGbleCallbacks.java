package com.norneria.smagara;

/**
 * Four callbacks; a state change carries both a numeric code and the device's address.
 */
public interface SDSGbleCallbacks {
    boolean onSDbleNotification(int kind);
    void onSDbleStateChange(int state, String mac_addr);
    void onSDbleBatt(int bat_pc, int bat_in, int bat_out);
    void onSDbleDbgLog(String log_text);
};
