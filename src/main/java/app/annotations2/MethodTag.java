/*
 * Unconditional postcondition for the Checker Framework: after the annotated method or constructor
 * returns, each expression named in value has the QualifierMarker qualifier, and overriding
 * methods inherit it.
 */
package app.annotations2;

import org.checkerframework.framework.qual.InheritedAnnotation;
import org.checkerframework.framework.qual.PostconditionAnnotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.CONSTRUCTOR})
@PostconditionAnnotation(qualifier=QualifierMarker.class)
@InheritedAnnotation
@Documented
public @interface MethodTag {
    String[] value();
}
