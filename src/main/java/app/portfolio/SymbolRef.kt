/*
 * Pairs an optional display symbol with an optional id.
 */
package app.portfolio

data class SymbolRef(
    val dispSym: String? = null,
    val id: String? = null,
)
