/*
 * Checks that setting a bound of 5/1 through the IntSettingsKt extension stores 500_000_000 in the
 * Default property, and that reading the bound back and scaling it to 9 gives the same number. A
 * dynamic proxy backed by a map stands behind IntSettings, so the test sees only what the
 * extension writes and reads through the interface.
 */
package fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import numeric.Fraction;
import timeutil.IntSettings;

@RunWith(RobolectricTestRunner.class)
public class IntSettingsTest {

    @Test
    public void boundIsTheDefaultAtNineDigits() {
        Map<String, Object> values = new HashMap<>();
        IntSettings settings = (IntSettings) Proxy.newProxyInstance(IntSettings.class.getClassLoader(),
                new Class<?>[] {IntSettings.class}, (proxy, method, args) -> {
                    // Dropping the three-letter get or set prefix lets getDefault and setDefault
                    // share the map key Default.
                    String name = method.getName().substring(3);
                    // A setter returns the previous value from Map.put, and a getter returns null
                    // for a key that was never set.
                    return method.getName().startsWith("set") ? values.put(name, args[0]) : values.get(name);
                });
        IntSettings.IntSettingsKt.setBound(settings, new Fraction(5, 1));
        assertEquals(Integer.valueOf(500_000_000), settings.getDefault());
        assertEquals(500_000_000, IntSettings.IntSettingsKt.getBound(settings).scaledTo(9));
        IntSettings.IntSettingsKt.setBound(settings, null);
        // Setting a null bound reads back as null rather than as a zero fraction.
        assertNull(IntSettings.IntSettingsKt.getBound(settings));
    }
}
