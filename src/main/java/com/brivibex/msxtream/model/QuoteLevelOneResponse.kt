/*
 * Holds a level-one quote for one symbol as nullable strings, and implements Data so it can be the
 * payload of a Request. It also lets a caller look up one field by its JSON name.
 */
package com.brivibex.msxtream.model

import com.brivibex.msxtream.interface_.Data
import com.google.gson.Gson

data class QuoteLevelOneResponse(
    var OI: String?,
    var OIChngPer: String?,
    var ttv: String?,
    var atp: String?,
    var chng: String?,
    var chngPer: String?,
    var close: String?,
    var high: String?,
    var lcl: String?,
    var low: String?,
    var ltp: String?,
    var ltq: String?,
    var ltt: String?,
    var open: String?,
    var symbol: String?,
    var ucl: String?,
    var vol: String?,
    var yHigh: String?,
    var yLow: String?,
    var bidPrice: String?,
    var askPrice: String?
) : Data {
    // Serializes this object to a JSON tree and returns the member named by key as a string.
    fun getValue(key: String): String? {
        val jsObject = Gson().toJsonTree(this)
        // Keys are the Kotlin property names, since no field sets SerializedName. Gson omits null
        // fields by default, so a null field or an unknown key returns null.
        jsObject?.asJsonObject?.get(key)?.let {
            return it.asString
        }
        return null
    }

}
