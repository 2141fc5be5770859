/*
 * Wraps the instance's device identifiers, read from MetaDataProvider, into a new CardStats on
 * each call.
 */
package filter

import android.content.Context
import app.sdk.SdkInstance
import core.device.MetaDataProvider
import stats.CardStats

object AttributePayloadBuilder {
    fun create(context: Context, sdkInstance: SdkInstance): CardStats =
        CardStats(MetaDataProvider.getDeviceIdentifiers(context, sdkInstance))
}
