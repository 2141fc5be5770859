package app.portfolio

import pb.c_2

/**
 * symbol starts as an empty Symbol, not null; qty and prices stay Strings.
 */
data class SymbolList(
    @c_2("atp")
    var atp: String? = null,
    @c_2("qty")
    var qty: String? = null,
    @c_2("symbol")
    var symbol: Symbol? = Symbol(),
    @c_2("lastEverPrevClose")
    var lastEverPrevClose: String? = null,
)
