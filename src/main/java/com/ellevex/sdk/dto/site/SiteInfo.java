package com.ellevex.sdk.dto.site;

/** Skeleton: the Ellevex helper fills it. */
public class SiteInfo {
}
