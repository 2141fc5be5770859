/*
 * Broadcasts user lifecycle events to registered observers: logout start and completion, session
 * changes, identity set or updated, registration, unregistration, unique id and deletion. Each
 * public notify method logs the event and fills a data map through a small private helper. It then
 * wraps the map in UserStateData with a RegistrationResult and an async flag and hands it to
 * notifyObservers. Observers live in one synchronized set shared by addObserver, removeObserver
 * and notifyObservers. Because notification holds the set's lock for the whole loop, an add or
 * remove from another thread waits until every callback has returned.
 */
package user.state

import app.bundles.Bundle2
import app.data.buildDataMap
import app.data.emptyDataMap
import app.sdk.SdkInstance
import app.session.Session
import app.utils.SourceUtils
import java.util.Collections

internal class StateNotifier(val sdkInstance: SdkInstance) {

    private val tag = "Core_StateNotifier"

    /**
     * Being a set, an observer that is already registered is not added a second time. Membership
     * depends on the observer's equals and hashCode.
     */
    private val observers: MutableSet<HapticConfig> =
        Collections.synchronizedSet(mutableSetOf())

    fun notifyLogoutCompleted(force: Boolean) {
        sdkInstance.logger.print { "$tag onLogoutCompleted() : " }
        val data = buildDataMap { buildLogoutCompletedData(force, this) }
        val result = UserStateData(RegistrationResult.LOGOUT_COMPLETED, true, data)
        notifyObservers(result)
    }

    private fun buildLogoutCompletedData(force: Boolean, it: Bundle2) =
        it.put("isForced", force)

    fun notifyLogoutStarted(isDataReset: Boolean) {
        sdkInstance.logger.print { "$tag onLogoutStarted() : " }
        val data = buildDataMap { buildLogoutStartedData(isDataReset, this) }
        // Logout start is sent with shouldHandleAsync false, as are deletion and unregistration.
        // All the other events here pass true.
        val result = UserStateData(RegistrationResult.LOGOUT_STARTED, false, data)
        notifyObservers(result)
    }

    private fun buildLogoutStartedData(isDataReset: Boolean, it: Bundle2) =
        it.put("isForced", isDataReset)

    fun notifySessionChanged(session: Session) {
        sdkInstance.logger.print { "$tag onSessionChanged() : session - $session" }

        val data = buildDataMap { buildSessionChangedData(session, this) }

        val result = UserStateData(RegistrationResult.SESSION_CHANGED, true, data)
        notifyObservers(result)
    }

    private fun buildSessionChangedData(session: Session, it: Bundle2) {
        it.put("sessionId", session.sessionId)
        it.put("startTime", session.startTime)
        // The source entry is included only when sourceToJson returns a non-null value. Otherwise
        // the payload carries just sessionId and startTime.
        SourceUtils.sourceToJson(session.source)?.let { source -> it.put("source", source) }
    }

    fun notifyUserDeleted() {
        sdkInstance.logger.print { "$tag onUserDeletion() : " }
        notifyObservers(
            UserStateData(
                RegistrationResult.USER_DELETED,
                false,
                emptyDataMap()
            )
        )
    }

    fun notifyUserIdentitySet(identities: Map<String, String>) {
        sdkInstance.logger.print { "$tag onUserIdentitySet() : $identities" }
        val data = buildDataMap { buildUserIdentitiesData(identities, this) }
        val stateData = UserStateData(RegistrationResult.USER_IDENTITY_SET, true, data)
        notifyObservers(stateData)
    }

    fun notifyUserIdentityUpdated(
        identity: Map<String, String>,
        previousIdentity: Map<String, String>
    ) {
        sdkInstance.logger.print {
            "$tag onUserIdentityUpdated() : current: $identity, previous:$previousIdentity"
        }
        val data =
            buildDataMap { buildUserIdentityUpdatedData(identity, previousIdentity, this) }
        val stateData = UserStateData(RegistrationResult.USER_IDENTITY_UPDATED, true, data)
        notifyObservers(stateData)
    }

    private fun buildUserIdentitiesData(
        identities: Map<String, String>,
        it: Bundle2
    ) {
        it.put("identities", identities)
    }

    private fun buildUserIdentityUpdatedData(
        identity: Map<String, String>,
        previousIdentity: Map<String, String>,
        it: Bundle2
    ) {
        it.put("identities", identity)
        it.put("previousIdentities", previousIdentity)
    }

    fun notifyUserRegistered() {
        sdkInstance.logger.print { "$tag onUserRegistered() : " }
        val stateData =
            UserStateData(RegistrationResult.USER_REGISTERED, true, emptyDataMap())
        notifyObservers(stateData)
    }

    fun notifyUserUnRegistered() {
        sdkInstance.logger.print { "$tag onUserUnRegistered() : " }
        val stateData =
            UserStateData(RegistrationResult.USER_UN_REGISTERED, false, emptyDataMap())
        notifyObservers(stateData)
    }

    fun notifyUserUniqueIdSet(uniqueId: String) {
        sdkInstance.logger.print { "$tag onUserUniqueIdSet() : $uniqueId" }
        val data = buildDataMap { buildUniqueIdData(uniqueId, this) }
        val stateData = UserStateData(RegistrationResult.USER_UNIQUE_ID_SET, true, data)
        notifyObservers(stateData)
    }

    private fun buildUniqueIdData(uniqueId: String, it: Bundle2) =
        it.put("uid", uniqueId)

    fun removeObserver(observer: HapticConfig) {
        try {
            // Failures while changing the set are logged rather than thrown, so callers never see
            // an exception from registration calls.
            observers.remove(observer)
        } catch (e: Throwable) {
            sdkInstance.logger.print(1, e) {
                "$tag removeObserver() : "
            }
        }
    }

    fun addObserver(observer: HapticConfig) {
        try {
            observers.add(observer)
        } catch (e: Throwable) {
            sdkInstance.logger.print(1, e) {
                "$tag addObserver() : "
            }
        }
    }

    private fun notifyObservers(stateData: UserStateData) {
        sdkInstance.logger.print { "$tag notifyObservers() : Notifying observers - $stateData" }
        try {
            // Iterating a synchronized set requires holding its lock.
            synchronized(observers) {
                // If a callback adds or removes an observer on this same thread, the set changes
                // during iteration. The resulting exception comes from the iterator, outside the
                // inner try, so the outer catch logs it and the remaining observers are skipped.
                observers.forEach {
                    try {
                        it.onStateChanged(stateData)
                    } catch (throwable: Throwable) {
                        sdkInstance.logger.print(1, throwable) { "$tag () : " }
                    }
                }
            }
        } catch (e: Throwable) {
            sdkInstance.logger.print(1, e) {
                "$tag notifyObservers() : "
            }
        }
    }
}
