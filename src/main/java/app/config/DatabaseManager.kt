/*
 * A mutable holder for one instance's init config. Every property starts at a default that the
 * builder or ConfigLoader may replace before the instance uses it. The workspace id passed in
 * becomes appId and cannot change afterwards.
 */
package app.config

import config2.ConditionConfig
import config2.CoreSettings
import config2.DefaultValues
import config2.EnvironmentInfo
import config2.ExtendedConfig
import config2.FeatureConfig
import config2.InAppConfig
import config2.NetworkRequestConfig
import config2.ProjectConfig
import config2.PushConfig
import config2.RetryPolicy
import config2.RttConfig
import config2.ScreenNameTrackingConfig
import config2.StorageSecurityConfig
import config2.SyncFlags
import config2.TagList
import config2.ToggleFlag
import environment.Environment2
import integration.IntegrationType
import model.StorageType
import region.DataCenter

/**
 * The init config of one SDK instance (one workspace, whose id is the app id), set by the app's
 * builder or read from resources by [ConfigLoader].
 */
class DatabaseManager(workspaceId: String) {

    val appId: String = workspaceId

    /**
     * Used unless the app picks another data centre.
     */
    var dataCenter: DataCenter = DataCenter.DATA_CENTER_1

    /**
     * The server base url that replaces the data centre's host; blank for the data centre's.
     */
    var dataCenterConfig: DataCenterConfig = DataCenterConfig("")

    /**
     * The pattern follows SimpleDateFormat: abbreviated month, two-digit day, then 12-hour time
     * with an AM/PM marker.
     */
    var coreSettings: CoreSettings = CoreSettings(-1, -1, "MMM dd, hh:mm a", true)

    var pushConfig: PushConfig = PushConfig.defaultConfig()

    var logConfig: RetryPolicy = RetryPolicy.defaultConfig()

    var extendedConfig: ExtendedConfig = ExtendedConfig(
        true, true, DefaultValues.defaultExtendedList(), ScreenNameTrackingConfig.createDefault()
    )

    var rttConfig: RttConfig = RttConfig.createEnabled()

    var tagList: TagList = TagList(DefaultValues.defaultTagList(), false)

    var syncFlags: SyncFlags = SyncFlags(true, -1L, true)

    /**
     * Null means no integration partner has been set.
     */
    var integrationPartner: IntegrationType? = null

    var storageSecurityConfig: StorageSecurityConfig = StorageSecurityConfig.createDefault()

    var networkRequestConfig: NetworkRequestConfig = NetworkRequestConfig.createDefault()

    var toggleFlag: ToggleFlag = ToggleFlag(false)

    var environmentInfo: EnvironmentInfo = EnvironmentInfo(Environment2.DEFAULT)

    /**
     * Defaults to FILE storage.
     */
    var storageType: StorageType = StorageType.FILE

    var projectConfig: ProjectConfig = ProjectConfig.empty()

    /**
     * 7 * 24 * 60 * 60 * 1000 = 604,800,000 ms, which is seven days in CrashConfig's millisecond
     * unit.
     */
    var crashConfig: CrashConfig = CrashConfig(7 * 24 * 60 * 60 * 1000L)

    var inApp: InAppConfig = InAppConfig(emptySet())

    var featureConfig: FeatureConfig = FeatureConfig(ConditionConfig(false))
}
