/*
 * A single callback that receives a state value together with a mode value.
 */
package com.norneria.smagara;

public interface SDSGbleRemStateCallbacks {
    void onSDbleRemState(int afterState, int mode);
};
