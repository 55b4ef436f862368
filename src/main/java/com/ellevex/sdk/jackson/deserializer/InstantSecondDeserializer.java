/*
 * Lets Jackson read a JSON number of epoch seconds into a Joda Instant.
 */
package com.ellevex.sdk.jackson.deserializer;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;

import org.joda.time.Instant;

/**
 * Reads a Joda Instant from epoch seconds.
 */
public class InstantSecondDeserializer extends JsonDeserializer<Instant> {
    @Override
    public Instant deserialize(JsonParser parser, DeserializationContext context) throws IOException {
        // Instant counts milliseconds, so the seconds are scaled by 1000: an input of 90 becomes
        // 90000 ms.
        return new Instant(parser.getLongValue() * 1000L);
    }
}
