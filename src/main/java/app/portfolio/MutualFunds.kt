/*
 * Gson model of a portfolio's mutual-fund figures, kept as nullable strings. Every constructor
 * parameter has a default, so Kotlin also provides a no-argument constructor.
 */
package app.portfolio

import com.google.gson.annotations.SerializedName

data class MutualFunds(

    @SerializedName("currentValue") var currentValueRaw: String? = null,

    @SerializedName("investmentValue") var investmentValue: String? = null,

    @SerializedName("previousCloseValue") var previousCloseValueRaw: String? = null,

    @SerializedName("todaysPnl") var todaysPnlRaw: String? = null,

    @SerializedName("todaysPnlPercent") var todaysPnlPercent: String? = null
)
