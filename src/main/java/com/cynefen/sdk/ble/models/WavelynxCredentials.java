package com.cynefen.sdk.ble.models;

/**
 * The credential sent to a "BRVO" reader, serialized with Gson.
 */
public class WavelynxCredentials {
    /**
     * Gson writes these field names as the JSON keys, so renaming a field changes the credential
     * sent.
     */
    private String userId;
    private String accessPointId;
    private String bleCredential;
    private int timeFrame;

    public WavelynxCredentials(String userId, String accessPointId, String bleCredential, int timeFrame) {
        this.userId = userId;
        this.accessPointId = accessPointId;
        this.bleCredential = bleCredential;
        this.timeFrame = timeFrame;
    }
}
