/*
 * Serves as the single entry point for inbox work: fetching messages (all or by tag, synchronously
 * or through a listener), counting unclicked messages, deleting messages, recording clicks and
 * reading a coupon code from a message payload. Each public method first resolves an SdkInstance
 * from SdkInstanceRegistry, either the default one or one looked up by app id, and then hands it
 * to a private execute helper. Most listener-based and write operations are queued on that
 * instance's taskManager and finish in a fresh InboxProcessor or in the storage object from
 * InboxInstanceProvider, while synchronous fetches and counts run on the caller's thread. When no
 * instance is found, synchronous methods return null, listener methods post a null event on the
 * main-thread handler, and delete or click methods do nothing, sometimes with a log line. Callers
 * get the object only through obtainInstance, because the constructor is private.
 */
package inbox

import executor.MainThreadDispatcher
import model.ActionEvent
import model.CampaignEvent
import model.InboxMessage
import android.content.Context
import app.callback.ActionEventListener
import app.callback.CampaignEventListener
import app.device.DeviceUtils
import app.log.Logger
import app.sdk.SdkInstance
import core.device.SdkInstanceRegistry
import inbox.core.InboxInstanceProvider
import inbox.core.InboxProcessor
import androidx.annotation.Nullable
import androidx.annotation.WorkerThread
import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic

class InboxHelper private constructor() {
    /**
     * Prefix put on every log line from this class; runDeleteAllMessages reads it through the
     * helper it is given.
     */
    private val tag = "InboxCore_4.1.0_MoEInboxHelper"

    /**
     * Asynchronously fetch all inbox messages.
     *
     * @param context Current Context
     */
    fun fetchAllMessagesAsync(
        context: Context,
        listener: CampaignEventListener,
    ) {
        // Null here means the default instance has not been set up, and the fetch cannot go on.
        val sdkInstance = SdkInstanceRegistry.getDefaultInstance()
        if (sdkInstance != null) {
            executeFetchAllAsync(context, listener, sdkInstance)
        } else {
            Logger.print(1) { "$tag fetchAllMessagesAsync(): Default instance not initialised." }
            // The null event reaches the listener later, on the main thread, not inside this call,
            // so callers see success and failure on the same thread.
            MainThreadDispatcher.handler.post { notifyFetchAllAsyncDefaultFailure(listener) }
        }
    }

    /**
     * Nothing is queued here; any background work is left to InboxProcessor.fetchMessagesAsync. A
     * throwable raised by that call is logged and swallowed, and the callback is not called from
     * this method in that case.
     */
    private fun executeFetchAllAsync(
        context: Context,
        callback: CampaignEventListener,
        sdkInstance: SdkInstance,
    ) {
        try {
            InboxProcessor().fetchMessagesAsync(context, sdkInstance, callback)
        } catch (e: Throwable) {
            sdkInstance.logger.print(1, e) { "$tag fetchAllMessagesAsync() : " }
        }
    }

    /**
     * Asynchronously fetch all inbox messages.
     *
     * @param context Current Context
     * @param appId, App Id of the instance
     */
    fun fetchAllMessagesAsyncForApp(
        context: Context,
        appId: String,
        listener: CampaignEventListener,
    ) {
        // Looks up the instance by app id; an id with no registered instance gives null and takes
        // the failure branch.
        val sdkInstance = SdkInstanceRegistry.getInstanceByAppId(appId)
        if (sdkInstance != null) {
            executeFetchAllAsync(context, listener, sdkInstance)
        } else {
            Logger.print(1) { "$tag fetchAllMessagesAsync(): Instance not initialised: $appId" }
            MainThreadDispatcher.handler.post { notifyFetchAllAsyncInstanceFailure(listener) }
        }
    }

    /**
     * Runs inside the task queued by executeFetchByTagAsync and passes the tag through as the
     * filter for InboxProcessor.
     */
    private fun runFetchByTagAsync(
        context: Context,
        sdkInstance: SdkInstance,
        callback: CampaignEventListener,
        customTag: String,
    ) {
        InboxProcessor().fetchMessagesAsync(context, sdkInstance, callback, customTag)
    }

