/*
 * Declares the calls an in-app module implementation answers: setup with its context and instance,
 * activity lifecycle callbacks, push payloads and SDK actions, data sync, reset and clearing, and
 * a database migration step.
 */
package app.inapp3

import android.app.Activity
import android.content.Context
import android.os.Bundle
import app.sdk.Event
import app.sdk.ModuleInfo
import app.sdk.SdkInstance
import constants.DbAdapter

/**
 * The in-app module as the SDK core calls it.
 */
interface InAppHandler {

    fun initialise(context: Context, sdkInstance: SdkInstance)

    fun getModuleInfo(): List<ModuleInfo>

    fun onActivityCreated(activity: Activity)

    fun onActivityStarted(activity: Activity)

    fun onActivityResumed(activity: Activity)

    fun onActivityPaused(activity: Activity)

    fun onActivityStopped(activity: Activity)

    fun setupOnAppForeground(context: Context)

    fun handlePushPayload(context: Context, sdkInstance: SdkInstance, pushPayload: Bundle)

    fun handleSdkAction(context: Context, sdkInstance: SdkInstance, action: Event)

    fun syncData(context: Context, sdkInstance: SdkInstance)

    fun syncAndResetData(context: Context, sdkInstance: SdkInstance)

    fun clearData(context: Context, sdkInstance: SdkInstance)

    /**
     * Receives both sides of a migration: the unencrypted and the encrypted instance, each with
     * its database adapter.
     */
    fun onDatabaseMigration(
        context: Context,
        unencryptedSdkInstance: SdkInstance,
        encryptedSdkInstance: SdkInstance,
        unencryptedDbAdapter: DbAdapter,
        encryptedDbAdapter: DbAdapter
    )
}
