package app.portfolio

import com.google.gson.annotations.SerializedName
import nps.NpsData

data class Data(

    @SerializedName("currency")
    var currency: CurrencyHolding? = CurrencyHolding(),

    @SerializedName("derivatives")
    var derivatives: Derivatives? = Derivatives(),

    @SerializedName("dervSummary")
    var dervSummary: DervSummary? = DervSummary(),

    @SerializedName("equity")
    var equity: Equity? = Equity(),

    @SerializedName("historical")
    var historical: Historical? = Historical(),

    @SerializedName("summary")
    var summary: Summary? = Summary(),

    @SerializedName("mutualFunds")
    var mutualFunds: MutualFunds? = MutualFunds(),

    @SerializedName("nps")
    var nps: NpsData? = NpsData()

)
