/*
 * Subtype of UnitMarker whose empty target list forbids writing it on any program element; it can
 * only serve as an element type inside other annotations.
 */
package units.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import org.checkerframework.framework.qual.SubtypeOf;

@SubtypeOf(UnitMarker.class)
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface Unitless {
}
