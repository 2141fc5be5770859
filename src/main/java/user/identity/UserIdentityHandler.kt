/*
 * Keeps the stored map of user identifiers, such as "uid", in step with identify calls, tracked
 * attributes, aliases and remote config changes. Every write goes through the storage controller
 * from AnalyticsController.getStorageController, and most paths end in updateIdentifiers. Before
 * identifiers are replaced, SyncHelper.batchData runs first and a USER_IDENTIFIER_SET_OR_UPDATE
 * sync runs last. Whenever a "uid" identifier is written, it is also stored as the user unique id.
 * Errors in the alias, copy and update methods are caught and logged at level 1 rather than
 * thrown.
 */
package user.identity

import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import activity.ActivityBinder
import android.content.Context
import attributes.AttributeType
import attributes.attributeMapping
import core.device.AnalyticsController
import model.NamedValue
import app.sdk.Attribute
import app.sdk.AttributeDataType
import utils.getType
import app.sdk.SdkInstance
import sync.SyncHelper
import sync.SyncType

/**
 * Holds no state of its own beyond sdkInstance, so identifiers live only in storage and are read
 * fresh on every call.
 */
internal class UserIdentityHandler(val sdkInstance: SdkInstance) {
    private val logTag = "Core_UserIdentityHandler"

    /**
     * With a blank projectId the whole map is passed on; otherwise only uid is kept, so
     * {"uid":"u1","email":"a@b"} becomes {"uid":"u1"}, and a map without uid is dropped silently.
     */
    fun identifyUser2(context: Context, identity: Map<String, String>) {
        // Level 4 logging attaches the incoming map, JSON-encoded, as a named value next to the
        // message.
        sdkInstance.logger.log(4, null, {
            listOf(NamedValue("identifiers", Json.encodeToString(MapSerializer(String.serializer(), String.serializer()), identity)))
        }) { "$logTag identifyUser() : Identifying user with identifiers: " }
        if (sdkInstance.config.projectConfig.projectId.isBlank()) {
            updateIdentifiers(context, identity)
            return
        }
        // With a portfolio project configured only the uid is tracked as an identifier.
        sdkInstance.logger.log { "$logTag updateIdentifier(): filtering identifiers due to project configuration" }
        val uid = identity["uid"] ?: return
        sdkInstance.logger.log { "$logTag updateIdentifier(): tracking uid" }
        updateIdentifiers(context, mapOf("uid" to uid))
    }

    /**
     * Only string-valued attributes qualify; the name is mapped through attributeMapping, falling
     * back to the raw name, and then looked up in the remote tracking config's identifier list.
     */
    fun isIdentifierAttribute(attribute: Attribute): Boolean {
        if (getType(attribute.value) != AttributeDataType.STRING) {
            return false
        }
        val identifier = attributeMapping()[attribute.name] ?: attribute.name
        return sdkInstance.remoteConfig.trackingConfig.identifiers.contains(identifier)
    }

    /**
     * With stored {"uid":"a","email":"x"}, currentUid "a" and alias "b", the stored identifiers
     * become {"uid":"b","email":"x"}, the previous ones {"uid":"a","email":"x"}, and the unique id
     * becomes "b".
     */
    fun trackAlias(context: Context, currentUid: String, alias: String) {
        try {
            sdkInstance.logger.log { "$logTag onAliasTracked() : Current UID: $currentUid, Alias: $alias" }
            val apiManager = AnalyticsController.getStorageController(context, sdkInstance)
            // Batching runs before any identifier is overwritten, so pending data is packed under
            // the old identity.
            SyncHelper.batchData(context, sdkInstance)
            val lowerCaseMap = apiManager.getUserIdentifiers() ?: emptyMap()
            val lowerCaseMapIdentifiers: Map<String, String> = buildMap {
                putAll(lowerCaseMap)
                put("uid", alias)
            }
            sdkInstance.logger.log { "$logTag onAliasTracked() : Updated Identifiers: $lowerCaseMapIdentifiers" }
            apiManager.storeUserIdentifiers(lowerCaseMapIdentifiers)
            val lowerCaseMapIdentifiers1: Map<String, String> = buildMap {
                putAll(lowerCaseMap)
                put("uid", currentUid)
            }
            sdkInstance.logger.log { "$logTag onAliasTracked() : Previous Identifiers: $lowerCaseMapIdentifiers1" }
            apiManager.storePreviousUserIdentifiers(lowerCaseMapIdentifiers1)
            apiManager.storeUserUniqueId(alias)
            SyncHelper.syncData(context, sdkInstance, SyncType.USER_IDENTIFIER_SET_OR_UPDATE, true)
        } catch (t: Throwable) {
            sdkInstance.logger.log(1, t) { "$logTag onAliasTracked() : " }
        }
    }

