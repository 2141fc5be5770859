package app.widget

/**
 * Данные портфеля: суммы, проценты прибыли/убытка, стоимость и время.
 */
class PortfolioData {
    /**
     * All fields are lateinit, so calling toMap before populateFrom throws
     * UninitializedPropertyAccessException.
     */
    lateinit var portFolioSum: String
    lateinit var todayPLSum: String
    lateinit var unrealPLPercentage: String
    lateinit var todayPLPercentage: String
    lateinit var totalPortfolioValue: String
    lateinit var investmentValue: String
    lateinit var time: String

    /**
     * Заполняет поля значениями из `portfolioParameters` (значение по ключу `unrealPLPerc` попадает в `unrealPLPercentage`).
     * Отсутствующие значения сохраняются как строка "null".
     */
    fun populateFrom(portfolioParameters: Map<*, *>): PortfolioData {
        // A missing key yields null, and null.toString() stores the text "null", so after this
        // call every field is initialized.
        portFolioSum = portfolioParameters["portFolioSum"].toString()
        todayPLSum = portfolioParameters["todayPLSum"].toString()
        // The key "unrealPLPerc" must stay the same as in toMap so a map round-trip keeps this
        // field.
        unrealPLPercentage = portfolioParameters["unrealPLPerc"].toString()
        todayPLPercentage = portfolioParameters["todayPLPercentage"].toString()
        totalPortfolioValue = portfolioParameters["totalPortfolioValue"].toString()
        investmentValue = portfolioParameters["investmentValue"].toString()
        time = portfolioParameters["time"].toString()

        return this
    }

    /**
     * Возвращает Map со всеми полями под теми же ключами, что читает [populateFrom].
     */
    fun toMap(): Map<*, *> {
        return mapOf(
            "portFolioSum" to portFolioSum,
            "todayPLSum" to todayPLSum,
            "unrealPLPerc" to unrealPLPercentage,
            "todayPLPercentage" to todayPLPercentage,
            "totalPortfolioValue" to totalPortfolioValue,
            "investmentValue" to investmentValue,
            "time" to time
        )
    }
}
