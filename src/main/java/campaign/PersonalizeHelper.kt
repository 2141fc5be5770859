/*
 * Records personalization offerings and experiences as tracked events when they are shown or
 * clicked. Each method without a workspace id forwards to its InWorkspace counterpart, leaving
 * workspaceId as null. The InWorkspace method asks SdkInstanceRegistry.getInstanceOrDefault for an
 * instance. If that returns null, it logs a tag-prefixed message and returns without tracking
 * anything. Offerings go to trackOfferingEvent under a shown or clicked event name, and
 * experiences go to trackExperienceEvents as a list of attribute maps. The object keeps no state
 * apart from its log tag.
 */
package campaign

import android.content.Context
import app.log.Logger
import campaigns.utils.trackExperienceEvents
import campaigns.utils.trackOfferingEvent
import core.device.SdkInstanceRegistry

object PersonalizeHelper {
    /**
     * Prefix for every error string built by the private message helpers at the end of the object.
     */
    private val tag = "CAMPAIGNS_CORE_1.2.1_MoEPersonalizeHelper"

    @JvmOverloads
    fun showOffering(
        context: Context,
        offeringAttribute: Map<String, Any>,
    ) {
        // No workspace id is passed here, so the registry lookup receives null.
        showOfferingInWorkspace(context, offeringAttribute)
    }

    /**
     * JvmOverloads gives Java callers an extra overload that omits workspaceId.
     */
    @JvmOverloads
    fun showOfferingInWorkspace(
        context: Context,
        offeringAttribute: Map<String, Any>,
        workspaceId: String? = null,
    ) {
        val instance = SdkInstanceRegistry.getInstanceOrDefault(workspaceId)
        // If no instance resolves, the event is dropped after the log line and no tracker is
        // called.
        if (instance == null) {
            Logger.printLog { offeringShownError() }
            return
        }
        trackOfferingEvent(
            context,
            instance,
            "MOE_OFFERING_SHOWN",
            offeringAttribute
        )
    }

    /**
     * The generated overloads let Java callers leave out extras, which then stays null.
     */
    @JvmOverloads
    fun clickOffering(
        context: Context,
        offeringAttribute: Map<String, Any>,
        extras: Map<String, Any>? = null,
    ) {
        // Extras are passed along unchanged, and the workspace id is left at null.
        clickOfferingInWorkspace(context, offeringAttribute, extras)
    }

    @JvmOverloads
    fun clickOfferingInWorkspace(
        context: Context,
        offeringAttribute: Map<String, Any>,
        extras: Map<String, Any>? = null,
        workspaceId: String? = null,
    ) {
        // Same lookup and early return as the shown path, but with the clicked message.
        val instance = SdkInstanceRegistry.getInstanceOrDefault(workspaceId)
        if (instance == null) {
            Logger.printLog { offeringClickedError() }
            return
        }
        // Unlike the shown call, this one also passes true and the optional extras after the
        // attributes.
        trackOfferingEvent(
            context,
            instance,
            "MOE_OFFERING_CLICKED",
            offeringAttribute,
            true,
            extras
        )
    }

    @JvmOverloads
    fun showExperience(
        context: Context,
        experienceAttributes: Map<String, Any>,
    ) {
        showExperienceInWorkspace(context, experienceAttributes)
    }

    @JvmOverloads
    fun showExperienceInWorkspace(
        context: Context,
        experienceAttributes: Map<String, Any>,
        workspaceId: String? = null,
    ) {
        val instance = SdkInstanceRegistry.getInstanceOrDefault(workspaceId)
        if (instance == null) {
            Logger.printLog { experienceShownError() }
            return
        }
        // The single map is wrapped in a one-element list, so the singular and plural shown paths
        // hand the tracker the same shape.
        trackExperienceEvents(
            context,
            instance,
            "MOE_PERSONALIZATION_MESSAGE_SHOWN",
            listOf(experienceAttributes),
        )
    }

    @JvmOverloads
    fun showExperiences(
        context: Context,
        experienceAttributes: List<Map<String, Any>>,
    ) {
        showExperiencesInWorkspace(context, experienceAttributes)
    }

    @JvmOverloads
    fun showExperiencesInWorkspace(
        context: Context,
        experienceAttributes: List<Map<String, Any>>,
        workspaceId: String? = null,
    ) {
        val instance = SdkInstanceRegistry.getInstanceOrDefault(workspaceId)
        // An empty experienceAttributes list is not checked here and is passed to the tracker as
        // it is.
        if (instance == null) {
            Logger.printLog { experienceShownErrorMessage() }
            return
        }
        trackExperienceEvents(
            context,
            instance,
            "MOE_PERSONALIZATION_MESSAGE_SHOWN",
            experienceAttributes,
        )
    }

    @JvmOverloads
    fun clickExperience(
        context: Context,
        experienceAttributes: Map<String, Any>,
    ) {
        // Delegates with workspaceId left at null.
        clickExperienceInWorkspace(context, experienceAttributes)
    }

    @JvmOverloads
    fun clickExperienceInWorkspace(
        context: Context,
        experienceAttributes: Map<String, Any>,
        workspaceId: String? = null,
    ) {
        val instance = SdkInstanceRegistry.getInstanceOrDefault(workspaceId)
        if (instance == null) {
            Logger.printLog { experienceClickedError() }
            return
        }
        // isMultiEventEnabled is set only on the two click paths; the shown paths leave it at
        // its default.
        trackExperienceEvents(
            context,
            instance,
            "MOE_PERSONALIZATION_MESSAGE_CLICKED",
            listOf(experienceAttributes),
            isMultiEventEnabled = true,
        )
    }

    @JvmOverloads
    fun clickExperiences(
        context: Context,
        experienceAttributes: List<Map<String, Any>>,
    ) {
        clickExperiencesInWorkspace(context, experienceAttributes)
    }

    @JvmOverloads
    fun clickExperiencesInWorkspace(
        context: Context,
        experienceAttributes: List<Map<String, Any>>,
        workspaceId: String? = null,
    ) {
        // Same instance resolution as the singular click, with its own log message.
        val instance = SdkInstanceRegistry.getInstanceOrDefault(workspaceId)
        if (instance == null) {
            Logger.printLog { experienceClickedErrorMessage() }
            return
        }
        // The caller's list goes through unwrapped, with the same event name and flag as
        // clickExperienceInWorkspace.
        trackExperienceEvents(
            context,
            instance,
            "MOE_PERSONALIZATION_MESSAGE_CLICKED",
            experienceAttributes,
            isMultiEventEnabled = true,
        )
    }

    /**
     * This helper and experienceClickedErrorMessage build identical text, so the log does not show
     * whether the singular or the list variant failed.
     */
    private fun experienceClickedError() = "$tag experienceClicked() : workspaceId is invalid"

    private fun experienceShownError() = "$tag experienceShown() : workspaceId is invalid"

    private fun offeringShownError() = "$tag offeringShown() : workspaceId is invalid"

    private fun offeringClickedError() = "$tag offeringClicked() : workspaceId is invalid"

    private fun experienceClickedErrorMessage() = "$tag experienceClicked() : workspaceId is invalid"

    /**
     * Same string as experienceShownError, used by the list variant.
     */
    private fun experienceShownErrorMessage() = "$tag experienceShown() : workspaceId is invalid"
}
