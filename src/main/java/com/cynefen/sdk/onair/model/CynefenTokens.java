package com.cynefen.sdk.onair.model;

/**
 * The access and refresh token a pass was redeemed or refreshed with.
 */
public class CynefenTokens {
    private String accessToken;
    private String refreshToken;

    public CynefenTokens(String accessToken, String refreshToken) {
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    /**
     * Renews both tokens in place, so whoever holds this object goes on with the new ones.
     */
    public void setTokens(String accessToken, String refreshToken) {
        // Both tokens are replaced together; passing null for one clears it rather than keeping
        // the old value.
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
    }
}
