/*
 * Creates the debugger view model through its factory with log level 3, which opens a debug
 * session. It then ends the session with disableDebugger. Each change is checked twice: once
 * through the model's status value and once through the debugger info read back from the
 * repository.
 */
package push

import core.device.SdkInstanceRegistry
import debugger.DebuggerViewModel
import debugger.DebuggerViewModelFactory
import debugger.model.DebuggerStatus
import debugger.provider.DebuggerRepositoryProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The debugger screen model: opening it starts a two-hour debug-log session, which can be ended. */
@RunWith(RobolectricTestRunner::class)
class DebuggerTest {

    private val context = RuntimeEnvironment.getApplication()

    private val sdkInstance = SdkInstanceRegistry.getDefaultInstance()!!

    @Test
    fun sessionIsStartedAndEnded() {
        val model = DebuggerViewModelFactory(3, sdkInstance, context).create(DebuggerViewModel::class.java)
        assertEquals(DebuggerStatus.ENABLED, eventually(DebuggerStatus.ENABLED) { model.getDebuggerStatus().value })
        val info = DebuggerRepositoryProvider.getRepository(context, sdkInstance).getDebuggerInfo()
        assertTrue(info.isDebuggerActive)
        assertEquals(3, info.logLevel)
        // Expiry is checked against a window. 7,200,000 ms is two hours, and the lower bound
        // allows up to 200 seconds to pass before the check.
        assertTrue(info.debuggerExpiryTime - System.currentTimeMillis() in 7_000_000L..7_200_000L)

        model.disableDebugger()
        assertEquals(DebuggerStatus.DISABLED, eventually(DebuggerStatus.DISABLED) { model.getDebuggerStatus().value })
        assertFalse(DebuggerRepositoryProvider.getRepository(context, sdkInstance).getDebuggerInfo().isDebuggerActive)
    }
}
