/*
 * Holds the process-wide SDK state: a lazily created singleton that keeps the caller's
 * configuration and the application context once init has validated them. getInstance can be
 * called before init, but getContext then returns null, and CynefenSDKAccess checks exactly that
 * when it is constructed. So init must run first and succeed; it stores nothing until every check
 * passes, then builds a CynefenSharedPreferences with private mode and the package name as the
 * preferences name.
 */
package com.cynefen.sdk;

import android.annotation.SuppressLint;
import android.content.Context;

import com.cynefen.sdk.interfaces.ICynefenSDK;
import com.cynefen.sdk.model.CynefenConfiguration;

public class CynefenSDK implements ICynefenSDK {

    /**
     * volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile CynefenSDK instance = null;

    /**
     * Set in init from context.getApplicationContext(), not from the caller's context, and shared
     * by every caller through the singleton.
     */
    @SuppressLint("StaticFieldLeak")
    private static Context sContext;
    private static final Object LOCK = new Object();

    private CynefenConfiguration cynefenConfiguration;

    public CynefenConfiguration getCynefenConfiguration() {
        return cynefenConfiguration;
    }

    public Context getContext() {
        return sContext;
    }

    private CynefenSDK() {
    }

    public static CynefenSDK getInstance() {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new CynefenSDK();
                }
            }
        }
        return instance;
    }

    /**
     * Initialize the SDK with given cynefen configurations
     */
    @Override
    public void init(Context context, CynefenConfiguration cynefenConfiguration) throws CynefenSDKInitializationException {
        if (context == null) {
            throw new CynefenSDKInitializationException("CynefenSDK init failed. Missing application context");
        }
        if (cynefenConfiguration == null) {
            throw new CynefenSDKInitializationException("CynefenSDK init failed. SDK not configured");
        }
        // Null and empty strings are both rejected. The checks run in this order, so the first
        // missing value decides the message, and a failed check leaves the earlier configuration
        // and context unchanged.
        if (cynefenConfiguration.getClientId() == null || cynefenConfiguration.getClientId().isEmpty()) {
            throw new CynefenSDKInitializationException("CynefenSDK init failed. Missing Cynefen clientId");
        }
        if (cynefenConfiguration.getClientSecret() == null || cynefenConfiguration.getClientSecret().isEmpty()) {
            throw new CynefenSDKInitializationException("CynefenSDK init failed. Missing Cynefen clientSecret");
        }
        this.cynefenConfiguration = cynefenConfiguration;
        sContext = context.getApplicationContext();
        // The built preferences object is not kept here; only the build call itself matters.
        new CynefenSharedPreferences.Builder()
                .setContext(context)
                .setMode(Context.MODE_PRIVATE)
                .setPrefsName(context.getPackageName())
                .setUseDefaultSharedPreference(true)
                .build();
    }

    @Override
    public String getVersion() {
        return "v1.3.0";
    }
}
