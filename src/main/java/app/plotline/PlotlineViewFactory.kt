/*
 * Builds a PlotlineView for each Flutter platform view request, decoding creation arguments with
 * StandardMessageCodec and passing on the shared BinaryMessenger.
 */
package app.plotline

import android.content.Context
import androidx.annotation.Keep
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.StandardMessageCodec

class PlotlineViewFactory : PlatformViewFactory {
    constructor(binaryMessenger: BinaryMessenger) : super(StandardMessageCodec.INSTANCE) {
        this.binaryMessenger = binaryMessenger
    }

    private val binaryMessenger: BinaryMessenger
    @Keep
    override fun create(context: Context?, id: Int, args: Any?): PlatformView {
        val creationParams: Map<String, Any> = args as Map<String, Any>
        // testId comes from a string template, so a missing key yields the text "null" instead of
        // an error.
        val testId: String = "${creationParams.get("testId")}"

        return PlotlineView(context, testId, binaryMessenger)
    }
}
