/*
 * Level-two market depth for one symbol: bid and ask SymbolData lists plus totals.
 */
package com.brivibex.msxtream.model

import com.brivibex.msxtream.interface_.Data

data class QuoteLevelTwoResponse(
    val symbol: String,
    val bid: List<SymbolData>,
    val ask: List<SymbolData>,
    val totBuyQty: String?,
    val totSellQty: String?
) : Data
