package app.annotations2;

import Jj.p_2;
import Jj.x_2;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Kept at runtime so the tag strings can be read reflectively from methods and constructors.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.CONSTRUCTOR})
@x_2(qualifier=QualifierMarker.class)
@p_2
@Documented
public @interface MethodTag {
    String[] value();
}
