package unnamed

import java.io.File

/**
 * The system partition mounted read-write, which a stock device never does.
 */
object RootScanner {
    fun isRooted(): Boolean {
        val mounts = File("/proc/mounts")
        if (!mounts.canRead()) return false
        return mounts.readLines().any { line ->
            val fields = line.split(" ")
            fields.size > 3 && fields[1] == "/system" && fields[3].split(",").contains("rw")
        }
    }
}
