package com.cynefen.sdk.onair.model;

import com.google.gson.annotations.SerializedName;

/**
 * The claims of an ONAIR access token that the SDK reads; the user id is the subject claim.
 */
public class CynefenJWTToken {
    /**
     * Gson fills this from the standard sub claim; null if absent.
     */
    @SerializedName("sub")
    private String userId;

    public String getUserId() {
        return userId;
    }
}
