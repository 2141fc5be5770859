/*
 * Documented annotation for types and packages that must state one of two binding scopes; it is
 * kept in class files but not visible to runtime reflection.
 */
package annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.CLASS)
@Target({ElementType.TYPE, ElementType.PACKAGE})
public @interface NativeBinding {

    // There is no default, so every use must name a scope explicitly.
    BindingScope value();

    enum BindingScope {

        NATIVE_ONLY,
        FULL;

        /** Returns a new array holding both constants. */
        public static BindingScope[] all() {
            // Each call builds a fresh array in declaration order, so callers may change it
            // safely.
            return new BindingScope[] { NATIVE_ONLY, FULL };
        }
    }
}
