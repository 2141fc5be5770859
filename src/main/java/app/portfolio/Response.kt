/*
 * Gson envelope of a portfolio reply: string identifiers, service names and server time, plus the
 * PortfolioData payload under "data".
 */
package app.portfolio

import com.google.gson.annotations.SerializedName

/**
 * data starts as an empty PortfolioData, but an explicit JSON null replaces it with null.
 */
data class Response(

    @SerializedName("appID") var appID: String? = null,

    @SerializedName("data") var data: PortfolioData? = PortfolioData(),

    @SerializedName("infoID") var infoID: String? = null,

    @SerializedName("msgID") var msgID: String? = null,

    @SerializedName("serverTime") var serverTime: String? = null,

    @SerializedName("svcGroup") var svcGroup: String? = null,

    @SerializedName("svcName") var svcName: String? = null
)
