package com.ellevex.sdk.common.manager

import com.ellevex.sdk.common.events.UnlockCallback
import com.ellevex.sdk.dto.certificate.CertificateChain
import com.ellevex.sdk.dto.certificate.ImmutableRegisterEphemeralKey

import java.security.PublicKey

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

object CertificateManager {

    /**
     * Retrieves certificates for the provided Public key asynchronously.
     *
     * Store for later use.
     */
    fun getCertificatesAsync(publicKey: PublicKey, callback :UnlockCallback? = null) {
        val elleVexPublicKey = ImmutableRegisterEphemeralKey.builder().ephemeralKey(publicKey).build()
        // Ellevex.client must be set first, or the !! throws before any request is sent.
        Ellevex.client!!.certificateService().registerEphemeralKey(elleVexPublicKey)
            .enqueue(object : Callback<CertificateChain> {
                override fun onResponse(call: Call<CertificateChain>, response: Response<CertificateChain>) {
                    val body = response.body()
                    // This is assigned before the null check, so a response with no body leaves
                    // certificateChain null.
                    Ellevex.certificateChain = body
                    if (body != null) {
                        Ellevex.storeCertificates(Ellevex.certificateChain!!)
                    }
                    // 423 is the only code treated as needing verification. In that branch the
                    // status is not stored and certificateLoaded is left unchanged.
                    if (response.code() == 423) {
                        Ellevex.status = AuthStatus.TWO_FACTOR_AUTH_NEEDED
                        if (callback != null) callback.verificationNeeded()
                    } else {
                        // An error answer such as 401 or 500 is stored as unauthorized, as a failed
                        // call is.
                        Ellevex.status = if (response.isSuccessful) AuthStatus.AUTHORIZED else AuthStatus.UNAUTHORIZED
                        Ellevex.storeLaststatus(Ellevex.status)
                        Ellevex.certificateLoaded = true
                    }
                }

                override fun onFailure(call: Call<CertificateChain>, t: Throwable) {
                    Ellevex.status = AuthStatus.UNAUTHORIZED
                    Ellevex.storeLaststatus(Ellevex.status)
                    // This is set on failure as well, so it means the request finished, not that
                    // certificates exist.
                    Ellevex.certificateLoaded = true
                }
            })
    }

}
