package app.sync

import org.json.JSONObject

/**
 * One event of a campaign path: the event name ([nodeId]), the condition on its attributes, and
 * whether it was matched. [filterOperator] ("and" or "or") tells whether every node of its
 * condition must match or one. The last primary node holds the secondary nodes in [nextNodes].
 */
class CampaignPathNode(
    val nodeId: String,
    val type: PathNodeType,
    val filterStatus: FilterStatus,
    val conditionAttributes: JSONObject?,
    val filterOperator: String,
    val nextNodes: MutableList<CampaignPathNode> = mutableListOf(),
) {
    var hasNodeMatched: Boolean = false

    /**
     * When the node's event was added to the path, -1 when it was not.
     */
    var matchedTime: Long = -1L

    override fun toString(): String =
        "CampaignPathNode(nodeId=$nodeId, type=$type, filterStatus=$filterStatus, hasNodeMatched=$hasNodeMatched, nextNodes=$nextNodes)"
}
