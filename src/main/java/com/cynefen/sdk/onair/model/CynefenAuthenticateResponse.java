/*
 * Holds the tokens Gson parses from the token endpoint's JSON reply.
 */
package com.cynefen.sdk.onair.model;

import com.google.gson.annotations.SerializedName;

/**
 * The token endpoint's answer.
 */
public class CynefenAuthenticateResponse {
    /**
     * Maps the snake_case JSON keys onto these fields; a missing key leaves its field null.
     */
    @SerializedName("access_token")
    private String accessToken;
    @SerializedName("refresh_token")
    private String refreshToken;

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }
}
