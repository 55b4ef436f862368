package com.ellevex.sdk.common.manager

import com.ellevex.sdk.client.EllevexClient
import com.ellevex.sdk.dto.certificate.CertificateChain

/**
 * Skeleton: the Ellevex helper fills it.
 */
object Ellevex {
    var client: EllevexClient? = null
    var certificateChain: CertificateChain? = null
    var status: AuthStatus = AuthStatus.UNAUTHORIZED
    var certificateLoaded: Boolean = false

    fun storeCertificates(certificateChain: CertificateChain) {
    }

    fun storeLaststatus(status: AuthStatus) {
    }
}
