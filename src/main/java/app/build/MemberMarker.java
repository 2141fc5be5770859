/*
 * Declares a javax.inject qualifier for parameters, methods and fields, with default CLASS
 * retention.
 */
package app.build;

import javax.inject.Qualifier;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Qualifier
@Target({ElementType.PARAMETER, ElementType.METHOD, ElementType.FIELD})
public @interface MemberMarker {}
