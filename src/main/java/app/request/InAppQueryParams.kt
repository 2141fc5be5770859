package app.request

import org.json.JSONObject
import user.state.UserStateData

/**
 * The user's uid and identities as the query params of a meta sync; [extra] is added as is.
 */
fun queryParamsFrom(uid: String?, identities: Map<String, String>?, extra: JSONObject?): JSONObject = JSONObject()
    .put("uid", uid)
    .put("identities", identities?.let { JSONObject(it as Map<*, *>) })
    .also { params -> extra?.keys()?.forEach { params.put(it, extra.get(it)) } }

internal fun queryParamsFromUserState(userStateData: UserStateData): JSONObject =
    queryParamsFrom(userStateData.data.getStringOrNull("uid"), userStateData.data.getMapOrNull<String, String>("identities"), null)
