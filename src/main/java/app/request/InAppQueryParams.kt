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

/** An identity change's state holds the user's whole identifiers as stored, the uid among them. */
internal fun queryParamsFromUserState(userStateData: UserStateData): JSONObject =
    userStateData.data.getMapOrNull<String, String>("identities").let { queryParamsFrom(it?.get("uid"), it, null) }
