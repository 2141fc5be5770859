package timeutil;

import numeric.Fraction;

/**
 * Combined settings interface for both integer and count.
 */
public interface CombinedSettings extends CountSettings, IntSettings {

    final class CombinedSettingsKt {
        @Mj.m_2
        public static Fraction getDefaultRange(@Mj.l_2 CombinedSettings combinedSettings) {
            return IntSettings.IntSettingsKt.getBound(combinedSettings);
        }

        public static void setDefaultRange(@Mj.l_2 CombinedSettings combinedSettings, @Mj.m_2 Fraction range) {
            IntSettings.IntSettingsKt.setBound(combinedSettings, range);
        }
    }
}
