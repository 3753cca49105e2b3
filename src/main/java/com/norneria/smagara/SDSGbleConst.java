/*
 * Constants for a Bluetooth LE link: GATT service, characteristic and descriptor UUIDs, device
 * type codes, advertised name strings, command and state codes, buffer sizes, passcode limits,
 * flag bits and two-character tags. Nested classes group the state codes, button commands and
 * device command bytes. Their numbers overlap across groups, so a value only has meaning together
 * with the group it came from. The private constructor keeps the class from being instantiated.
 */
package com.norneria.smagara;

public class SDSGbleConst {
    /**
     * All five UUIDs are 16-bit values placed into the Bluetooth base UUID
     * xxxx-0000-1000-8000-00805f9b34fb.
     */
    public static final String _sscSERVICE_UUID = "00003333-0000-1000-8000-00805f9b34fb";
    public static final String _sscCMD_CHAR_UUID = "00009001-0000-1000-8000-00805f9b34fb";
    public static final String _sscDATA_CHAR_UUID = "00009002-0000-1000-8000-00805f9b34fb";
    /**
     * 0x2902 is the standard Client Characteristic Configuration descriptor, which is written to
     * switch notifications or indications on for a characteristic.
     */
    public static final String _sscCHAR_DESC_CONF_UUID = "00002902-0000-1000-8000-00805f9b34fb";
    public static final String _sscBATTERY_LEVEL_UUID = "00009003-0000-1000-8000-00805f9b34fb";

    /**
     * Device types run from 1 to 7 without gaps; 0 is not one of them.
     */
    public static final int SG_TYPE_KIT = 1;
    public static final int SG_TYPE_CONV_3 = 2;
    public static final int SG_TYPE_CONV_1 = 3;
    public static final int SG_TYPE_CONV_SOMFY = 4;
    public static final int SG_TYPE_CONV_RC3 = 5;
    public static final int SG_TYPE_CONV_RC1 = 6;
    public static final int SG_TYPE_KIT_WINDOW = 7;

    /**
     * Four-character name strings that differ only in their last letter.
     */
    public static final String sscBLE_NAME_GARAGE = "SSCg";   /* OPEN/CLOSE       */
    public static final String sscBLE_NAME_RMT = "SSCr";   /* REMOTE           */
    public static final String sscBLE_NAME_REPEATER = "SSCs";   /*  REPEATER        */

    public static final int BLE_GATT_CONN_FAIL_ESTABLISH = 62;

    private SDSGbleConst() {
    }

    public static final short sscCMD_DISCONNECT = 0x0028;  // BLE Disconnect.

    /**
     * START, NEXT and END use the consecutive values 4, 5 and 6.
     */
    public static final short sscCMD_USER_START = 0x0004;  // BLE Initializing start.
    public static final short sscCMD_USER_NEXT = 0x0005;  // BLE Initializing continue.
    public static final short sscCMD_USER_END = 0x0006;  // BLE Initializing end.

    public static final short sscCMD_SSC_INI = 0x0000;
    public static final short sscCMD_CHECK = 0x000C;  // connect check.

    /**
     * The same 16 as sscCONN_CHECK_SIZE.
     */
    public static final int sscBLE_CHK_RND_LEN = 16;

    // Define Size , For android java
    public final static int siz_uint8_t = 1;
    /**
     * Byte widths of the matching C integer types, used when packing fields into byte arrays.
     */
    public final static int siz_uint16_t = 2;
    public final static int siz_uint32_t = 4;

    /**
     * 20 bytes is the payload of one ATT write at the default MTU of 23, which is 23 minus a
     * 3-byte header.
     */
    public final static int sscMAX_BLE_DATA_SIZE = 20;
    /**
     * Four bytes can hold the largest passcode, because 99999999 is below 2^31 - 1 (2147483647).
     */
    public final static int sscPASSCODE_SIZE = 4;
    public final static int sscCONN_CHECK_SIZE = 16;
    public final static int sscDEV_PASSCODE_LENGTH = 9;

    // Passcode Define
    public final static int sscSG_PASSCODE_LENGTH = 8;
    /**
     * Valid passcodes have 4 to 8 digits, so sscSG_PASSCODE_LENGTH is the upper digit count, not a
     * fixed one.
     */
    public final static long sscSG_PASSCODE_LOW = 1000;    // 1000
    public final static long sscSG_PASSCODE_HIGH = 99999999;  // 99999999


    /**
     * -1 lies below sscSG_PASSCODE_LOW, so it can never equal a valid passcode.
     */
    public final static long sscSG_INVALID_PASSCODE = -1;
    // Add Flags Define
    public final static int sscSGflagPASSCODE = 0x0001;
    public final static int sscSGflagMOTER_ON = 0x0002;
    public final static int sscSGflagOBSTACLES = 0x0004;

