package exception

/**
 * The instance's config can't build a request, e.g. a missing encryption key.
 */
class ConfigException(message: String = "Invalid config") : Exception(message)

/**
 * A request can't be built.
 */
class RequestException(message: String) : Exception(message)
