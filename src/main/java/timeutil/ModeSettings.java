package timeutil;

public interface ModeSettings {

    void setEnabled(@Mj.m_2 Boolean value);

    void setMaxDepth(@Mj.m_2 Integer value);

    void setMinDepth(@Mj.m_2 Integer value);

    void setLimit(@Mj.m_2 Integer value);

    @Mj.m_2
    Boolean getEnabled();

    @Mj.m_2
    Integer getMinDepth();

    @Mj.m_2
    Integer getMaxDepth();

    @Mj.m_2
    Integer getLimit();
}
