package com.cynefen.sdk.onair;

/**
 * Negative error codes passed to listeners in CynefenError for local failures.
 */
public class CynefenOnairErrorCodes {

    public static final int ONAIR_SERVER_CALL_FAILED = -3001;
    public static final int ONAIR_AUTHENTICATION_MISSING_DATA = -3002;
    public static final int ONAIR_REDEEM_PASS_MISSING_DATA = -3003;

}
