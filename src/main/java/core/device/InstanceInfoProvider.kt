/*
 * Builds the in-session attributes for the current visit: the visit type, the current day name and
 * hour, and the "source" entry of the stored session. The visit type is NEW when the dismiss
 * checker reports the context as eligible, and RETURNING otherwise.
 */
package core.device

import android.content.Context
import app.device.TimeUtils
import app.sdk.InSessionAttributes
import app.sdk.SdkInstance
import app.sdk.VisitType
import storage.DismissConfig

internal class InstanceInfoProvider(val sdkInstance: SdkInstance) {

    fun createInstanceInfo(context: Context): InSessionAttributes {
        val instanceType = getVisitType(context)
        val dayOfWeek = TimeUtils.getCurrentDayName()
        val hourOfDay = TimeUtils.getCurrentHour()
        // Null when there is no session or it came from no campaign.
        val source = AnalyticsController.getStorageController(context, sdkInstance).getSession()?.source?.get("source")
        return InSessionAttributes(instanceType, dayOfWeek, hourOfDay, source)
    }

    fun getVisitType(context: Context): VisitType {
        val dismissChecker = DismissConfig.getDismissChecker()
        return if (dismissChecker.isEligible(context)) VisitType.NEW else VisitType.RETURNING
    }
}
