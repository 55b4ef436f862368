package com.cynefen.sdk.onair.interfaces

import com.cynefen.sdk.model.CynefenError
import com.cynefen.sdk.onair.model.CynefenOnairPass

/**
 * The pass is null when a refresh finds that the server no longer has it.
 */
interface IOnRedeemPassListener {
    /**
     * Check for null before use: a refresh reports a dropped pass that way.
     */
    fun onSuccess(pass: CynefenOnairPass?)
    fun onFailed(error: CynefenError)
}
