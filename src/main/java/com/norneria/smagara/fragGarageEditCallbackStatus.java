package com.norneria.smagara;

class fragGarageEditCallbackStatus {

    /**
     * cancel edit
     */
    public static final int EDIT_CANCEL = -100;
    /**
     * error edit
     */
    public static final int EDIT_ERROR = -1;
    /**
     * success edit
     */
    public static final int EDIT_SUCCESS = 0;
    /**
     * success edit (first)
     */
    public static final int EDIT_SUCCESS_FIRST = (EDIT_SUCCESS + 1);
    /**
     * passcode error edit
     */
    public static final int EDIT_PASSCODE_ERROR = -2;
    /**
     * Remo No Selected error edit
     */
    public static final int EDIT_RM_NO_SEL_ERROR = -3;
}
