/*
 * Holds a serial number and site key as two mutable strings; the constructor sets both, and each
 * has a getter and a setter that store the value unchecked, nulls included.
 */
package com.cynefen.sdk.ble.models;

public class AllegionCredentials {

    private String serialNumber;

    private String siteKey;

    public AllegionCredentials(String serialNumber, String siteKey) {
        this.serialNumber = serialNumber;
        this.siteKey = siteKey;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getSiteKey() {
        return siteKey;
    }

    public void setSiteKey(String sitekey) {
        this.siteKey = sitekey;
    }
}
