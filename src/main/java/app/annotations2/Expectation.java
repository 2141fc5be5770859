package app.annotations2;

import Jj.p_2;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Retained at runtime; pairs a set of expression strings with the boolean result expected for
 * them.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.CONSTRUCTOR})
@Jj.c_2(qualifier=QualifierMarker.class)
@p_2
@Documented
public @interface Expectation {
    String[] expression();

    boolean result();

    // Container that lets one method or constructor carry several Expectation entries at once.
    @Retention(RetentionPolicy.RUNTIME)
    @Target({ElementType.METHOD, ElementType.CONSTRUCTOR})
    @Jj.c_2(qualifier=QualifierMarker.class)
    @interface Expectations {
        Expectation[] value();
    }
}
