/*
 * Declares a site as read-only accessors: the id, name, colour and the created and updated
 * instants are required. Location, radius, contact details, timezone, opening hours and website
 * are Guava Optionals that may be absent, and information is a list of title-and-text entries.
 */
package com.ellevex.sdk.dto.site;

import com.google.common.base.Optional;

import java.net.URI;
import java.util.List;
import java.util.UUID;

import org.joda.time.DateTimeZone;
import org.joda.time.Instant;

/**
 * A site; ImmutableSite is its value class.
 */
public interface Site {
    UUID id();

    String name();

    Optional<UUID> createdBy();

    String colour();

    Optional<Double> longitude();

    Optional<Double> latitude();

    Optional<Integer> radius();

    Optional<URI> passBackground();

    Instant created();

    Instant updated();

    Optional<String> googlePlaceId();

    Optional<String> address();

    Optional<DateTimeZone> timezone();

    Optional<OpenHours> openingHours();

    List<SiteInfo> information();

    Optional<URI> website();

    Optional<String> phoneNumber();

    Optional<String> email();
}
