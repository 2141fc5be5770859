package app.support;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Marks a member that is public API of the module. */
@Retention(RetentionPolicy.CLASS)
public @interface PublicApi {
}
