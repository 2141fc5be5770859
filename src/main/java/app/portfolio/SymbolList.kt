package app.portfolio

import com.google.gson.annotations.SerializedName as c_2

/**
 * symbol starts as an empty Symbol, not null; qty and prices stay Strings.
 */
data class SymbolList(
    @c_2("atp")
    var atpValue: String? = null,
    @c_2("qty")
    var qtyValue: String? = null,
    @c_2("symbol")
    var symbolValue: Symbol? = Symbol(),
    @c_2("lastEverPrevClose")
    var lastEverPrevCloseValue: String? = null,
)
