/*
 * Holds a project id in a serializable type whose encoded name is fixed by its serial name.
 */
package config2

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.moengage.core.config.ProjectConfig")
data class ProjectConfig(
    val projectId: String

) {
    companion object {
        fun empty(): ProjectConfig {
            return ProjectConfig("")
        }
    }
}
