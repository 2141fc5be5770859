package integration

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import app.log.Logger
import app.log.serializeOrNull
import app.sdk.IntegrationMeta
import config2.RetryPolicy
import core.device.AnalyticsController
import core.device.SdkInstanceRegistry
import model.NamedValue
import org.json.JSONObject
import integration.IntegrationType

/**
 * The companion methods resolve the SDK instance by appId on every call and keep no reference to
 * it.
 */
public class IntegrationHelper(private val context: Context, private val partner: IntegrationType) {

    public companion object {
        private const val TAG: String = "Core_MoEIntegrationHelper"

        private fun trackUserAttributeMessage() = "${trackUserAttributeLog()} : "

        private fun trackUserAttributeNotInitialised() =
            "${trackUserAttributeLog()}: Instance not initialised."

        private fun initializeLog() = "${TAG} initialize()"

        private fun initializeNotInitialised() = "${initializeLog()}: Instance not initialised."

        private fun trackAnonymousIdNotInitialised() =
            "${trackAnonymousIdLog()}: Instance not initialised."

        private fun trackEventNotInitialised() = "${trackEventLog()}: Instance not initialised."

        private fun trackEventNameLog(eventName: String) = "${trackEventLog()} : Event Name: $eventName"

        private fun trackEventAttributesLog(eventAttributes: JSONObject) =
            "${trackEventLog()} : Attributes: $eventAttributes"

        private fun trackEventEmptyNameLog() = "${trackEventLog()} : Event name cannot be empty"

        private fun addIntegrationMetaNotInitialised() =
            "${addIntegrationMetaLog()}: Instance not initialised."

        private fun setIntegrationMetaMessage() = "${setIntegrationMetaLog()}: "

        private fun setIntegrationMetaErrorLog() = "${setIntegrationMetaLog()} : "

        private fun setLogLevelLog() = "${TAG} setLogLevel() "





        /**
         * Applies the configuration for the provided [appId].
         *
         * If an instance is found for the [appId], its configuration is set with the provided [config].
         * If no instance is found, nothing happens.
         *
         * @param appId The ID of the application whose configuration needs to be applied.
         * @param config The configuration to be applied to the instance.
         */
        @JvmStatic
        public fun setConfig(appId: String, config: RetryPolicy) {
            // The call is silent when no instance exists for appId.
            applyConfig(appId, config)
        }

        /**
         * Adds integration meta to the SDK instance.
         *
         * @param meta: The integration meta to be added.
         * @param appId: The appId of the SdkInstance.
         */
        @JvmStatic
        public fun addIntegrationMeta(meta: IntegrationMeta, appId: String) {
            addIntegrationMetaToSdk(meta, appId)
        }

        private fun addIntegrationMetaLog() = "${TAG} addIntegrationMeta()"

        private fun setIntegrationMetaLog() = "${TAG} setIntegrationMeta()"

        private fun trackEventLog() = "${TAG} trackEvent()"

        private fun trackAnonymousIdLog() = "${TAG} trackAnonymousId()"

        private fun trackUserAttributeLog() = "${TAG} trackUserAttribute()"







        /**
         * Adds integration meta details to the SDK instance.
         * If the SDK instance is not initialized, a log message is printed.
         * If the integration meta details are already present, it will not be added again.
         *
         * @param integrationMeta The integration meta details to be added.
         * @param appId The application ID of the SDK instance.
         */
        @JvmStatic
        private fun addIntegrationMetaToSdk(integrationMeta: IntegrationMeta, appId: String) {
            val instance = SdkInstanceRegistry.getInstanceByAppId(appId)
            instance ?: kotlin.run {
                Logger.printLog(1) { addIntegrationMetaNotInitialised() }
                return
            }

            // Any Throwable from logging, serialization or the repository is logged at level 1, so
            // a storage failure never reaches the caller.
            try {
                // This level-4 log carries the serialized meta. The serializeOrNull name suggests
                // it yields null, rather than failing, when serialization fails.
                instance.logger.printLog(4, null, {
                    listOf(
                        NamedValue(
                            "IntegrationMeta",
                            serializeOrNull(IntegrationMeta.serializer(), integrationMeta)
                        )
                    )
                }) { setIntegrationMetaMessage() }

                // The meta is stored only when no stored entry matches both type and version. One
                // with the same type but a new version is added beside the old entries, not in
                // place of them.
                AnalyticsController.getMetaRegistry(instance)
                    .getMetas()
                    .filter {
                        it.type == integrationMeta.type &&
                                it.version == integrationMeta.version
                    }
                    .takeIf { it.isEmpty() }
                    ?.run {
                        AnalyticsController.getMetaRegistry(instance)
                            .addMeta(integrationMeta)
                    }
            } catch (throwable: Throwable) {
                instance.logger.printLog(1, throwable) { setIntegrationMetaErrorLog() }
            }
        }

        /**
         * Applies the provided configuration to the SdkInstance with the given appId.
         *
         * @param appId The application ID of the SdkInstance.
         * @param config The configuration to be applied.
         */
        @JvmStatic
        private fun applyConfig(appId: String, config: RetryPolicy) {
            try {
                // An unknown appId or a null config skips the update without any log. Only a
                // thrown failure is logged, under the setLogLevel() text.
                SdkInstanceRegistry.getInstanceByAppId(appId)?.config?.logConfig = config
            } catch (throwable: Throwable) {
                Logger.printLog(1) { setLogLevelLog() }
            }
        }
    }


