/*
 * Checks the network layer's request handling against a local web server. It covers text
 * encryption in both cipher modes, routing of a reply to the observer or a local broadcast by its
 * infoID, replies that are not JSON, and reuse of the request queue. Each WebService takes a URL,
 * a Gson reply type and an observer, and enqueueRequest sends it asynchronously. The observer
 * writes a one-line record of every outcome into a thread-safe list that the tests poll. Crypto
 * key, session and cipher flags are static on HttpConstants, so teardown resets them.
 */
package apparea

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.portfolio.PortfolioData
import com.android.volley.NetworkDispatcher
import com.brivibex.network.Encryption
import com.brivibex.network.model.response.BaseMainResponse
import com.brivibex.network.model.response.BaseResponse
import com.brivibex.network.model.response.EmptyResponse
import com.brivibex.network.webservice.IWebServiceObserver
import com.brivibex.network.webservice.WebService
import com.brivibex.network.webservice.WebService.HttpConstants
import com.brivibex.push.model.request.FcmPushRequest
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.webserver.WebServer
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList
import javax.crypto.AEADBadTagException

/** Request encryption and the dispatch of the reply's infoID. */
@RunWith(RobolectricTestRunner::class)
class WebServiceRulesTest {
    /**
     * One equity holding, enough for the valuation endpoint to return a portfolio.
     */
    private val holdings = JsonParser.parseString(
        """{"equity":[{"dispSym":"ACME","streamSym":"2885_NSE","qty":"10","atp":"100","close":"100"}]}"""
    ).asJsonObject
    private val server = WebServer(0, holdings, "APP1", "SESSION=abc", "secret-key-12345")
    private val context: Context = RuntimeEnvironment.getApplication()
    private val events = CopyOnWriteArrayList<String>()

    /**
     * Records a success as its infoID plus the parsed data's class name, and a failure as title
     * plus error code, so tests can wait on exact strings.
     */
    private fun <T> observer() = object : IWebServiceObserver<T> {
        override fun onSuccessfulApi(apiResponse: BaseResponse<*>, data: T) {
            events.add("success " + apiResponse.infoID + " " + data!!::class.simpleName)
        }

        override fun onFailureApi(title: String, errorCode: String) {
            events.add("failure $title $errorCode")
        }
    }

    private fun url(path: String) = "http://127.0.0.1:${server.port}$path"

    @After
    fun reset() {
        server.close()
        HttpConstants.isCrypto = false
        HttpConstants.cryptoKey = ""
        HttpConstants.isGcmEnable = true
        HttpConstants.session = ""
    }

    @Test
    fun encryptionRoundTripsInBothModes() {
        // The same key and text are used in each mode: the sealed form must differ and decrypt
        // back to the input.
        val text = """{"request":{"data":{"settlementType":"T1"},"appID":"APP1"}}"""
        for (gcm in listOf(true, false)) {
            HttpConstants.isGcmEnable = gcm
            val sealed = Encryption.encryptText("secret-key-12345", text)
            assertNotEquals(text, sealed)
            assertEquals(text, Encryption.decryptText("secret-key-12345", sealed))
        }
        // The loop leaves GCM off, so this text is sealed in the other mode; decrypting it with
        // GCM on must fail the tag check and throw.
        val cbc = Encryption.encryptText("secret-key-12345", text)
        HttpConstants.isGcmEnable = true
        try {
            Encryption.decryptText("secret-key-12345", cbc)
            throw AssertionError("a CBC text must not pass as GCM")
        } catch (expected: AEADBadTagException) {
        }
    }

