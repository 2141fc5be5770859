package timeutil;

import numeric.Fraction;

public interface IntSettings {

    void setMinValue(@Mj.m_2 Integer value);

    void setMaxValue(@Mj.m_2 Integer value);

    void setConfig(@Mj.m_2 ConfigValue value);

    void setRange(@Mj.m_2 Fraction value);

    void setStep(@Mj.m_2 Integer value);

    void setLimit(@Mj.m_2 Integer value);

    void setDefault(@Mj.m_2 Integer value);

    @Mj.m_2
    ConfigValue getConfig();

    @Mj.m_2
    Integer getMinValue();

    @Mj.m_2
    Integer getMaxValue();

    @Mj.m_2
    Fraction getRange();

    @Mj.m_2
    Integer getDefault();

    @Mj.m_2
    Integer getStep();

    @Mj.m_2
    Integer getLimit();

    final class IntSettingsKt {
        /**
         * Builds the range from {@link IntSettings#getDefault()} at scale 9, or null when no default is set.
         */
        @Mj.m_2
        public static Fraction getBound(@Mj.l_2 IntSettings intSettings) {
            Number bound = intSettings.getDefault();
            return bound != null ? new Fraction(bound.intValue(), 9) : null;
        }

        /**
         * Stores the range back into {@link IntSettings#setDefault(Integer)} at scale 9.
         */
        public static void setBound(@Mj.l_2 IntSettings intSettings, @Mj.m_2 Fraction c) {
            intSettings.setDefault(c != null ? Integer.valueOf(c.scaledTo(9)) : null);
        }
    }
}
