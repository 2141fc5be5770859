/*
 * Backs a debugger screen with LiveData for the status, the debugger info, the push token and the
 * user unique id, all fed from a DebuggerRepository. Each action is queued on
 * sdkInstance.taskManager. Each task writes or clears repository data, then publishes with
 * postValue, which LiveData allows from any thread. Enabling and extending both build a
 * DebuggerInfo that expires two hours ahead. Errors are logged and swallowed.
 */
package debugger

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.device.TimeUtils
import app.log.LogUtil
import model.DebuggerInfo
import app.sdk.SdkInstance
import debugger.model.DebuggerStatus
import debugger.repository.DebuggerRepository
import java.util.UUID

internal class DebuggerViewModel(
    logLevel: Int,
    sdkInstance: SdkInstance,
    repository: DebuggerRepository
): ViewModel() {

    private val tag = "SDKDebugger_2.0.0_DebuggerViewModel"

    private val logLevel: Int
    private val sdkInstance: SdkInstance
    private val repository: DebuggerRepository

    /**
     * Starts as LOADING and stays there if initTask fails before any status is posted.
     */
    private val debuggerStatus = MutableLiveData(DebuggerStatus.LOADING)
    private val debuggerInfo = MutableLiveData<DebuggerInfo>()
    private val pushToken = MutableLiveData<String>()
    private val userUniqueId = MutableLiveData<String>()

    /**
     * The fields are assigned before init() because the queued task reads repository, sdkInstance
     * and logLevel.
     */
    init {
        this.logLevel = logLevel
        this.sdkInstance = sdkInstance
        this.repository = repository
        init()
    }

    fun getDebuggerInfo(): LiveData<DebuggerInfo> = debuggerInfo

    fun getDebuggerStatus(): LiveData<DebuggerStatus> = debuggerStatus

    fun getPushToken(): LiveData<String> = pushToken

    fun getUserUniqueId(): LiveData<String> = userUniqueId

    private fun init() {
        sdkInstance.taskManager.execute {
            initTask()
        }
    }

    private fun initTask() {
        try {
            sdkInstance.logger.logWithData( data = { "$tag init(): " })
            // If shouldLogDebugger accepts the stored info at the current time, ENABLED is posted
            // at once; otherwise a fresh session is queued with the constructor's logLevel.
            val debuggerInfo = repository.getDebuggerInfo()
            if (LogUtil.shouldLogDebugger(
                    debuggerInfo, TimeUtils.getCurrentTimeMillis())) {
                debuggerStatus.postValue(DebuggerStatus.ENABLED)
            } else enableDebugger(logLevel)

            // The loaded info is posted in both branches, along with the token and the id read
            // from the repository.
            this.debuggerInfo.postValue(debuggerInfo)
            pushToken.postValue(repository.getPushToken())
            userUniqueId.postValue(repository.getUserUniqueId())
        } catch (throwable: Throwable) {
            sdkInstance.logger.logWithData(1, throwable, data = { "$tag init(): " })
        }
    }

    fun enableDebugger(logLevel: Int) {
        sdkInstance.taskManager.execute {
            enableDebuggerTask(logLevel)
        }
    }

    /**
     * The expiry is now plus 7,200,000 ms, so a current time of 1,000 gives 7,201,000.
     */
    private fun enableDebuggerTask(logLevel: Int) {
        try {
            sdkInstance.logger.logWithData( data = { "$tag enableDebuggerLogs(): logLevel = $logLevel" })
            // the debugger stays active for two hours
            val newDebuggerInfo = DebuggerInfo(
                logLevel = logLevel,
                isDebuggerActive = true,
                debuggerExpiryTime = TimeUtils.getCurrentTimeMillis() + 7200000L
            )
            // Both values are stored and applyChanges is called before anything is posted, so
            // observers see ENABLED only after these repository calls return.
            repository.storeSessionId(generateSessionId())
            repository.storeDebuggerInfo(newDebuggerInfo)
            repository.applyChanges()
            debuggerInfo.postValue(newDebuggerInfo)
            debuggerStatus.postValue(DebuggerStatus.ENABLED)
        } catch (throwable: Throwable) {
            sdkInstance.logger.logWithData(1, throwable, data = { "$tag enableDebuggerLogs(): " })
        }
    }

    fun disableDebugger() {
        sdkInstance.taskManager.execute {
            disableDebuggerTask()
        }
    }

    private fun disableDebuggerTask() {
        try {
            sdkInstance.logger.logWithData( data = { "$tag disableDebuggerLogs(): " })
            val disabledDebuggerInfo = DebuggerInfo.default()
            repository.removeDebuggerInfo()
            repository.removeSessionId()
            debuggerInfo.postValue(disabledDebuggerInfo)
            debuggerStatus.postValue(DebuggerStatus.DISABLED)
        } catch (throwable: Throwable) {
            sdkInstance.logger.logWithData(1, throwable, data = { "$tag disableDebuggerLogs(): " })
        }
    }

    fun updateDebuggerExpiry(logLevel: Int) {
        sdkInstance.taskManager.execute {
            updateDebuggerExpiryTask(logLevel)
        }
    }

    private fun updateDebuggerExpiryTask(logLevel: Int) {
        try {
            sdkInstance.logger.logWithData( data = { "$tag updateDebuggerExpiry(): " })
            // the debugger stays active for two hours
            val newDebuggerInfo = DebuggerInfo(
                logLevel = logLevel,
                isDebuggerActive = true,
                debuggerExpiryTime = TimeUtils.getCurrentTimeMillis() + 7200000L
            )
            // postValue applies later on the main thread, so value may still hold the previous
            // info; the repository is written only when it is non-null.
            debuggerInfo.postValue(newDebuggerInfo)
            debuggerInfo.value?.let {
                repository.storeDebuggerInfo(newDebuggerInfo)
                repository.storeSessionId(generateSessionId())
            }
        } catch (throwable: Throwable) {
            sdkInstance.logger.logWithData(1, throwable, data = { "$tag updateDebuggerExpiry(): " })
        }
    }

    private fun generateSessionId(): String {
        // Joins the current millis, a hyphen and a random 36-character UUID, such as "12345-" plus
        // the UUID, so ids made in the same millisecond still differ.
        return TimeUtils.getCurrentTimeMillis().toString() + "-" + UUID.randomUUID().toString()
    }
}
