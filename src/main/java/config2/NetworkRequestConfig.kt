/*
 * Combines encryption settings, authorization settings and a connection-caching flag into one
 * serializable config; constructors and createDefault fill omitted parts with each part's own
 * defaults.
 */
package config2

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.moengage.core.config.NetworkRequestConfig")
data class NetworkRequestConfig(
    var networkDataSecurityConfig: NetworkDataSecurityConfig,
    val networkAuthorizationConfig: NetworkAuthorizationConfig,
    val shouldCacheConnection: Boolean
) {

    /**
     * Secondary constructors that omit shouldCacheConnection set it to true, so caching stays on
     * by default.
     */
    constructor (networkDataSecurityConfig: NetworkDataSecurityConfig, networkAuthorizationConfig: NetworkAuthorizationConfig) : this(networkDataSecurityConfig, networkAuthorizationConfig, true)
    constructor (networkDataSecurityConfig: NetworkDataSecurityConfig) : this(networkDataSecurityConfig, NetworkAuthorizationConfig.createDefault(), true)
    constructor(networkAuthorizationConfig: NetworkAuthorizationConfig) : this(NetworkDataSecurityConfig.createDefault(), networkAuthorizationConfig, true)
    /**
     * The only secondary constructor that can switch caching off while keeping default security
     * and authorization.
     */
    constructor(shouldCacheConnection: Boolean) : this(NetworkDataSecurityConfig.createDefault(), NetworkAuthorizationConfig.createDefault(), shouldCacheConnection)

    companion object {
        @JvmStatic
        fun createDefault(): NetworkRequestConfig {
            return NetworkRequestConfig(NetworkDataSecurityConfig.createDefault(), NetworkAuthorizationConfig.createDefault(), true)
        }
    }
}
