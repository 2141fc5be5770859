/*
 * Checks the method channels answered by the engine attached to MainActivity, plus one pigeon
 * channel of the app plugin. Key events go through the activity and are read back from the
 * keyboard channel. Sensitivity is written and then read back. The secure-screen call is tried
 * with and without an attached activity.
 */
package flutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import com.example.sbi_capital_securities.MainActivity;
import io.flutter.plugin.common.FlutterException;
import java.util.Arrays;
import java.util.Collections;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The channels that the engine and the app plugin answer on the activity that hosts them. */
@RunWith(RobolectricTestRunner.class)
public class EngineChannelsTest {
    private MainActivity host;
    private DartSide dart;

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(MainActivity.class).setup().get();
        dart = new DartSide(host.getFlutterEngine());
    }

    @Test
    public void keyboardStateHoldsTheKeysPressed() {
        // The last constructor argument is scan code 30; the keyboard state maps it, as a Long, to
        // the logical key code.
        host.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A, 0, 0, 0, 30));
        assertEquals(Collections.singletonMap(30L, (long) KeyEvent.KEYCODE_A),
                dart.call("flutter/keyboard", "getKeyboardState", null));
        host.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A, 0, 0, 0, 30));
        // Releasing the key removes its entry, which leaves an empty map.
        assertEquals(Collections.emptyMap(), dart.call("flutter/keyboard", "getKeyboardState", null));
    }

    @Test
    public void keyboardStateFailureIsAnsweredOnce() {
        // A provider that throws turns the reply into an error envelope carrying the exception's
        // message.
        host.getFlutterEngine().getKeyboardChannel().setStateProvider(() -> {
            throw new IllegalStateException("no keyboard");
        });
        try {
            dart.call("flutter/keyboard", "getKeyboardState", null);
            fail();
        } catch (FlutterException e) {
            assertEquals("no keyboard", e.getMessage());
        }
    }

    @Test
    public void contentSensitivityIsSetAndReadBack() {
        assertEquals(true, dart.call("flutter/sensitivecontent", "SensitiveContent.isSupported", null));
        // The argument is the View constant itself, sent as an int and answered back unchanged.
        dart.call("flutter/sensitivecontent", "SensitiveContent.setContentSensitivity", View.CONTENT_SENSITIVITY_SENSITIVE);
        assertEquals(View.CONTENT_SENSITIVITY_SENSITIVE,
                dart.call("flutter/sensitivecontent", "SensitiveContent.getContentSensitivity", null));
    }

    @Test
    public void appPluginSecuresTheActivityWindow() {
        String channel = "dev.flutter.pigeon.app.AppHostApi.setSecureScreen";
        // A single null in the reply list means success with no value.
        assertEquals(Collections.singletonList(null), dart.send(channel, Collections.singletonList(true)));
        assertTrue((host.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);

        // Once the engine is detached from the activity there is no window to flag, so the same
        // call answers an error list.
        host.getFlutterEngine().detachFromActivity();
        assertEquals(Arrays.asList("no-activity", "No Activity is attached", null),
                dart.send(channel, Collections.singletonList(false)));
    }
}
