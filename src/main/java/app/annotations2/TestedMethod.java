/*
 * Method marker with no elements, kept at run time; the Checker Framework applies it to overrides
 * of an annotated method as well.
 */
package app.annotations2;

import org.checkerframework.framework.qual.InheritedAnnotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
@InheritedAnnotation
@Documented
public @interface TestedMethod { }
