package com.norneria.smagara;

/**
 * Four callbacks; a state change carries both a numeric code and its text.
 */
public interface SDSGbleCallbacks {
    boolean onSDbleNotification(int kind);
    void onSDbleStateChange(int state, String state_text);
    void onSDbleBatt(int rssi, int battery_x10, int Current_x10);
    void onSDbleDbgLog(String log_text);
};
