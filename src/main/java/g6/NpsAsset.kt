package g6

import com.google.gson.annotations.SerializedName

/**
 * The NPS part of the portfolio valuation. Values stay strings, as in the other sections.
 */
data class NpsAsset(

    @SerializedName("currentValue") var currentValueRaw: String? = null,

    @SerializedName("previousCloseValue") var previousCloseValueRaw: String? = null
)
