package annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method that belongs to the public surface.
 */
@Retention(RetentionPolicy.CLASS)
@Target({ElementType.METHOD})
public @interface PublicApi {}
