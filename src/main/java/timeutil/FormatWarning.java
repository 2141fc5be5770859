/*
 * Kotlin opt-in marker for APIs that take format strings. Using them compiles with a warning that
 * points to the builder-style Kotlin code instead. The annotation is kept in class files but not
 * at runtime, and it is included in generated documentation.
 */
package timeutil;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import kotlin.RequiresOptIn;
import kotlin.annotation.AnnotationRetention;
import kotlin.annotation.MustBeDocumented;

@RequiresOptIn(
        message = "Using format strings is discouraged. If the format string is a constant, the corresponding"
                + " builder-style Kotlin code can be obtained by calling `DateTimeFormat.formatAsKotlinBuilderDsl` on"
                + " the resulting format.",
        level = RequiresOptIn.Level.WARNING
)
@Documented
@Retention(RetentionPolicy.CLASS)
@MustBeDocumented
@kotlin.annotation.Retention(AnnotationRetention.BINARY)
public @interface FormatWarning { }
