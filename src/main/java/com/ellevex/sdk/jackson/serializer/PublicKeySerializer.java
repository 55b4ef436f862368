package com.ellevex.sdk.jackson.serializer;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;
import java.security.PublicKey;

/**
 * Writes a public key as the base64 of its X.509 SubjectPublicKeyInfo encoding.
 */
public class PublicKeySerializer extends JsonSerializer<PublicKey> {
    @Override
    public void serialize(PublicKey value, JsonGenerator generator, SerializerProvider provider) throws IOException {
        // writeBinary writes a JSON string in Jackson's default base64 variant, which has no line
        // breaks.
        generator.writeBinary(value.getEncoded());
    }
}
