/*
 * Groups integer error codes for local authentication as consecutive negative constants from -4000
 * to -4005, passed inside CynefenError objects.
 */
package com.cynefen.sdk.localauthentication;

public class CynefenLocalAuthenticationErrorCodes {

    public static final int SDK_LOCAL_AUTHENTICATION_FAILURE = -4000;
    public static final int SDK_LOCAL_HARDWARE_UNAVAILABLE = -4001;
    public static final int SDK_LOCAL_TIMEOUT = -4002;
    public static final int SDK_LOCAL_HW_NOT_PRESENT = -4003;
    public static final int SDK_LOCAL_NONE_ENROLLED = -4004;
    public static final int SDK_LOCAL_AUTHENTICATION_CONTEXT_NOT_SET = -4005;

}
