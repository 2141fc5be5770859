package annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a field, parameter or method result that is never null.
 */
@Retention(RetentionPolicy.CLASS)
public @interface NonNull {}
