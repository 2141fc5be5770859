package annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a field or parameter that may hold null.
 */
@Retention(RetentionPolicy.CLASS)
public @interface Nullable {}
