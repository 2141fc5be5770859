package nortavan

/**
 * Where the app is: the current screen and the in-app contexts set.
 */
data class ScreenContext(val screenName: String, val contexts: Set<String>)