    public fun initialize2(appId: String, application: Application) {

        // The appId is logged before the lookup, so it also appears for calls that fail.
        Logger.printLog {
            initializeLog() + " : App-Id: " + appId
        }

        val instance = SdkInstanceRegistry.getInstanceByAppId(appId)
        instance ?: kotlin.run {
            Logger.printLog(1) {
                initializeNotInitialised()
            }
            return
        }

        // The partner passed to the constructor is not used here; the instance alone drives
        // initialization.
        PartnerUtils.initializePartner(application, instance)
    }




    /**
     * userAttribute is not read. The only effect is a level-1 log when no instance exists for
     * appId.
     */
    public fun checkUserAttributeInstance(userAttribute: Map<String, Any?>?, appId: String) {
        SdkInstanceRegistry.getInstanceByAppId(appId)
            ?: kotlin.run {
                Logger.printLog(1) {
                    trackUserAttributeNotInitialised()
                }
                return
            }
    }


    public fun trackUserAttribute2(userAttribute: String?, appId: String) {
        val sdkInstance = SdkInstanceRegistry.getInstanceByAppId(appId)

        sdkInstance ?: kotlin.run {
            // A missing instance logs the trackAnonymousId() message, not the trackUserAttribute()
            // one.
            Logger.printLog(1) { trackAnonymousIdNotInitialised() }
            return
        }

        // Null or blank ids are passed on unchanged; PartnerUtils ignores them.
        PartnerUtils.setPartnerUserAttribute(
            context = context,
            sdkInstance = sdkInstance,
            partnerId = userAttribute
        )
    }

    public fun trackEvent2(eventName: String, eventAttributes: JSONObject, appId: String) {
        val instance = SdkInstanceRegistry.getInstanceByAppId(appId)
        instance ?: kotlin.run {
            Logger.printLog(1) {
                trackEventNotInitialised()
            }
            return
        }
        try {
            instance.logger.printLog { trackEventNameLog(eventName) }

            instance.logger.printLog { trackEventAttributesLog(eventAttributes) }

            // isBlank rejects whitespace-only names as well as empty ones, logging at level 2.
            // Both logs above have already printed the name by then.
            if (eventName.isBlank()) {
                instance.logger
                    .printLog(2) { trackEventEmptyNameLog() }
                return
            }
        } catch (throwable: Throwable) {
            instance.logger.printLog(1, throwable) { trackEventLog() + " : " }
        }
    }

    public fun onActivityCreated(activity: Activity?, bundle: Bundle?) {

    }

    public fun onActivityStarted(activity: Activity) {}

    public fun onActivityResumed(activity: Activity) {}

    public fun onActivityPaused(activity: Activity) {}

}
