package garbeto

import android.content.Context
import android.os.Bundle
import app.sdk.SdkInstance
import model.MetaData
import model.RegistrationState

/**
 * The push module's entry to rich-push templates.
 */
internal object TemplateHandler {

    fun buildTemplate(context: Context, metaData: MetaData, sdkInstance: SdkInstance): RegistrationState =
        RegistrationState(isCollapseSuccessful = false, hasRenderBackup = false)

    fun onNotificationDismissed(context: Context, payload: Bundle, sdkInstance: SdkInstance) {}

    fun cancelTemplateAlarms(context: Context, sdkInstance: SdkInstance, payload: Bundle) {}
}
