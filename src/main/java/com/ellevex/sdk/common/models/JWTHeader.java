/*
 * Declares the claims read from a token as read-only accessors: subject, issuer and the expiry and
 * issued-at ints are required, while the authentication time, audience, session id and the profile
 * and verification claims are Guava Optionals that may be absent.
 */
package com.ellevex.sdk.common.models;

import com.google.common.base.Optional;

/**
 * The claims of an Ellevex token; ImmutableJWTHeader is its value class.
 */
public interface JWTHeader {
    String sub();

    String iss();

    int exp();

    int iat();

    Optional<Integer> authTime();

    Optional<String> aud();

    Optional<String> sid();

    Optional<String> email();

    Optional<Boolean> emailVerified();

    Optional<String> telephone();

    Optional<Boolean> telephoneVerified();

    Optional<String> name();

    Optional<String> givenName();

    Optional<String> familyName();

    Optional<String> middleName();
}
