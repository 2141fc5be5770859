package start;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void appStartsAndItsChannelAnswers() throws Exception {
        Device device = new Device(System.out);
        device.start(null);
        assertEquals("success false", device.call(null, "isDeviceRooted", null));
    }
}