    /**
     * 0x2000 is the same bit as sscSGqrH_FLG_MW in the QR flag map.
     */
    public final static int sscSGflagMOTER_SYSTEM2 = 0x2000;

    // bit Map.
    public final static int sscSGqrH_FLG_REMOTE = 0x0001;
    public final static int sscSGqrH_FLG_REMOCON = 0x0010;  // 0000 0000 0000 0000 0000 0000 0001 0000
    /**
     * Transponder and ZigBee flags use bits 8 to 12 (0x0100 to 0x1000), apart from the remote bits
     * in the low byte.
     */
    public final static int sscSGqrH_FLG_TS = 0x0100;
    public final static int sscSGqrH_FLG_TC = 0x0200;
    public final static int sscSGqrH_FLG_TM = 0x0400;
    public final static int sscSGqrH_FLG_ZS = 0x0800;
    public final static int sscSGqrH_FLG_ZC = 0x1000;

    /**
     * MS is 0, so a motor-system header shows as the MW bit being clear rather than as a set bit.
     */
    public final static int sscSGqrH_FLG_MS = 0x0000;
    public final static int sscSGqrH_FLG_MW = 0x2000;

    /**
     * 0x0100 | 0x0200 = 0x0300; the TM bit (0x0400) is not part of this mask.
     */
    public final static int sscSGqrH_FLG_T_Msk = sscSGqrH_FLG_TS | sscSGqrH_FLG_TC;
    /**
     * 0x0800 | 0x1000 | 0x2000 = 0x3800, so this mask also covers the MW bit.
     */
    public final static int sscSGqrH_FLG_Z_Msk = sscSGqrH_FLG_ZS | sscSGqrH_FLG_ZC | sscSGqrH_FLG_MW;


    // TRANSPONDER

    public final static int sscTRANSPONDERset = 0x80000001;

    /**
     * Two-character ASCII tags held as 2-byte arrays, e.g. 'M','S' is {0x4D, 0x53}.
     */
    public final static byte[] sscSGqrH_MOTOR_SYSTEM = {'M', 'S'};
    public final static byte[] sscSGqrH_MOTOR_WINDOW = {'M', 'W'};

    public final static byte[] sscSGqrH_REMOTE1 = {'R', '1'};
    public final static byte[] sscSGqrH_REMOTE2 = {'R', '2'};
    public final static byte[] sscSGqrH_REMOTE3 = {'R', '3'};
    public final static byte[] sscSGqrH_REMOTE4 = {'R', '4'};

    public final static byte[] sscSGqrH_REMOCON1 = {'C', '1'};
    public final static byte[] sscSGqrH_REMOCON2 = {'C', '2'};
    public final static byte[] sscSGqrH_REMOCON3 = {'C', '3'};
    public final static byte[] sscSGqrH_REMOCON4 = {'C', '4'};


    public final static byte[] sscSGqrH_TRANSPONDER_S = {'T', 'S'};
    public final static byte[] sscSGqrH_TRANSPONDER_C = {'T', 'C'};
    public final static byte[] sscSGqrH_TRANSPONDER_M = {'T', 'M'};


    public final static byte[] sscSGqrH_ZIGBEE_S = {'Z', 'S'};
    public final static byte[] sscSGqrH_ZIGBEE_C = {'Z', 'C'};


    /**
     * Zero-based positions 0 to 3 for the first to fourth entry.
     */
    public final static int sscSGqrH_R1_POS = 0x0000;
    public final static int sscSGqrH_R2_POS = 0x0001;
    public final static int sscSGqrH_R3_POS = 0x0002;
    public final static int sscSGqrH_R4_POS = 0x0003;


    public final static int sscSG_CURRENT_BLK = 5;
    public final static int sMAX_CURRENT_NN = 8000;
    /**
     * Modes are numbered 0 to 4 without gaps.
     */
    public final static int sMode_rm6100 = 0;
    public final static int sMode_sb6310 = 1;
    public final static int sMode_rm8000 = 2;
    public final static int sMode_tp2000 = 3;
    public final static int sMode_rm9000 = 4;

