package database

/**
 * What a query reads: the columns, the rows ([whereClause], null for all), their order and at most
 * [limit] rows (-1 for no limit).
 */
class QueryParams(
    val columns: Array<String>,
    val whereClause: WhereClause?,
    val orderBy: String? = null,
    val limit: Int = -1
)
