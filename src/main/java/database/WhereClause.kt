package database

/**
 * A selection with "?" placeholders and the values bound to them.
 */
class WhereClause(val whereClause: String, val whereArgs: Array<String>?)
