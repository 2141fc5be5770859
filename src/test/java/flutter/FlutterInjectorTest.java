/*
 * Shows that the injector's default loader keeps the first context it is initialized with, and
 * that the injector instance is fixed once it has been read.
 */
package flutter;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.app.Activity;
import android.app.Application;
import app.flutter2.FlutterInjector;
import app.loader.FlutterLoader;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FlutterInjectorTest {
    @Test
    public void theStartInitializesTheDefaultLoaderWhichThenStaysFixed() {
        // Drops any instance cached by earlier tests, so getInstance builds a fresh default.
        FlutterInjector.resetInstance();
        Application app = RuntimeEnvironment.getApplication();
        FlutterLoader loader = FlutterInjector.getInstance().getFlutterLoader();
        loader.initialize(Robolectric.buildActivity(Activity.class).get());
        // This second initialize does not replace the context set by the first.
        loader.initialize(new Application());

        // The activity given first is reduced to its application context.
        assertSame(app, loader.applicationContext);
        assertSame(loader, FlutterInjector.getInstance().getFlutterLoader());
        // Once getInstance has handed out the instance, replacing it is refused.
        assertThrows(IllegalStateException.class,
                () -> FlutterInjector.setInstance(new FlutterInjector.Builder().build()));
    }
}
