/*
 * Gson-mapped derivatives summary figures, each kept as a nullable string.
 */
package app.portfolio

import com.google.gson.annotations.SerializedName

/**
 * Same fields as Derivatives, without the symbol list.
 */
data class DervSummary(

    @SerializedName("investmentValue")
    var investmentValue: String? = null,

    @SerializedName("pnlpercent")
    var pnlpercent: String? = null,

    @SerializedName("realizedPnl")
    var realizedPnl: String? = null
)
