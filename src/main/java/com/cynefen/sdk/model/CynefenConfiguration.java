/*
 * Holds the client id and secret, sent as HTTP Basic credentials on every token request, and the
 * flag that turns local pass storage on or off.
 */
package com.cynefen.sdk.model;

public class CynefenConfiguration {
    private String clientId;
    private String clientSecret;
    private boolean useSDKStorage;

    public CynefenConfiguration(String clientId, String clientSecret, boolean useSDKStorage){
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.useSDKStorage = useSDKStorage;
    }

    public String getClientId() {
        return clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public boolean isUseSDKStorage() {
        return useSDKStorage;
    }
}
