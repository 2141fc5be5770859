package app.config

/**
 * A base url that replaces the data centre's host when it isn't blank, e.g. "http://127.0.0.1:8080"
 * for a server on this machine.
 */
data class DataCenterConfig(val url: String)
