package app.support;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Marks a member outside the regular use: a reset hook or a second name for a value. */
@Retention(RetentionPolicy.CLASS)
public @interface FallbackMarker {
}
