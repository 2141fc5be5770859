/*
 * Builds Flutter platform views, passing MainActivity, context, view id and creation arguments
 * into a WebViewPlatformView.
 */
package app.portfolio

import android.content.Context
import com.example.sbi_capital_securities.MainActivity
import com.example.sbi_capital_securities.WebViewPlatformView
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

/**
 * StandardMessageCodec decodes the Dart-side creation arguments.
 */
class NativeViewFactory(@JvmField val activity: MainActivity) : PlatformViewFactory(StandardMessageCodec.INSTANCE) {

    override fun create(context: Context, viewId: Int, args: Any?): PlatformView {
        // Null args stay null; a non-null non-map value throws ClassCastException.
        val creationParams = args as Map<String, Any?>?
        return WebViewPlatformView(activity, context, viewId, creationParams)
    }
}
