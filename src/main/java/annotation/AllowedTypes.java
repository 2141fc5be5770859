/*
 * Runtime-retained meta-annotation, applicable only to annotation types, listing permitted
 * classes.
 */
package annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.ANNOTATION_TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface AllowedTypes {
    // Defaults to empty, so omitting it lists no classes.
    Class<?>[] allowedTypes() default {};
}
