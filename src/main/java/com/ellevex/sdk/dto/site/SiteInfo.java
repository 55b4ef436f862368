/*
 * Holds one titled entry of site information as two strings, read from and written to JSON under
 * the keys title and text; both are stored as given, and instances are immutable and compare by
 * value.
 */
package com.ellevex.sdk.dto.site;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;

import java.util.Objects;

/**
 * One entry of information about a site: a title and its text.
 */
public final class SiteInfo {
    private final String title;
    private final String text;

    @JsonCreator
    public SiteInfo(@JsonProperty("title") String title, @JsonProperty("text") String text) {
        this.title = title;
        this.text = text;
    }

    @JsonProperty("title")
    public String getTitle() {
        return title;
    }

    @JsonProperty("text")
    public String getText() {
        return text;
    }

    /**
     * Equal when both title and text match, with null matching null through Objects.equals;
     * hashCode hashes the same two fields, so values that are equal also hash alike.
     */
    @Override
    public boolean equals(Object another) {
        return another instanceof SiteInfo
                && Objects.equals(title, ((SiteInfo) another).title)
                && Objects.equals(text, ((SiteInfo) another).text);
    }

    @Override
    public int hashCode() {
        return Objects.hash(title, text);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper("SiteInfo").add("title", title).add("text", text).toString();
    }
}
