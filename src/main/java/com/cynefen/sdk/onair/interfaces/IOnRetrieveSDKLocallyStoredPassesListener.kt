package com.cynefen.sdk.onair.interfaces

import com.cynefen.sdk.model.CynefenError
import com.cynefen.sdk.onair.model.CynefenOnairPass

/**
 * The passes come keyed by pass id, null when nothing has been stored yet.
 */
interface IOnRetrieveSDKLocallyStoredPassesListener {
    /**
     * Iterates in insertion order; null, not an empty map, means nothing stored.
     */
    fun onSuccess(passes: LinkedHashMap<String, CynefenOnairPass>?)
    fun onFailed(error: CynefenError)
}
