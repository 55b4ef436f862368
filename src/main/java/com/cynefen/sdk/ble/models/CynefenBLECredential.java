/*
 * Carries a user's BLE credential string together with a user id, a map of access points and an
 * integer time frame, all set by the constructor and changeable through plain setters.
 */
package com.cynefen.sdk.ble.models;

import java.util.LinkedHashMap;

public class CynefenBLECredential {
    private String userId;
    private String bleCredential;
    /**
     * LinkedHashMap keeps access points in insertion order; the getter returns this same map
     * object, so changes a caller makes to it show up here too.
     */
    private LinkedHashMap<String, String> accessPoints;
    /**
     * No unit or range is checked; the value is stored and returned as given.
     */
    private int timeFrame;

    public CynefenBLECredential(String userId, String bleCredential, LinkedHashMap<String, String> accessPoints,int timeFrame) {
        this.userId = userId;
        this.bleCredential = bleCredential;
        this.accessPoints = accessPoints;
        this.timeFrame = timeFrame;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getBleCredential() {
        return bleCredential;
    }

    public void setBleCredential(String bleCredential) {
        this.bleCredential = bleCredential;
    }

    public LinkedHashMap<String, String> getAccessPoints() {
        return accessPoints;
    }

    public void setAccessPoints(LinkedHashMap<String, String> accessPoints) {
        this.accessPoints = accessPoints;
    }

    public int getTimeFrame() {
        return timeFrame;
    }

    public void setTimeFrame(int timeFrame) {
        this.timeFrame = timeFrame;
    }
}
