package com.cynefen.sdk.localauthentication.interfaces

import com.cynefen.sdk.model.CynefenError

/**
 * Failures, the user's cancel among them, come back as a CynefenError passed to onFailed.
 */
interface IOnAuthenticationListener {
    /**
     * Called only after the user has passed the prompt.
     */
    fun onSuccess()
    fun onFailed(error: CynefenError)
}
