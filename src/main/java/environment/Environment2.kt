package environment

/**
 * The environment an instance reports to; DEFAULT follows the build type.
 */
enum class Environment2 {
    DEFAULT,
    LIVE,
    TEST
}
