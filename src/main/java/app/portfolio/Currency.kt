package app.portfolio

import pb.SerializedName

/**
 * symbolList defaults to an empty list and the other fields default to null.
 */
data class Currency(
    @SerializedName("investmentValue")  var investmentValue:  String? = null,
    @SerializedName("pnlpercent")       var pnlpercent:       String? = null,
    @SerializedName("realizedPnl")      var realizedPnl:      String? = null,
    @SerializedName("symbolList")       var symbolList:       ArrayList<SymbolList> = arrayListOf()
)