    /**
     * Fetches messages with the given tag synchronously for the default instance
     *
     * @param context Current Context
     * @param messageTag custom tag to filter the messages by
     */
    @Nullable
    @WorkerThread
    fun fetchMessagesByTag(
        context: Context,
        messageTag: String,
    ): CampaignEvent? {
        val sdkInstance = SdkInstanceRegistry.getDefaultInstance()
        return if (sdkInstance != null) {
            // The query runs on the calling thread, which is why the method is marked as
            // worker-thread only.
            executeFetchByTag(context, messageTag, sdkInstance)
        } else {
            Logger.print(1) { "$tag fetchMessagesByTag() : Default instance not initialised." }
            null
        }
    }

    /**
     * There is no try/catch here, so an exception from InboxProcessor.fetchMessages reaches the
     * caller of fetchMessagesByTag or fetchMessagesByTagForApp.
     */
    private fun executeFetchByTag(
        context: Context,
        customTag: String,
        sdkInstance: SdkInstance,
    ): CampaignEvent = InboxProcessor().fetchMessages(context, sdkInstance, customTag)

    /**
     * Fetches messages with the given tag synchronously
     *
     * @param context Current Context
     * @param messageTag custom tag to filter the messages by
     * @param appId, App Id of the instance
     */
    @Nullable
    @WorkerThread
    fun fetchMessagesByTagForApp(
        context: Context,
        messageTag: String,
        appId: String,
    ): CampaignEvent? {
        val sdkInstance = SdkInstanceRegistry.getInstanceByAppId(appId)
        return if (sdkInstance != null) {
            executeFetchByTag(context, messageTag, sdkInstance)
        } else {
            Logger.print(1) { "$tag fetchMessagesByTag() : Instance not initialised $appId" }
            null
        }
    }

    /**
     * Asynchronously fetch all inbox messages with the specified tag
     *
     * @param context Current Context
     * @param messageTag custom tag
     */
    fun fetchMessagesByTagAsync(
        context: Context,
        messageTag: String,
        listener: CampaignEventListener,
    ) {
        val sdkInstance = SdkInstanceRegistry.getDefaultInstance()
        if (sdkInstance != null) {
            executeFetchByTagAsync(context, messageTag, sdkInstance, listener)
        } else {
            Logger.print(1) { "$tag fetchMessagesByTagAsync() : Default instance not initialised." }
            // Same failure path as in fetchAllMessagesAsync: a null CampaignEvent is posted to the
            // main thread.
            MainThreadDispatcher.handler.post { notifyFetchByTagAsyncDefaultFailure(listener) }
        }
    }

    /**
     * Like the other notify helpers in this class, it reports failure only by calling onEvent with
     * null, so listeners must treat a null event as "no instance".
     */
    private fun notifyFetchByTagAsyncDefaultFailure(callback: CampaignEventListener) {
        callback.onEvent(null)
    }

    private fun notifyFetchAllAsyncDefaultFailure(callback: CampaignEventListener) {
        callback.onEvent(null)
    }

    private fun notifyFetchAllAsyncInstanceFailure(callback: CampaignEventListener) {
        callback.onEvent(null)
    }

    private fun notifyFetchByTagAsyncInstanceFailure(callback: CampaignEventListener) {
        callback.onEvent(null)
    }

    /*
    *   Asynchronously fetch all inbox messages with the specified tag
    *
    *  @param context Current Context
    *  @param messageTag custom tag to filter the messages by
    *  @param appId, App Id of the instance
    * */
    fun fetchMessagesByTagAsyncForApp(
        context: Context,
        messageTag: String,
        appId: String,
        listener: CampaignEventListener,
    ) {
        val sdkInstance = SdkInstanceRegistry.getInstanceByAppId(appId)
        if (sdkInstance != null) {
            executeFetchByTagAsync(context, messageTag, sdkInstance, listener)
        } else {
            Logger.print(1) { "$tag fetchMessagesByTagAsync() : Instance not initialised $appId" }
            MainThreadDispatcher.handler.post { notifyFetchByTagAsyncInstanceFailure(listener) }
        }
    }

