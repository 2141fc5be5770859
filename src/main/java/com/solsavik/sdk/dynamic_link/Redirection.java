package com.solsavik.sdk.dynamic_link;

/**
 * The redirection part of a {@link DynamicLinkConfig}. No field of it is read, so Moshi's
 * reflective adapter reads it as an empty object.
 */
public final class Redirection {
}
