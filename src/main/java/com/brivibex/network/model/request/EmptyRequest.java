/*
 * Declares a final class with no fields, methods or explicit constructor.
 */
package com.brivibex.network.model.request;

public final class EmptyRequest {
}
