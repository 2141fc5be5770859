package app.portfolio

import com.google.gson.annotations.SerializedName

/**
 * Each SerializedName key matches its property name except ttEligibility, read as "tt_eligibility". Prices
 * stay Strings, and sym starts as a non-null SymbolInfo.
 */
data class Symbol(
    @SerializedName("baseSym")
    var baseSym: String? = null,
    @SerializedName("companyName")
    var companyName: String? = null,
    @SerializedName("dispSym")
    var dispSym: String? = null,
    @SerializedName("excToken")
    var excToken: String? = null,
    @SerializedName("haircut")
    var haircut: String? = null,
    @SerializedName("isin")
    var isin: String? = null,
    @SerializedName("mCap")
    var mCap: String? = null,
    @SerializedName("sector")
    var sector: String? = null,
    @SerializedName("sym")
    var symbolValue: SymbolInfo? = SymbolInfo(),
    @SerializedName("tt_eligibility")
    var ttEligibility: Boolean? = null,

    @SerializedName("ltp")
    var ltpValue: String? = null,
    @SerializedName("chng")
    var chng: String? = null,
    @SerializedName("chngPer")
    var chngPer: String? = null,
    @SerializedName("close")
    var closeValue: String? = null,
)
