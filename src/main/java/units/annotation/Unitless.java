package units.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Jj.F_2(UnitMarker.class)
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface Unitless {
}
