/*
 * Qualifier under PrefixedUnitKind whose value names an SiPrefix, defaulting to one (a factor of
 * 1); usable on type uses and type parameters and retained at runtime.
 */
package units.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import org.checkerframework.framework.qual.SubtypeOf;

@SubtypeOf(PrefixedUnitKind.class)
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE_USE, ElementType.TYPE_PARAMETER})
public @interface PrefixedUnit {
    SiPrefix value() default SiPrefix.one;
}
