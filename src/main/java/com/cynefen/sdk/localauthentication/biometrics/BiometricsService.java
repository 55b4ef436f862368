/*
 * Routes a plain check, an encryption and a decryption through one prompt method. encrypt and
 * decrypt first ready an AES-GCM cipher from the key store key named by the caller, then show the
 * prompt; only once the user passes does the Result lambda run doFinal, so the output is computed
 * after authentication. Setup errors go to the Callback at once without a prompt, and every
 * outcome arrives as a string or a CynefenError. The latest prompt's CancellationSignal is kept so
 * cancel can close it.
 */
package com.cynefen.sdk.localauthentication.biometrics;

import android.content.Context;
import android.hardware.biometrics.BiometricManager;
import android.hardware.biometrics.BiometricPrompt;
import android.os.Build;
import android.os.CancellationSignal;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import com.cynefen.sdk.localauthentication.CynefenLocalAuthenticationErrorCodes;
import com.cynefen.sdk.localauthentication.interfaces.IOnCanAuthenticateListener;
import com.cynefen.sdk.model.CynefenError;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.concurrent.Executor;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.GCMParameterSpec;

/**
 * The platform's BiometricManager and BiometricPrompt; encrypt and decrypt use an AES key kept under
 * the given name in the Android key store, whose cipher the same prompt unlocks.
 */
class BiometricsService implements IBiometricsService {

    private static final String KEY_STORE = "AndroidKeyStore";
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    /**
     * GCM's 12 byte nonce; encrypt writes it as the first IV_LENGTH bytes of its output and
     * decrypt reads it back from there.
     */
    private static final int IV_LENGTH = 12;
    /**
     * A 128 bit tag makes each cipher text 16 bytes longer than its plain text.
     */
    private static final int TAG_LENGTH_BITS = 128;

    private final Context context;
    private final BiometricManager biometricManager;
    /**
     * Replaced by each prompt, so cancel reaches only the most recent one; null before the first
     * prompt.
     */
    private CancellationSignal cancellationSignal;

    BiometricsService(Context context, BiometricManager biometricManager) {
        this.context = context;
        this.biometricManager = biometricManager;
    }

    @Override
    public boolean hasFingerprintHardware() {
        // True for any result but no hardware, for example when biometrics exist but none is
        // enrolled (11).
        return canAuthenticateWithBiometrics() != BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE;
    }

    @Override
    public boolean hasEnrolledFingerprint() {
        return canAuthenticateWithBiometrics() == BiometricManager.BIOMETRIC_SUCCESS;
    }

