package app.sdk

import app.async.AsyncHandler
import app.config.DatabaseManager
import app.config.RemoteConfig
import app.log.LogcatAdapter
import app.log.Logger
import app.threading.ThreadFactoryProvider
import app.threading.ThreadNameBuilder

/**
 * One initialised SDK instance: its identity ([instanceMeta]; enabledFlag marks the default
 * instance), the init config the app gave ([config]), the config the server gave
 * ([remoteConfig]), its logger and its task handler.
 */
class SdkInstance(
    val instanceMeta: InstanceConfig,
    val config: DatabaseManager,
    @Volatile var remoteConfig: RemoteConfig
) {

    val logger: Logger = Logger.forTagSubTagAdapters(
        "Sdk", instanceMeta.instanceId, setOf(LogcatAdapter(config.logConfig))
    )

    val taskManager: TaskHandler = TaskHandler(
        AsyncHandler(ThreadFactoryProvider.create(ThreadNameBuilder.build("SdkTasks", instanceMeta.instanceId)))
    )
}
