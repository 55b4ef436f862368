package com.cynefen.sdk.localauthentication.interfaces

import android.os.CancellationSignal

/**
 * The device's own authentication, asked for before a two-factor door is opened.
 */
interface ICynefenSDKLocalAuthentication {
    fun canAuthenticate(listener: IOnCanAuthenticateListener)

    /**
     * The outcome, the user's cancel included, reaches the listener's onSuccess or onFailed.
     */
    fun authenticate(signal: CancellationSignal?, listener: IOnAuthenticationListener)

    fun cancelAuthentication()
}
