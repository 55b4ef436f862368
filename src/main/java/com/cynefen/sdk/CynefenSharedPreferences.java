package com.cynefen.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Static access to the SDK's preferences, set up once by the builder in CynefenSDK.init: the
 * default shared preferences, or those named by the builder in the given mode.
 */
public class CynefenSharedPreferences {

    /**
     * This is null until Builder.build runs, so the accessors below throw NullPointerException
     * before that. Each build replaces it for every caller.
     */
    private static SharedPreferences sharedPreferences;

    private CynefenSharedPreferences() {
    }

    public static int getInt(String key, int defaultValue) {
        return sharedPreferences.getInt(key, defaultValue);
    }

    public static String getString(String key, String defaultValue) {
        return sharedPreferences.getString(key, defaultValue);
    }

    public static void putString(String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background.
        sharedPreferences.edit().putString(key, value).apply();
    }

    public static class Builder {
        private Context context;
        private int mode;
        private String prefsName;
        private boolean useDefaultSharedPreference;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setMode(int mode) {
            this.mode = mode;
            return this;
        }

        public Builder setPrefsName(String prefsName) {
            this.prefsName = prefsName;
            return this;
        }

        public Builder setUseDefaultSharedPreference(boolean useDefaultSharedPreference) {
            this.useDefaultSharedPreference = useDefaultSharedPreference;
            return this;
        }

        /**
         * Makes the chosen preferences the ones the static accessors read and write.
         */
        public void build() {
            // With the default preferences, prefsName and mode are ignored.
            if (useDefaultSharedPreference) {
                sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            } else {
                // mode is 0 unless setMode was called.
                sharedPreferences = context.getSharedPreferences(prefsName, mode);
            }
        }
    }
}
