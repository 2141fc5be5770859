/*
 * Robolectric tests of MainActivity channel methods; each test gets a fresh activity, with
 * AppHarness recording calls back to Dart. They cover the rooted answer and unknown methods,
 * camera and location prompts, the payment URI intent, the IPO web page, the chat dialog, and the
 * integrity check's failure callback. They also cover a platform web view's file chooser, push
 * registration against a local web server, and a pairing link that passes a token to the
 * engagement SDK.
 */
package apparea

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.location.LocationManager
import android.net.Uri
import android.provider.MediaStore
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import com.brivibex.push.utils.SecurePref
import com.example.sbi_capital_securities.IpoActivity
import com.example.sbi_capital_securities.MainActivity
import com.example.sbi_capital_securities.WebViewPlatformView
import com.google.gson.JsonParser
import deeplink.DeepLinkActivity
import app.trigger2.PlotlineSdk
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.common.StandardMethodCodec
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import standin.webserver.WebServer

/** MainActivity's channel methods that answer or act at once. */
@RunWith(RobolectricTestRunner::class)
class MainActivityJobsTest {
    private lateinit var activity: MainActivity

    /**
     * listen() runs first: it clears the recorded Dart calls and resets SecurePref before the new
     * activity can use either.
     */
    @Before
    fun start() {
        AppHarness.listen()
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    @Test
    fun answersWhetherTheDeviceIsRootedAndUnknownMethods() {
        // The test environment is expected to answer false. A method with no handler gets a null
        // reply, which the harness reports as notImplemented.
        assertEquals(false, AppHarness.call(activity, "isDeviceRooted", emptyMap<String, Any>()))
        assertEquals("notImplemented", AppHarness.call(activity, "noSuchMethod"))
    }

    @Test
    fun asksForTheCameraPromptsForLocationAndOpensUpiApps() {
        AppHarness.call(activity, "checkPermissions")
        assertTrue(shadowOf(activity).lastRequestedPermission.requestedPermissions.contains(Manifest.permission.CAMERA))

        val locations = activity.getSystemService(LocationManager::class.java)
        // With GPS turned off, locPermissionAlert is expected to show an alert dialog.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        AppHarness.call(activity, "locPermissionAlert")
        assertTrue((ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).isShowing)

        AppHarness.call(activity, "openUpiApps", mapOf("uri" to "upi://pay?pa=acme@bank&am=10"))
        val upi = shadowOf(activity).nextStartedActivityForResult
        // The payment link is started for a result with request code 2001, as a view intent that
        // carries the given URI unchanged.
        assertEquals(2001, upi.requestCode)
        assertEquals(Intent.ACTION_VIEW, upi.intent.action)
        assertEquals("upi://pay?pa=acme@bank&am=10", upi.intent.dataString)
    }

    @Test
    fun showsTheIpoPageAndLoadsLinksInIt() {
        AppHarness.call(activity, "showIPO", mapOf("url" to "https://ipo.example/list", "params" to "", "title" to "IPO",
            "isAutoTheme" to false, "currentTheme" to "dark"))
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(IpoActivity::class.java.name, intent.component!!.className)
        // The page URL is checked only after IpoActivity is set up from the captured intent;
        // ipoWebView is a static field read afterwards.
        Robolectric.buildActivity(IpoActivity::class.java, intent).setup()
        assertEquals("https://ipo.example/list", shadowOf(MainActivity.ipoWebView).lastLoadedUrl)

        // loadUrl targets the same static web view; with empty params, the link loads exactly as
        // given.
        AppHarness.call(activity, "loadUrl", mapOf("params" to "", "link" to "https://ipo.example/apply"))
        assertEquals("https://ipo.example/apply", shadowOf(MainActivity.ipoWebView).lastLoadedUrl)
    }

    @Test
    fun opensTheChatWidget() {
        AppHarness.call(activity, "chatbot_android_init", mapOf("chatboturl" to "https://chat.example/bot", "chatbottoken" to "t0k"))
        AppHarness.call(activity, "openEasyChat", mapOf("theme" to "dark", "isAutomatic" to false, "client_id" to "c1"))
        // waitFor runs the main looper until the chat fragment is found by its tag.
        AppHarness.waitFor("chat dialog") { activity.supportFragmentManager.findFragmentByTag("EasyChat") != null }
    }

    @Test
    fun theIntegrityCheckAnswersFailedHere() {
        AppHarness.call(activity, "playIntegrityAPI", mapOf("nonce" to "bm9uY2U", "decryptionKey" to "a2V5", "verificationKey" to "a2V5"))
        // Here the integrity request is expected to end in a failed call to Dart with non-null
        // arguments.
        AppHarness.waitFor("failed") { AppHarness.dartCalls("failed").isNotEmpty() }
        assertNotNull(AppHarness.dartCalls("failed")[0].arguments)
    }

    @Test
    fun createsThePlatformWebViewAndHandsItTheChosenFile() {
        // Creation params are encoded with the standard message codec, in the form the platform
        // view factory receives them.
        val params = StandardMessageCodec.INSTANCE.encodeMessage(mapOf("url" to "https://kyc.example/upload"))!!
        val bytes = ByteArray(params.remaining()).also { params.get(it) }
        var created: Any? = null
        // A create call on flutter/platform_views with id 7 makes the engine build the view, which
        // is then looked up by that id.
        activity.flutterEngine.dartExecutor.dispatchMessageFromDart("flutter/platform_views",
            StandardMethodCodec.INSTANCE.encodeMethodCall(MethodCall("create",
                mapOf("id" to 7, "viewType" to "<platform-view-type>", "params" to bytes)))) { created = it }
        assertNotNull(created)
        val view = activity.flutterEngine.platformViewsController.getPlatformViewById(7) as WebViewPlatformView
        val webView = view.view as WebView
        assertEquals("https://kyc.example/upload", shadowOf(webView).lastLoadedUrl)

        var chosen: Array<Uri?>? = null
        // Opens the file chooser as the page would, with a minimal params object that accepts
        // images.
        shadowOf(webView).webChromeClient.onShowFileChooser(webView, ValueCallback { chosen = it },
            object : WebChromeClient.FileChooserParams() {
                override fun getMode() = MODE_OPEN
                override fun getAcceptTypes() = arrayOf("image/*")
                override fun isCaptureEnabled() = false
                override fun getTitle() = null
                override fun getFilenameHint() = null
                override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
            })
        val chooser = shadowOf(activity).nextStartedActivityForResult
        // The chooser result comes back under request code 1.
        assertEquals(1, chooser.requestCode)
        // The camera writes its photo through the app's FileProvider; a file: URI can't leave the app.
        val camera = chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)!![0] as Intent
        assertEquals("content", camera.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!.scheme)
        // Returning RESULT_OK with a content URI must deliver exactly that URI to the page's
        // callback.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://media/9")))
        assertEquals(listOf(Uri.parse("content://media/9")), chosen!!.toList())
    }

