package enums

/**
 * How the widgets' parent lays them out.
 */
enum class ParentOrientation {
    VERTICAL,
    HORIZONTAL,
}
