/*
 * Groups nullable price, qty and no strings with value-based equality.
 */
package com.brivibex.msxtream.model

data class SymbolData(
    val price: String?,
    val qty: String?,
    val no: String?
)
