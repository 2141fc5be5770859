/*
 * Wraps one Request as the sole field of a streaming request body.
 */
package com.brivibex.msxtream.model

data class StreamRequestModel(
    val request: Request
)