    /**
     * Writes the stored unique id into the identifiers under "uid" only when remote config lists
     * uid, the unique id is non-empty and no uid is stored yet; every other case just logs.
     */
    fun copyUidToIdentifiers(context: Context) {
        try {
            sdkInstance.logger.log { "$logTag onRemoteConfigUpdate() : " }
            if (sdkInstance.remoteConfig.trackingConfig.identifiers.isEmpty()) {
                sdkInstance.logger.log { "$logTag onRemoteConfigUpdate() : No identifiers to update." }
            } else if (!sdkInstance.remoteConfig.trackingConfig.identifiers.contains("uid")) {
                sdkInstance.logger.log { "$logTag onRemoteConfigUpdate() : uid is not an identifier, nothing to copy." }
            } else {
                val apiManager = AnalyticsController.getStorageController(context, sdkInstance)
                val strId = apiManager.getUserUniqueId()
                if (strId.isNullOrEmpty()) {
                    sdkInstance.logger.log { "$logTag onRemoteConfigUpdate() : USER_ATTRIBUTE_UNIQUE_ID is null or blank, nothing to copy" }
                } else {
                    val MutableMapIdentifiers: Map<String, String> = apiManager.getUserIdentifiers() ?: emptyMap()
                    if (MutableMapIdentifiers.containsKey("uid")) {
                        sdkInstance.logger.log { "$logTag onRemoteConfigUpdate() : uid already present in stored identifiers, nothing to copy." }
                    } else {
                        // A new map is built so that the stored identifiers are kept and only
                        // "uid" is added.
                        apiManager.storeUserIdentifiers(buildMap {
                            putAll(MutableMapIdentifiers)
                            put("uid", strId)
                        })
                    }
                }
            }
        } catch (t: Throwable) {
            sdkInstance.logger.log(1, t) { "$logTag onRemoteConfigUpdate() : " }
        }
    }

    /**
     * A portfolio-level attribute passes only when its mapped name is "uid"; otherwise a level 2
     * warning is logged and trackAttribute is never invoked.
     */
    fun trackUserAttribute(context: Context, attribute: Attribute, trackAttribute: () -> Unit = {}) {
        sdkInstance.logger.log { "$logTag onUserAttributeTracked(): $attribute" }
        val identifier = attributeMapping()[attribute.name] ?: attribute.name
        if (AttributeType.isPortfolioLevelAttribute(attribute) && identifier != "uid") {
            sdkInstance.logger.log(2) {
                "$logTag onUserAttributeTracked(): ${attribute.name} can't be tracked as identifier at portfolio level"
            }
        } else {
            updateIdentifiers(context, mapOf(identifier to attribute.value.toString()), trackAttribute)
        }
    }

