/*
 * Checks MapBundle's typed getters over a backing map. A present value is returned only when its
 * stored type matches; an absent key gives the supplied default or null.
 */
package flutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import app.bundle.MapBundle;
import java.util.Collections;
import org.junit.Test;

public class MapBundleTest {
    @Test
    public void typedGettersGiveTheDefaultWhenAbsentAndRefuseOtherTypes() {
        MapBundle bundle = new MapBundle(Collections.singletonMap("count", 5L));
        bundle.put("name", "ana");

        assertEquals(5L, bundle.getLong("count", 0L));
        assertEquals(7, bundle.getInt("missing", 7));
        assertNull(bundle.getStringOrNull("missing"));
        // "count" holds a Long, and getInt casts rather than converts, so it throws.
        assertThrows(ClassCastException.class, () -> bundle.getInt("count", 0));
        assertThrows(ClassCastException.class, () -> bundle.getElementOrNull("name"));
        assertTrue(bundle.equals(new MapBundle(bundle.getAll())));
    }
}
