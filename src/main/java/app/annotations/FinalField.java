package app.annotations;

import checks.IncompatibleModifiers;
import checks.ModifierKind;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
@IncompatibleModifiers(modifier = ModifierKind.FINAL)
public @interface FinalField {
}
