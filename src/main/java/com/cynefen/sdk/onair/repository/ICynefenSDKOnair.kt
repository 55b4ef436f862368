package com.cynefen.sdk.onair.repository

import com.cynefen.sdk.interfaces.IOnUnlockAccessPointListener
import com.cynefen.sdk.onair.interfaces.IOnRedeemPassListener
import com.cynefen.sdk.onair.interfaces.IOnRetrieveSDKLocallyStoredPassesListener
import com.cynefen.sdk.onair.model.CynefenTokens

/**
 * Every method reports through a listener and returns nothing. refreshPass uses the same
 * IOnRedeemPassListener as redeemPass, so a refresh result looks like a redeem result to the
 * caller. The two unlockAccessPoint overloads differ only in whether the caller passes
 * CynefenTokens.
 */
interface ICynefenSDKOnair {
    /**
     * Retrieve the passes which have been previously stored by the sdk.
     * @param listener used to communicate the action success or failure
     */
    fun retrieveSDKLocallyStoredPasses(listener: IOnRetrieveSDKLocallyStoredPassesListener)

    /**
     * Redeem a pass (virtual credential)
     * @param email Email address to be associated with the pass
     * @param token Pass Id from the email, SMS, QR code etc.
     * @param listener used to communicate redeeming success or failure
     */
    fun redeemPass(email: String, token: String, listener: IOnRedeemPassListener)


    /**
     * Refresh pass to retrieve any changes made to the Pass prior to redemption.
     * @param cynefenTokens generated when a redeemed pass is stored in the sdk
     * @param listener used to communicate redeeming success or failure
     */
    fun refreshPass(
        cynefenTokens: CynefenTokens,
        listener: IOnRedeemPassListener
    )

    /**
     * Unlock access point by retrieving the credentials from the pass from which the CynefenTokens
     * belongs to then continue with the Local Unlock
     * @param tokens generated when a redeemed pass is stored in the sdk
     * @param passId The uuid of the pass granted by Cynefen Cloud
     * @param accessPointId The uuid of an access point in Cynefen Cloud
     * @param listener used to communicate unlocking success or failure
     */
    fun unlockAccessPoint(
        tokens: CynefenTokens,
        passId: String,
        accessPointId: String,
        listener: IOnUnlockAccessPointListener
    )

    /**
     * Unlock access point by retrieving the credentials from selected access points
     * tokens obtained from redeem pass
     * @param passId The uuid of the pass granted by Cynefen Cloud
     * @param accessPointId The uuid of an access point in Cynefen Cloud
     * @param listener used to communicate unlocking success or failure
     */
    fun unlockAccessPoint(
        passId: String,
        accessPointId: String,
        listener: IOnUnlockAccessPointListener
    )

}
