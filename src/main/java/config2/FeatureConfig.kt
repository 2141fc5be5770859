package config2

/**
 * Optional features of an instance.
 */
data class FeatureConfig(val conditionConfig: ConditionConfig)

/**
 * Whether conditions go to the multiplatform evaluator when it is on the class path.
 */
data class ConditionConfig(val isEnabled: Boolean)
