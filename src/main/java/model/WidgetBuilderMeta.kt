package model

import android.content.Context
import app.model.NativeCampaignPayload
import app.sdk.SdkInstance

/**
 * What the widget builders of one in-app share: the activity, the SDK instance, the payload, the
 * screen's dimensions and the display density.
 */
class WidgetBuilderMeta(
    val context: Context,
    val sdkInstance: SdkInstance,
    val payload: NativeCampaignPayload,
    val viewCreationMeta: DeviceDimensions,
    val densityScale: Float
)
