package markers;

import java.lang.annotation.Documented;

/**
 * Marker annotation; it has no effect at run time.
 */
@Documented
public @interface FallbackMarker {
}
