/*
 * Checks that the mapper from EllevexClient.objectMapper() reads claims JSON into
 * ImmutableJWTHeader: snake_case keys fill camelCase attributes, unknown keys are dropped, claims
 * not in the JSON read as Guava absent, and leaving out iss makes the read fail.
 */
package com.ellevex.sdk.common.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ellevex.sdk.client.EllevexClient;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Optional;

import org.junit.Test;

/**
 * A token's claims JSON read into ImmutableJWTHeader with the Ellevex mapper.
 */
public class ImmutableJWTHeaderTest {

    private final ObjectMapper mapper = EllevexClient.objectMapper();

    @Test
    public void readsSnakeCaseClaimsLeavingAbsentOnesAbsentAndIgnoringUnknownOnes() throws Exception {
        // The JSON holds snake_case keys such as auth_time and email_verified, plus a nonce key,
        // and the read must still succeed with nonce present.
        JWTHeader header = mapper.readValue("{\"sub\":\"user-1\",\"iss\":\"https://id.example\","
                + "\"exp\":1700003600,\"iat\":1700000000,\"auth_time\":1699999990,\"email\":\"a@b.example\","
                + "\"email_verified\":false,\"given_name\":\"Ada\",\"family_name\":\"Lovelace\",\"nonce\":\"x\"}",
                ImmutableJWTHeader.class);

        // Equality with a header built without nonce shows that the unknown key left nothing
        // behind, and authTime 1699999990 shows that auth_time was mapped.
        assertEquals(ImmutableJWTHeader.builder().sub("user-1").iss("https://id.example").exp(1700003600)
                .iat(1700000000).authTime(1699999990).email("a@b.example").emailVerified(false)
                .givenName("Ada").familyName("Lovelace").build(), header);
        // A false claim must read as present and false, not as absent.
        assertEquals(Optional.of(false), header.emailVerified());
        // Neither aud nor middle name is in the JSON, so both must come back absent, not null.
        assertEquals(Optional.absent(), header.aud());
        assertEquals(Optional.absent(), header.middleName());
    }

    @Test
    public void refusesAHeaderWithoutARequiredClaim() throws Exception {
        try {
            // The JSON lacks iss, so the read is expected to throw before fail is reached.
            mapper.readValue("{\"sub\":\"user-1\",\"exp\":1700003600,\"iat\":1700000000}", ImmutableJWTHeader.class);
            fail("read a header without iss");
        } catch (JsonMappingException e) {
            // The message must name the missing attribute in brackets, and it is passed as the
            // assertion text so that a mismatch shows it.
            assertTrue(e.getMessage(), e.getMessage().contains("[iss]"));
        }
    }
}
