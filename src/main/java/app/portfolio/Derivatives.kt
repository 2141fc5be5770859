/*
 * Gson-mapped derivatives portfolio block: amounts stay nullable strings as received, and the
 * symbol list starts empty.
 */
package app.portfolio

import java.util.ArrayList
import com.google.gson.annotations.SerializedName

/**
 * Property symbolList2 reads and writes the JSON key symbolList, not its own name.
 */
data class Derivatives(

    @SerializedName("investmentValue")
    var investmentValue: String? = null,

    @SerializedName("pnlpercent")
    var pnlpercent: String? = null,

    @SerializedName("realizedPnl")
    var realizedPnl: String? = null,

    @SerializedName("symbolList")
    var symbolList2: ArrayList<SymbolList> = arrayListOf()

)
