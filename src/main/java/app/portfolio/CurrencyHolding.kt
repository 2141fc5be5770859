/*
 * Gson-mapped holding figures kept as nullable strings; the JSON key symbolList fills symbolList2,
 * which defaults to an empty list.
 */
package app.portfolio

import com.google.gson.annotations.SerializedName

data class CurrencyHolding(
    @SerializedName("investmentValue")  var investmentValue:  String? = null,
    @SerializedName("pnlpercent")       var pnlpercent:       String? = null,
    @SerializedName("realizedPnl")      var realizedPnl:      String? = null,
    @SerializedName("symbolList")       var symbolList2:       ArrayList<SymbolList> = arrayListOf()
)
