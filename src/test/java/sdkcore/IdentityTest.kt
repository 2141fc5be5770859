/*
 * Sets user identities three times, then checks the merged identity map, the previous identities
 * that were kept, the unique id taken from uid, and the state events an observer heard. The
 * observer is registered on the instance's state notifier before any call, so it records every
 * change the three calls cause.
 */
package sdkcore

import analytics.AnalyticsHelper
import core.device.AnalyticsController
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import user.state.HapticConfig
import user.state.RegistrationResult
import user.state.UserStateData

@RunWith(RobolectricTestRunner::class)
class IdentityTest {

    @Test
    fun identitiesMergeAndObserversHearOfIt() {
        Sdk.server("{}")
        val instance = Sdk.start()
        val events = mutableListOf<RegistrationResult>()
        AnalyticsController.getStateNotifier(instance).addObserver(object : HapticConfig {
            override fun onStateChanged(stateData: UserStateData) {
                events.add(stateData.state)
            }
        })

        AnalyticsHelper.setUserIdentities(Sdk.context(), mapOf("uid" to "u1", "email" to "a@x.in"))
        // The email changes and a blank phone is passed; the expected map below has no phone, so
        // the blank value must not be stored.
        AnalyticsHelper.setUserIdentities(Sdk.context(), mapOf("email" to "b@x.in", "phone" to " "))
        // The same email again, expected to change neither the map nor the observer's list.
        AnalyticsHelper.setUserIdentities(Sdk.context(), mapOf("email" to "b@x.in"))
        Sdk.await(instance)

        val repository = AnalyticsController.getStorageController(Sdk.context(), instance)
        assertEquals(mapOf("uid" to "u1", "email" to "b@x.in"), AnalyticsHelper.getIdentityMap(Sdk.context()))
        // The previous identifiers hold the map as it stood before the second call.
        assertEquals(mapOf("uid" to "u1", "email" to "a@x.in"), repository.getPreviousUserIdentifiers())
        assertEquals("u1", repository.getUserUniqueId())
        assertEquals(
            "a repeated identity changes nothing",
            listOf(RegistrationResult.USER_IDENTITY_SET, RegistrationResult.USER_IDENTITY_UPDATED),
            events
        )
    }
}
