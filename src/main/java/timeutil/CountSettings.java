/*
 * Settings for retry count, batch size, timeout and maximum item count, each a nullable Integer
 * with a getter and a setter.
 */
package timeutil;

import org.jetbrains.annotations.Nullable;

public interface CountSettings {

    void setRetryCount(@Nullable Integer value);

    void setBatchSize(@Nullable Integer value);

    void setTimeout(@Nullable Integer value);

    void setMaxItems(@Nullable Integer value);

    @Nullable
    Integer getRetryCount();

    @Nullable
    Integer getBatchSize();

    @Nullable
    Integer getTimeout();

    @Nullable
    Integer getMaxItems();
}
