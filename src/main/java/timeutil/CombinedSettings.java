/*
 * Joins the count and integer settings into one interface. CombinedSettingsKt exposes a "default
 * range" that delegates to the IntSettings bound helpers, so it reads and writes the integer
 * default.
 */
package timeutil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import numeric.Fraction;

/**
 * Combined settings interface for both integer and count.
 */
public interface CombinedSettings extends CountSettings, IntSettings {

    /**
     * Both helpers go through IntSettingsKt, so the default range and the bound are one stored
     * value.
     */
    final class CombinedSettingsKt {
        @Nullable
        public static Fraction getDefaultRange(@NotNull CombinedSettings combinedSettings) {
            return IntSettings.IntSettingsKt.getBound(combinedSettings);
        }

        public static void setDefaultRange(@NotNull CombinedSettings combinedSettings, @Nullable Fraction range) {
            IntSettings.IntSettingsKt.setBound(combinedSettings, range);
        }
    }
}
