package session

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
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
    fun isUserOnApp(): Boolean = ProcessLifecycleOwner.get().lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)

    /**
     * Adds the user session to a call; with none to give, the call goes on as it is.
     */
    @JvmStatic
    fun sessionInterceptor(): RequestInterceptor = object : RequestInterceptor {
        override fun intercept(chain: InterceptorChain): NetworkResponse = chain.proceed(chain.request)
    }
}
