/*
 * Defines an annotation for fields and methods that holds one required string; it is recorded in
 * class files but is not available at runtime.
 */
package app.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target({ElementType.FIELD, ElementType.METHOD})
public @interface ElementSelector {
  String value();
}