    /**
     * With JvmOverloads, Java callers also get a one-argument version that passes a null appId;
     * the appId is handed as given to getInstanceOrDefault.
     */
    @JvmOverloads
    fun deleteAllMessages(
        context: Context,
        appId: String? = null,
    ) {
        val sdkInstance = SdkInstanceRegistry.getInstanceOrDefault(appId)
        if (sdkInstance != null) {
            // Deletion is queued, so this returns before anything is removed and the caller gets
            // no completion signal.
            executeDeleteAll(context, sdkInstance)
        } else {
            Logger.print(1) { "$tag deleteAllMessages() : Instance not initialised, cannot process further" }
        }
    }

    fun deleteMessage(
        context: Context,
        inboxMessage: InboxMessage,
    ) {
        // Without a default instance the call returns without any log line or callback.
        val sdkInstance = SdkInstanceRegistry.getDefaultInstance()
        if (sdkInstance != null) {
            executeDeleteMessage(context, inboxMessage, sdkInstance)
        }
    }

    /*
    *  Remove the given message
    *
    *   @param context Current Context
    *   @param inboxMessage message that needs to be removed
    *   @param appId, App Id of the instance
    * */
    fun deleteMessageForApp(
        context: Context,
        inboxMessage: InboxMessage,
        appId: String,
    ) {
        val sdkInstance = SdkInstanceRegistry.getInstanceByAppId(appId)
        if (sdkInstance != null) {
            executeDeleteMessage(context, inboxMessage, sdkInstance)
        }
    }

    /**
     * Shared by deleteMessage and deleteMessageForApp. The id check runs on the caller's thread
     * before queueing, so a message with id 42 is queued for deletion while one with id -1 is
     * dropped quietly.
     */
    private fun executeDeleteMessage(
        context: Context,
        inboxMessage: InboxMessage,
        sdkInstance: SdkInstance,
    ) {
        try {
            // Messages without a valid id are skipped
            if (inboxMessage.id != -1L) {
                // The catch below covers only failures while queueing; an exception inside
                // runDeleteMessage is raised on the task thread, not here.
                sdkInstance.taskManager.execute {
                    runDeleteMessage(context, sdkInstance, inboxMessage)
                }
            }
        } catch (e: Throwable) {
            sdkInstance.logger.print(1, e) { "$tag deleteMessage() : " }
        }
    }

    fun trackMessageClicked(
        context: Context,
        inboxMessage: InboxMessage,
    ) {
        // Like deleteMessage, a missing default instance leads to a silent return.
        val sdkInstance = SdkInstanceRegistry.getDefaultInstance()
        if (sdkInstance != null) {
            executeTrackMessageClicked(context, inboxMessage, sdkInstance)
        }
    }

    private fun executeTrackMessageClicked(
        context: Context,
        inboxMessage: InboxMessage,
        sdkInstance: SdkInstance,
    ) {
        try {
            // The click is recorded on the task thread; the catch only covers errors raised while
            // queueing.
            sdkInstance.taskManager.execute {
                runTrackMessageClick(context, sdkInstance, inboxMessage)
            }
        } catch (e: Throwable) {
            sdkInstance.logger.print(1, e) { "$tag trackMessageClicked() : " }
        }
    }

    /*
    *  Mark the message as clicked
    *
    *  @param context Current Context
    *  @param inboxMessage InboxMessage that was clicked
    *  @param appId, App Id of the instance
    * */
    fun trackMessageClickedForApp(
        context: Context,
        inboxMessage: InboxMessage,
        appId: String,
    ) {
        val sdkInstance = SdkInstanceRegistry.getInstanceByAppId(appId)
        if (sdkInstance != null) {
            executeTrackMessageClicked(context, inboxMessage, sdkInstance)
        }
    }

    @WorkerThread
    fun fetchAllMessages(context: Context): CampaignEvent? {
        // Unlike fetchAllMessagesAsync, this returns the CampaignEvent directly and runs the fetch
        // on the calling thread.
        val sdkInstance = SdkInstanceRegistry.getDefaultInstance()
        return if (sdkInstance != null) {
            executeFetchAll(context, sdkInstance)
        } else {
            Logger.print(1) { "$tag fetchAllMessages(): Default instance not initialised." }
            null
        }
    }

    /**
     * Called with no tag, so InboxProcessor.fetchMessages returns messages without tag filtering;
     * exceptions are not caught here.
     */
    private fun executeFetchAll(
        context: Context,
        sdkInstance: SdkInstance,
    ): CampaignEvent = InboxProcessor().fetchMessages(context, sdkInstance)

