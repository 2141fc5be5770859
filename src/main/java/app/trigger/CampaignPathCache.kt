package app.trigger

import app.sdk.Event
import app.sdk.SdkInstance
import app.sync.CampaignPathInfo
import app.sync.CampaignPathNode
import app.sync.EvaluationTriggerPoint
import app.sync.PathNodeType
import app.sync.SyncHandler
import java.util.Stack

/**
 * Class to provide caching support for campaign paths. This cached data will be used to process
 * any trigger events.
 *
 */
internal class CampaignPathCache(val sdkInstance: SdkInstance, val listener: SyncHandler) {

    private val tag = "AlteDor_2.1.1_CampaignModuleCache"

    /**
     * A map [primaryCampaignIds] containing a list of primary campaign ids corresponding
     * to each primary event name.
     *
     * The key of this map denotes event name for primary trigger and values contain a
     * list containing primary campaign ids.
     *
     * Example: to fetch primary campaigns for
     * the event name 'moe_test_alpha' use [primaryCampaignIds]["moe_test_alpha"]
     */
    val primaryCampaignIds = mutableMapOf<String, MutableSet<String>>()

    /**
     * A map [secondaryCampaignIds] containing a list of secondary campaign ids corresponding
     * to each secondary event name.
     *
     * The key of this map denotes event name for secondary trigger and values contain a
     * list containing secondary campaign ids.
     *
     * Example: to fetch secondary campaigns for
     * the event name 'moe_test_alpha' use [secondaryCampaignIds]["moe_test_alpha"]
     */
    val secondaryCampaignIds = mutableMapOf<String, MutableSet<String>>()

    /**
     * A map [campaignPaths] containing campaign path info.
     *
     * The key of this map denotes campaign id and values contain a
     * CampaignPathInfo corresponding to each campaignId.
     *
     * Example: to fetch campaignPathInfo for
     * the campaign id 'moe_test_alpha' use [campaignPaths]["moe_test_alpha"].
     */
    val campaignPaths = mutableMapOf<String, CampaignPathInfo>()
    val events = mutableSetOf<Event>()
    val campaignData = mutableMapOf<String, EvaluationTriggerPoint>()
    var isDirty = false

    /**
     * Performs pre-processing for the supplied [campaignPathInfo] and caches it with
     * following data stored:
     *          - primary event names
     *              @see [primaryCampaignIds]
     *          - secondary event names
     *              @see [secondaryCampaignIds]
     *          - the [campaignPathInfo] itself
     *              @see [campaignPaths]
     *              @see [CampaignPathInfo]
     */
    fun cacheCampaignPath(campaignPathInfo: CampaignPathInfo) {
        sdkInstance.logger.verbose { "$tag addCacheForCampaignPath() : ${campaignPathInfo.campaignId}" }
        // Iterative depth-first walk with an explicit stack, so deep path trees do not grow the
        // call stack.
        val stack: Stack<CampaignPathNode> = Stack()
        stack.addAll(campaignPathInfo.path)
        while (stack.isNotEmpty()) {
            val node = stack.pop()
            when (node.type) {
                PathNodeType.PRIMARY -> {
                    // Sets keep each campaign id once per event name, even when an event name
                    // appears at several nodes or the same path is cached again. Example: campaign
                    // c1 with primary node a and secondary nodes b and a gives primary a={c1},
                    // secondary a={c1}, secondary b={c1}.
                    val campaignIds = primaryCampaignIds[node.nodeId] ?: mutableSetOf()
                    campaignIds.add(campaignPathInfo.campaignId)
                    primaryCampaignIds[node.nodeId] = campaignIds
                }
                PathNodeType.SECONDARY -> {
                    val campaignIds = secondaryCampaignIds[node.nodeId] ?: mutableSetOf()
                    campaignIds.add(campaignPathInfo.campaignId)
                    secondaryCampaignIds[node.nodeId] = campaignIds
                }
            }
            // Children are pushed after the parent is indexed, so every node below the roots is
            // visited and indexed too.
            stack.addAll(node.nextNodes)
        }
        // Stored after the walk. A later call with the same campaign id replaces this entry but
        // only adds to the event maps.
        campaignPaths[campaignPathInfo.campaignId] = campaignPathInfo
    }

    /**
     * This method will remove specific [campaignId] from in-memory cache.
     */
    fun removeCampaign(campaignId: String) {
        sdkInstance.logger.verbose { "$tag removeCampaignFromCache() : $campaignId" }
        // The campaign id is removed from every event's set. Event names whose set becomes empty
        // stay as keys with empty sets.
        primaryCampaignIds.forEach { it.value.remove(campaignId) }
        secondaryCampaignIds.forEach { it.value.remove(campaignId) }
        campaignPaths.remove(campaignId)
    }
}
