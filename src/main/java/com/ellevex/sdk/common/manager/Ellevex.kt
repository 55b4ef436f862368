package com.ellevex.sdk.common.manager

import android.content.SharedPreferences
import com.ellevex.sdk.client.EllevexClient
import com.ellevex.sdk.dto.certificate.CertificateChain

/**
 * The Ellevex part's state: its server client, the certificate chain last issued and the last
 * authorization status, both kept in a store so that a later start reads them back.
 */
object Ellevex {
    private const val CERTIFICATE_CHAIN_KEY = "ellevex.certificateChain"
    private const val LAST_STATUS_KEY = "ellevex.lastStatus"

    // Written from the client's callback thread, read from the app's.
    @Volatile
    var client: EllevexClient? = null
    @Volatile
    var certificateChain: CertificateChain? = null
    @Volatile
    var status: AuthStatus = AuthStatus.UNAUTHORIZED
    @Volatile
    var certificateLoaded: Boolean = false

    /**
     * This is set only by init; storeCertificates and storeLaststatus throw until then.
     */
    private var store: SharedPreferences? = null

    /**
     * Creates the client for the server at [baseUrl] (ending in "/") and reads the chain and
     * status kept in [store] by an earlier run.
     */
    fun init(baseUrl: String, store: SharedPreferences) {
        this.store = store
        client = EllevexClient(baseUrl)
        // A stored chain that no longer parses makes init throw.
        certificateChain = store.getString(CERTIFICATE_CHAIN_KEY, null)?.let {
            EllevexClient.objectMapper().readValue(it, CertificateChain::class.java)
        }
        // valueOf throws IllegalArgumentException for a stored name that is no longer a constant.
        // With no stored value the status starts as UNAUTHORIZED.
        status = store.getString(LAST_STATUS_KEY, null)?.let { AuthStatus.valueOf(it) } ?: AuthStatus.UNAUTHORIZED
        // Each init starts with the chain marked as not loaded, whatever was read from the store.
        certificateLoaded = false
    }

    fun storeCertificates(certificateChain: CertificateChain) {
        val json = EllevexClient.objectMapper().writeValueAsString(certificateChain)
        // apply() changes the in-memory preferences at once and writes to disk in the background.
        // Only the store is written; the certificateChain property keeps its value.
        started().edit().putString(CERTIFICATE_CHAIN_KEY, json).apply()
    }

    fun storeLaststatus(status: AuthStatus) {
        started().edit().putString(LAST_STATUS_KEY, status.name).apply()
    }

    private fun started(): SharedPreferences = checkNotNull(store) { "Ellevex.init has not run" }
}
