/*
 * A pass as parsed from the pass endpoint and as kept in the local store, with Gson mapping JSON
 * keys onto these fields by name. The credentials field is filled by redeemPass and refreshPass
 * after the response arrives, overwriting anything parsed, and is always set before the pass is
 * stored or handed to a listener. The stored-pass lookups by access token and by pass id both read
 * it.
 */
package com.cynefen.sdk.onair.model;

import java.util.ArrayList;

public class CynefenOnairPass {

    /**
     * Read and written through getPassId and setPassId; its value is the key under which the pass
     * is stored in the local map.
     */
    private String pass;
    private String bleCredential;
    private int bleAuthTimeFrame;
    private String enabled;
    private String accountName;
    private long accountId;
    private CynefenOnairPassCredentials cynefenOnairPassCredentials;
    private ArrayList<CynefenSite> sites;

    public String getPassId() {
        return pass;
    }

    public CynefenOnairPassCredentials getCynefenOnairPassCredentials() {
        return cynefenOnairPassCredentials;
    }

    public void setCynefenOnairPassCredentials(CynefenOnairPassCredentials cynefenOnairPassCredentials) {
        this.cynefenOnairPassCredentials = cynefenOnairPassCredentials;
    }

    public void setPassId(String pass) {
        this.pass = pass;
    }

    public String getBleCredential() {
        return bleCredential;
    }

    public void setBleCredential(String bleCredential) {
        this.bleCredential = bleCredential;
    }

    public int getBleAuthTimeFrame() {
        return bleAuthTimeFrame;
    }

    public void setBleAuthTimeFrame(int bleAuthTimeFrame) {
        this.bleAuthTimeFrame = bleAuthTimeFrame;
    }

    public String getEnabled() {
        return enabled;
    }

    public void setEnabled(String enabled) {
        this.enabled = enabled;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public long getAccountId() {
        return accountId;
    }

    public void setAccountId(long accountId) {
        this.accountId = accountId;
    }

    /**
     * Returns the list itself, so changes made by the caller reach this pass and any later save of
     * it.
     */
    public ArrayList<CynefenSite> getSites() {
        return sites;
    }

    public void setSites(ArrayList<CynefenSite> sites) {
        this.sites = sites;
    }
}
