package com.ellevex.sdk.dto.certificate;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * The certificate chain the Ellevex server issues for a registered ephemeral key: each certificate
 * as the base64 of its DER encoding, the key's own certificate first, then its issuers.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public final class CertificateChain {
    private final ImmutableList<String> certificates;

    @JsonCreator
    public CertificateChain(@JsonProperty("certificates") List<String> certificates) {
        // copyOf rejects null, so a body without "certificates" or with a null entry fails to
        // read. The copy also keeps later changes to the caller's list out of this chain.
        this.certificates = ImmutableList.copyOf(certificates);
    }

    @JsonProperty("certificates")
    public List<String> getCertificates() {
        return certificates;
    }
}
