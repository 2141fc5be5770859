package plotline.annotations;

import Jj.F_2;
import Jj.G_2;
import Jj.I_2;
import Jj.q_2;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Allowed on type uses and type parameters, and kept at runtime so reflection over annotated types
 * can read it.
 */
@F_2({Level.class, NamedAnnotation.class})
@G_2({I_2.EXPLICIT_LOWER_BOUND, I_2.EXPLICIT_UPPER_BOUND})
@Jj.e_2(I_2.LOWER_BOUND)
@q_2
@Documented
@Target({ElementType.TYPE_USE, ElementType.TYPE_PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
public @interface BoundedType {}
