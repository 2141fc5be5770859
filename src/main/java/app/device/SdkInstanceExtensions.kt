package app.device

import android.content.Context
import app.sdk.SdkInstance
import core.device.AnalyticsController
import core.device.LocalRepository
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
internal fun SdkInstance.getController() = AnalyticsController.getLocalRepository(this)

/**
 * Needs a Context in addition to the instance because AnalyticsController.getStorageController
 * takes both.
 */
internal fun SdkInstance.getUserStorage(context: Context) =
    AnalyticsController.getStorageController(context, this)
