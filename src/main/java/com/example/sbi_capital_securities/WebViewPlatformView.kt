/*
 * Creates one WebView per platform view, turns on JavaScript and DOM storage, and loads the
 * creation url when one is given. The pending file callback and photo uri live in the companion
 * object, so every instance shares them and only the latest chooser can be answered.
 */
package com.example.sbi_capital_securities

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.content.FileProvider
import io.flutter.plugin.platform.PlatformView
import java.io.File

/**
 * The web page that the Flutter side embeds (creation parameter "url"). A file input on the page
 * opens a chooser for a file or a camera photo; MainActivity.onActivityResult hands the result back
 * through filePathCallbacks, or photoPath when the camera answered without data.
 */
@SuppressLint("SetJavaScriptEnabled")
class WebViewPlatformView(
    private val activity: MainActivity,
    context: Context,
    id: Int,
    creationParams: Map<String, Any?>?
) : PlatformView {

    companion object {
        var filePathCallbacks: ValueCallback<Array<Uri?>>? = null
        var photoPath: String? = null
        private const val FILE_CHOOSER_REQUEST = 1
    }

    private val webView = WebView(context)

    init {
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.webViewClient = WebViewClient()
        webView.webChromeClient = object : WebChromeClient() {
            override fun onShowFileChooser(
                view: WebView,
                filePathCallback: ValueCallback<Array<Uri?>>,
                fileChooserParams: FileChooserParams
            ): Boolean {
                // An earlier unanswered callback gets null before it is replaced, so that page is
                // not left waiting.
                filePathCallbacks?.onReceiveValue(null)
                filePathCallbacks = filePathCallback
                val photo = File(activity.cacheDir, "photo_${System.currentTimeMillis()}.jpg")
                // The authority is the package name plus ".fileprovider" and has to match a
                // FileProvider declared by the app, or this call throws.
                val photoUri = FileProvider.getUriForFile(activity, activity.packageName + ".fileprovider", photo)
                // Holds the content uri as text, not a file path.
                photoPath = photoUri.toString()
                val camera = Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
                // The page's own file intent is the chooser's main choice, with the camera capture
                // offered as an extra entry.
                val chooser = Intent.createChooser(fileChooserParams.createIntent(), null)
                    .putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf(camera))
                activity.startActivityForResult(chooser, FILE_CHOOSER_REQUEST)
                // Returning true tells the WebView that the callback will be answered.
                return true
            }
        }
        (creationParams?.get("url") as String?)?.let { webView.loadUrl(it) }
    }

    override fun getView(): View = webView

    override fun dispose() {
        // After this the WebView cannot be used again.
        webView.destroy()
    }
}
