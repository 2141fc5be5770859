package session

import core.device.ApplicationLifecycleHandler
import interceptor.InterceptorChain
import interceptor.RequestInterceptor
import network.NetworkResponse

/**
 * Whether SDK calls must carry a user session; the app has none to give, so they don't.
 */
object UserSessionChecker {

    @JvmStatic
    fun isSessionRequired(): Boolean = false

    /**
     * True while an activity of the app is started.
     */
    @JvmStatic
    fun isUserOnApp(): Boolean = ApplicationLifecycleHandler.isAppInForeground()

    /**
     * Adds the user session to a call; with none to give, the call goes on as it is.
     */
    @JvmStatic
    fun sessionInterceptor(): RequestInterceptor = object : RequestInterceptor {
        override fun intercept(chain: InterceptorChain): NetworkResponse = chain.proceed(chain.request)
    }
}
