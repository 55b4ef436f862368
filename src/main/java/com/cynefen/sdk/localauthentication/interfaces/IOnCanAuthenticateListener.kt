package com.cynefen.sdk.localauthentication.interfaces

import com.cynefen.sdk.model.CynefenError

/**
 * Failures come back as a CynefenError passed to onFailed.
 */
interface IOnCanAuthenticateListener {
    fun onSuccess()
    fun onFailed(error: CynefenError)
}
