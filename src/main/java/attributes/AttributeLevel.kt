package attributes

/**
 * Whether a user attribute belongs to the project (workspace) or to its portfolio.
 */
enum class AttributeLevel {
    PROJECT,
    PORTFOLIO
}
