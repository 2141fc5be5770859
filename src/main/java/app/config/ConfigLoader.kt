/*
 * Reads SDK settings from the app's Android resources and assembles them into a DatabaseManager
 * workspace and its nested config objects. loadWorkspaceConfig is the entry point: it validates
 * the workspace id, then calls one loader per setting group. Each loader builds its config object
 * from one or more readResourceValue calls, and some loaders nest others. readResourceValue is the
 * single place that maps a ValueType to the matching Resources getter. Most loaders read the
 * Resources passed to them; isEnabled, loadWorkspaceId and loadWorkspaceConfig read
 * context.resources directly, and invalid required settings surface as SdkInitError.
 */
package app.config

import android.content.Context
import android.content.res.Resources
import app.error.SdkInitError
import config2.CoreSettings
import config2.DefaultValues
import config2.DisplayConfig
import config2.EnvironmentInfo
import config2.ExtendedConfig
import config2.NetworkAuthorizationConfig
import config2.NetworkDataSecurityConfig
import config2.NetworkRequestConfig
import config2.PrivacyFlag
import config2.ProjectConfig
import config2.PushConfig
import config2.PushKitConfig
import config2.RetryPolicy
import config2.RttConfig
import config2.ScreenNameTrackingConfig
import config2.StorageEncryptionConfig
import config2.StorageSecurityConfig
import config2.SyncFlags
import config2.TagList
import config2.ToggleFlag
import region.DataCenter
import region.DataCenter.DATA_CENTER_1
import region.DataCenter.DATA_CENTER_2
import region.DataCenter.DATA_CENTER_3
import region.DataCenter.DATA_CENTER_4
import region.DataCenter.DATA_CENTER_5
import region.DataCenter.DATA_CENTER_6
import core.ResourceIds.BooleanResourceIds
import core.ResourceIds.CollectionResourceIds
import core.ResourceIds.ColorResourceIds
import core.ResourceIds.DrawableResourceIds
import core.ResourceIds.IntegerResourceIds
import core.ResourceIds.StringResourceIds
import environment.Environment2
import environment.Environment2.DEFAULT
import environment.Environment2.LIVE
import environment.Environment2.TEST
import integration.IntegrationType
import integration.IntegrationType.M_PARTICLE
import integration.IntegrationType.SEGMENT
import model.StorageType.FILE
import model.ValueType
import model.ValueType.BOOLEAN
import model.ValueType.COLOR
import model.ValueType.DRAWABLE
import model.ValueType.INTEGER
import model.ValueType.LONG
import model.ValueType.STRING
import model.ValueType.STRING_LIST
import model.ValueType.STRING_SET

/**
 * Loads SDK configuration from Android resources.
 * Each setting is read from its resource, falling back to a default value.
 */