    /**
     * 16-bit state codes that are not contiguous: DISCONNCTc is 0x7530 (30000), and BLEfg and
     * BLEbg are 0x006e and 0x006f (110 and 111).
     */
    public static final class sdBLEstate {
        public final static short sdBLEstateSCAN1 = 0x0000;  // garage scan start.
        public final static short sdBLEstateFOUND1 = 0x0001;  // find garage device 1.
        public final static short sdBLEstateNO_DEVICE = 0x0002;
        public final static short sdBLEstateDISCONNCT_T1 = 0x0003;
        public final static short sdBLEstateDISCONNCT_T2 = 0x0004;
        public final static short sdBLEstateDISCONNCT = 0x0005;
        public final static short sdBLEstateDISCONNCTc = 0x7530;
        public final static short sdBLEstateTIMEOUT = 0x000a;
        public final static short sdBLEstateCONNECT = 0x000e;
        public final static short sdBLEstateSECURITY = 0x000d;
        public final static short sdBLEstateINVALID = 0x000c;
        public final static short sdBLEstateOn = 0x000f;
        public final static short sdBLEstateOff = 0x0010;
        public final static short sdBLEStateCMD_WRITE = 0x0012;
        public final static short sdBLEStateDATA_WRITE = 0x0013;
        public final static short sdBLEstateCURRENT = 0x0011;
        public final static short sdBLEStateREMfinish = 0x0015;
        public final static short sdBLEStateSTOP = 0x0014;
        public final static short sdBLEStateMOTER_ON = 0x0016;
        public final static short sdBLEStateOBSTACLES = 0x0017;
        public final static short sdBLEStateBLEfg = 0x006e;  // BLE front Ground
        public final static short sdBLEStateBLEbg = 0x006f;  // back Ground

        /**
         * These five results run from 100 to 104 (0x64 to 0x68).
         */
        public final static short sdBLEstateRemoOK = 0x0064;
        public final static short sdBLEstateBtnSend = 0x0065;
        public final static short sdBLEstateBtnOK = 0x0066;
        public final static short sdBLEstateBtnTmo = 0x0067;
        public final static short sdBLEstateBtnFull = 0x0068;
    };


    /**
     * 0x006E and 0x006F here equal sdBLEStateBLEfg and sdBLEStateBLEbg, so a button command must
     * never be read as a state.
     */
    public static final class sdBLEsgCommand {
        public final static short sdBLEsgCommandUP = 0x0000;  //Bt.1
        public final static short sdBLEsgCommandDOWN = 0x0001;  //Bt.2
        public final static short sdBLEsgCommandSTOP = 0x0002;  //Bt.3
        public final static short sdBLEsgCommandConf = 0x0003;  // config win
        public final static short sdBLEsgCommandDefault = 0x0004;  // default set
        public final static short sdBLEsgCommandReset = 0x0005;
        public final static short sdBLErmCommandBtnD = 0x006E;  //110 Bt. data frame (sent as 202).
        public final static short sdBLErmCommandBtn1 = 0x006F;  //111 Bt.1
        public final static short sdBLErmCommandBtn2 = 0x0070;  //112 Bt.2
        public final static short sdBLErmCommandBtn3 = 0x0071;  //113 Bt.3
        public final static short sdBLErmCommandBtn4 = 0x0072;  //114 Bt.4
        public final static short sdBLErmRemoRegist = 0x0066;  //102 Remote registration mode.
        public final static short sdBLErmDbgRemoDelete = 0x0078;  //120 Dbg mode (Single remo delete).
        public final static short sdBLErmDbgRemoAllDelete = 0x0079;  //121 Dbg mode (All remo delete).
    };

    /**
     * Int command bytes from 100 to 206; 0x6e (110) also appears as sdBLErmCommandBtnD, so each
     * value is tied to its group.
     */
    public static final class sdSSCsgCommand
    {
        public final static int sscCMD_SG_UP = 0x64;  //100 garage command set
        public final static int sscCMD_SG_DOWN = 0x65;  //101 garage command set
        public final static int sscCMD_SG_CONFIG = 0x66;  //102 garage command set
        public final static int sscCMD_SG_CURRENT = 0x67;  //103 Current Check ON -> OFF
        public final static int sscCMD_SG_STOP = 0x69;  //105 stop command.
        public final static int sscCMD_SG_DEFAULT = 0x6c;  //108 Set Default.
        public final static int sscCMD_SG_RESET = 0x6e;  //110
        public final static int sscCMD_SG_GET_FIRST = 0x6f;  //111
        /**
         * Device-side codes fill 200 to 206 (0xC8 to 0xCE) without gaps.
         */
        public final static int sscCMD_DEV_REGST = 0xC8;  //200 Remote Register request receve.
        public final static int sscCMD_DEV_BTM = 0xc9;  //201
        public final static int sscCMD_DEV_BTM_D = 0xca;  //202
        public final static int sscCMD_DEV_CONNECTED = 0xcb;  //203
        public final static int sscCMD_DEV_BTN_OK = 0xcc;  //204
        public final static int sscCMD_DEV_BTM_REG_TMO = 0xcd;  //205
        public final static int sscCMD_DEV_BTM_DATA_FULL = 0xCe;  //206
    };
}
