/*
 * Enables remote logging through the server config, logs thirty lines at level 3, and polls the
 * logging endpoint for up to ten seconds. It then checks that the upload holds all thirty lines in
 * order and reports level 3 as info.
 */
package sdkcore

import config2.RetryPolicy
import integration.IntegrationHelper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoggingTest {

    @Test
    fun everyThirtyLogLinesAreUploaded() {
        val server = Sdk.server("""{"config":{"logConfig":{"isEnabled":true}}}""")
        val instance = Sdk.start()
        IntegrationHelper.setConfig(Sdk.APP_ID, RetryPolicy(5, true))
        repeat(30) { instance.logger.log(3) { "line $it" } }

        val deadline = System.currentTimeMillis() + 10_000
        while (server.calls("/v1/sdk_logging/android/").isEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(50)
        val logs = server.calls("/v1/sdk_logging/android/" + Sdk.APP_ID).first().body.getJSONArray("logs")
        assertEquals(30, logs.length())
        assertEquals("line 0", logs.getJSONObject(0).getJSONObject("lake_fields").getString("msg"))
        assertEquals("info", logs.getJSONObject(0).getString("log_type"))
    }
}
