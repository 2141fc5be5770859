/*
 * Precondition for the Checker Framework: each expression in value must have the QualifierMarker
 * qualifier when the annotated method or constructor is called, or the checker reports the call
 * site.
 */
package app.annotations2;

import org.checkerframework.framework.qual.PreconditionAnnotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.CONSTRUCTOR})
@PreconditionAnnotation(qualifier = QualifierMarker.class)
@Documented
public @interface Repeatable {
    String[] value();

    // Holds several Repeatable preconditions for one method or constructor.
    @Retention(RetentionPolicy.RUNTIME)
    @Target({ElementType.METHOD, ElementType.CONSTRUCTOR})
    @PreconditionAnnotation(qualifier = QualifierMarker.class)
    @Documented
    @interface Repeats {
        Repeatable[] value();
    }
}
