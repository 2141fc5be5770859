/*
 * Groups historical holdings by asset class for Gson: currency, derivatives, equity and mutual
 * funds.
 */
package app.portfolio

import com.google.gson.annotations.SerializedName

/**
 * The derivatives field is typed Equity, not Derivatives; each field defaults to an empty object.
 */
data class Historical(

    @SerializedName("currency")
    var currency: CurrencyHolding? = CurrencyHolding(),

    @SerializedName("derivatives")
    var derivatives: Equity? = Equity(),

    @SerializedName("equity")
    var equity: Equity? = Equity(),

    @SerializedName("mutualFunds")
    var mutualFunds: MutualFunds? = MutualFunds()


)
