/*
 * Implements the biometrics service so that it reports no fingerprint hardware and no enrolled
 * fingerprint, and always fails canAuthenticate. Encrypt, decrypt, authenticate and cancel do
 * nothing and never invoke their callbacks. It is package-private.
 */
package com.cynefen.sdk.localauthentication.biometrics;

import com.cynefen.sdk.localauthentication.CynefenLocalAuthenticationErrorCodes;
import com.cynefen.sdk.localauthentication.interfaces.IOnCanAuthenticateListener;
import com.cynefen.sdk.model.CynefenError;

class BiometricsServiceMock implements IBiometricsService {
    @Override
    public boolean hasFingerprintHardware() {
        return false;
    }

    @Override
    public boolean hasEnrolledFingerprint() {
        return false;
    }

    /**
     * The callback is never called here, so a caller waiting on it gets neither a result nor an
     * error.
     */
    @Override
    public void encrypt(PromptParams params,
                        String name,
                        String data,
                        Callback callback) {

    }

    @Override
    public void decrypt(PromptParams params,
                        String name,
                        String data,
                        Callback callback) {

    }

    @Override
    public void authenticate(PromptParams params, Callback callback) {

    }

    @Override
    public void canAuthenticate(IOnCanAuthenticateListener callback) {
        // This failure is always reported, but CynefenSDKLocalAuthentication.canAuthenticate still
        // turns it into success when the device has a PIN, pattern or password.
        callback.onFailed(new CynefenError("Authentication failed.", CynefenLocalAuthenticationErrorCodes.SDK_LOCAL_AUTHENTICATION_FAILURE));
    }

    @Override
    public void cancel() {
    }
}
