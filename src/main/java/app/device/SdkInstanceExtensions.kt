package app.device

import android.content.Context
import app.sdk.SdkInstance
import core.device.AnalyticsController
import core.device.LocalRepository
import state.SdkState
import storage.MetaRegistry

/**
 * This function returns the [MetaRegistry] for the input SDK instance.
 *
 * @receiver [SdkInstance]
 * @return [MetaRegistry]
 */
internal fun SdkInstance.getStorage() = AnalyticsController.getMetaRegistry(this)

/**
 * This function returns the [LocalRepository] for the input SDK instance.
 *
 * @receiver [SdkInstance]
 * @return [LocalRepository]
 */
internal fun SdkInstance.getController(context: Context) = AnalyticsController.getStorageController(context, this)

/**
 * Needs a Context in addition to the instance because AnalyticsController.getStorageController
 * takes both.
 */
internal fun getUserStorage(sdkInstance: SdkInstance, context: Context) =
    AnalyticsController.getStorageController(context, sdkInstance)

/**
 * True while the app lets the instance track and the server has not turned the app off.
 */
internal fun SdkInstance.isEnabled(): Boolean =
    AnalyticsController.getInitState(this).sdkState == SdkState.ENABLED && remoteConfig.isAppEnabled
