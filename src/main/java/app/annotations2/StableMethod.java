package app.annotations2;

import Jj.p_2;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marker for methods only, visible at runtime; it carries no values.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
@p_2
@Documented
public @interface StableMethod { }
