/*
 * Runtime declaration annotation that holds a single Class reference.
 */
package units.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Documented
@Retention(RetentionPolicy.RUNTIME)
public @interface
UnitClass {
    Class<?> value();
}
