package units.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Runtime-retained annotation for type uses and type parameters; it declares no elements.
 */
@Jj.F_2({})
@Jj.G_2({Jj.I_2.EXPLICIT_LOWER_BOUND, Jj.I_2.EXPLICIT_UPPER_BOUND})
@Jj.e_2(Jj.I_2.LOWER_BOUND)
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE_USE, ElementType.TYPE_PARAMETER})
public @interface Ranged {
}
