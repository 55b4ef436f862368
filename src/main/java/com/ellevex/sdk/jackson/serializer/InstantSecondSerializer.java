/*
 * Lets Jackson write a Joda Instant as a JSON number of epoch seconds.
 */
package com.ellevex.sdk.jackson.serializer;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;

import org.joda.time.Instant;

/**
 * Writes a Joda Instant as epoch seconds.
 */
public class InstantSecondSerializer extends JsonSerializer<Instant> {
    @Override
    public void serialize(Instant value, JsonGenerator generator, SerializerProvider provider) throws IOException {
        // Integer division drops the sub-second part: 90999 ms is written as 90, so reading it
        // back yields 90000 ms.
        generator.writeNumber(value.getMillis() / 1000L);
    }
}