    @Override
    public void encrypt(PromptParams params, String name, String data, Callback callback) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // Creates the key on first use; the cipher picks its own random IV at init, read back
            // later with getIV.
            cipher.init(Cipher.ENCRYPT_MODE, key(name, true));
            byte[] plain = data.getBytes(StandardCharsets.UTF_8);
            // The result carries the IV ahead of the cipher text, for decrypt to init its cipher.
            prompt(params, cipher, callback, () -> {
                byte[] sealed = cipher.doFinal(plain);
                // For data "abc": 3 plain bytes seal to 19 with the tag, the 12 IV bytes go first,
                // and the 31 bytes encode to 44 Base64 characters.
                return Base64.encodeToString(ByteBuffer.allocate(IV_LENGTH + sealed.length)
                        .put(cipher.getIV()).put(sealed).array(), Base64.NO_WRAP);
            });
        } catch (GeneralSecurityException | IOException e) {
            callback.onFailed(failure(e));
        }
    }

    @Override
    public void decrypt(PromptParams params, String name, String data, Callback callback) {
        try {
            // Bad Base64 throws IllegalArgumentException, caught below; so does input shorter than
            // 12 bytes, through GCMParameterSpec.
            byte[] input = Base64.decode(data, Base64.NO_WRAP);
            Key key = key(name, false);
            // Decrypt never creates a key: an unknown name fails at once without prompting.
            if (key == null) {
                callback.onFailed(new CynefenError("No key named " + name + ".", CynefenLocalAuthenticationErrorCodes.SDK_LOCAL_AUTHENTICATION_FAILURE));
                return;
            }
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(TAG_LENGTH_BITS, input, 0, IV_LENGTH));
            prompt(params, cipher, callback, () -> new String(
                    cipher.doFinal(Arrays.copyOfRange(input, IV_LENGTH, input.length)), StandardCharsets.UTF_8));
        } catch (GeneralSecurityException | IOException | IllegalArgumentException e) {
            callback.onFailed(failure(e));
        }
    }

    @Override
    public void authenticate(PromptParams params, Callback callback) {
        // No cipher and a null result, so success carries only the fact that the user passed.
        prompt(params, null, callback, () -> null);
    }

    @Override
    public void canAuthenticate(IOnCanAuthenticateListener callback) {
        int result = canAuthenticateWithBiometrics();
        if (result == BiometricManager.BIOMETRIC_SUCCESS) {
            callback.onSuccess();
        } else {
            callback.onFailed(new CynefenError("Biometric authentication is not available (" + result + ").", errorCode(result)));
        }
    }

    @Override
    public void cancel() {
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
        }
    }

    private int canAuthenticateWithBiometrics() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // From Android 11 the check names weak biometrics; the older call takes no
            // authenticator argument.
            return biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK);
        }
        return biometricManager.canAuthenticate();
    }

    /**
     * Shows the prompt; once the user passes it, the cipher (if any) is unlocked and result reads
     * what goes to the callback.
     */
    private void prompt(PromptParams params, Cipher cipher, Callback callback, Result result) {
        // The platform takes a cipher together with the screen lock only from Android 11 on.
        boolean deviceCredentialsAllowed = params.isDeviceCredentialsAllowed()
                && (cipher == null || Build.VERSION.SDK_INT >= Build.VERSION_CODES.R);
        // The prompt's callbacks and the negative button all run on the main thread.
        Executor executor = context.getMainExecutor();
        BiometricPrompt.Builder builder = new BiometricPrompt.Builder(params.getContext())
                .setTitle(params.getTitle())
                .setSubtitle(params.getSubtitle())
                .setDescription(params.getDescription());
        // The platform refuses a negative button together with the screen lock: the screen lock
        // prompt brings its own way out, reported as the user's cancel.
        if (deviceCredentialsAllowed && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Unlocking the key needs a strong biometric, while a plain check also accepts weak
            // ones.
            builder.setAllowedAuthenticators((cipher == null ? BiometricManager.Authenticators.BIOMETRIC_WEAK
                    : BiometricManager.Authenticators.BIOMETRIC_STRONG) | BiometricManager.Authenticators.DEVICE_CREDENTIAL);
        } else if (deviceCredentialsAllowed) {
            // Pre-Android 11 path, reached only without a cipher because of the check above.
            builder.setDeviceCredentialAllowed(true);
        } else {
            if (cipher != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // Keeps a cipher prompt to the strong biometrics the key accepts.
                builder.setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_STRONG);
            }
            builder.setNegativeButton(params.getNegativeButtonText(), executor, (dialog, which) ->
                    callback.onFailed(new CynefenError("Authentication cancelled by the user.", CynefenLocalAuthenticationErrorCodes.SDK_LOCAL_AUTHENTICATION_FAILURE)));
        }
        // An unrecognised attempt is not reported, as onAuthenticationFailed is not overridden;
        // the prompt stays up until success or an error ends it.
        BiometricPrompt.AuthenticationCallback authenticationCallback = new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult authenticationResult) {
                try {
                    // The cipher given to the prompt is the one it unlocked.
                    callback.onSuccess(result.read());
                } catch (GeneralSecurityException e) {
                    // Thrown by doFinal, for instance when the cipher text or its tag does not
                    // match the key.
                    callback.onFailed(failure(e));
                }
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                callback.onFailed(new CynefenError(String.valueOf(errString), errorCode(errorCode)));
            }
        };
        try {
            BiometricPrompt prompt = builder.build();
            // Set before authenticate so a cancel during this prompt reaches its signal.
            cancellationSignal = new CancellationSignal();
            if (cipher == null) {
                prompt.authenticate(cancellationSignal, executor, authenticationCallback);
            } else {
                prompt.authenticate(new BiometricPrompt.CryptoObject(cipher), cancellationSignal, executor, authenticationCallback);
            }
        } catch (IllegalArgumentException e) {
            // The platform's refusal of the prompt's texts (e.g. no title).
            callback.onFailed(failure(e));
        }
    }

    /**
     * The key under name; a missing one is made when create is set, else null. It is unlocked only by
     * a strong biometric or, from Android 11 on, the screen lock, for each use.
     */
    private Key key(String name, boolean create) throws GeneralSecurityException, IOException {
        KeyStore keyStore = KeyStore.getInstance(KEY_STORE);
        keyStore.load(null);
        // An existing key is reused as it stands; with create unset a missing alias yields null
        // from getKey.
        if (keyStore.containsAlias(name) || !create) {
            return keyStore.getKey(name, null);
        }
        KeyGenParameterSpec.Builder spec = new KeyGenParameterSpec.Builder(name, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .setUserAuthenticationRequired(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // A timeout of 0 means every operation needs its own authentication.
            spec.setUserAuthenticationParameters(0, KeyProperties.AUTH_BIOMETRIC_STRONG | KeyProperties.AUTH_DEVICE_CREDENTIAL);
        }
        KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, KEY_STORE);
        generator.init(spec.build());
        return generator.generateKey();
    }

    private static CynefenError failure(Exception e) {
        return new CynefenError(e.getMessage(), CynefenLocalAuthenticationErrorCodes.SDK_LOCAL_AUTHENTICATION_FAILURE);
    }

    /**
     * BiometricManager's results and BiometricPrompt's errors share their values for hardware
     * unavailable (1), none enrolled (11) and no hardware (12).
     */
    static int errorCode(int biometricError) {
        // Any other code, such as the user's cancel or a lockout, maps to the generic failure.
        switch (biometricError) {
            case BiometricPrompt.BIOMETRIC_ERROR_HW_UNAVAILABLE:
                return CynefenLocalAuthenticationErrorCodes.SDK_LOCAL_HARDWARE_UNAVAILABLE;
            case BiometricPrompt.BIOMETRIC_ERROR_TIMEOUT:
                return CynefenLocalAuthenticationErrorCodes.SDK_LOCAL_TIMEOUT;
            case BiometricPrompt.BIOMETRIC_ERROR_HW_NOT_PRESENT:
                return CynefenLocalAuthenticationErrorCodes.SDK_LOCAL_HW_NOT_PRESENT;
            case BiometricPrompt.BIOMETRIC_ERROR_NO_BIOMETRICS:
                return CynefenLocalAuthenticationErrorCodes.SDK_LOCAL_NONE_ENROLLED;
            default:
                return CynefenLocalAuthenticationErrorCodes.SDK_LOCAL_AUTHENTICATION_FAILURE;
        }
    }

    /**
     * Reads the prompt's result once the user has passed it.
     */
    private interface Result {
        String read() throws GeneralSecurityException;
    }
}
