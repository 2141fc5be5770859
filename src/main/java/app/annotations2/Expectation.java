/*
 * Conditional postcondition for the Checker Framework: when the annotated method or constructor
 * returns the given result, each listed expression has the QualifierMarker qualifier, and
 * overriding methods inherit it.
 */
package app.annotations2;

import org.checkerframework.framework.qual.InheritedAnnotation;
import org.checkerframework.framework.qual.ConditionalPostconditionAnnotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.CONSTRUCTOR})
@ConditionalPostconditionAnnotation(qualifier=QualifierMarker.class)
@InheritedAnnotation
@Documented
public @interface Expectation {
    String[] expression();

    boolean result();

    // Holds several Expectation entries so one method can state more than one conditional
    // postcondition.
    @Retention(RetentionPolicy.RUNTIME)
    @Target({ElementType.METHOD, ElementType.CONSTRUCTOR})
    @ConditionalPostconditionAnnotation(qualifier=QualifierMarker.class)
    @interface Expectations {
        Expectation[] value();
    }
}
