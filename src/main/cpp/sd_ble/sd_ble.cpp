// sd_ble: the BLE link's hash natives of SDSGbleCtrl.
#include <jni.h>