    @Test
    fun dispatchesEachInfoId() {
        val broadcasts = CopyOnWriteArrayList<String>()
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(c: Context, intent: Intent) {
                broadcasts.add(intent.action + " " + intent.getStringExtra(HttpConstants.INVALID_SESSION))
            }
        }
        // One receiver listens for both actions and records each as its action plus the
        // INVALID_SESSION extra, which stays null in the app-id case.
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, IntentFilter(HttpConstants.INVALID_APP_ID))
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, IntentFilter(HttpConstants.INVALID_SESSION))
        val emptyType = object : TypeToken<BaseMainResponse<EmptyResponse>>() {}.type
        val portfolioType = object : TypeToken<BaseMainResponse<PortfolioData>>() {}.type

        // encrypted both ways, as the push requests go when push crypto is on
        HttpConstants.isCrypto = true
        HttpConstants.cryptoKey = "secret-key-12345"
        // With the key set, a valid registration succeeds with infoID 0 and the server reads the
        // device token out of the encrypted body.
        WebService(url("/push/register"), emptyType, observer<EmptyResponse>())
            .enqueueRequest(context, FcmPushRequest("token-1", "user1", "android", "retail", "1.0"), "APP1")
        AppHarness.waitFor("success") { events.contains("success 0 EmptyResponse") }
        assertEquals("token-1", server.registrations[0].get("deviceToken").asString)

        WebService(url("/push/register"), emptyType, observer<EmptyResponse>())
            .enqueueRequest(context, FcmPushRequest(""), "APP1")
        AppHarness.waitFor("failure") { events.contains("failure EGN001 Invalid request") }

        HttpConstants.isCrypto = false
        // With encryption off, a wrong app id does not reach the observer; it goes out as a local
        // INVALID_APP_ID broadcast.
        WebService(url("/push/register"), emptyType, observer<EmptyResponse>())
            .enqueueRequest(context, FcmPushRequest("token-2"), "OTHER")
        AppHarness.waitFor("invalid app id") { broadcasts.contains("INVALID_APP_ID null") }

        // A session cookie the server does not hold gives an INVALID_SESSION broadcast whose extra
        // carries the server's message.
        HttpConstants.session = "SESSION=old"
        WebService(url("/valuation"), portfolioType, observer<PortfolioData>())
            .enqueueRequest(context, app.portfolio.ValuationSummaryRequest("T1"), "APP1")
        AppHarness.waitFor("invalid session") { broadcasts.contains("INVALID_SESSION Session expired") }

        HttpConstants.session = "SESSION=abc"
        WebService(url("/valuation"), portfolioType, observer<PortfolioData>())
            .enqueueRequest(context, app.portfolio.ValuationSummaryRequest("T1"), "APP1")
        AppHarness.waitFor("portfolio") { events.contains("success 0 PortfolioData") }
        // Apart from the deliberate empty-token case, no request in this sequence failed.
        assertTrue(events.none { it.startsWith("failure ") && !it.contains("EGN001") })
    }

    @Test
    fun aReplyThatIsNotJsonIsAFailure() {
        val page = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        page.createContext("/") { ex ->
            val body = if (ex.requestURI.path == "/empty") ByteArray(0) else "<html>down</html>".toByteArray()
            // A length of -1 tells the JDK server that no body follows.
            ex.sendResponseHeaders(200, if (body.isEmpty()) -1 else body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        page.start()
        try {
            for (path in listOf("/page", "/empty")) {
                events.clear()
                WebService("http://127.0.0.1:${page.address.port}$path", object : TypeToken<BaseMainResponse<PortfolioData>>() {}.type, observer<PortfolioData>())
                    .enqueueRequest(context, app.portfolio.ValuationSummaryRequest("T1"), "APP1")
                // Both bodies fail to parse and reach the observer with an empty title and a
                // generic message, hence the two spaces in the record.
                AppHarness.waitFor("failure for $path") { events.contains("failure  Something went wrong!") }
            }
        } finally {
            page.stop(0)
        }
    }

    @Test
    fun repeatedPortfolioRefreshesShareOneQueue() {
        HttpConstants.session = "SESSION=abc"
        val portfolioType = object : TypeToken<BaseMainResponse<PortfolioData>>() {}.type
        fun refresh() = WebService(url("/valuation"), portfolioType, observer<PortfolioData>())
            .enqueueRequest(context, app.portfolio.ValuationSummaryRequest("T1"), "APP1", hashMapOf("x-encrypt" to "false"))
        // Counts live Volley NetworkDispatcher threads, which would grow if each request built its
        // own queue.
        fun dispatchers() = Thread.getAllStackTraces().keys.count { it is NetworkDispatcher }
        refresh()
        AppHarness.waitFor("first refresh") { events.size == 1 }
        // Taken after the first refresh, so the queue already exists.
        val threads = dispatchers()
        repeat(3) { refresh() }
        AppHarness.waitFor("three more refreshes") { events.count { it == "success 0 PortfolioData" } == 4 }
        // Four refreshes, one set of dispatcher threads: later requests reuse the queue the first
        // one created.
        assertEquals(threads, dispatchers())
    }
}
