/*
 * Gson model of one instrument's contract details, read from the JSON keys named in the
 * annotations. Every value is kept as a string, numbers such as lot size and strike included, and
 * is null when absent; the streamSym key fills streamStymbolValue.
 */
package app.portfolio

import com.google.gson.annotations.SerializedName

data class SymbolInfo(

    @SerializedName("asset") var asset: String? = null,

    @SerializedName("exc") var exc: String? = null,

    @SerializedName("expiry") var expiry: String? = null,

    @SerializedName("id") var id: String? = null,

    @SerializedName("instrument") var instrument: String? = null,

    @SerializedName("lotSize") var lotSize: String? = null,

    @SerializedName("multiplier") var multiplier: String? = null,

    @SerializedName("optionType") var optionType: String? = null,

    @SerializedName("streamSym") var streamStymbolValue: String? = null,

    @SerializedName("strike") var strike: String? = null,

    @SerializedName("tickSize") var tickSize: String? = null
)
