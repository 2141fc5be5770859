/*
 * Integer-valued settings plus a config value and a Fraction range, each nullable with a getter
 * and a setter. IntSettingsKt converts between the Integer default and a Fraction at scale 9.
 */
package timeutil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import numeric.Fraction;

public interface IntSettings {

    void setMinValue(@Nullable Integer value);

    void setMaxValue(@Nullable Integer value);

    void setConfig(@Nullable ConfigValue value);

    void setRange(@Nullable Fraction value);

    void setStep(@Nullable Integer value);

    void setLimit(@Nullable Integer value);

    void setDefault(@Nullable Integer value);

    @Nullable
    ConfigValue getConfig();

    @Nullable
    Integer getMinValue();

    @Nullable
    Integer getMaxValue();

    @Nullable
    Fraction getRange();

    @Nullable
    Integer getDefault();

    @Nullable
    Integer getStep();

    @Nullable
    Integer getLimit();

    final class IntSettingsKt {
        /**
         * Builds the range from {@link IntSettings#getDefault()} at scale 9, or null when no default is set.
         */
        @Nullable
        public static Fraction getBound(@NotNull IntSettings intSettings) {
            Number bound = intSettings.getDefault();
            // A default of 5 gives new Fraction(5, 9), and a null default gives null.
            return bound != null ? new Fraction(bound.intValue(), 9) : null;
        }

        /**
         * Stores the range back into {@link IntSettings#setDefault(Integer)} at scale 9.
         */
        public static void setBound(@NotNull IntSettings intSettings, @Nullable Fraction c) {
            // Passing null clears the default, and getBound then returns null again.
            intSettings.setDefault(c != null ? Integer.valueOf(c.scaledTo(9)) : null);
        }
    }
}
