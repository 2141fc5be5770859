/*
 * Source-only annotation for local variables that must name one of two iteration styles; the
 * compiler discards it, so only source-level tools can read it.
 */
package annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.LOCAL_VARIABLE)
public @interface IterationHint {

    IterationStyle value();

    enum IterationStyle {

        JAVA_ITERATOR,
        FAST_ENUMERATION;

        /** Returns a new array holding both constants. */
        public static IterationStyle[] all() {
            // Each call builds a fresh array in declaration order, so a caller may change its copy
            // without affecting later calls.
            return new IterationStyle[] { JAVA_ITERATOR, FAST_ENUMERATION };
        }
    }
}
