package annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a class or member that belongs to the public surface.
 */
@Retention(RetentionPolicy.CLASS)
public @interface PublicApi {}
