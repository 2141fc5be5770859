/*
 * Holds a single symbol string as an immutable data value.
 */
package com.brivibex.msxtream.model

data class StreamingSymbolModel(
    val symbol: String
)
