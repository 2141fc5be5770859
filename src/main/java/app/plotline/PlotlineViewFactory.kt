package app.plotline

import android.content.Context
import annotation.Keep2
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory
import messaging.Messenger
import messaging.StandardCodec

class PlotlineViewFactory : PlatformViewFactory {
    constructor(binaryMessenger: Messenger) : super(StandardCodec.INSTANCE) {
        this.binaryMessenger = binaryMessenger
    }

    private val binaryMessenger: Messenger
    @Keep2
    override fun create(context: Context?, id: Int, args: Any?): PlatformView {
        // args must be a Map or this cast throws.
        val creationParams: Map<String, Any> = args as Map<String, Any>
        // A missing testId becomes the text "null", which is then used in the channel name.
        val testId: String = "${creationParams.get("testId")}"

        return PlotlineView(context, testId, binaryMessenger)
    }
}
