package model

/**
 * The outcome of building a rich-push template: whether its collapsed view was built, and whether
 * a re-notification must post it again.
 */
data class RegistrationState(val isCollapseSuccessful: Boolean, val hasRenderBackup: Boolean)
