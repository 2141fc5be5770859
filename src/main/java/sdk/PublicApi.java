package sdk;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Marks a class or member that is public API of the SDK. */
@Retention(RetentionPolicy.CLASS)
public @interface PublicApi {
}
