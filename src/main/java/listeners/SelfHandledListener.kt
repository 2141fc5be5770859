package listeners

import campaigndata.SelfHandledData

/**
 * The app's listener for a self-handled campaign; it gets null when none is available.
 */
fun interface SelfHandledListener {
    fun onAvailable(data: SelfHandledData?)
}
