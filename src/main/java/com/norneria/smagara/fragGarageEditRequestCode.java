/*
 * Request codes that tell a garage add apart from a garage edit.
 */
package com.norneria.smagara;

class fragGarageEditRequestCode {

    /**
     * add garage
     */
    public static final int GARAGE_ADD = 100;
    /**
     * edit garage
     */
    public static final int GARAGE_EDIT = 101;
}
