/*
 * Holds an optional action, title and target, all nullable Strings.
 */
package app.portfolio

data class Actions(
    val action: String? = null,
    val title: String? = null,
    val target: String? = null,
)
