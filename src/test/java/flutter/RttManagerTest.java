/*
 * Checks that RttManager reports itself unavailable and gives an empty module list in the test
 * environment, where the optional module is absent.
 */
package flutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import app.database2.RttManager;
import java.util.Collections;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RttManagerTest {
    @Test
    public void withoutTheOptionalModuleTheHookReportsNothing() {
        assertFalse(RttManager.INSTANCE.isAvailable());
        assertEquals(Collections.emptyList(), RttManager.INSTANCE.getModuleInfo());
    }
}
