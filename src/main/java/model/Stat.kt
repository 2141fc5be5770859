package model

import org.json.JSONObject

/**
 * One upload of in-app delivery stats: the counts by campaign and stage, sent under [batchId].
 */
data class Stat(val name: String, val type: Int, val batchId: String, val payload: JSONObject)
