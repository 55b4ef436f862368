/*
 * Holds a site's opening and closing times as two strings, read from and written to JSON under the
 * keys opens and closes; the constructor stores them as given without parsing them, and instances
 * are immutable and compare by value.
 */
package com.ellevex.sdk.dto.site;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;

import java.util.Objects;

/**
 * The opening hours of a site: the time it opens and the time it closes, each as "HH:mm".
 */
public final class OpenHours {
    private final String opens;
    private final String closes;

    @JsonCreator
    public OpenHours(@JsonProperty("opens") String opens, @JsonProperty("closes") String closes) {
        this.opens = opens;
        this.closes = closes;
    }

    @JsonProperty("opens")
    public String getOpens() {
        return opens;
    }

    @JsonProperty("closes")
    public String getCloses() {
        return closes;
    }

    /**
     * Two values are equal when both strings match, with null matching null through
     * Objects.equals; hashCode hashes the same two fields in the same order, so equal values
     * always hash alike.
     */
    @Override
    public boolean equals(Object another) {
        return another instanceof OpenHours
                && Objects.equals(opens, ((OpenHours) another).opens)
                && Objects.equals(closes, ((OpenHours) another).closes);
    }

    @Override
    public int hashCode() {
        return Objects.hash(opens, closes);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper("OpenHours").add("opens", opens).add("closes", closes).toString();
    }
}
