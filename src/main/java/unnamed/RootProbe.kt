package unnamed

import java.io.IOException

/**
 * Asks the device's own shell tools whether an su binary is on the path.
 */
object RootProbe {
    fun isRooted(): Boolean {
        return try {
            val process = Runtime.getRuntime().exec(arrayOf("/system/xbin/which", "su"))
            try {
                process.inputStream.bufferedReader().use { it.readLine() != null }
            } finally {
                process.outputStream.close()
                process.errorStream.close()
                process.destroy()
            }
        } catch (e: IOException) {
            false
        }
    }
}
