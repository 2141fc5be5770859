/*
 * Converts chart settings between typed fields and an untyped map in both directions, nesting the
 * symbol as its own map through SymbolData. fromMap fills this instance in place and returns it,
 * so it must run before toMap or any lateinit read. The flag is stored under the key
 * isPreloadChart in both directions.
 */
package app.portfolio

class ChartIQParameters {
    lateinit var appID: String
    lateinit var sessionID: String
    lateinit var view: String
    var selectedTheme: String = "LIGHT"
    lateinit var symbolObject: SymbolData
    lateinit var platform: String
    var preloadChart: Boolean = false

    /**
     * A missing key becomes the string "null" through toString, but a missing or non-Boolean
     * isPreloadChart, or a symbolObject that is not a map, makes the cast throw.
     */
    fun fromMap(chartIQParameters: Map<*, *>): ChartIQParameters {
        appID = chartIQParameters["appID"].toString()
        sessionID = chartIQParameters["sessionID"].toString()
        view = chartIQParameters["view"].toString()
        selectedTheme = chartIQParameters["selectedTheme"].toString()
        symbolObject = SymbolData().fromMap(chartIQParameters["symbolObject"] as Map<*, *>)
        platform = chartIQParameters["platform"].toString()
        preloadChart = chartIQParameters["isPreloadChart"] as Boolean
        return this
    }

    fun toMap(): Map<String, Any> {
        return mapOf<String, Any>(
            "appID" to appID,
            "sessionID" to sessionID,
            "view" to view,
            "selectedTheme" to selectedTheme,
            "symbolObject" to symbolObject.toMap(),
            "platform" to platform,
            "isPreloadChart" to preloadChart
        )
    }
}
