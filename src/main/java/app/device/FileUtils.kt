package app.device

import android.content.Context
import java.io.File

/**
 * Files the SDK keeps under the app's files directory.
 */
object FileUtils {
    fun deleteDirectory(context: Context, directoryName: String) {
        File(context.filesDir, directoryName).deleteRecursively()
    }
}
