/*
 * Covers the encrypted storage paths and two of the repository's tables. The first test builds
 * instances around a remote config JSON that enables encryption, without going through the server.
 * The next two tests restart the SDK against a server whose config enables encryption, and they
 * check that data points, the unique id and inbox campaigns carry over from the plain database to
 * the encrypted one. The last test writes to the key-value store and the crash table and reads
 * them back.
 */
package sdkcore

import analytics.AnalyticsHelper
import app.config.RemoteConfig
import app.db.entities.CrashDataEntity
import app.database.CrashTrackerLocalRepository
import app.sdk.SdkInstance
import com.example.sbi_capital_securities.MyFirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import core.device.AnalyticsController
import crypto.CryptoException
import inbox.InboxHelper
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import properties.PropertiesBuilder
import storage.decryptIfEnabled
import storage.encryptIfEnabled
import storage.getEncryptedDatabaseName
import storage.getPlainDatabaseName

@RunWith(RobolectricTestRunner::class)
class StorageTest {

    /**
     * A remote config fragment that turns storage encryption on; it is used on its own and also
     * wrapped under config for the server.
     */
    private val encrypted = """{"storageSecurityConfig":{"encryptionConfig":{"isEnabled":true}}}"""

    @Test
    fun encryptionRoundTripsAndRefusesAnotherKey() {
        Sdk.server("{}")
        val instance = Sdk.start()
        // Same meta and config as the started instance but with encryption enabled, so it can
        // encrypt without a restart.
        val encryptedInstance = SdkInstance(instance.instanceMeta, instance.config, RemoteConfig.fromJson(encrypted))
        val cipherText = encryptIfEnabled(Sdk.context(), encryptedInstance, "secret value")
        assertNotEquals("secret value", cipherText)
        assertEquals("secret value", decryptIfEnabled(Sdk.context(), encryptedInstance, cipherText))
        // Without encryption enabled, the text is returned unchanged.
        assertEquals("plain", encryptIfEnabled(Sdk.context(), instance, "plain"))

        // An instance built on a different meta must fail to decrypt the text, throwing
        // CryptoException.
        val other = SdkInstance(app.sdk.InstanceConfig("OTHER", false, true), instance.config, RemoteConfig.fromJson(encrypted))
        assertTrue(runCatching { decryptIfEnabled(Sdk.context(), other, cipherText) }.exceptionOrNull() is CryptoException)
    }

    @Test
    fun storedDataMovesIntoTheEncryptedStoreWhenTheServerAsks() {
        Sdk.server("{}")
        var instance = Sdk.start()
        AnalyticsHelper.trackEvent(Sdk.context(), "Before Encryption", PropertiesBuilder())
        AnalyticsController.getStorageController(Sdk.context(), instance).storeUserUniqueId("u9")
        Sdk.await(instance)

        // Restarting against an encrypting server moves storage: the plain database file is gone
        // and its rows are in the encrypted one.
        Sdk.server("""{"config":$encrypted}""")
        instance = Sdk.start()
        assertFalse(Sdk.context().getDatabasePath(getPlainDatabaseName(instance.instanceMeta)).exists())
        val stored = Sdk.column(instance, "DATAPOINTS", "details").single()
        // The raw column holds ciphertext, while the repository returns the decrypted event.
        assertFalse(stored.contains("Before Encryption"))
        val repository = AnalyticsController.getStorageController(Sdk.context(), instance)
        assertEquals("Before Encryption", JSONObject(repository.getDataPoints(10).single().details).getString("EVENT_ACTION"))
        assertEquals("u9", repository.getUserUniqueId())
        assertTrue(Sdk.context().getDatabasePath(getEncryptedDatabaseName(instance.instanceMeta)).exists())
    }

    @Test
    fun inboxReadsTheStoreItMovedTo() {
        Sdk.server("{}")
        var instance = Sdk.start()
        deliverInboxPush("ipo8")
        Sdk.await(instance)
        assertEquals(setOf("ipo8"), inboxCampaigns())

        // The second push arrives after the move, and the inbox must list both campaigns.
        val encrypting = Sdk.server("""{"config":$encrypted}""")
        instance = Sdk.start()
        deliverInboxPush("ipo9")
        Sdk.await(instance)
        assertEquals(setOf("ipo8", "ipo9"), inboxCampaigns())
        // The next test classes' starts find no server and keep storage plain.
        encrypting.stop()
    }

    /**
     * Sends a plain push flagged for the inbox through a freshly created messaging service.
     */
    private fun deliverInboxPush(campaignId: String) {
        val data = mapOf(
            "push_from" to "moengage", "gcm_campaign_id" to campaignId, "gcm_title" to "IPO", "gcm_alert" to "Bids open",
            "gcm_notificationType" to "normal notification", "gcm_activityName" to "com.example.sbi_capital_securities.MainActivity",
            "pushToInbox" to "true"
        )
        Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
            .onMessageReceived(RemoteMessage.Builder("sender@fcm").setData(data).build())
    }

    private fun inboxCampaigns() = InboxHelper.obtainInstance().fetchAllMessages(Sdk.context())!!.campaigns.map { it.campaignId }.toSet()

    @Test
    fun keyValueStoreAndCrashTablesKeepTheirRows() {
        Sdk.server("{}")
        val instance = Sdk.start()
        val repository = AnalyticsController.getStorageController(Sdk.context(), instance)
        repository.keyValueStore.putValue("last_screen", "Chart")
        // A second write to the same key replaces the first value.
        repository.keyValueStore.putValue("last_screen", "Portfolio")
        assertEquals("Portfolio", repository.keyValueStore.getKeyValue("last_screen")?.value)

        val crashes = CrashTrackerLocalRepository(Sdk.context(), repository.dataAccessor, instance)
        // The crash row is saved with id -1. Saving it, finding it by trace, listing it by crash
        // id and deleting every row are each checked.
        assertTrue(crashes.saveCrashData(CrashDataEntity(-1, "trace-1", 5, "c1")))
        assertTrue(crashes.isCrashDataSaved("trace-1"))
        assertEquals(listOf("c1"), crashes.getCrashData(10).map { it.crashId })
        assertTrue(crashes.deleteAllCrashData())
        assertFalse(crashes.isCrashDataSaved("trace-1"))
    }
}
