/*
 * Runtime-retained annotations: the outer one applies to types, while nested Probe and Marker
 * apply only to methods.
 */
package annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(value = {ElementType.TYPE})
public @interface Instrumented {
    @Retention(RetentionPolicy.RUNTIME)
    @Target(value = {ElementType.METHOD})
    @interface Probe {
        // False unless set explicitly.
        boolean inline() default false;

        // Empty string when not given.
        String name() default "";
    }

    // Has no elements; only its presence on a method is readable.
    @Retention(RetentionPolicy.RUNTIME)
    @Target(value = {ElementType.METHOD})
    @interface Marker {
    }
}
