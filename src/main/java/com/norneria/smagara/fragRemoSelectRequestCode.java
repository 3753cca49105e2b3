/*
 * Request codes that tell adding a remote apart from editing one.
 */
package com.norneria.smagara;

class fragRemoSelectRequestCode {

    /**
     * add remote
     */
    public static final int REMO_ADD = 121;
    /**
     * edit remote
     */
    public static final int REMO_EDIT = 122;
}
