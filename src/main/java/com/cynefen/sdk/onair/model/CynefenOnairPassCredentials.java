/*
 * Pairs the user id decoded from the access token with the token pair; setTokens lets the refresh
 * authenticator swap in renewed tokens before the pass is re-saved.
 */
package com.cynefen.sdk.onair.model;

public class CynefenOnairPassCredentials {

    private String userId;
    private CynefenTokens tokens;

    public CynefenOnairPassCredentials(String userId, CynefenTokens tokens) {
        this.userId = userId;
        this.tokens = tokens;
    }

    public String getUserId() {
        return userId;
    }

    public CynefenTokens getTokens() {
        return tokens;
    }

    public void setTokens(CynefenTokens tokens) {
        this.tokens = tokens;
    }
}