    /**
     * The trackAttribute callback runs exactly once on each path that finishes without an
     * exception: before the set or update notification when identifiers change, and on its own
     * when nothing changes.
     */
    fun updateIdentifiers(context: Context, incomingIdentity: Map<String, String>, trackAttribute: () -> Unit = {}) {
        try {
            sdkInstance.logger.log { "$logTag updateIdentifier() : incoming identifiers: $incomingIdentity" }
            val apiManager = AnalyticsController.getStorageController(context, sdkInstance)
            val storedIdentifiers = apiManager.getUserIdentifiers()
            sdkInstance.logger.log(4, null, {
                listOf(NamedValue("storedIdentifiers", Json.encodeToString(MapSerializer(String.serializer(), String.serializer()).nullable, storedIdentifiers)))
            }) { "$logTag updateIdentifier() : stored identifiers:$storedIdentifiers" }
            // Entries with blank keys are dropped first and blank values next, and LinkedHashMap
            // keeps the caller's order.
            val LinkedHashMapIdentifiers: MutableMap<String, String> = LinkedHashMap()
            incomingIdentity.entries.forEach { (k, v) ->
                if (k.isNotBlank()) {
                    LinkedHashMapIdentifiers[k] = v
                }
            }
            val filteredIdentities: MutableMap<String, String> = LinkedHashMap()
            LinkedHashMapIdentifiers.entries.forEach { (k, v) ->
                if (v.isNotBlank()) {
                    filteredIdentities[k] = v
                }
            }
            // The callback still runs here so the caller's attribute is tracked even though no
            // identifier changes.
            if (filteredIdentities.isEmpty()) {
                sdkInstance.logger.log { "$logTag updateIdentifier() : No identifiers to update." }
                trackAttribute()
                return
            }
            // On the first write, the filtered map is stored as-is and no previous identifiers are
            // saved, since none exist.
            if (storedIdentifiers == null) {
                sdkInstance.logger.log { "$logTag updateIdentifier() : No identifiers set earlier." }
                SyncHelper.batchData(context, sdkInstance)
                apiManager.storeUserIdentifiers(filteredIdentities)
                filteredIdentities["uid"]?.let { uid ->
                    apiManager.storeUserUniqueId(uid)
                }
                trackAttribute()
                ActivityBinder.onIdentifiersSet(sdkInstance, filteredIdentities)
                SyncHelper.syncData(context, sdkInstance, SyncType.USER_IDENTIFIER_SET_OR_UPDATE, true)
                return
            }
            if (filteredIdentities.isNotEmpty()) {
                // A key missing from storage counts as changed, because a null stored value never
                // equals a non-blank incoming one.
                for ((key, value) in filteredIdentities.entries) {
                    if (storedIdentifiers[key] != value) {
                        if (storedIdentifiers != filteredIdentities) {
                            sdkInstance.logger.log {
                                "$logTag updateIdentity() : Identity will batch existing data and update identity."
                            }
                            SyncHelper.batchData(context, sdkInstance)
                            // The old map is saved before the merge overwrites it, so
                            // onIdentifiersUpdated and later syncs can see both.
                            apiManager.storePreviousUserIdentifiers(storedIdentifiers)
                            // Incoming values override stored ones and stored keys not in the
                            // input survive; stored {"uid":"a","email":"x"} plus {"email":"y"}
                            // gives {"uid":"a","email":"y"}.
                            val updatedIdentifiers: Map<String, String> = buildMap {
                                putAll(storedIdentifiers)
                                putAll(filteredIdentities)
                            }
                            sdkInstance.logger.log(4, null, {
                                listOf(NamedValue("updatedIdentifiers", Json.encodeToString(MapSerializer(String.serializer(), String.serializer()), updatedIdentifiers)))
                            }) { "$logTag updateIdentifier() : update identifiers:$updatedIdentifiers" }
                            sdkInstance.logger.log { "$logTag updateIdentifier() : Merged identifiers: $updatedIdentifiers" }
                            apiManager.storeUserIdentifiers(updatedIdentifiers)
                            // The unique id changes only when the incoming identifiers carry uid.
                            filteredIdentities["uid"]?.let { uid ->
                                apiManager.storeUserUniqueId(uid)
                            }
                            trackAttribute()
                            ActivityBinder.onIdentifiersUpdated(sdkInstance, updatedIdentifiers, storedIdentifiers)
                            SyncHelper.syncData(context, sdkInstance, SyncType.USER_IDENTIFIER_SET_OR_UPDATE, true)
                            return
                        }
                        return
                    }
                }
            }
            // Reached when every incoming pair already matches storage, for example stored
            // {"uid":"a","email":"x"} with incoming {"uid":"a"}; nothing is written or synced.
            trackAttribute()
            sdkInstance.logger.log {
                "$logTag updateIdentity() : All the set identities are already present, nothing to process"
            }
        } catch (t: Throwable) {
            sdkInstance.logger.log(1, t) { "$logTag updateIdentifier() : " }
        }
    }
}
