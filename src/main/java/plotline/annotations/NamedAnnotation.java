/*
 * Checker Framework qualifier under TypeBounds that carries a string value; its empty @Target
 * means it cannot be written directly on any declaration or type use.
 */
package plotline.annotations;

import org.checkerframework.framework.qual.SubtypeOf;
import org.checkerframework.framework.qual.InvisibleQualifier;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@SubtypeOf(TypeBounds.class)
@InvisibleQualifier
@Documented
@Target({})
@Retention(RetentionPolicy.RUNTIME)
public @interface NamedAnnotation {
    /**
     * Value of a named annotation.
     */
    String value() default "";
}
