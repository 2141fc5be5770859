package app.portfolio

import com.google.gson.annotations.SerializedName as c_2

/**
 * Each c_2 key matches its property name except ttEligibility, read as "tt_eligibility". Prices
 * stay Strings, and sym starts as a non-null SymbolInfo.
 */
data class Symbol(
    @c_2("baseSym")
    var baseSym: String? = null,
    @c_2("companyName")
    var companyName: String? = null,
    @c_2("dispSym")
    var dispSym: String? = null,
    @c_2("excToken")
    var excToken: String? = null,
    @c_2("haircut")
    var haircut: String? = null,
    @c_2("isin")
    var isin: String? = null,
    @c_2("mCap")
    var mCap: String? = null,
    @c_2("sector")
    var sector: String? = null,
    @c_2("sym")
    var symbolValue: SymbolInfo? = SymbolInfo(),
    @c_2("tt_eligibility")
    var ttEligibility: Boolean? = null,

    @c_2("ltp")
    var ltpValue: String? = null,
    @c_2("chng")
    var chng: String? = null,
    @c_2("chngPer")
    var chngPer: String? = null,
    @c_2("close")
    var closeValue: String? = null,
)
