/*
 * Holds a symbol's fields as strings, apart from an integer precision, and copies them to and from
 * an untyped map. fromMap fills this object in place and returns it. toMap reads every lateinit
 * field, so calling it before fromMap, or before all of them are assigned by hand, throws.
 */
package app.portfolio

class SymbolData {
    lateinit var exc: String
    lateinit var streamSym: String
    lateinit var instrument: String
    lateinit var id: String
    lateinit var expiry: String
    lateinit var asset: String
    lateinit var excToken: String
    lateinit var baseSym: String
    /**
     * This is the only field that is not lateinit, and it stays at 2 until fromMap replaces it.
     */
    var precision: Int = 2
    lateinit var dispSym: String
    lateinit var lotSize: String
    lateinit var multiplier: String
    lateinit var optionType: String
    lateinit var strike: String
    lateinit var tickSize: String
    lateinit var ltp: String
    lateinit var change: String
    lateinit var changePer: String

    /**
     * The dispSym field is written under the key dispSymbol, the same key fromMap reads, so the
     * map's keys match what fromMap expects.
     */
    fun toMap(): Map<String, Any> {
        return mapOf(
            "exc" to exc,
            "streamSym" to streamSym,
            "instrument" to instrument,
            "id" to id,
            "expiry" to expiry,
            "asset" to asset,
            "excToken" to excToken,
            "baseSym" to baseSym,
            "precision" to precision,
            "dispSymbol" to dispSym,
            "lotSize" to lotSize,
            "multiplier" to multiplier,
            "optionType" to optionType,
            "strike" to strike,
            "tickSize" to tickSize,
            "ltp" to ltp,
            "change" to change,
            "changePer" to changePer
        )
    }

    fun fromMap(symbolObject: Map<*, *>): SymbolData {
        exc = symbolObject["exc"].toString()
        streamSym = symbolObject["streamSym"].toString()
        instrument = symbolObject["instrument"].toString()
        id = symbolObject["id"].toString()
        expiry = symbolObject["expiry"].toString()
        asset = symbolObject["asset"].toString()
        excToken = symbolObject["excToken"].toString()
        baseSym = symbolObject["baseSym"].toString()
        // Unlike the other keys, precision must be present and boxed as an Int. A missing value or
        // another number type, such as Long or Double, makes the cast throw.
        precision = symbolObject["precision"] as Int
        dispSym = symbolObject["dispSymbol"].toString()
        lotSize = symbolObject["lotSize"].toString()
        multiplier = symbolObject["multiplier"].toString()
        optionType = symbolObject["optionType"].toString()
        strike = symbolObject["strike"].toString()
        tickSize = symbolObject["tickSize"].toString()
        ltp = symbolObject["ltp"].toString()
        change = symbolObject["change"].toString()
        changePer = symbolObject["changePer"].toString()
        return this
    }
}