class ConfigLoader(
    @JvmField val context: Context
) {
    @JvmSynthetic
    fun isEnabled(): Boolean =
        readResourceValue(
            resources = context.resources,
            type = BOOLEAN,
            resId = BooleanResourceIds.enabled,
            defaultValue = true
        )

    /**
     * Resolves the environment from a string resource, compared case-insensitively against the
     * enum names.
     */
    @JvmSynthetic
    fun loadEnvironment(
        resources: Resources
    ): Environment2 {

        // The value arrives already trimmed by readResourceValue, so surrounding whitespace in the
        // resource does not affect the match.
        val environmentValue = readResourceValue(
            resources = resources,
            type = STRING,
            resId = StringResourceIds.environmentDefaultRes,
            defaultValue = Environment2.DEFAULT.name
        )

        // For example "Live" or " LIVE " becomes LIVE and "test" becomes TEST, while an unknown
        // value such as "staging" falls through to DEFAULT instead of failing.
        return when (environmentValue.lowercase()) {
            LIVE.name.lowercase() -> LIVE
            TEST.name.lowercase() -> TEST
            else -> DEFAULT
        }
    }

    /**
     * Wraps the resolved environment so it can be stored on the workspace.
     */
    @JvmSynthetic
    fun loadEnvironmentInfo(
        resources: Resources
    ): EnvironmentInfo =
        EnvironmentInfo(
            environment = loadEnvironment(resources = resources)
        )


    /**
     * Returns the trimmed workspace id string; validation is left to loadWorkspaceConfig.
     */
    @JvmSynthetic
    fun loadWorkspaceId(): String =
        readResourceValue(
            resources = context.resources,
            type = STRING,
            resId = StringResourceIds.workspaceIdRes,
            defaultValue = ""
        )

    /**
     * Builds the complete workspace; it throws SdkInitError when the workspace id is blank or the
     * data center value is outside 1 to 6.
     */
    @JvmSynthetic
    fun loadWorkspaceConfig(): DatabaseManager {
        val workspaceId = loadWorkspaceId()

        // isBlank rejects both empty and whitespace-only ids, and because STRING values are
        // trimmed, a resource holding only spaces already arrives as "".
        if (workspaceId.isBlank()) {
            throw SdkInitError("Workspace id can't be empty")
        }

        // The id is checked before the DatabaseManager is created, so a bad id fails before any
        // other resource is read.
        val workspace = DatabaseManager(workspaceId = workspaceId)

        context.resources.let {

            // Resolved first; if it throws, the remaining fields are never assigned and the partly
            // filled workspace is never returned.
            workspace.dataCenter = loadDataCenter(resources = it)

            workspace.coreSettings = loadCoreSettings(resources = it)

            workspace.pushConfig = loadServiceConfig(resources = it)

            workspace.logConfig = loadRetryPolicy(resources = it)

            workspace.extendedConfig = loadExtendedConfig(resources = it)

            workspace.rttConfig = loadDebugFlag(resources = it)

            workspace.tagList = loadTagList(resources = it)

            workspace.syncFlags = loadSyncFlags(resources = it)

            // May be null when the integration string matches neither supported partner.
            workspace.integrationPartner = loadSegmentType(resources = it)

            workspace.storageSecurityConfig = loadWrappedFlag(resources = it)

            workspace.networkRequestConfig = loadSessionConfig(resources = it)

            workspace.toggleFlag = loadToggle(resources = it)

            workspace.environmentInfo = loadEnvironmentInfo(resources = it)

            // Storage type is fixed to FILE rather than read from resources.
            workspace.storageType = FILE

            workspace.projectConfig = loadLabel(resources = it)
        }

        return workspace
    }

    /**
     * Maps an integer resource onto one of six data centers; any other value is treated as a
     * configuration error.
     */
    @JvmSynthetic
    fun loadDataCenter(
        resources: Resources
    ): DataCenter {
        return when (readResourceValue(
            resources = resources,
            type = INTEGER,
            resId = IntegerResourceIds.dataCenterRes,
            defaultValue = -1
        )) {
            // For example a resource value of 4 yields DATA_CENTER_4, while 0 or 7 reaches the
            // else branch and throws.
            1 -> DATA_CENTER_1
            2 -> DATA_CENTER_2
            3 -> DATA_CENTER_3
            4 -> DATA_CENTER_4
            5 -> DATA_CENTER_5
            6 -> DATA_CENTER_6
            else -> throw SdkInitError("Data center not configured properly")
        }
    }

    /**
     * Wraps a single boolean that defaults to false.
     */
    @JvmSynthetic
    fun loadToggle(
        resources: Resources
    ) = ToggleFlag(
        enabled = readResourceValue(
            resources = resources,
            type = BOOLEAN,
            resId = BooleanResourceIds.toggleFlag,
            defaultValue = false
        )
    )

    /**
     * Combines three resources; the interval is read as an integer and widened to Long, so it is
     * limited to the Int range.
     */
    @JvmSynthetic
    fun loadSyncFlags(
        resources: Resources
    ) = SyncFlags(
        enabled = readResourceValue(
            resources = resources,
            type = BOOLEAN,
            resId = BooleanResourceIds.syncEnabled,
            defaultValue = true
        ),
        interval = readResourceValue(
            resources = resources,
            type = LONG,
            resId = IntegerResourceIds.syncIntervalRes,
            defaultValue = -1L
        ),
        syncInBackground = readResourceValue(
            resources = resources,
            type = BOOLEAN,
            resId = BooleanResourceIds.syncBackground,
            defaultValue = true
        ),
    )

    /**
     * Central reader: starts from defaultValue, replaces it according to type, then casts to T;
     * the caller must pick a T that matches the branch's result type.
     */
    @JvmSynthetic
    inline fun <reified T> readResourceValue(
        resources: Resources,
        type: ValueType,
        resId: Int,
        defaultValue: T
    ): T {
        // Held as Any? because the branches produce different types before the final cast.
        var resultValue: Any? = defaultValue

        when (type) {
            // Trimmed, so callers compare and validate values without leading or trailing spaces.
            STRING -> resultValue = resources.getString(resId).trim()
            INTEGER -> resultValue = resources.getInteger(resId)
            // There is no separate long getter here; a LONG setting is stored as an integer
            // resource and converted.
            LONG -> resultValue = resources.getInteger(resId).toLong()
            BOOLEAN -> resultValue = resources.getBoolean(resId)
            // List keeps order and duplicates; the set branch below drops duplicates, so
            // ["a","b","a"] becomes {"a","b"}.
            STRING_LIST -> resultValue = resources.getStringArray(resId).toList()
            STRING_SET -> resultValue = resources.getStringArray(resId).toSet()
            // The drawable is loaded only to prove the id resolves; the result is the resource id
            // itself, not the drawable.
            DRAWABLE -> {
                try {
                    // Only DRAWABLE and COLOR catch Resources.NotFoundException; for the other
                    // types a missing resource propagates out of this function.
                    resources.getDrawable(resId, null)
                    resultValue = resId
                } catch (e: Resources.NotFoundException) {
                    // resource missing, keep the default value
                }
            }
            // Same pattern as DRAWABLE: a resolvable color yields its resource id, and a missing
            // one keeps the default.
            COLOR -> {
                try {
                    resources.getColor(resId, null)
                    resultValue = resId
                } catch (e: Resources.NotFoundException) {
                    // resource missing, keep the default value
                }
            }
        }

        // Unchecked cast: DRAWABLE and COLOR produce Int, so asking for another T would fail only
        // where the value is used.
        return resultValue as T
    }

    /**
     * Icons come back as resource ids, or -1 when the drawable is missing; the date format default
     * is a date-time pattern string.
     */
    @JvmSynthetic
    fun loadCoreSettings(
        resources: Resources
    ) = CoreSettings(
        iconPrimary = readResourceValue(
            resources = resources,
            type = DRAWABLE,
            resId = DrawableResourceIds.iconPrimaryRes,
            defaultValue = -1
        ),
        iconSecondary = readResourceValue(
            resources = resources,
            type = DRAWABLE,
            resId = DrawableResourceIds.iconSecondaryRes,
            defaultValue = -1
        ),
        dateFormat = readResourceValue(
            resources = resources,
            type = STRING,
            resId = StringResourceIds.dateFormatRes,
            defaultValue = "MMM dd, hh:mm a"
        ),
        enableFirebase = readResourceValue(
            resources = resources,
            type = BOOLEAN,
            resId = BooleanResourceIds.coreEnabled,
            defaultValue = true
        )
    )

    /**
     * Composes the push settings from three nested loaders plus a token retry interval that
     * defaults to 20.
     */
    @JvmSynthetic
    fun loadServiceConfig(
        resources: Resources
    ) = PushConfig(
        tokenRetryInterval = readResourceValue(
            resources = resources,
            type = LONG,
            resId = IntegerResourceIds.retryIntervalRes,
            defaultValue = 20L
        ),
        meta = loadDisplayConfig(resources = resources),
        fcm = loadPrivacyFlag(resources = resources),
        pushKit = loadBackgroundFlag(resources = resources)
    )

    /**
     * Builds the push-kit block from one boolean defaulting to false.
     */
    @JvmSynthetic
    fun loadBackgroundFlag(
        resources: Resources
    ) = PushKitConfig(
        isRegistrationEnabled = readResourceValue(
            resources = resources,
            type = BOOLEAN,
            resId = BooleanResourceIds.backgroundSyncFlag,
            defaultValue = false
        )
    )

    /**
     * The resulting flag is named disabled, so its default of true means the feature is off unless
     * the resource says otherwise.
     */
    @JvmSynthetic
    fun loadPrivacyFlag(
        resources: Resources
    ) = PrivacyFlag(
        disabled = readResourceValue(
            resources = resources,
            type = BOOLEAN,
            resId = BooleanResourceIds.privacyFlag,
            defaultValue = true
        )
    )

    /**
     * The two drawables and the accent color yield resource ids, with -1 when missing; the four
     * booleans keep their own defaults.
     */
    @JvmSynthetic
    fun loadDisplayConfig(
        resources: Resources
    ) = DisplayConfig(
        displayIcon = readResourceValue(
            resources = resources,
            type = DRAWABLE,
            resId = DrawableResourceIds.logoPrimaryRes,
            defaultValue = -1
        ),
        displayIconLarge = readResourceValue(
            resources = resources,
            type = DRAWABLE,
            resId = DrawableResourceIds.logoSecondaryRes,
            defaultValue = -1
        ),
        accentColor = readResourceValue(
            resources = resources,
            type = COLOR,
            resId = ColorResourceIds.colorAccentRes,
            defaultValue = -1
        ),
        spinMessages = readResourceValue(
            resources = resources,
            type = BOOLEAN,
            resId = BooleanResourceIds.displayFlagA,
            defaultValue = false
        ),
        delays = readResourceValue(
            resources = resources,
            type = BOOLEAN,
            resId = BooleanResourceIds.displayFlagB,
            defaultValue = true
        ),
        tapToHide = readResourceValue(
            resources = resources,
            type = BOOLEAN,
            resId = BooleanResourceIds.displayFlagC,
            defaultValue = true
        ),
        displayAfterDelay = readResourceValue(
            resources = resources,
            type = BOOLEAN,
            resId = BooleanResourceIds.displayFlagD,
            defaultValue = false
        ),
    )

    /**
     * Builds the data security block first and passes it in through let, then reads authorization
     * and connection caching.
     */
    @JvmSynthetic
    fun loadSessionConfig(
        resources: Resources
    ) = loadAuthCredentials(resources = resources).let {
        NetworkRequestConfig(
            networkDataSecurityConfig = it,
            networkAuthorizationConfig = loadEnabledFlag(resources = resources),
            shouldCacheConnection = readResourceValue(
                resources = resources,
                type = BOOLEAN,
                resId = BooleanResourceIds.sessionEnabled,
                defaultValue = true
            )
        )
    }

    /**
     * Builds the authorization block from one boolean defaulting to false.
     */
    @JvmSynthetic
    fun loadEnabledFlag(
        resources: Resources
    ) = NetworkAuthorizationConfig(
        isJwtEnabled = readResourceValue(
            resources = resources,
            type = BOOLEAN,
            resId = BooleanResourceIds.authEnabled,
            defaultValue = false
        )
    )

    /**
     * Both key strings are read as trimmed text and passed on unchanged; this loader does not
     * check or decode them.
     */
    @JvmSynthetic
    fun loadAuthCredentials(
        resources: Resources
    ) = NetworkDataSecurityConfig(
        isEncryptionEnabled = readResourceValue(
            resources = resources,
            type = BOOLEAN,
            resId = BooleanResourceIds.dataSecurityEnabled,
            defaultValue = false
        ),
        encryptionEncodedDebugKey = readResourceValue(
            resources = resources,
            type = STRING,
            resId = StringResourceIds.debugKeyRes,
            defaultValue = ""
        ),
        encryptionEncodedReleaseKey = readResourceValue(
            resources = resources,
            type = STRING,
            resId = StringResourceIds.releaseKeyRes,
            defaultValue = ""
        )
    )

    /**
     * Builds RttConfig from one boolean defaulting to true.
     */
    @JvmSynthetic
    fun loadDebugFlag(
        resources: Resources
    ) = RttConfig(
        isBackgroundSyncEnabled = readResourceValue(
            resources = resources,
            type = BOOLEAN,
            resId = BooleanResourceIds.debugFlag,
            defaultValue = true
        )
    )

    /**
     * With no override, logs up to level 3 and not in a release build.
     */
    @JvmSynthetic
    fun loadRetryPolicy(
        resources: Resources
    ) = RetryPolicy(
        level = readResourceValue(
            resources = resources,
            type = INTEGER,
            resId = IntegerResourceIds.retryCountRes,
            defaultValue = 3
        ),
        isEnabled = readResourceValue(
            resources = resources,
            type = BOOLEAN,
            resId = BooleanResourceIds.retryEnabled,
            defaultValue = false
        ),
    )

    /**
     * Tags are an ordered list; the default list comes from DefaultValues.
     */
    @JvmSynthetic
    fun loadTagList(
        resources: Resources
    ) = TagList(
        tags = readResourceValue(
            resources = resources,
            type = STRING_LIST,
            resId = CollectionResourceIds.tagListRes,
            defaultValue = DefaultValues.defaultTagList()
        ),
        allowSetTags = readResourceValue(
            resources = resources,
            type = BOOLEAN,
            resId = BooleanResourceIds.tagListEnabled,
            defaultValue = false
        )
    )

    /**
     * Reads the allowed packages as a set, so duplicate entries in the string array collapse to
     * one.
     */
    @JvmSynthetic
    fun loadFeatureSet(
        resources: Resources
    ) = ScreenNameTrackingConfig(
        isPackageFilteringEnabled = readResourceValue(
            resources = resources,
            type = BOOLEAN,
            resId = BooleanResourceIds.featureSetEnabled,
            defaultValue = false
        ),
        whitelistedPackages = readResourceValue(
            resources = resources,
            type = STRING_SET,
            resId = CollectionResourceIds.featureSetRes,
            defaultValue = DefaultValues.defaultFeatureSet()
        )
    )

    /**
     * Wraps the storage encryption block produced by loadOptionalFlag.
     */
    @JvmSynthetic
    fun loadWrappedFlag(
        resources: Resources
    ) = StorageSecurityConfig(
        storageEncryptionConfig = loadOptionalFlag(resources = resources)
    )

    /**
     * Storage encryption stays off unless the boolean resource sets it.
     */
    @JvmSynthetic
    fun loadOptionalFlag(
        resources: Resources
    ) = StorageEncryptionConfig(
        isEncryptionEnabled = readResourceValue(
            resources = resources,
            type = BOOLEAN,
            resId = BooleanResourceIds.optionalFlag,
            defaultValue = false
        )
    )

    /**
     * Nests the screen name tracking settings from loadFeatureSet next to two booleans and an
     * ordered extension list.
     */
    @JvmSynthetic
    fun loadExtendedConfig(
        resources: Resources
    ) = ExtendedConfig(
        networkLoggingEnabled = readResourceValue(
            resources = resources,
            type = BOOLEAN,
            resId = BooleanResourceIds.extendedFlagA,
            defaultValue = true
        ),
        attributionEnabled = readResourceValue(
            resources = resources,
            type = BOOLEAN,
            resId = BooleanResourceIds.extendedFlagB,
            defaultValue = true
        ),
        extensions = readResourceValue(
            resources = resources,
            type = STRING_LIST,
            resId = CollectionResourceIds.extendedListRes,
            defaultValue = DefaultValues.defaultExtendedList()
        ),
        featuresConfig = loadFeatureSet(resources = resources)
    )

    /**
     * Stores the trimmed project id string as read; no blank check is made, unlike the workspace
     * id.
     */
    @JvmSynthetic
    fun loadLabel(
        resources: Resources
    ) = ProjectConfig(
        projectId = readResourceValue(
            resources = resources,
            type = STRING,
            resId = StringResourceIds.labelRes,
            defaultValue = ""
        )
    )

    /**
     * Resolves the optional integration partner by matching the lowercased string against each
     * partner's apiName().
     */
    @JvmSynthetic
    fun loadSegmentType(
        resources: Resources
    ): IntegrationType? {
        // Read with T as String? so the result can be null, and lowercased before matching.
        val segmentValue = readResourceValue<String?>(
            resources = resources,
            type = STRING,
            resId = StringResourceIds.segmentTypeRes,
            defaultValue = null
        )?.lowercase()

        // Any value other than the two partner names, including an empty string, yields null
        // rather than an error.
        return when (segmentValue) {
            SEGMENT.apiName() -> SEGMENT
            M_PARTICLE.apiName() -> M_PARTICLE
            else -> null
        }
    }
}
