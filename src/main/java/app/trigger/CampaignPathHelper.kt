package app.trigger

import app.device.TimeUtils
import app.sdk.SdkInstance
import app.sync.CampaignPathNode
import app.sync.CampaignPayload
import app.sync.FilterStatus
import app.sync.PathNodeType
import org.json.JSONArray
import org.json.JSONObject

/**
 * Builds a campaign's path from its trigger JSON, marks events on it and stores it as JSON.
 *
 * A path is the list of primary nodes, one per filter of `primary_condition.included_filters`; the
 * last primary node holds the secondary nodes (the filters of `secondary_condition`) in nextNodes.
 */
internal class CampaignPathHelper(private val sdkInstance: SdkInstance) {

    fun buildPath(trigger: JSONObject): MutableList<CampaignPathNode> {
        val path = buildNodes(trigger.optJSONObject(TriggerKeys.PRIMARY_CONDITION), PathNodeType.PRIMARY)
        path.lastOrNull()?.nextNodes?.addAll(
            buildNodes(trigger.optJSONObject(TriggerKeys.SECONDARY_CONDITION), PathNodeType.SECONDARY)
        )
        return path
    }

    private fun buildNodes(condition: JSONObject?, type: PathNodeType): MutableList<CampaignPathNode> {
        val group = condition?.optJSONObject(TriggerKeys.INCLUDED_FILTERS) ?: return mutableListOf()
        val operator = group.optString(TriggerKeys.FILTER_OPERATOR, TriggerKeys.AND)
        val filters = group.optJSONArray(TriggerKeys.FILTERS) ?: JSONArray()
        return (0 until filters.length()).map {
            val filter = filters.getJSONObject(it)
            CampaignPathNode(
                filter.getString(TriggerKeys.ACTION_NAME),
                type,
                TriggerUtils.getFilterStatus(filter),
                filter.optJSONObject(TriggerKeys.ATTRIBUTES),
                operator
            )
        }.toMutableList()
    }

    /**
     * Unmarks the nodes and every node after them.
     */
    fun resetPathTimes(nodes: List<CampaignPathNode>) {
        nodes.forEach {
            it.hasNodeMatched = false
            it.matchedTime = -1L
            resetPathTimes(it.nextNodes)
        }
    }

    /**
     * Records the time of the event on the primary nodes it marked.
     */
    fun addEventToPath(path: List<CampaignPathNode>, payload: CampaignPayload) {
        path.filter { it.nodeId == payload.eventName && it.hasNodeMatched }
            .forEach { it.matchedTime = TimeUtils.getCurrentTimeMillis() }
    }

    fun containsHasNotExecutedEvent(path: List<CampaignPathNode>): Boolean =
        path.any { it.filterStatus == FilterStatus.HAS_NOT_EXECUTED || containsHasNotExecutedEvent(it.nextNodes) }

    /**
     * Marks the primary nodes of the event whose condition holds. Returns whether a node was marked
     * and whether the event reached a node whose condition did not hold.
     */
    fun evaluateForPrimary(path: List<CampaignPathNode>, payload: CampaignPayload): Pair<Boolean, Boolean> =
        markNodes(path, payload)

    /**
     * As [evaluateForPrimary], for the secondary nodes; they count only once the primary condition
     * is met.
     */
    fun evaluateForSecondary(path: List<CampaignPathNode>, payload: CampaignPayload): Pair<Boolean, Boolean> {
        if (!CampaignPathEvaluator(sdkInstance).areNodesSatisfied(path, false)) return Pair(false, false)
        return markNodes(path.lastOrNull()?.nextNodes ?: emptyList(), payload)
    }

    private fun markNodes(nodes: List<CampaignPathNode>, payload: CampaignPayload): Pair<Boolean, Boolean> {
        var isMarked = false
        var hasFailedCondition = false
        val alteDor = AlteDor(sdkInstance)
        nodes.filter { it.nodeId == payload.eventName }.forEach {
            if (alteDor.evaluateEnrichedEvent(payload, it.nodeId, it.conditionAttributes)) {
                it.hasNodeMatched = true
                isMarked = true
            } else {
                hasFailedCondition = true
            }
        }
        return Pair(isMarked, hasFailedCondition)
    }

    fun pathToJson(path: List<CampaignPathNode>): JSONObject = JSONObject().put("nodes", nodesToJson(path))

    private fun nodesToJson(nodes: List<CampaignPathNode>): JSONArray = JSONArray().apply {
        nodes.forEach {
            put(
                JSONObject()
                    .put("node_id", it.nodeId)
                    .put("type", it.type.name)
                    .put("filter_status", it.filterStatus.name)
                    .put("condition", it.conditionAttributes)
                    .put("filter_operator", it.filterOperator)
                    .put("matched", it.hasNodeMatched)
                    .put("matched_time", it.matchedTime)
                    .put("next_nodes", nodesToJson(it.nextNodes))
            )
        }
    }

    fun pathFromJson(json: JSONObject): MutableList<CampaignPathNode> = nodesFromJson(json.getJSONArray("nodes"))

    private fun nodesFromJson(array: JSONArray): MutableList<CampaignPathNode> = (0 until array.length()).map {
        val node = array.getJSONObject(it)
        CampaignPathNode(
            node.getString("node_id"),
            PathNodeType.valueOf(node.getString("type")),
            FilterStatus.valueOf(node.getString("filter_status")),
            node.optJSONObject("condition"),
            node.getString("filter_operator"),
            nodesFromJson(node.getJSONArray("next_nodes"))
        ).apply {
            hasNodeMatched = node.getBoolean("matched")
            matchedTime = node.getLong("matched_time")
        }
    }.toMutableList()
}
