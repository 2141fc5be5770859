package segment.integration

import analytics.AnalyticsHelper
import android.app.Application
import android.content.Context
import app.log.Logger
import app.sdk.IntegrationMeta
import app.sdk.SdkInstance
import core.device.SdkInstanceRegistry
import integration.IntegrationType
import integration.IntegrationHelper
import integration.PartnerUtils
import org.json.JSONObject

/**
 * Every call resolves an instance with findSdkInstance and runs its work through execute. A
 * Throwable is logged on that instance's logger and never reaches the caller. If no instance is
 * found, only a log line is written and the call is dropped.
 */
internal class SegmentIntegrationHelper(private val context: Context) {

    private val logTag = "Core_SegmentIntegrationHelper"

    private val trackingHandler = SegmentTrackingHandler()

    /**
     * Identify the user with the provided identity and workspace id.
     * Logs a message when no SDK instance is found for the provided workspace id.
     *
     * @param identity String value to identify the user
     * @param workspaceId String optional when single instance is present
     */
    fun identifyUser(identity: String, workspaceId: String?) {
        Logger.print {
            "$logTag identifyUser() : Identity: $identity, workspaceId: $workspaceId"
        }
        // execute runs the block directly on the calling thread and does not queue a job.
        findSdkInstance(workspaceId)?.also { sdkInstance ->
            execute(sdkInstance) {
                AnalyticsHelper.setUserIdentity(context, identity, sdkInstance.instanceMeta.instanceId)
            }
        } ?: Logger.print { "$logTag execute() : SdkInstance not found for $workspaceId" }
    }

    /**
     * Track user attributes with the provided attributes and workspace id.
     * Logs a message when no SDK instance is found for the provided workspace id.
     *
     * @param userAttributes Map<String, Any> values of attributes
     * @param workspaceId String optional when single instance is present
     */
    fun trackUserAttributes(userAttributes: Map<String, Any>, workspaceId: String?) {
        Logger.print {
            "$logTag trackUserAttributes() : user attributes $userAttributes, workspaceId: $workspaceId"
        }
        // trackingHandler queues its own job, so only the submission happens on this thread.
        runOnSdkInstance(workspaceId) { sdkInstance ->
            trackingHandler.trackUserAttribute(context, sdkInstance, userAttributes)
        }
    }

    /**
     * Track user attribute with the provided name, attribute and workspace id.
     * Logs a message when no SDK instance is found for the provided workspace id.
     *
     * @param name String name of the attribute
     * @param value Any value of the attribute
     * @param workspaceId String optional when single instance is present
     */
    fun trackUserAttribute(name: String, value: Any, workspaceId: String?) {
        Logger.print {
            "$logTag trackUserAttribute() : Name: $name, value: $value, workspaceId: $workspaceId"
        }
        runOnSdkInstance(workspaceId) { sdkInstance ->
            trackingHandler.trackUserAttribute(context, sdkInstance, mapOf(name to value))
        }
    }

    /**
     * Track event with the provided eventName and properties and workspace id.
     * Logs a message when no SDK instance is found for the provided workspace id.
     *
     * @param eventName String name of the event
     * @param properties JSONObject properties of the event
     * @param workspaceId String optional when single instance is present
     */
    fun trackEvent(eventName: String, properties: JSONObject, workspaceId: String?) {
        Logger.print {
            "$logTag trackEvent() : EventName: $eventName, properties: $properties, workspaceId: $workspaceId"
        }
        runOnSdkInstance(workspaceId) { sdkInstance ->
            trackingHandler.trackEvent(context, eventName, properties, sdkInstance)
        }
    }

    /**
     * Sets the alias of the user.
     * Logs a message when no SDK instance is found for the provided workspace id.
     *
     * @param alias String alias of the user
     * @param workspaceId String optional when single instance is present
     */
    fun setAlias(alias: String, workspaceId: String?) {
        Logger.print {
            "$logTag setAlias() : Alias : $alias, WorkspaceId: $workspaceId"
        }
        findSdkInstance(workspaceId)?.also { sdkInstance ->
            execute(sdkInstance) {
                AnalyticsHelper.setUserAlias(context, alias, sdkInstance.instanceMeta.instanceId)
            }
        } ?: Logger.print { "$logTag execute() : SdkInstance not found for $workspaceId" }
    }

