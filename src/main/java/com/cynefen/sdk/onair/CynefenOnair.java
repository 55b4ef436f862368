package com.cynefen.sdk.onair;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Helpers for the ONAIR tokens.
 */
public class CynefenOnair {

    private CynefenOnair() {
    }

    /**
     * Returns the JSON text of a JWT's payload, the middle, base64url encoded part of the token.
     */
    public static String decodeJWTToken(String token) {
        // A token without a dot throws ArrayIndexOutOfBoundsException; a payload that is not
        // base64url throws IllegalArgumentException. For "a.b.c" the payload is "b".
        String payload = token.split("\\.")[1];
        byte[] decoded = Base64.decode(payload, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        return new String(decoded, StandardCharsets.UTF_8);
    }
}
