/*
 * Request body for the unlock call; Gson serializes its one field, so the JSON sent carries a
 * credentialValue property.
 */
package com.cynefen.sdk.onair.model;

public class CynefenCredentialValueRequestBody {
    private String credentialValue;

    public CynefenCredentialValueRequestBody(String credentialValue) {
        this.credentialValue = credentialValue;
    }

    public String getCredentialValue() {
        return credentialValue;
    }

    public void setCredentialValue(String credentialValue) {
        this.credentialValue = credentialValue;
    }
}
