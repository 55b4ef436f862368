package com.ellevex.sdk.common.events

/**
 * Told when the server wants the account verified before it issues certificates.
 */
interface UnlockCallback {
    fun verificationNeeded()
}
