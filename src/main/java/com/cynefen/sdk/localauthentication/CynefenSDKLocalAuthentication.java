/*
 * Wraps a biometrics service in a lazily created singleton that offers capability checks,
 * authentication and cancellation. The base CynefenSDK must already hold an application context
 * before getInstance is first called, and init must then receive the calling Activity. Until init
 * stores that Activity, canAuthenticate and authenticate report
 * SDK_LOCAL_AUTHENTICATION_CONTEXT_NOT_SET. Authentication starts BiometricsActivity, which gets
 * the service, listener and prompt values through static setters.
 */
package com.cynefen.sdk.localauthentication;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.CancellationSignal;

import com.cynefen.sdk.CynefenSDK;
import com.cynefen.sdk.CynefenSDKInitializationException;
import com.cynefen.sdk.localauthentication.biometrics.IBiometricsService;
import com.cynefen.sdk.localauthentication.interfaces.ICynefenSDKLocalAuthentication;
import com.cynefen.sdk.localauthentication.interfaces.IOnAuthenticationListener;
import com.cynefen.sdk.localauthentication.interfaces.IOnCanAuthenticateListener;
import com.cynefen.sdk.localauthentication.ui.activity.BiometricsActivity;
import com.cynefen.sdk.localauthentication.utils.DeviceUtils;
import com.cynefen.sdk.model.CynefenError;

public class CynefenSDKLocalAuthentication implements ICynefenSDKLocalAuthentication {

    private static final Object LOCK = new Object();
    /**
     * Volatile makes sure a thread that sees a non-null instance also sees the fully built object,
     * as double-checked locking needs.
     */
    private static volatile CynefenSDKLocalAuthentication instance;

    private IBiometricsService biometricsService;
    private Activity context;
    private IBiometricsService.PromptParams params;

    /**
     * Fails when the base SDK has no application context, so CynefenSDK has to be set up before this
     * class.
     */
    private CynefenSDKLocalAuthentication() throws CynefenSDKInitializationException {
        Context applicationContext = CynefenSDK.getInstance().getContext();
        if (applicationContext == null) {
            throw new CynefenSDKInitializationException("CynefenSDK was not initialized. Please call CynefenSDK.getInstance().init()");
        }
        // The service is built from the application context, not an Activity, so it exists before
        // init is called.
        biometricsService = new IBiometricsService.Builder(applicationContext).build();
    }

    /**
     * Builds prompt parameters and copies the same values into BiometricsActivity, then keeps the
     * Activity that later starts it; a second call replaces all three.
     */
    public void init(Activity context, String title, String subTitle, String negativeBtnText, String description) {
        params = new IBiometricsService.PromptParams.Builder(context)
                .title(title)
                .deviceCredentialsAllowed(true)
                .negativeButtonText(negativeBtnText)
                .description(description)
                .subtitle(subTitle)
                .build();
        // The boolean here matches deviceCredentialsAllowed(true) above; note that the subtitle
        // comes last in this argument order.
        BiometricsActivity.setParamsValues(title,true,negativeBtnText,description,subTitle);
        this.context = context;
    }

    public static CynefenSDKLocalAuthentication getInstance() throws CynefenSDKInitializationException {

        if (CynefenSDKLocalAuthentication.instance == null) {
            synchronized (LOCK) {
                // Checking again under the lock stops two threads that both saw null from each
                // creating an instance.
                if (CynefenSDKLocalAuthentication.instance == null) {
                    CynefenSDKLocalAuthentication.instance = new CynefenSDKLocalAuthentication();
                }
            }

        }
        return instance;
    }

    @Override
    public void canAuthenticate(final IOnCanAuthenticateListener listener) {
        // Without an Activity from init, the service is never asked and the listener gets
        // CONTEXT_NOT_SET at once.
        if (context != null) {

            biometricsService.canAuthenticate(new IOnCanAuthenticateListener() {
                @Override
                public void onSuccess() {
                    listener.onSuccess();
                }

                @Override
                public void onFailed(CynefenError error) {
                    // A secured device (PIN, pattern or password) is accepted when biometrics are unavailable
                    if (DeviceUtils.isDeviceSecured(context)) {
                        listener.onSuccess();

                    } else {
                        listener.onFailed(error);
                    }

                }
            });
        } else {
            listener.onFailed(new CynefenError("Please call CynefenSDKLocalAuthentication.getInstance().init() in the Activity you wish to use 2FA", CynefenLocalAuthenticationErrorCodes.SDK_LOCAL_AUTHENTICATION_CONTEXT_NOT_SET));
        }

    }

    @Override
    public void authenticate(CancellationSignal signal, final IOnAuthenticationListener listener) {

        if (context != null) {
            Intent intent = new Intent(context, BiometricsActivity.class);
            // The system creates the Activity from an Intent and passes no constructor arguments,
            // so the service, listener and signal are set statically before it starts.
            BiometricsActivity.setBiometrics(biometricsService, listener, signal);
            context.startActivity(intent);

        } else {
            listener.onFailed(new CynefenError("Please call CynefenSDKLocalAuthentication.getInstance().init() in the Activity you wish to use 2FA", CynefenLocalAuthenticationErrorCodes.SDK_LOCAL_AUTHENTICATION_CONTEXT_NOT_SET));
        }
    }

    @Override
    public void cancelAuthentication() {
        // Passes the cancel straight to the service; it does not check whether init was called.
        biometricsService.cancel();
    }
}
