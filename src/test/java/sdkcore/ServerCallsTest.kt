/*
 * Checks the requests the SDK makes to the test server and the query parameters it attaches. The
 * first test starts against a config that names the tracked identifiers and one authority. It then
 * adds the device, registers and unregisters the user, deletes the user, and fetches the
 * authorities and an auth token, checking each step against the server's recorded state. The
 * second test builds the common query params and shows when the advertising id and the app version
 * name are included.
 */
package sdkcore

import analytics.AnalyticsHelper
import app.device.NetworkRequestUtils
import core.device.AnalyticsController
import core.device.RegistrationCalls
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ServerCallsTest {

    @Test
    fun theSdkTalksToItsServer() {
        val server = Sdk.server("""{"config":{"trackingConfig":{"identifiers":["uid","email"]}},"authorities":["a1.example:443"]}""")
        val instance = Sdk.start()
        val context = Sdk.context()
        val uniqueId = AnalyticsController.getStorageController(context, instance).uniqueId

        // The config request made during start must carry the app id as its key.
        assertEquals(Sdk.APP_ID, server.calls("/v3/sdkconfig/android/" + Sdk.APP_ID).single().appKey)
        assertEquals(setOf("uid", "email"), instance.remoteConfig.trackingConfig.identifiers)
        assertTrue(RegistrationCalls.addDevice(context, instance))
        assertTrue(server.devices().containsKey(uniqueId))

        assertTrue(RegistrationCalls.registerUser(context, instance))
        assertTrue(server.isEnrolled(uniqueId))
        assertTrue(RegistrationCalls.unregisterUser(context, instance))
        assertFalse(server.isEnrolled(uniqueId))

        // The deletion request below is expected to name this unique id as its identity value.
        AnalyticsHelper.setUniqueId(context, "user-7")
        AnalyticsHelper.deleteUser(context)
        Sdk.await(instance)
        assertEquals("user-7", server.calls("/v1/sdk/customer/delete").single().body.getString("identity_value"))
        // After deletion, the device is gone from the server and the local user unique id is
        // cleared.
        assertFalse("the server forgets the user", server.devices().containsKey(uniqueId))
        assertNull(AnalyticsController.getStorageController(context, instance).getUserUniqueId())

        assertEquals(listOf("a1.example:443"), AnalyticsController.getAuthorityHandler(context, instance).fetchAuthorities().map { it.url })
        val authorization = AnalyticsController.getAuthorizationHandler(context, instance)
        assertTrue(authorization.authenticate() != null)
        assertTrue(authorization.verifyToken())
    }

    @Test
    fun queryParamsNameTheAppAndDeviceAndTheAdvertisingIdOnlyWhenAllowed() {
        Sdk.server("{}")
        val instance = Sdk.start()
        val context = Sdk.context()
        val repository = AnalyticsController.getStorageController(context, instance)
        // Stores an advertising id directly in preferences; it must stay out of the params until
        // is_gaid_tracking_enabled is set.
        repository.dataAccessor.preferences.putString("PREF_KEY_MOE_GAID", "gaid-1")

        val params = NetworkRequestUtils.getQueryParams(context, instance).build()
        assertEquals("ANDROID", params.getString("os"))
        assertEquals(Sdk.APP_ID, params.getString("app_id"))
        assertEquals(repository.uniqueId, params.getString("unique_id"))
        assertEquals("FCM", params.getString("moe_push_ser"))
        assertFalse(params.has("moe_gaid"))

        repository.dataAccessor.preferences.putBoolean("is_gaid_tracking_enabled", true)
        assertEquals("gaid-1", NetworkRequestUtils.getQueryParams(context, instance).build().getString("moe_gaid"))
        repository.storeDataTrackingOptOut(true)
        // Once data tracking is opted out, the app version name is left out of the params.
        assertFalse(NetworkRequestUtils.getQueryParams(context, instance).build().has("app_version_name"))
    }
}
