/*
 * Checks that the mapper from EllevexClient.objectMapper() reads site JSON into ImmutableSite with
 * typed values (UUID, URI, Joda Instant from epoch seconds, DateTimeZone, nested OpenHours and
 * SiteInfo). It also checks that the mapper drops an unknown key and writes back JSON equal as a
 * tree to its input. A last test checks that the builder refuses to build a site without colour.
 */
package com.ellevex.sdk.dto.site;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ellevex.sdk.client.EllevexClient;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.ImmutableList;

import java.net.URI;
import java.util.UUID;

import org.joda.time.DateTimeZone;
import org.joda.time.Instant;
import org.junit.Test;

/**
 * A site JSON read into ImmutableSite with the Ellevex mapper and written back.
 */
public class ImmutableSiteTest {

    private final ObjectMapper mapper = EllevexClient.objectMapper();

    @Test
    public void readsASiteIgnoringUnknownFieldsAndWritesTheSameJsonBack() throws Exception {
        String json = "{\"id\":\"7b0c4c1e-2f1a-4a55-9a55-0d3c2b1a0f11\",\"name\":\"Harbour Office\","
                + "\"createdBy\":\"0f9e8d7c-6b5a-4f3e-8d2c-1b0a9f8e7d6c\",\"colour\":\"#1A2B3C\","
                + "\"longitude\":-3.18,\"latitude\":51.48,\"radius\":120,"
                + "\"passBackground\":\"https://cdn.example/bg.png\",\"created\":1700000000,\"updated\":1700086400,"
                + "\"googlePlaceId\":\"place-1\",\"address\":\"1 Quay Street\",\"timezone\":\"Europe/London\","
                + "\"openingHours\":{\"opens\":\"08:00\",\"closes\":\"18:00\"},"
                + "\"information\":[{\"title\":\"Parking\",\"text\":\"Level -1\"},{\"title\":\"Wifi\",\"text\":\"harbour\"}],"
                + "\"website\":\"https://harbour.example\",\"phoneNumber\":\"+44 29 0000 0000\","
                + "\"email\":\"desk@harbour.example\"}";

        // Splices "legacyCode":7 in front of id, so the read meets an unknown key while json
        // itself stays the expected form that the written output is compared against.
        ImmutableSite site = mapper.readValue(json.replace("{\"id\"", "{\"legacyCode\":7,\"id\""),
                ImmutableSite.class);

        assertEquals(UUID.fromString("7b0c4c1e-2f1a-4a55-9a55-0d3c2b1a0f11"), site.id());
        assertEquals(URI.create("https://cdn.example/bg.png"), site.passBackground().get());
        // created is 1700000000 seconds in the JSON and is read as 1700000000000 because a Joda
        // Instant counts milliseconds.
        assertEquals(new Instant(1700000000000L), site.created());
        assertEquals(new Instant(1700086400000L), site.updated());
        // The timezone string is read as a zone id, not kept as text.
        assertEquals(DateTimeZone.forID("Europe/London"), site.timezone().get());
        assertEquals(new OpenHours("08:00", "18:00"), site.openingHours().get());
        assertEquals(ImmutableList.of(new SiteInfo("Parking", "Level -1"), new SiteInfo("Wifi", "harbour")),
                site.information());
        String written = mapper.writeValueAsString(site);
        // Tree comparison ignores key order and whitespace. Equality shows that every field,
        // including the second-based timestamps and the zone id, is written back in its input form
        // and that legacyCode is not written.
        assertEquals(mapper.readTree(json), mapper.readTree(written));
        // Reading the written text again must give an equal site, so the round trip loses nothing.
        assertEquals(site, mapper.readValue(written, ImmutableSite.class));
    }

    @Test
    public void builderRefusesAMissingRequiredAttribute() {
        try {
            // Sets id, name, created and updated but not colour, so build is expected to throw.
            ImmutableSite.builder().id(UUID.randomUUID()).name("Harbour Office")
                    .created(new Instant(0)).updated(new Instant(0)).build();
            fail("built a site without colour");
        } catch (IllegalStateException e) {
            // The message must end with the name of the missing attribute in brackets.
            assertTrue(e.getMessage(), e.getMessage().endsWith("[colour]"));
        }
    }
}
