/*
 * Gson model of the portfolio summary: invested amount, P&L percentage and realized P&L, all as
 * nullable strings.
 */
package app.portfolio

import com.google.gson.annotations.SerializedName

data class Summary(

    @SerializedName("investmentValue") var investmentValueRaw: String? = null,

    @SerializedName("pnlpercent") var pnlpercent: String? = null,

    @SerializedName("realizedPnl") var realizedPnl: String? = null
)
