/*
 * Turns the provider's per-activity or per-context layout flows into listener registrations. Each
 * add call asks the tracker for a flow and hands it, with the executor and consumer, to the
 * LayoutFlowCollector. removeListener passes only the consumer to that same collector. Every other
 * WindowLayoutProvider member delegates to tracker.
 */
package app.window

import android.app.Activity
import android.content.Context
import androidx.core.util.Consumer
import app.window.collector.LayoutFlowCollector
import app.window.provider.WindowLayoutInfo
import app.window.provider.WindowLayoutProvider
import java.util.concurrent.Executor

// Callback-style wrapper around a flow-based WindowLayoutProvider.
class WindowLayoutAdapter(
    @JvmField val tracker: WindowLayoutProvider,
    @JvmField val flowAdapter: LayoutFlowCollector
) : WindowLayoutProvider by tracker {

    /**
     * Builds a new LayoutFlowCollector for this adapter.
     */
    constructor(tracker: WindowLayoutProvider) : this(tracker, LayoutFlowCollector())

    fun addActivityListener(
        activity: Activity,
        executor: Executor,
        consumer: Consumer<WindowLayoutInfo>
    ) {
        val flow = tracker.layoutFlowForActivity(activity)
        flowAdapter.collect(executor, consumer, flow)
    }

    fun addContextListener(
        context: Context,
        executor: Executor,
        consumer: Consumer<WindowLayoutInfo>
    ) {
        val flow = tracker.layoutFlowForContext(context)
        flowAdapter.collect(executor, consumer, flow)
    }

    /**
     * Needs only the consumer, not the activity or context it was registered with.
     */
    fun removeListener(consumer: Consumer<WindowLayoutInfo>) {
        flowAdapter.remove(consumer)
    }

}
