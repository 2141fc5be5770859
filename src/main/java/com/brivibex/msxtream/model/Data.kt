package com.brivibex.msxtream.model

/**
 * The symbol list of a stream request.
 */
class Data {
    val symbols: MutableList<StreamingSymbolModel> = mutableListOf()
}
