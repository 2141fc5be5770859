/*
 * Gson reads the keys atp, qty, symbol and lastEverPrevClose into the Value-suffixed properties;
 * amounts stay Strings, and symbolValue starts as an empty Symbol.
 */
package app.portfolio

import com.google.gson.annotations.SerializedName

data class SymbolList(
    @SerializedName("atp")
    var atpValue: String? = null,
    @SerializedName("qty")
    var qtyValue: String? = null,
    @SerializedName("symbol")
    var symbolValue: Symbol? = Symbol(),
    @SerializedName("lastEverPrevClose")
    var lastEverPrevCloseValue: String? = null,
)
