/*
 * Runtime declaration annotation that pairs an annotation class, given as the quantity, with an
 * SiPrefix defaulting to one.
 */
package units.annotation;

import java.lang.annotation.Annotation;
import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Documented
@Retention(RetentionPolicy.RUNTIME)
public @interface
Quantity {
    Class<? extends Annotation> quantity();

    SiPrefix prefix() default SiPrefix.one;
}
