package attributes

import org.json.JSONObject

/**
 * The identities a test campaign was sent for, by attribute name.
 */
fun parseCidAttributes(json: JSONObject): Map<String, String> =
    json.keys().asSequence().associateWith { json.getString(it) }
