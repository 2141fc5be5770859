package com.brivibex.msxtream.model

import com.brivibex.msxtream.interface_.Data

/**
 * One intraday packet: the symbol and its candles (open, high, low, close, vol, time).
 */
data class IntradayOHLCResponse(
    var symbol: String?,
    var list: List<Map<String, String>>?
) : Data
