/*
 * Declares the biometric operations the SDK uses and the builders that feed them. Builder picks
 * the implementation from the OS level, and PromptParams carries one prompt's texts and whether
 * the screen lock may stand in. Results of encrypt, decrypt and authenticate come back through a
 * Callback rather than a return value, so a caller learns nothing until the user has dealt with
 * the prompt.
 */
package com.cynefen.sdk.localauthentication.biometrics;

import android.content.Context;
import android.hardware.biometrics.BiometricManager;
import android.os.Build;

import com.cynefen.sdk.localauthentication.interfaces.IOnCanAuthenticateListener;
import com.cynefen.sdk.model.CynefenError;

/**
 * The device's biometric prompt and the key store cipher it unlocks.
 */
public interface IBiometricsService {

    boolean hasFingerprintHardware();

    boolean hasEnrolledFingerprint();

    /**
     * The result is Base64 text holding the IV followed by the cipher text; decrypt takes exactly
     * that form under the same name.
     */
    void encrypt(PromptParams params, String name, String data, Callback callback);

    void decrypt(PromptParams params, String name, String data, Callback callback);

    /**
     * Checks the user only; no key or cipher is involved.
     */
    void authenticate(PromptParams params, Callback callback);

    void canAuthenticate(IOnCanAuthenticateListener callback);

    void cancel();

    /**
     * Result of a prompt; result is the encrypted or decrypted text, null for a plain
     * authentication.
     */
    interface Callback {
        void onSuccess(String result);

        void onFailed(CynefenError error);
    }

    /**
     * The real service where the device supports biometrics, the mock elsewhere.
     */
    class Builder {
        /**
         * Used for the system service lookup here, and kept by the real service for its main
         * executor.
         */
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * BiometricManager comes with Android 10; the real service is also what shows the screen lock
         * prompt on a device with no biometric hardware.
         */
        public IBiometricsService build() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Null when the system offers no such service; that device then gets the mock.
                BiometricManager biometricManager = context.getSystemService(BiometricManager.class);
                if (biometricManager != null) {
                    return new BiometricsService(context, biometricManager);
                }
            }
            return new BiometricsServiceMock();
        }
    }

    /**
     * What the prompt shows, and whether the screen lock may stand in for biometrics.
     */
    class PromptParams {
        private final Context context;
        private final String title;
        private final String subtitle;
        private final String description;
        /**
         * Shown only when the screen lock is not allowed for the prompt.
         */
        private final String negativeButtonText;
        private final boolean deviceCredentialsAllowed;

        private PromptParams(Builder builder) {
            this.context = builder.context;
            this.title = builder.title;
            this.subtitle = builder.subtitle;
            this.description = builder.description;
            this.negativeButtonText = builder.negativeButtonText;
            this.deviceCredentialsAllowed = builder.deviceCredentialsAllowed;
        }

        public Context getContext() {
            return context;
        }

        public String getTitle() {
            return title;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public String getDescription() {
            return description;
        }

        public String getNegativeButtonText() {
            return negativeButtonText;
        }

        public boolean isDeviceCredentialsAllowed() {
            return deviceCredentialsAllowed;
        }

        /**
         * Unset texts stay null and deviceCredentialsAllowed stays false; with no title the
         * platform refuses to build the prompt, and the service reports that through the callback.
         */
        public static class Builder {
            private final Context context;
            private String title;
            private String subtitle;
            private String description;
            private String negativeButtonText;
            private boolean deviceCredentialsAllowed;

            public Builder(Context context) {
                this.context = context;
            }

            public Builder title(String title) {
                this.title = title;
                return this;
            }

            public Builder subtitle(String subtitle) {
                this.subtitle = subtitle;
                return this;
            }

            public Builder description(String description) {
                this.description = description;
                return this;
            }

            public Builder negativeButtonText(String negativeButtonText) {
                this.negativeButtonText = negativeButtonText;
                return this;
            }

            public Builder deviceCredentialsAllowed(boolean deviceCredentialsAllowed) {
                this.deviceCredentialsAllowed = deviceCredentialsAllowed;
                return this;
            }

            public PromptParams build() {
                return new PromptParams(this);
            }
        }
    }
}