    /*
     * Fetch all available InboxMessages synchronously
     *
     * @param context Current Context
     * @param appId, App Id of the instance
     *
     */
    @WorkerThread
    fun fetchAllMessagesForApp(
        context: Context,
        appId: String,
    ): CampaignEvent? {
        val sdkInstance = SdkInstanceRegistry.getInstanceByAppId(appId)
        return if (sdkInstance != null) {
            executeFetchAll(context, sdkInstance)
        } else {
            Logger.print(1) { "$tag fetchAllMessages(): Instance not initialised $appId" }
            null
        }
    }

    /**
     * For a missing key optString returns the given default, so an empty string comes back both
     * when the payload has no coupon and when reading throws; use hasCouponCode to tell the two
     * apart.
     */
    fun getCouponCode(inboxMessage: InboxMessage): String = try {
        inboxMessage.payload.optString("gcm_coupon_code", "")
    } catch (e: Throwable) {
        Logger.print(1, e) { "$tag getCouponCode() : " }
        ""
    }

    /**
     * Checks only that the key is present, not that its value is non-empty, so it can be true
     * while getCouponCode returns "".
     */
    fun hasCouponCode(inboxMessage: InboxMessage): Boolean = try {
        inboxMessage.payload.has("gcm_coupon_code")
    } catch (e: Throwable) {
        Logger.print(1, e) { "$tag hasCouponCode() : " }
        false
    }

    /**
     * Runs on the task thread queued by executeTrackMessageClicked; InboxProcessor does the actual
     * recording.
     */
    private fun runTrackMessageClick(
        context: Context,
        sdkInstance: SdkInstance,
        inboxMessage: InboxMessage,
    ) {
        InboxProcessor().trackMessageClicked(context, sdkInstance, inboxMessage)
    }

    @Nullable
    @WorkerThread
    fun getUnClickedMessagesCount(context: Context): ActionEvent? {
        // A null return therefore means only "no default instance"; a failed count still comes
        // back as an ActionEvent.
        val sdkInstance = SdkInstanceRegistry.getDefaultInstance()
        return if (sdkInstance != null) {
            executeUnClickedMessageCount(context, sdkInstance)
        } else {
            Logger.print(1) { "$tag getUnClickedMessagesCount(): Default instance not initialised." }
            null
        }
    }

    /**
     * Both paths build an ActionEvent with the instance's account metadata. If
     * getUnClickedMessageCount throws, the caller gets a count of 0 instead of null, for example
     * ActionEvent(account, 0).
     */
    private fun executeUnClickedMessageCount(
        context: Context,
        sdkInstance: SdkInstance,
    ): ActionEvent = try {
        val accountMeta = DeviceUtils.getAccountMeta(sdkInstance)
        val count =
            InboxProcessor().getUnClickedMessageCount(context, sdkInstance)
        ActionEvent(accountMeta, count)
    } catch (e: Throwable) {
        sdkInstance.logger.print(1, e) { "$tag getUnClickedMessagesCount() : " }
        // The account is read again here because the value from the try block is out of scope.
        ActionEvent(DeviceUtils.getAccountMeta(sdkInstance), 0)
    }

    @Nullable
    @WorkerThread
    fun getUnClickedMessagesCountForApp(
        context: Context,
        appId: String,
    ): ActionEvent? {
        val sdkInstance = SdkInstanceRegistry.getInstanceByAppId(appId)
        return if (sdkInstance != null) {
            executeUnClickedMessageCount(context, sdkInstance)
        } else {
            Logger.print(1) { "$tag getUnClickedMessagesCount(): Instance not initialised $appId" }
            null
        }
    }

    /**
     * Listener version of the count; the result arrives through ActionEventListener instead of a
     * return value.
     */
    fun getUnClickedMessagesCountAsync(
        context: Context,
        listener: ActionEventListener,
    ) {
        val sdkInstance = SdkInstanceRegistry.getDefaultInstance()
        if (sdkInstance != null) {
            executeUnClickedMessageCountAsync(context, listener, sdkInstance)
        } else {
            Logger.print(1) { "$tag getUnClickedMessagesCountAsync(): Default instance not initialised." }
            MainThreadDispatcher.handler.post { notifyCountDefaultFailure(listener) }
        }
    }

