/*
 * Builds a new JSON object for the current user. It holds the unique id under
 * USER_ATTRIBUTE_UNIQUE_ID when there is one, then each identity under its own key; a null lookup
 * adds nothing.
 */
package userattributes

import android.content.Context
import app.sdk.SdkInstance
import core.device.MetaDataProvider
import org.json.JSONObject

/**
 * The user's attributes sent with payload requests for personalised content.
 */
internal object AttributeType {
    fun getCurrentUserAttributes(context: Context, sdkInstance: SdkInstance): JSONObject = JSONObject().apply {
        MetaDataProvider.getUserUid(context, sdkInstance)?.let { put("USER_ATTRIBUTE_UNIQUE_ID", it) }
        MetaDataProvider.getUserIdentities(context, sdkInstance)?.forEach { put(it.key, it.value) }
    }
}
