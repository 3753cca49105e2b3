/*
 * One-method callback taking a page index; SmartGarageFrgAdpt passes it to frgMaintenance.
 */
package com.norneria.smagara;

public interface TabCallbacks {
    void onMoveFragment(int idxPage);
}
