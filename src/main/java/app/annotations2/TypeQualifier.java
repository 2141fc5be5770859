/*
 * Qualifier one level below QualifierMarker, so a TypeQualifier value fits where QualifierMarker
 * or TypeMarker is expected, but not the reverse.
 */
package app.annotations2;

import org.checkerframework.framework.qual.SubtypeOf;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE_USE, ElementType.TYPE_PARAMETER})
@SubtypeOf(QualifierMarker.class)
@Documented
public @interface TypeQualifier {}
