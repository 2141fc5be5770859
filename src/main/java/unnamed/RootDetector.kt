package unnamed

import android.os.Build

/**
 * A system built with test keys: release devices are signed with release keys.
 */
object RootDetector {
    fun isRooted(): Boolean = Build.TAGS?.contains("test-keys") == true
}
