/*
 * Value object that bundles one chosen access point with what is needed to unlock it: reader id,
 * BLE credential, time frame, pass id, two-factor flag and the pass's user id and tokens. Fields
 * are set only in the constructor and have no setters, so an instance keeps the values it was
 * built with; only the nested credentials object can still change through its own setter.
 */
package com.cynefen.sdk.onair.model;

public class CynefenSelectedAccessPoint {
    private String bleCredentials;
    private String readerUid;
    private String accessPointId;
    private int timeFrame;
    private String passId;
    private boolean isTwoFactorEnabled;
    private CynefenOnairPassCredentials passCredentials;

    /**
     * Parameter order differs from field order: accessPointId comes first, then readerUid and
     * bleCredentials, and isTwoFactorEnabled comes before passCredentials, so callers must follow
     * this order rather than the field list.
     */
    public CynefenSelectedAccessPoint(String accessPointId, String readerUid, String bleCredentials, int timeFrame, String passId, boolean isTwoFactorEnabled, CynefenOnairPassCredentials passCredentials) {
        this.accessPointId = accessPointId;
        this.readerUid = readerUid;
        this.bleCredentials = bleCredentials;
        this.timeFrame = timeFrame;
        this.passId = passId;
        this.passCredentials = passCredentials;
        this.isTwoFactorEnabled = isTwoFactorEnabled;
    }

    public String getAccessPointId() {
        return accessPointId;
    }

    public String getReaderUid() {
        return readerUid;
    }

    public String getBleCredentials() {
        return bleCredentials;
    }

    public int getTimeFrame() {
        return timeFrame;
    }

    public String getPassId() {
        return passId;
    }

    public CynefenOnairPassCredentials getPassCredentials() {
        return passCredentials;
    }

    public boolean isTwoFactorEnabled() {
        return isTwoFactorEnabled;
    }

    @Override
    public String toString() {
        // Prints every field, including the BLE credential and the nested credentials object's own
        // toString, not just the ids.
        return "CynefenSelectedAccessPoint{" +
                "accessPointId='" + accessPointId + '\'' +
                ", readerUid='" + readerUid + '\'' +
                ", bleCredentials='" + bleCredentials + '\'' +
                ", timeFrame=" + timeFrame +
                ", passId='" + passId + '\'' +
                ", isTwoFactorEnabled=" + isTwoFactorEnabled +
                ", passCredentials=" + passCredentials +
                '}';
    }
}
