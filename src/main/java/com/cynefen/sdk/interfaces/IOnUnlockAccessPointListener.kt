package com.cynefen.sdk.interfaces

import com.cynefen.sdk.model.CynefenError

/**
 * Failures come back as a CynefenError passed to onFailed.
 */
interface IOnUnlockAccessPointListener {
    fun onSuccess()
    fun onFailed(error: CynefenError)
}
