package config2

/**
 * In-app settings of an instance: the screens (activity class names) where no in-app shows.
 */
data class InAppConfig(val blockedActivities: Set<String>)
