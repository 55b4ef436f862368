package com.cynefen.sdk.model;

/**
 * What every listener's onFailed receives: a readable message and the error code it belongs to.
 */
public class CynefenError {
    private String message;
    /**
     * message may be null, since failure passes on an exception's getMessage.
     */
    private int code;

    public CynefenError(String message, int code) {
        this.message = message;
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "CynefenError{" +
                "message='" + message + '\'' +
                ", code=" + code +
                '}';
    }
}
