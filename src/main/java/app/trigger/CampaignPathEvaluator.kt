package app.trigger

import app.sdk.SdkInstance
import app.sync.CampaignPathNode
import app.sync.EvaluationTriggerPoint
import app.sync.FilterStatus

/**
 * Tells whether a campaign path is complete: its primary condition is met and so is its secondary
 * condition, if it has one.
 */
internal class CampaignPathEvaluator(private val sdkInstance: SdkInstance) {

    private val tag = "AlteDor_2.1.1_CampaignPathEvaluator"

    fun isPathCompleted(triggerPoint: EvaluationTriggerPoint, path: List<CampaignPathNode>): Boolean {
        val isScheduledCheck = triggerPoint == EvaluationTriggerPoint.SCHEDULED_JOB
        val secondaryNodes = path.lastOrNull()?.nextNodes ?: emptyList()
        val isCompleted = areNodesSatisfied(path, isScheduledCheck) &&
            (secondaryNodes.isEmpty() || areNodesSatisfied(secondaryNodes, isScheduledCheck))
        sdkInstance.logger.log { "$tag isPathCompleted() : $triggerPoint, $isCompleted" }
        return isCompleted
    }

    /**
     * A node whose event must happen is satisfied once matched; one whose event must not happen is
     * satisfied only at the scheduled check after the wait period, if its event did not happen.
     * The nodes combine by their filter operator; an empty list is not satisfied.
     */
    fun areNodesSatisfied(nodes: List<CampaignPathNode>, isScheduledCheck: Boolean): Boolean {
        if (nodes.isEmpty()) return false
        val satisfied = nodes.map {
            if (it.filterStatus == FilterStatus.HAS_EXECUTED) it.hasNodeMatched else isScheduledCheck && !it.hasNodeMatched
        }
        return if (nodes.first().filterOperator == TriggerKeys.OR) satisfied.any { it } else satisfied.all { it }
    }
}
