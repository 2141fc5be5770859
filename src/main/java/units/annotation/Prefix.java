/*
 * Qualifier under PrefixKind that carries an SiPrefix; if the value is left out it means
 * SiPrefix.one, a factor of 1, so no scaling.
 */
package units.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import org.checkerframework.framework.qual.SubtypeOf;

@SubtypeOf(PrefixKind.class)
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE_USE, ElementType.TYPE_PARAMETER})
public @interface Prefix {
    SiPrefix value() default SiPrefix.one;
}