    @Test
    fun initialisesPushAndRegistersTheDeviceToken() {
        // A local web server on a free port; its registrations list holds each registration
        // request it receives.
        val server = WebServer(0, JsonParser.parseString("{}").asJsonObject, "APP1", "S", "")
        try {
            // Push init answers true and stores the redirect activity's class name and a non-empty
            // large icon value in SecurePref.
            assertEquals(true, AppHarness.call(activity, "shieldInit", mapOf("secretKey" to "k", "isCrypto" to false)))
            val prefs = SecurePref.getInstance(activity)
            assertEquals(MainActivity::class.java.name, prefs.getStringValue("REDIRECT_CLASS"))
            assertFalse(prefs.getStringValue("LARGE_ICON").isEmpty())

            assertEquals(true, AppHarness.call(activity, "shieldRegistration", mapOf("appID" to "APP1", "username" to "9876500000",
                "userType" to "retail", "regUrl" to "http://127.0.0.1:${server.port}/push/register", "appversion" to "2.1")))
            // Waits until SecurePref holds the given username as the push user, which marks
            // registration as done.
            AppHarness.waitFor("registration") { prefs.getStringValue("SHIELD_PUSH_USER") == "9876500000" }
            val registration = server.registrations[0]
            assertEquals("retail", registration.get("userType").asString)
            // The device token sent to the server must equal the one held by the registration
            // handler.
            assertEquals(Yd.ShieldRegistrationHandler.getInstance().deviceToken, registration.get("deviceToken").asString)
        } finally {
            server.close()
        }
    }

    @Test
    fun aPairingLinkHandsItsTokenToTheEngagementSdkAndOpensTheApp() {
        // Builds the link activity from a view intent for the given link and runs it through
        // setup.
        fun open(link: String) = Robolectric.buildActivity(DeepLinkActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get()
        try {
            // A token query parameter becomes the engagement SDK's session user id and grants
            // permission; the link activity then starts MainActivity and finishes.
            val paired = open("com.example.sbi_capital_securities://pair?token=T-42")
            assertEquals("T-42", PlotlineSdk.getInstance().sessionUserId)
            assertTrue(PlotlineSdk.getInstance().hasPermission)
            assertEquals(MainActivity::class.java.name, shadowOf(paired).nextStartedActivity.component?.className)
            assertTrue(paired.isFinishing)

            // Without a token, the link activity finishes without starting any activity.
            val bare = open("com.example.sbi_capital_securities://pair")
            assertTrue(bare.isFinishing)
            assertEquals(null, shadowOf(bare).nextStartedActivity)
        } finally {
            // Permission is reset here because the SDK's singleton keeps its state past this test.
            PlotlineSdk.getInstance().setHasPermission(false)
        }
    }
}
