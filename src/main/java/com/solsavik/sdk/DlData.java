package com.solsavik.sdk;

/**
 * The data object of a {@link ResponseData}. No field of it is read, so Moshi's reflective
 * adapter reads it as an empty object.
 */
public final class DlData {
}
