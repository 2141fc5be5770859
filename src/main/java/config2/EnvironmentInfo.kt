package config2

import environment.Environment2

/**
 * The environment (live or test) the instance reports to.
 */
data class EnvironmentInfo(val environment: Environment2)
