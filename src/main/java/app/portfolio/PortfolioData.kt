/*
 * Gson model of the whole portfolio response, with one field per asset group under its JSON key.
 * Every parameter has a default, so Kotlin gives the class a no-argument constructor, and each
 * group starts as an empty instance rather than null.
 */
package app.portfolio

import com.google.gson.annotations.SerializedName
import g6.NpsAsset

data class PortfolioData(

    @SerializedName("currency")
    var currency2: CurrencyHolding? = CurrencyHolding(),

    @SerializedName("derivatives")
    var derivatives2: Derivatives? = Derivatives(),

    @SerializedName("dervSummary")
    var dervSummary: DervSummary? = DervSummary(),

    @SerializedName("equity")
    var equity2: Equity? = Equity(),

    @SerializedName("historical")
    var historical: Historical? = Historical(),

    @SerializedName("summary")
    var summary2: Summary? = Summary(),

    @SerializedName("mutualFunds")
    var mutualFunds2: MutualFunds? = MutualFunds(),

    @SerializedName("nps")
    var nps2: NpsAsset? = NpsAsset()

)
