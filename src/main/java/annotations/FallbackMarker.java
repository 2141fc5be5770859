package annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method that is wider than it would be but for tests.
 */
@Retention(RetentionPolicy.CLASS)
@Target({ElementType.METHOD})
public @interface FallbackMarker {}