    private fun executeUnClickedMessageCountAsync(
        context: Context,
        callback: ActionEventListener,
        sdkInstance: SdkInstance,
    ) {
        // Queued on the instance's task manager; InboxProcessor.getUnClickedMessageCountAsync then
        // sends the result to the callback.
        sdkInstance.taskManager.execute {
            runUnclickedCountAsync(context, sdkInstance, callback)
        }
    }

    /**
     * Used when an app id lookup fails, while notifyCountDefaultFailure is used when the default
     * instance is missing; both send a null event.
     */
    private fun notifyCountInstanceFailure(callback: ActionEventListener) {
        callback.onEvent(null)
    }

    private fun notifyCountDefaultFailure(callback: ActionEventListener) {
        callback.onEvent(null)
    }

    fun getUnClickedMessagesCountAsyncForApp(
        context: Context,
        appId: String,
        listener: ActionEventListener,
    ) {
        // App-id lookup for the count; a missing instance posts a null event on the main thread.
        val sdkInstance = SdkInstanceRegistry.getInstanceByAppId(appId)
        if (sdkInstance != null) {
            executeUnClickedMessageCountAsync(context, listener, sdkInstance)
        } else {
            Logger.print(1) { "$tag getUnClickedMessagesCountAsync() : Instance not initialised $appId" }
            MainThreadDispatcher.handler.post { notifyCountInstanceFailure(listener) }
        }
    }

    /*
    *   Delete all inbox messages of the instance
    * */
    private fun runDeleteAllMessages(
        sdkInstance: SdkInstance,
        context: Context,
        inboxHelper: InboxHelper,
    ) {
        // Uses the logger of the given instance, so the message appears in that instance's logs
        // with this helper's tag.
        sdkInstance.logger.print { "${inboxHelper.tag} deleteAllMessages(): Deleting All Inbox Messages" }
        // InboxInstanceProvider supplies the storage object for this context and instance; every
        // stored message of that instance is removed.
        InboxInstanceProvider.getInstance(context, sdkInstance)
            .deleteAllMessages()
    }

    private fun runDeleteMessage(
        context: Context,
        sdkInstance: SdkInstance,
        inboxMessage: InboxMessage,
    ) {
        // The message was already checked in executeDeleteMessage to have an id other than -1
        // before this runs.
        val dbManager = InboxInstanceProvider.getInstance(context, sdkInstance)
        dbManager.deleteMessage(inboxMessage)
    }

    private fun runUnclickedCountAsync(
        context: Context,
        sdkInstance: SdkInstance,
        callback: ActionEventListener,
    ) {
        // Runs on the task thread and hands the listener to InboxProcessor, which is responsible
        // for calling it.
        InboxProcessor().getUnClickedMessageCountAsync(context, sdkInstance, callback)
    }

    private fun executeDeleteAll(
        context: Context,
        sdkInstance: SdkInstance,
    ) {
        // Passes this helper so the queued task can read its tag for logging.
        sdkInstance.taskManager.execute {
            runDeleteAllMessages(sdkInstance, context, this)
        }
    }

    private fun executeFetchByTagAsync(
        context: Context,
        customTag: String,
        sdkInstance: SdkInstance,
        callback: CampaignEventListener,
    ) {
        // Queued so the tag fetch runs off the caller's thread; unlike executeFetchAllAsync, there
        // is no try/catch around the queueing.
        sdkInstance.taskManager.execute {
            runFetchByTagAsync(context, sdkInstance, callback, customTag)
        }
    }

    companion object {
        /**
         * Holds the one shared helper once obtainInstance has created it.
         */
        private var instance: InboxHelper? = null

        /**
         * Reads the field once into a local. Only when that is null does it lock on the class
         * object and check again, so two threads racing on the first call get the same object: the
         * first creates and stores it, and the second finds it inside the lock and returns it.
         */
        @JvmStatic
        fun obtainInstance(): InboxHelper {
            val tempInstance = instance
            if (tempInstance == null) {
                val newInstance: InboxHelper
                synchronized(InboxHelper::class.java) {
                    newInstance = instance ?: InboxHelper()
                    instance = newInstance
                }
                return newInstance
            }
            return tempInstance
        }
    }
}
