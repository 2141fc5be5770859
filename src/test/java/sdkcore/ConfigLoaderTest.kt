/*
 * Loads the workspace config from the app's resources and checks how it maps them: data center,
 * push token retry interval, the resource ids of the primary icon and accent color, log level and
 * environment. No integration partner is expected.
 */
package sdkcore

import app.config.ConfigLoader
import com.example.sbi_capital_securities.R
import environment.Environment2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import region.DataCenter

@RunWith(RobolectricTestRunner::class)
class ConfigLoaderTest {

    @Test
    fun workspaceSettingsAreReadFromTheAppResources() {
        val config = ConfigLoader(RuntimeEnvironment.getApplication()).loadWorkspaceConfig()
        assertEquals(DataCenter.DATA_CENTER_3, config.dataCenter)
        assertEquals(20L, config.pushConfig.tokenRetryInterval)
        assertEquals(R.drawable.iconPrimaryRes, config.coreSettings.iconPrimary)
        assertEquals(R.color.colorAccentRes, config.pushConfig.meta.accentColor)
        assertEquals(3, config.logConfig.level)
        assertEquals(Environment2.DEFAULT, config.environmentInfo.environment)
        assertNull(config.integrationPartner)
    }
}
