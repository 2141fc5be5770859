package plotline.annotations;

import Jj.F_2;
import Jj.q_2;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@F_2(TypeBounds.class)
@q_2
@Documented
@Target({})
@Retention(RetentionPolicy.RUNTIME)
public @interface NamedAnnotation {
    /**
     * Value of a named annotation.
     */
    String value() default "";
}
