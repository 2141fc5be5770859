/*
 * Hosts a PlotlineWidgetView as a Flutter platform view and gives each instance its own JSON
 * message channel. Incoming messages become maps through jsonToMap and are routed by
 * handleMessage. Gesture events become density-scaled MotionEvents that dispatchTouch feeds to the
 * view, and a pan end may start a flingView fling. Other events reload or refresh the widget.
 * Outgoing messages report the widget size and whether its data changed, and they stop once
 * dispose nulls the channel.
 */
package app.plotline

import android.content.Context
import android.content.res.Resources
import android.view.MotionEvent
import android.view.View
import android.widget.OverScroller
import app.trigger2.PlotlineSdk
import app.trigger2.PlotlineWidgetView
import app.video.SizeCallback
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.common.JSONMessageCodec
import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import org.json.JSONObject
import widget.PigeonMessages

class PlotlineView : PlatformView {

    constructor(context: Context?, testId: String, binaryMessenger: BinaryMessenger) {
        this.binaryMessenger = binaryMessenger
        this.scroller = OverScroller(context)
        PlotlineSdk.setPlatformName("FLUTTER")
        // The channel name includes testId, so each view talks only to the Dart peer that uses the
        // same id; messages that are not JSONObject are ignored.
        channel = BasicMessageChannel<Any>(binaryMessenger, "plotlineWidgetEvents_$testId", JSONMessageCodec.INSTANCE)
        channel?.setMessageHandler { message, _ ->
            if (message is JSONObject) {
                handleMessage(jsonToMap(message))
            }
        }
        // Each size change is reported with testId echoed as clientElementId.
        view =
            PlotlineWidgetView(context, testId, object : SizeCallback {
                override fun onSizeChanged(width: Int, height: Int) {
                    val data = JSONObject()
                    data.put("method", "plotlineWidgetDimensions")
                    data.put("width", width)
                    data.put("height", height)
                    data.put("clientElementId", testId)
                    channel?.send(data)
                    return
                }
            })
        return
    }

    private var channel: BasicMessageChannel<Any>? = null
    private val binaryMessenger: BinaryMessenger

    // Android's OverScroller support fling gestures
    private val scroller: OverScroller
    private val view: PlotlineWidgetView

    fun handleMessage(data: Map<String, Any>) {
        try {
            // A missing or non-string event throws here, and the catch drops the message. Numeric
            // fields that are absent or not Double fall back to 0f, except dx and dy, which stay
            // null.
            val action: String = data.get("event") as String
            val x: Float = (data.get("x") as? Double)?.toFloat() ?: 0f
            val y: Float = (data.get("y") as? Double)?.toFloat() ?: 0f
            val dx: Float? = (data.get("dx") as? Double)?.toFloat()
            val dy: Float? = (data.get("dy") as? Double)?.toFloat()
            val vx: Float = (data.get("vx") as? Double)?.toFloat() ?: 0f
            val vy: Float = (data.get("vy") as? Double)?.toFloat() ?: 0f
            when (action) {
                "tapDown", "pointerDown", "panStart" -> dispatchTouch(
                    MotionEvent.ACTION_DOWN,
                    x,
                    y
                )

                "panUpdate" -> if (dx != null && dy != null) {
                    // The move target is the start point plus the offset, e.g. x=10 and dx=5 give
                    // 15 before density scaling; a panUpdate without both offsets is skipped.
                    dispatchTouch(MotionEvent.ACTION_MOVE, x + dx, y + dy)
                }

                "tapUp", "pointerUp" -> dispatchTouch(
                    MotionEvent.ACTION_UP,
                    x,
                    y
                )

                "panEnd" -> dispatchTouch(
                    MotionEvent.ACTION_UP,
                    x,
                    y,
                    vx,
                    vy
                )

                "checkForWidgetChange" -> {
                    // The reply is sent later, from the onResult callback, carrying the
                    // didWidgetChange flag.
                    view.loadWidgetData(object : PigeonMessages {
                        override fun onResult(didChange: Boolean) {
                            val data = JSONObject()
                            data.put("method", "didWidgetChange")
                            data.put("didWidgetChange", didChange)
                            channel?.send(data)
                            return
                        }
                    })
                    return
                }

                "refreshState" -> {
                    view.refreshView()
                    return
                }
            }
            return
        } catch (e: Exception) {
            e.printStackTrace()
            return
        }
    }

    /**
     * Uses system display metrics rather than the view's context to turn Flutter logical pixels
     * into physical pixels.
     */
    val density: Float
        get() = Resources.getSystem().getDisplayMetrics().density

    fun dispatchTouch(action: Int, x: Float, y: Float, vx: Float = 0f, vy: Float = 0f) {
        val target: View = view
        // Create and dispatch touch event
        val down: MotionEvent
        val time: Long = System.currentTimeMillis()

        // Down time and event time are both the current time and the meta state is 0; with density
        // 2.0, a point at (15, 20) is delivered at (30, 40).
        down = MotionEvent.obtain(
            time,
            time,
            action,
            x * density,
            y * density,
            0
        )

        // Dispatch the event to the widget view
        target.dispatchTouchEvent(down)

        // Fling touch event
        if (action == MotionEvent.ACTION_UP) {
            // A fling needs both velocities nonzero, so a release with vx=300 and vy=0 dispatches
            // ACTION_UP with no fling.
            if (vx == 0f || vy == 0f) {
                return
            }
            flingView(target, vx * density, vy * density)
        }

        return
    }

    fun flingView(targetView: View, vx: Float, vy: Float) {
        // Starts from the view's current scroll position with no bounds on either axis, then
        // requests a redraw on the next animation frame.
        scroller.fling(
            targetView.scrollX,
            targetView.scrollY,
            vx.toInt(),
            vy.toInt(),
            Int.Companion.MIN_VALUE,
            Int.Companion.MAX_VALUE,
            Int.Companion.MIN_VALUE,
            Int.Companion.MAX_VALUE
        )
        targetView.postInvalidateOnAnimation()
        return
    }

    override fun getView(): View {
        return view
    }

    override fun dispose() {
        // Clearing the handler and nulling the channel stops incoming events and the outgoing size
        // and change replies.
        channel?.setMessageHandler(null)
        channel = null
        return
    }

    /**
     * Copies only the top level: nested JSONObject or JSONArray values are stored as they are, and
     * LinkedHashMap keeps the iterator's key order.
     */
    fun jsonToMap(jsonObject: JSONObject): Map<String, Any> {
        val map: MutableMap<String, Any> = LinkedHashMap()
        val keys = jsonObject.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            map.put(key, jsonObject.get(key))
        }
        return map
    }
}