    /**
     * Logs out the user.
     *
     * @param workspaceId String optional when single instance is present
     */
    fun logout(workspaceId: String?) {
        Logger.print {
            "$logTag logout() : WorkspaceId: $workspaceId"
        }
        findSdkInstance(workspaceId)?.also { sdkInstance ->
            execute(sdkInstance) {
                AnalyticsHelper.resetAppInstance(context, sdkInstance.instanceMeta.instanceId)
            }
        } ?: Logger.print { "$logTag execute() : SdkInstance not found for $workspaceId" }
    }

    /**
     * Initializes the partner integration and records the integration meta.
     *
     * @param application Application
     * @param workspaceId String optional when single instance is present
     * @param integrationMeta IntegrationMeta of the partner
     */
    fun initialize(application: Application, workspaceId: String?, integrationMeta: IntegrationMeta) {
        Logger.print { "$logTag initialize() : Workspace Id: $integrationMeta" }
        findSdkInstance(workspaceId)?.also { sdkInstance ->
            execute(sdkInstance) {
                // The partner is set up before the integration meta is recorded. If
                // initializePartner throws, execute catches it and appendIntegration does not run.
                PartnerUtils.initializePartner(application, sdkInstance)
                IntegrationHelper.addIntegrationMeta(integrationMeta, sdkInstance.instanceMeta.instanceId)
            }
        } ?: Logger.print { "$logTag execute() : SdkInstance not found for $workspaceId" }
    }

    /**
     * Tracks the anonymous id
     *
     * @param anonymousId String
     * @param workspace String
     */
    fun trackAnonymousId(anonymousId: String, workspace: String?) {
        Logger.print { "$logTag trackAnonymousId() : AnonymousId: $anonymousId, workspaceId: $workspace" }
        // The lookup here uses the workspace parameter, with the same null rule as
        // findSdkInstance.
        findSdkInstance(workspace)?.also { sdkInstance ->
            execute(sdkInstance) {
                PartnerUtils.setPartnerUserAttribute(context, sdkInstance, anonymousId)
            }
        } ?: Logger.print { "$logTag execute() : SdkInstance not found for $workspace" }
    }

    /**
     * Sets the unique identifier for user
     *
     * @param uniqueId Any
     * @param workspace String
     */
    fun setUniqueId(uniqueId: Any, workspace: String?) {
        Logger.print { "$logTag setUniqueId() : UniqueId: $uniqueId, workspaceId: $workspace" }
        findSdkInstance(workspace)?.also { sdkInstance ->
            execute(sdkInstance) {
                AnalyticsHelper.setUniqueIdForApp(context, uniqueId, sdkInstance.instanceMeta.instanceId)
            }
        } ?: Logger.print { "$logTag execute() : SdkInstance not found for $workspace" }
    }

    /**
     * Find the sdk instance based on the workspace id. If workspace id is missing, the instance
     * registered for the Segment integration is used.
     * @return Return sdk instance
     */
    private fun findSdkInstance(workspaceId: String?): SdkInstance? {
        // A non-null id is looked up as given and may resolve to nothing. It never falls back to
        // the Segment instance. For example, "w1" with no instance registered returns null, while
        // null selects the instance registered for SEGMENT.
        return if (workspaceId != null) SdkInstanceRegistry.getInstanceByAppId(workspaceId)
            else SdkInstanceRegistry.getInstanceForIntegration(IntegrationType.SEGMENT) // when no workspace id is given
    }

    /**
     * [sdkInstance] parameter of the [action] will never be null.
     */
    inline fun runOnSdkInstance(workspaceId: String?, action: (sdkInstance: SdkInstance) -> Unit) {
        findSdkInstance(workspaceId)?.also { sdkInstance ->
            execute(sdkInstance) { action(sdkInstance) }
        } ?: Logger.print { "$logTag execute() : SdkInstance not found for $workspaceId" }
    }

    /**
     * Catches Throwable, including Errors, so a failing block never propagates to integration
     * callers.
     */
    private inline fun execute(sdkInstance: SdkInstance, block: () -> Unit) {
        try {
            block()
        } catch (t: Throwable) {
            sdkInstance.logger.log(1, t) { "$logTag execute() : " }
        }
    }
}
