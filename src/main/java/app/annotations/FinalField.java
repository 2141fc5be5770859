/*
 * Defines a marker annotation for fields that is visible through reflection at runtime; Error
 * Prone's IncompatibleModifiers check rejects it on any field that is also declared final.
 */
package app.annotations;

import com.google.errorprone.annotations.IncompatibleModifiers;
import com.google.errorprone.annotations.Modifier;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
@IncompatibleModifiers(modifier = Modifier.FINAL)
public @interface FinalField {
}
