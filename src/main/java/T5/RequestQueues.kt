package T5

import android.content.Context
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley

/**
 * The app's one Volley queue, made on first use from the application context, so its dispatcher
 * threads are started once for all web-service requests.
 */
class RequestQueues private constructor(context: Context) {
    private val queue: RequestQueue = Volley.newRequestQueue(context.applicationContext)

    fun <T> add(request: Request<T>): Request<T> = queue.add(request)

    companion object {
        @Volatile
        private var instance: RequestQueues? = null

        @JvmStatic
        fun getInstance(context: Context): RequestQueues =
            instance ?: synchronized(this) { instance ?: RequestQueues(context).also { instance = it } }
    }
}
