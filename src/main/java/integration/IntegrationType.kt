package integration

/**
 * The partner platforms the SDK can be integrated through.
 */
enum class IntegrationType {
    SEGMENT,
    M_PARTICLE;

    /**
     * The name under which the partner is configured and reported.
     */
    fun apiName(): String = name.lowercase()
}
