package timeutil;

public interface CountSettings {

    void setRetryCount(@Mj.m_2 Integer value);

    void setBatchSize(@Mj.m_2 Integer value);

    void setTimeout(@Mj.m_2 Integer value);

    void setMaxItems(@Mj.m_2 Integer value);

    @Mj.m_2
    Integer getRetryCount();

    @Mj.m_2
    Integer getBatchSize();

    @Mj.m_2
    Integer getTimeout();

    @Mj.m_2
    Integer getMaxItems();
}
