/*
 * Gson-mapped equity portfolio block with string amounts and a list of SymbolList entries.
 */
package app.portfolio

import java.util.ArrayList
import com.google.gson.annotations.SerializedName

/**
 * Fields and JSON keys match Derivatives; symbolList2 maps the symbolList key.
 */
data class Equity(

    @SerializedName("investmentValue")
    var investmentValue: String? = null,

    @SerializedName("pnlpercent")
    var pnlpercent: String? = null,

    @SerializedName("realizedPnl")
    var realizedPnl: String? = null,

    @SerializedName("symbolList")
    var symbolList2: ArrayList<SymbolList> = arrayListOf()

)
