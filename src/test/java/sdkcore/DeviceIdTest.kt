/*
 * Starts the SDK and asks DeviceIdHandler for the device id through a callback. Once the job queue
 * and then the main looper have been drained, the test checks that the callback received the
 * stored unique id and the app id. It then maps the instance info to session attributes and
 * expects a new user type and a time-of-day value two characters long.
 */
package sdkcore

import android.os.Looper
import api.SessionAttributesMapper
import core.device.AnalyticsController
import core.device.DeviceIdHandler
import core.device.InstanceInfoProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import registration.UserInformation

@RunWith(RobolectricTestRunner::class)
class DeviceIdTest {

    @Test
    fun deviceIdReachesTheListenerAndSessionAttributesDescribeTheVisit() {
        Sdk.server("{}")
        val instance = Sdk.start()
        var received: UserInformation? = null
        DeviceIdHandler(Sdk.context(), instance).getDeviceId { received = it }
        Sdk.await(instance)
        // Runs anything the jobs posted to the main thread before received is read.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(AnalyticsController.getStorageController(Sdk.context(), instance).uniqueId, received?.uniqueId)
        assertEquals(Sdk.APP_ID, received?.accountMeta?.appId)
        val attributes = SessionAttributesMapper().toJsonObject(InstanceInfoProvider(instance).createInstanceInfo(Sdk.context()))
        assertEquals("NEW", attributes.getString("USER_TYPE"))
        assertEquals(2, attributes.getString("TIME_OF_THE_DAY").length)
    }
}
