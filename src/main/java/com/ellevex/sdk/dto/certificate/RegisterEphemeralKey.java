package com.ellevex.sdk.dto.certificate;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.security.PublicKey;

/**
 * The body that registers an ephemeral public key with the Ellevex server;
 * ImmutableRegisterEphemeralKey is its value class and the form it is written in.
 */
@JsonSerialize(as = ImmutableRegisterEphemeralKey.class)
public interface RegisterEphemeralKey {
    /**
     * The annotation sits on the interface so that a body declared as this type, as in
     * CertificateService, is written in ImmutableRegisterEphemeralKey's form.
     */
    PublicKey ephemeralKey();
}
