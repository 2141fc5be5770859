/*
 * Mode settings: an enabled flag, minimum and maximum depth, and a limit, each nullable with a
 * getter and a setter.
 */
package timeutil;

import org.jetbrains.annotations.Nullable;

public interface ModeSettings {

    void setEnabled(@Nullable Boolean value);

    void setMaxDepth(@Nullable Integer value);

    void setMinDepth(@Nullable Integer value);

    void setLimit(@Nullable Integer value);

    @Nullable
    Boolean getEnabled();

    @Nullable
    Integer getMinDepth();

    @Nullable
    Integer getMaxDepth();

    @Nullable
    Integer getLimit();
}
