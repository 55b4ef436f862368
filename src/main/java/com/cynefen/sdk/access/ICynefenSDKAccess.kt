package com.cynefen.sdk.access

import android.os.CancellationSignal

import com.cynefen.sdk.interfaces.IOnUnlockAccessPointListener
import com.cynefen.sdk.onair.model.CynefenOnairPass
import com.cynefen.sdk.onair.model.CynefenSelectedAccessPoint

/**
 * All unlock calls return nothing; the outcome reaches the caller only through the listener. The
 * cancellation signal is nullable, so a command may run with no way to cancel it.
 */
interface ICynefenSDKAccess {
    /**
     * Unlock access point by retrieving the credentials from the selected access point then will attempt to unlock
     * @param cynefenSelectedAccessPoint The access point we are attempting to unlock
     * @param cancellationSignal used to signal cancellation of the command
     * @param listener used to communicate unlocking success or failure
     */
    fun unlockAccessPoint(cynefenSelectedAccessPoint: CynefenSelectedAccessPoint, cancellationSignal: CancellationSignal?, listener: IOnUnlockAccessPointListener)

    /**
     * Unlock access point by retrieving the credentials from the selected access point then will attempt to unlock
     * @param passId The uuid of the pass granted by Cynefen Cloud
     * @param accessPointId The uuid of an access point in Cynefen Cloud
     * @param cancellationSignal used to signal cancellation of the command
     * @param listener used to communicate unlocking success or failure
     */
    fun unlockAccessPoint(passId: String, accessPointId: String, cancellationSignal: CancellationSignal?, listener: IOnUnlockAccessPointListener)

    /**
     * Unlike the overloads above, no pass or access point is named here.
     */
    fun unlockNearestBLEAccessPoint(cancellationSignal: CancellationSignal?, listener: IOnUnlockAccessPointListener)

    /**
     * Same as the overload above, but the caller chooses which passes are considered.
     */
    fun unlockNearestBLEAccessPoint(passes: List<CynefenOnairPass>, cancellationSignal: CancellationSignal?, listener: IOnUnlockAccessPointListener)

}
