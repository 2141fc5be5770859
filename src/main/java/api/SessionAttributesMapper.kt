/*
 * Converts InSessionAttributes to an org.json JSONObject by encoding it to a string with kotlinx's
 * default Json, then parsing that string.
 */
package api

import app.sdk.InSessionAttributes
import kotlinx.serialization.json.Json
import org.json.JSONObject

class SessionAttributesMapper {

    fun toJsonObject(inSessionAttributes: InSessionAttributes): JSONObject {
        val json = Json.encodeToString(
            InSessionAttributes.serializer(),
            inSessionAttributes
        )
        return JSONObject(json)
    }
}
